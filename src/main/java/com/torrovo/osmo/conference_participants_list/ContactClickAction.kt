/*
 * Handles a tap on a participant: raises the loading flag, then copies the cached contact for the
 * address into the contact state, or sets the not-found flag on a cache miss.
 */
package com.torrovo.osmo.conference_participants_list

import androidx.compose.runtime.MutableState
import com.fennora.osmo.restservice.servlet.Contacts
import net.norrilio.webclient.protobuf.contact.Contact

class ContactClickAction(
    private val imAddress: String,
    private val contactState: MutableState<Contact>,
    private val notFoundState: MutableState<Boolean>,
    private val loadingState: MutableState<Boolean>
) : () -> Unit {
    private fun openContactDetails() {
        // The loading flag is set here but never cleared by this class.
        ConferenceParticipantsListFragment.setBooleanState(loadingState, true)
        if (Contacts.getInstance().getUCContactFromCache(imAddress) != null) {
            contactState.value = Contacts.getInstance().getUCContactFromCache(imAddress) ?: Contact()
        } else {
            notFoundState.value = true
        }
    }

    override fun invoke() {
        openContactDetails()
    }
}
