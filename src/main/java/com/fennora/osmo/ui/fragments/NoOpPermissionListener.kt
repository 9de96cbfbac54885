/*
 * Permission listener that does nothing when permission is granted.
 */
package com.fennora.osmo.ui.fragments

import com.torrovo.osmo.util.permission.PermissionHandleListener

private object NoOpPermissionListener : PermissionHandleListener {
    override fun onPermissionGranted() {}
}
