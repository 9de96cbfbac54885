/*
 * Opens a chat with the selected participant through the view model and closes the menu, as an
 * onClick callback.
 */
package com.torrovo.osmo.conference_participants_list

import android.content.Context
import androidx.compose.runtime.MutableState
import net.norrilio.webclient.protobuf.contact.Contact

class StartChatAction(
    private val fragment: ConferenceParticipantsListFragment,
    private val context: Context,
    private val contactState: MutableState<Contact>,
    private val menuExpanded: MutableState<Boolean>
) : () -> Unit {
    private fun startChat() {
        // The IM address is read at click time; the menu offers Chat only when it is non-null.
        fragment.viewModel.startChatWithParticipant(
            context, contactState.value.imaddress
        )
        ConferenceParticipantsListFragment.setBooleanState(menuExpanded, false)
    }

    override fun invoke() {
        startChat()
    }
}
