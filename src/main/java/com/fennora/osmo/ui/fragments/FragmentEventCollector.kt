/*
 * Reacts to each event the HandyContactsViewModel flow emits by driving the
 * ContactsGroupsFragment. It sets the empty-state code, starts loading the matching contacts, and
 * toggles the group "more" control and swipe-to-refresh. UC contacts, device and group events keep
 * refresh enabled, while a Handy event asks the view model for handy contacts and disables
 * refresh. ReadDeviceContacts and NoPermission only read device contacts or show empty state 2.
 */
package com.fennora.osmo.ui.fragments

import androidx.lifecycle.Lifecycle
import com.fennora.osmo.log.Log
import com.fennora.osmo.restservice.servlet.Contacts
import com.torrovo.osmo.handycontacts.HandyContactsViewModel
import com.torrovo.osmo.util.permission.PermissionManager
import kotlinx.coroutines.flow.FlowCollector

internal class FragmentEventCollector(
    private val fragment: ContactsGroupsFragment
) : FlowCollector<HandyContactsViewModel.Event> {

    override suspend fun emit(value: HandyContactsViewModel.Event) {
        Log.d("ContactsGroupsFragment", value.toString())
        when(value) {
            is HandyContactsViewModel.Event.UCContacts -> {
                fragment.showEmptyState(1)
                Contacts.getInstance().getAllContacts(value.fromCache)

                fragment.setGroupMoreVisible(false)
                fragment.swipeRefreshLayout?.apply { isEnabled = true }
            }

            is HandyContactsViewModel.Event.Device -> {
                // Device contacts are read only while the fragment is resumed; otherwise only the
                // controls below change.
                if (fragment.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    val context = fragment.context
                    // A detached fragment has no context, which is handled like a missing
                    // permission: empty state 2.
                    if (context != null && PermissionManager.hasContactPermissions(context)) {
                        fragment.readDeviceContacts(value.fromCache)
                    } else {
                        fragment.showEmptyState(2)
                    }
                }

                fragment.setGroupMoreVisible(false)
                fragment.swipeRefreshLayout?.apply { isEnabled = true }
            }

            is HandyContactsViewModel.Event.Handy -> {
                fragment.handyContactsViewModel.getHandyFromUC(value.fromRest)

                fragment.setGroupMoreVisible(false)
                fragment.swipeRefreshLayout?.apply { isEnabled = false }
            }

            is HandyContactsViewModel.Event.ReadDeviceContacts -> fragment.readDeviceContacts(value.fromCache)

            is HandyContactsViewModel.Event.NoPermission -> fragment.showEmptyState(2)

            is HandyContactsViewModel.Event.Groups -> {
                fragment.showEmptyState(1)
                val group = Contacts.getInstance().getGroupForName(value.data)
                // If no group matches the name, no contacts are requested and only the controls
                // are updated.
                group?.let {
                    fragment.contactViewModel.getContactsForGroup(it, value.fromCache)
                }
                fragment.setGroupMoreVisible(true)
                fragment.swipeRefreshLayout?.apply { isEnabled = true }
            }
        }
    }
}
