package com.torrovo.osmo.conference_participants_list

/**
 * Posted to Contacts.contactsRequestState. The collector sets Requesting when it fetches uncached
 * IDs.
 */
sealed class ContactRequestState {
    // Default state, no request in progress.
    object Default : ContactRequestState()
    // A request to fetch contacts from the server is in progress.
    object Requesting : ContactRequestState()
}
