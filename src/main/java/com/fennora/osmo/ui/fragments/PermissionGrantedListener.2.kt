package com.fennora.osmo.ui.fragments

import com.torrovo.osmo.util.permission.PermissionHandleListener

internal class PermissionGrantedListener(
    private val fragment: ContactsGroupsFragment)
    : PermissionHandleListener {
    override fun onPermissionGranted() {
		// Passes true, the same flag Device events pass as fromCache.
		fragment.readDeviceContacts(true)
	}
}
