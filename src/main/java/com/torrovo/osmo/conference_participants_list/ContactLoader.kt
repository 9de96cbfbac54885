package com.torrovo.osmo.conference_participants_list

import androidx.compose.runtime.MutableState
import com.fennora.osmo.restservice.servlet.Contacts
import net.norrilio.webclient.protobuf.contact.Contact

class ContactLoader(private val contactState: MutableState<Contact>, private val imAddress: String, private val loadingState: MutableState<Boolean>) {
    // Takes the contact from the cache once the contacts request is back in its default state
    suspend operator fun invoke() {
        // In any other request state nothing changes and loading stays on, so this must be invoked
        // again later.
        if (Contacts.getInstance().contactsRequestState.value == ContactRequestState.Default) {
            // A cache miss stores an empty Contact, which the menu treats as no contact and hides
            // Chat and Email.
            contactState.value = Contacts.getInstance().getUCContactFromCache(imAddress) ?: Contact()
            loadingState.value = false
        }
    }
}
