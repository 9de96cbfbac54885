package com.fennora.osmo.ui.fragments

import com.torrovo.osmo.util.permission.PermissionHandleListener

/**
 * Only satisfies the permission API. A later grant triggers nothing, so the user has to tap again.
 */
internal object PermissionGrantedListener : PermissionHandleListener {
    override fun onPermissionGranted() {
        // nothing
    }
}
