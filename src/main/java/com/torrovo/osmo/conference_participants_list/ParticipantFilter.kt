/*
 * Narrows the participant list held in one Compose state into a second state, choosing the rule
 * from the filter state in the fragment's view model. Active, inactive and moderator filters test
 * the participant state string, while guest and phone filters look for a marker in the connection
 * id. The filtered state only changes when applyFilter runs.
 */
package com.torrovo.osmo.conference_participants_list

import androidx.compose.runtime.MutableState
import com.fennora.osmo.restservice.itemdata.DataParticipant

class ParticipantFilter(
    private val participants: MutableState<List<DataParticipant>>,
    private val fragment: ConferenceParticipantsListFragment,
    private val filteredParticipants: MutableState<List<DataParticipant>>
) {
    fun applyFilter() {
        // Filter `participants` into `filteredParticipants` using ViewModel's filter state
        if (participants.value.isNotEmpty()) {
            val filterState = fragment.viewModel.filterState.value
            if (filterState == FilterState.Active) {
                filteredParticipants.value = participants.value.filter { it.state == "CONFERENCED" || it.state == "MUTED" }
            } else if (filterState == FilterState.Inactive) {
                filteredParticipants.value = participants.value.filter { it.state == "UNKNOWN" }
            } else if (filterState == FilterState.Moderators) {
                // Moderators count only while in the call, so a moderator whose state is UNKNOWN
                // is left out.
                filteredParticipants.value = participants.value.filter { it.isModerator == true && (it.state == "CONFERENCED" || it.state == "MUTED") }
            } else if (filterState == FilterState.Guests) {
                // Guests and phones are found by the connection id and not by state, so these
                // lists can include participants who have left.
                filteredParticipants.value = participants.value.filter { it.connectionId.contains("#_CONF_#guestwebrtc") }
            } else if (filterState == FilterState.Phones) {
                filteredParticipants.value = participants.value.filter { it.connectionId.contains("#_CONF_#user") }
            }
        }
    }
}
