/*
 * Asks call control to remove the participant from the conference, then collapses the menu; used
 * as a no-argument callback.
 */
package com.torrovo.osmo.conference_participants_list

import androidx.compose.runtime.MutableState
import com.fennora.osmo.restservice.servlet.CallControl

class DropParticipantAction(
    private val imAddress: String,
    private val menuExpanded: MutableState<Boolean>
) : () -> Unit {
    private fun dropParticipant() {
        CallControl.getInstance().dropConferenceParticipant(imAddress)
        // The menu closes right after the request is sent, without waiting for any outcome.
        ConferenceParticipantsListFragment.setBooleanState(menuExpanded, false)
    }

    override fun invoke() {
        dropParticipant()
    }
}
