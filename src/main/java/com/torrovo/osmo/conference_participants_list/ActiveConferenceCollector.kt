package com.torrovo.osmo.conference_participants_list

import androidx.compose.runtime.MutableState
import com.fennora.osmo.restservice.itemdata.DataParticipant
import kotlinx.coroutines.flow.FlowCollector

/**
 * Each emission replaces the participant list and then sets moderator status from index 0.
 */
class ActiveConferenceCollector(
    private val participantsState: MutableState<List<DataParticipant>>,
    private val moderatorState: MutableState<Boolean>
) : FlowCollector<ActiveConferenceData> {
    override suspend fun emit(value: ActiveConferenceData) {
        // value is the emitted ActiveConferenceData
        participantsState.value = value.participantsList // Update participants
        moderatorState.value = value.participantsList[0].isModerator // Update moderator status from the first participant
    }
}
