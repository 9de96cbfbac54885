package com.torrovo.osmo.conference_participants_list

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import com.fennora.osmo.IntentUtils
import com.fennora.osmo.log.Log
import com.fennora.osmo.restservice.itemdata.DataParticipant
import com.fennora.osmo.restservice.servlet.CallControl
import com.fennora.osmo.restservice.servlet.Contacts
import com.fennora.osmo.restservice.servlet.InstantMessaging
import com.fennora.osmo.restservice.servlet.RestUser
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import net.norrilio.webclient.protobuf.contact.Contact

/**
 * Holds two replayed flows fed by ActiveConferenceCollector, one for the participant list and one
 * for the filters and counts, plus the selected filter.
 */
class ConferenceParticipantsListViewModel : ViewModel() {


    companion object {
        const val LOG_TAG = "[ConferenceParticipantsListViewModel]"

        // the values of DataParticipant.state
        const val ACTIVE = "CONFERENCED"

        /**
         * MUTED participants count as active along with ACTIVE ones, both in the active count and
         * in the moderator count.
         */
        const val MUTED = "MUTED"

        // the value of DataParticipant.connectionId if guest
        const val GUEST = "#_CONF_#guestwebrtc"

        // the value of DataParticipant.connectionId if phone
        const val PHONE = "#_CONF_#user"
    }

    // emits a new active conference data when that happens.
    internal val mutableConfDataFlow = MutableSharedFlow<ActiveConferenceData>(
        replay = 1, // Keep last value
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    // emits filters data when there is a change
    internal val mutableFiltersDataFlow = MutableSharedFlow<ActiveConferenceData>(
        replay = 1, // Keep last value
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    // controls the FilterState shown in the UI.
    private val mutableFilterState = MutableStateFlow<FilterState>(FilterState.Active)
    // exposes a non-mutable view of the state
    val filterState: StateFlow<FilterState> = mutableFilterState.asStateFlow()

    /**
     * With replay of 1 and DROP_OLDEST, emit never suspends. Late subscribers get the last value,
     * and a subscriber that is still busy skips to the newest value.
     */
    val confDataFlow: SharedFlow<ActiveConferenceData>
        get() = mutableConfDataFlow

    val filtersDataFlow: SharedFlow<ActiveConferenceData>
        get() = mutableFiltersDataFlow

    /**
     * Updates the currently active filter state.
     *
     * @param state The new [FilterState] to be applied.
     */
    fun updateFilterState(state: FilterState) {
        // StateFlow only emits when the new value differs from the current one, so selecting the
        // current filter again is a no-op.
        mutableFilterState.value = state
    }

    // we use logic to filter the participants for the main list two datas: affected count and
    // the count of moderators, guests and phones.

    /**
     * Counts the number of participants who are in the 'active' state (joined or muted).
     *
     * @param participantsList The list of all participants in the conference.
     * @return The count of active participants.
     */
    internal fun countActiveParticipants(participantsList: List<DataParticipant>): Int {
        // A null or any other state counts as inactive. Example: CONFERENCED, MUTED and one other
        // state gives 2.
        return participantsList.filter { participant ->
            participant.state == ACTIVE || participant.state == MUTED
        }.size
    }

    /**
     * Counts participants by category (moderators, guests, phones).
     *
     * - Moderators are counted only if they are also in an active or muted state.
     * - Guests are identified by a specific connection ID prefix.
     * - Phones are identified by another specific connection ID prefix.
     *
     * @param participantsList The list of all participants in the conference.
     * @return A [Triple] containing the counts for (moderators, guests, phones).
     */
    internal fun countParticipantsByType(participantsList: List<DataParticipant>): Triple<Int, Int, Int> {
        // Only moderators need an active or muted state. Guests and phones are counted in every
        // state, so people who left are still included.
        val moderatorsCount =
            participantsList.filter { it.isModerator && (it.state == ACTIVE || it.state == MUTED) }.size

        // we check to count guests and phones
        val guestsCount = participantsList.filter { it.connectionId.contains(GUEST) }.size
        // The match is by substring anywhere in the connection ID, not by prefix.
        val phonesCount = participantsList.filter { it.connectionId.contains(PHONE) }.size

        return Triple(moderatorsCount, guestsCount, phonesCount)
    }

    /**
     * Keeps the participants the selected filter shows: active (joined or muted), inactive,
     * active moderators, guests or phones.
     */
    fun filterParticipants(participantsList: List<DataParticipant>): List<DataParticipant> {
        return when (filterState.value) {
            FilterState.Active -> participantsList.filter { it.state == ACTIVE || it.state == MUTED }
            FilterState.Inactive -> participantsList.filter { it.state != ACTIVE && it.state != MUTED }
            FilterState.Moderators -> participantsList.filter { it.isModerator == true && (it.state == ACTIVE || it.state == MUTED) }
            FilterState.Guests -> participantsList.filter { it.connectionId.contains(GUEST) }
            FilterState.Phones -> participantsList.filter { it.connectionId.contains(PHONE) }
        }
    }

    /**
     * Selects the filter at a position of the filters list that ActiveConferenceCollector emits:
     * active, inactive, moderators, then guests and phones, each only when there are any.
     */
    fun selectFilter(index: Int) {
        val guests = mutableFiltersDataFlow.replayCache.lastOrNull()?.guests ?: 0
        updateFilterState(
            when (index) {
                0 -> FilterState.Active
                1 -> FilterState.Inactive
                2 -> FilterState.Moderators
                3 -> if (guests > 0) FilterState.Guests else FilterState.Phones
                else -> FilterState.Phones
            }
        )
    }

    /**
     * Drops a participant from the conference. CallControl reports a failure itself.
     */
    fun removeParticipant(context: Context, connectionId: String) {
        Log.d(LOG_TAG, "removeParticipant $connectionId")
        CallControl.getInstance().dropConferenceParticipant(connectionId)
    }

    /**
     * Starts collecting the active conference data.
     */
    fun getLiveConference(context: Context) {
        // The collection lives as long as viewModelScope. Every call adds another collector, so
        // two calls emit twice per update.
        viewModelScope.launch {
            // app starts collecting here.
            CallControl.getInstance().getActiveConference().asFlow()
                .collect(ActiveConferenceCollector(this@ConferenceParticipantsListViewModel, context))
        }
    }

    /**
     * Retrieves the unique contact ID of the current application user.
     *
     * @return The string representation of the user's contact ID.
     */
    fun getOwnContactId(): String {
        return RestUser.getInstance().userContactId
    }

    /**
     * Gets the URL for a participant's profile image.
     *
     * @param context The application context.
     * @param contactId The contact ID of the participant.
     * @return The URL string for the contact's image, or null if none exists.
     */
    fun getParticipantImage(context: Context, contactId: String?): String? {
        return Contacts.getContactsImgServerUrl(context, contactId)
    }

    /**
     * Determines if a given connection ID belongs to the current application user.
     * This is true if the normalized ID matches the local user's user ID.
     *
     * @param connectionId The connection ID of the participant to check.
     * @return True if it's the current user, false otherwise.
     */
    fun isOwnUser(connectionId: String): Boolean {
        // substringAfter returns the whole string when the delimiter is missing, so an unprefixed
        // ID is compared as is. Example: "#_CONF_#abc" becomes "abc".
        val normalizedConId = connectionId.substringAfter("#_CONF_#")

        val userId = RestUser.getInstance().userId

        return normalizedConId == userId
    }

    /**
     * Launches an intent to send an email to a specific participant.
     *
     * @param context The application context used to start the activity.
     * @param contact The [Contact] object of the participant.
     */
    fun sendEmailToParticipant(context: Context, contact: Contact) {
        // Opens a mail to the contact's first email with an empty subject and body.
        IntentUtils.sendEmail(context, arrayOf(Contacts.getFirstEmail(contact)), "", "")
    }

    /**
     * Initiates a new instant messaging chat with a participant.
     *
     * @param context The application context used to start the chat.
     * @param imAddress The instant messaging address of the participant.
     */
    fun startChatWithParticipant(context: Context, imAddress: String) {
        InstantMessaging.startDirectChat(context, arrayListOf(imAddress), null)
    }
}
