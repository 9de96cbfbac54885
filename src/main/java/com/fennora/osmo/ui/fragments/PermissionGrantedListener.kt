package com.fennora.osmo.ui.fragments

import com.torrovo.osmo.util.permission.PermissionHandleListener

/**
 * Without a fragment it only satisfies the permission API: a later grant triggers nothing, so the
 * user has to tap again. With the contacts fragment a grant reloads the device contacts.
 */
internal class PermissionGrantedListener(
    private val fragment: ContactsGroupsFragment? = null)
    : PermissionHandleListener {
    override fun onPermissionGranted() {
        // Passes true, the same flag Device events pass as fromCache.
        fragment?.readDeviceContacts(true)
    }
}
