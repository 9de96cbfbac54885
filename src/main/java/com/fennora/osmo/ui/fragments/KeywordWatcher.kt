/*
 * Adds a groups header for the given text only when both the text and the RestClient
 * handy-contacts keyword are non-empty.
 */
package com.fennora.osmo.ui.fragments

import com.fennora.osmo.restservice.servlet.RestClient

internal class KeywordWatcher(
    private val fragment: ContactsGroupsFragment
) {

    fun invoke(text: String) {
        val keyword = RestClient.getInstance().handyContactsKeyword
        if (text.isNotEmpty() && keyword.isNotEmpty()) {
            fragment.addGroupsHeader(text)
        }
    }

}
