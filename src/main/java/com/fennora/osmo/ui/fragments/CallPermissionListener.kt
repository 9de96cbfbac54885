/*
 * Once the permission is granted, passes the stored numbers and the fragment's context to
 * CallManager.makeCall.
 */
package com.fennora.osmo.ui.fragments

import com.fennora.osmo.cc.CallManager
import com.torrovo.osmo.util.permission.PermissionHandleListener

internal class CallPermissionListener(
    private val fragment: ContactsGroupsFragment,
    private val numbers: ArrayList<String>
)
    : PermissionHandleListener {

    override fun onPermissionGranted() {
        CallManager.makeCall (fragment.requireContext(), numbers)
    }
}
