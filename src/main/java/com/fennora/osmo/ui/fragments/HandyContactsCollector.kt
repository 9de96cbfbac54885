/*
 * Handles handy-contact results wrapped in a Resource, but only while the fragment's group choice
 * text equals the RestClient handy title, ignoring case. Success converts the DbContact list and
 * shows it. Loading and Error clear the list and show empty state 1 or 3.
 */
package com.fennora.osmo.ui.fragments

import com.fennora.osmo.log.Log
import com.fennora.osmo.restservice.servlet.RestClient
import com.torrovo.osmo.db.DbContact
import com.torrovo.osmo.extension.toContact
import com.torrovo.osmo.util.Resource

internal class HandyContactsCollector(
    private val fragment: ContactsGroupsFragment,
) {

    fun invoke(f1: Resource<List<DbContact>>?) {
        val keyword = fragment.groupChoice
        val handyTitle = RestClient.getInstance().handyTitle
        if (keyword.text.toString().equals(handyTitle, true)) {
            // A null f1 matches no branch and does nothing.
            if (f1 is Resource.Success) {
                // Null data, or a null result from the conversion, leaves the current list
                // unchanged.
                f1.data?.let {
                    val data = it.toContact()
                    data?.let { _ ->
                        fragment.refreshContactList(data, false)
                    }
                }
                Log.d("ContactsGroupsFragment", "Success handy contacts ${f1.data?.size}")
            } else if (f1 is Resource.Loading) {
                Log.d("ContactsGroupsFragment", "Loading handy contacts")
                fragment.refreshContactList(emptyList(), false)
                fragment.showEmptyState(1)
            } else if (f1 is Resource.Error) {
                Log.d("ContactsGroupsFragment", "Error handy contacts ${f1.error}")
                fragment.refreshContactList(emptyList(), false)
                fragment.showEmptyState(3)
            }
        }
    }
}
