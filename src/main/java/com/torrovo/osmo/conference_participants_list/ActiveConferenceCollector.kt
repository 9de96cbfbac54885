package com.torrovo.osmo.conference_participants_list

import android.content.Context
import android.util.Pair
import com.fennora.osmo.restservice.itemdata.DataConference
import com.fennora.osmo.restservice.servlet.Contacts
import com.torrovo.osmo.R
import kotlinx.coroutines.flow.FlowCollector

/**
 * Turns each active-conference update into two emissions: the participant list first, then the
 * filters with their counts.
 */
internal class ActiveConferenceCollector(
    private val viewModel: ConferenceParticipantsListViewModel,
    private val context: Context
) :
    FlowCollector<Pair<ArrayList<DataConference>, ArrayList<DataConference>>> {
    /**
     * Only pair.first is read, and only its first conference.
     */
    override suspend fun emit(pair: Pair<ArrayList<DataConference>, ArrayList<DataConference>>) {

        var filtersNeeded = listOf(
            context.getString(R.string.active_filter),
            context.getString(R.string.inactive_filter),
            context.getString(R.string.moderators_filter),
            context.getString(R.string.guests_filter),
            context.getString(R.string.phones_filter)
        )
        // sometimes, the conference data can be null or missing. under these circumstances we
        // ship out.
        if (pair.first.isNullOrEmpty() || pair.first[0].state.isNullOrBlank())
            // Nothing is emitted here, so subscribers keep the last replayed list and counts.
            return
        val confData = pair.first[0]
        // we get the list of the participants to construct our main participants list.
        val participantsList = confData.participantsList
        // this is the active count of participants in the conference. that is basically who is
        // muted or who is not.
        val activeCount = viewModel.countActiveParticipants(participantsList)
        // this is the counter of those who left or joined but not conferenced.
        val inactiveCount = confData.participantsList.size - activeCount
        // count the sub-categories for display and filtering within the list.
        val moderatorsCount =
            viewModel.countParticipantsByType(participantsList).first
        val guestsCount = viewModel.countParticipantsByType(
            participantsList
        ).second
        val phonesCount =
            viewModel.countParticipantsByType(participantsList).third

        /**
         * As usual, since the list has only contact ids, we need to get their UC contacts first in order to
         * display them. this is the way it is done here. an async request is made to get the unknowns.
         */
        val unknownContactIDs = ArrayList<String>()
        // Participants with a null contactId are never requested.
        participantsList.forEach { participant->
            if (participant.contactId != null && Contacts.getInstance().getUCContactFromCache(participant.contactId) == null) {
                unknownContactIDs.add(participant.contactId)
            }
        }
        // Requesting is posted only when at least one ID is missing from the cache.
        if (unknownContactIDs.size > 0){
            // this will make an async request to get those that are missing.
            Contacts.getInstance().getUCContactsFromIds(unknownContactIDs, false)

            // signal that a contacts request is in progress.
            Contacts.getInstance().contactsRequestState.postValue(
                ContactRequestState.Requesting
            )
        }

        val participantsConfData = ActiveConferenceData(
            participantsList
        )
        // The list is emitted before the filters, so the list can show an update before its counts
        // do.
        viewModel.mutableConfDataFlow.emit(participantsConfData)

        // it may be the case that there is no any guest or phone. the filters for them are only
        // created if we have any.
        if (guestsCount == 0)
            // Removal compares display strings. The remaining labels keep the order Active,
            // Inactive, Moderators, Guests, Phones.
            filtersNeeded = filtersNeeded.filter { it != context.getString(R.string.guests_filter) }
        if (phonesCount == 0)
            filtersNeeded = filtersNeeded.filter { it != context.getString(R.string.phones_filter) }
        // emit the filters together with the participant counts.
        val filtersConfData = ActiveConferenceData(
            listOf(), filtersNeeded, activeCount, inactiveCount, moderatorsCount, guestsCount, phonesCount
        )
        viewModel.mutableFiltersDataFlow.emit(filtersConfData)
    }
}
