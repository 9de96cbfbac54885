/*
 * Draws the participant's microphone icon, choosing mic or mic-off from isMuted and a tint from
 * mute state and whether the row is the own user.
 */
package com.torrovo.osmo.conference_participants_list

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.MicOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import com.torrovo.osmo.login.my2fa.compose.ui.theme.tintGreen

class ParticipantMuteIcon(
    private val isMuted: Boolean,
    private val muteState: MutableState<Boolean>,
    private val fragment: ConferenceParticipantsListFragment,
    private val imAddress: String
) {
    @Composable
    fun Content() {
        Icon(
            imageVector = if (!isMuted) Icons.Filled.Mic else Icons.Filled.MicOff,
            contentDescription = "Mute Button",
            tint = if (!isMuted) if (!muteState.value && !fragment.viewModel.isOwnUser(
                    imAddress
                )
            ) Color.Gray else tintGreen else if (fragment.viewModel.isOwnUser(imAddress)) Color.Red else Color.Gray
        )
    }
}
