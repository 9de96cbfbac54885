/*
 * Mute button callback: the own user can toggle either way, while other participants can only be
 * muted.
 */
package com.torrovo.osmo.conference_participants_list

import androidx.compose.runtime.MutableState
import com.fennora.osmo.restservice.servlet.CallControl

class MuteToggleAction(private val fragment: ConferenceParticipantsListFragment, private val imAddress: String, private val isMuted: Boolean, private val muteState: MutableState<Boolean>) : () -> Unit {
    private fun toggleMute() {
        // isMuted is fixed at construction, so the own user with isMuted true gets unmuted;
        // another participant is muted only if muteState is true and they are unmuted, else
        // nothing happens.
        if (fragment.viewModel.isOwnUser(imAddress)) {
            if (isMuted) {
                CallControl.getInstance().unmuteConferenceParticipant(imAddress)
            } else {
                CallControl.getInstance().muteConferenceParticipant(imAddress)
            }
        } else if (muteState.value && !isMuted) {
            CallControl.getInstance().muteConferenceParticipant(imAddress)
        }
    }

    override fun invoke() {
        toggleMute()
    }
}
