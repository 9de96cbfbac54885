/*
 * Holds one permission row's text and icon resources and its grant state; isGranted and
 * isAlwaysDenied are var so the same item can be updated.
 */
package com.torrovo.osmo.ui.permissions

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.torrovo.osmo.util.permission.PermissionType

data class PermissionItem(
    val id: PermissionType,
    @StringRes val description: Int,
    @StringRes val title: Int,
    @DrawableRes val icon: Int,
    var isGranted: Boolean,
    val isRequired: Boolean = false,
    var isAlwaysDenied: Boolean = false
) {
    /**
     * Leaves out the resource ids and isRequired.
     */
    override fun toString(): String {
        return "$id: ${if (isGranted) "granted" else "denied"} isAlwaysDenied=$isAlwaysDenied"
    }
}
