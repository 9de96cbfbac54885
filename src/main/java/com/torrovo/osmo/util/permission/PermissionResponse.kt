/*
 * Callbacks for each permission outcome: granted, denied, permanently denied, or changed.
 */
package com.torrovo.osmo.util.permission

interface PermissionResponse {

    fun onPermissionGranted()

    fun onPermissionDenied()

    fun onPermissionAlwaysDenied(result: Result)

    fun onPermissionChange(permission: Result)

}
