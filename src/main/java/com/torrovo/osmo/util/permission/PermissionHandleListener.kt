package com.torrovo.osmo.util.permission

/**
 * A single callback for the granted case only.
 */
interface PermissionHandleListener {

    fun onPermissionGranted()

}
