/*
 * When permission is granted, enables camera capture on OsmoService.sip if it exists, then asks
 * the user to restart the app from the fragment's activity.
 */
package com.fennora.osmo.ui.fragments

import com.fennora.osmo.ui.OsmoService
import com.torrovo.osmo.R
import com.torrovo.osmo.util.permission.PermissionHandleListener
import com.torrovo.osmo.util.permission.PermissionManager

private class RestartAppPermissionListener(val fragment: CallFragment) : PermissionHandleListener {
    override fun onPermissionGranted() {
        OsmoService.sip?.setCaptureCamera(true)
        val activity = fragment.requireActivity()
        PermissionManager.showRestartDialog(activity, R.string.restart_app, R.string.ask_for_restart)
    }
}
