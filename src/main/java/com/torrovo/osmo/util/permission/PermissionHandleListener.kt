/*
 * Single-method callback for a granted permission, usable as a lambda.
 */
package com.torrovo.osmo.util.permission

fun interface PermissionHandleListener {

    fun onPermissionGranted()

}
