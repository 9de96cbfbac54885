/*
 * Sends an email to the selected participant through the view model and closes the menu, as an
 * onClick callback.
 */
package com.torrovo.osmo.conference_participants_list

import android.content.Context
import androidx.compose.runtime.MutableState
import net.norrilio.webclient.protobuf.contact.Contact

class SendEmailAction(
    private val fragment: ConferenceParticipantsListFragment,
    private val context: Context,
    private val contactState: MutableState<Contact>,
    private val menuExpanded: MutableState<Boolean>
) : () -> Unit {
    private fun sendEmail() {
        // The contact is read at click time, so the latest loaded contact is used.
        fragment.viewModel.sendEmailToParticipant(context, contactState.value)
        ConferenceParticipantsListFragment.setBooleanState(menuExpanded, false)
    }

    override fun invoke() {
        sendEmail()
    }
}
