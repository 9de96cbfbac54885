/*
 * Records a permission outcome as three false-by-default flags and a reassignable name.
 */
package com.torrovo.osmo.util.permission

data class Result (
    val isGranted:Boolean = false,
    val shouldShowRational:Boolean = false,
    val alwaysDenied:Boolean = false,
    var permissionName: String = ""
)
