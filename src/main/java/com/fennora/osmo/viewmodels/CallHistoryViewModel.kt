/*
 * Turns call journal entries from CallRepository into what a call history screen shows:
 * day-and-caller groups, text labels, a detail list for one group, and avatar and presence images.
 * groupCalls walks repository.allCalls in order and starts a new day bucket each time a call's day
 * and month differ from the previous kept call. Within a bucket, calls are merged under getName,
 * and the buckets are then flattened into one list of name-to-calls entries. initDetails sets the
 * shared contact LiveData and the conference flag; getContactPhoneType and isConference read them
 * later. filterCalls swaps groupedCalls for a new LiveData object, so observers must read the
 * property again after calling it.
 */
package com.fennora.osmo.viewmodels

import android.app.Application
import android.text.Spannable
import android.text.SpannableString
import android.text.format.DateUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fennora.osmo.dbutils.CallRepository
import com.fennora.osmo.entities.CallEntity
import com.fennora.osmo.restservice.connection.RestService
import com.fennora.osmo.restservice.servlet.CallHistory
import com.fennora.osmo.restservice.servlet.Contacts
import com.fennora.osmo.ui.OsmoService
import com.fennora.osmo.util.DateTimeUtil
import com.fennora.osmo.util.getJournalClearedIntDevB
import com.fennora.osmo.util.getJournalClearedNormalizedNumber
import com.torrovo.osmo.R
import com.torrovo.osmo.integration.GlideApp
import com.torrovo.osmo.integration.GlideRequests
import com.torrovo.osmo.util.UcContactUtil
import net.norrilio.webclient.protobuf.contact.Contact
import net.norrilio.webclient.protobuf.journal.JournalEntry
import net.norrilio.webclient.protobuf.journal.JournalEntry.PartyInfo
import java.util.ArrayList
import java.util.Calendar
import java.util.LinkedHashMap
import java.util.Locale

class CallHistoryViewModel(application: Application): AndroidViewModel(application) {

    /**
     * Owns the repository; allCalls, dbCalls and groupCalls all read from it.
     */
    private val repository = CallRepository(application)
    /**
     * Set by initDetails or setConference and read back through isConference.
     */
    private var conference: Boolean = false
    private var filterMissed: Boolean = false

    val contact: MutableLiveData<Contact> = MutableLiveData()
    var details: MutableLiveData<ArrayList<Any>> = MutableLiveData()

    private val voicemailName: String = "Voicemail"
    val dbCalls: LiveData<List<CallEntity>> = repository.dbCalls
    val allCalls: List<JournalEntry>? = repository.allCalls
    var networkCalls: MutableLiveData<List<JournalEntry>?>? = CallHistory.getInstance().allJournalEntries
    /**
     * Built during construction with filterMissed still false, so the first grouping holds every
     * call; this works only because repository and filterMissed are declared above it.
     */
    var groupedCalls: MutableLiveData<List<Map.Entry<String, MutableList<JournalEntry>>?>?>   = groupCalls(filterMissed)

    private fun isDifferentDay(currentCall: JournalEntry?, lastCall: JournalEntry?): Boolean {
        val currentDate = formatCallDate(currentCall)
        val lastDate = formatCallDate(lastCall)
        return currentDate != lastDate
    }

    /**
     * createdTime is in seconds, hence the ×1000. Only day and month go into the string, and a
     * null call gives an empty string, so two null calls compare as the same day.
     */
    private fun formatCallDate(call: JournalEntry?): String {
        return if (call != null) {
            val calendar = Calendar.getInstance(Locale.getDefault())
            calendar.timeInMillis = (call.createdTime) * 1000L
            android.text.format.DateFormat.format("dd/MM", calendar).toString()
        } else ""
    }

    /**
     * Example: calls A(3 Jun), B(3 Jun), A(3 Jun), A(2 Jun) give buckets {A:[a1,a3], B:[b1]} and
     * {A:[a4]}, which flatten to A(2), B(1), A(1). Within a day, equal names merge even when the
     * calls are not adjacent.
     */
    private fun groupCalls(filterMissed: Boolean): MutableLiveData<List<Map.Entry<String, MutableList<JournalEntry>>?>?>  {
        val result = arrayListOf<LinkedHashMap<String, MutableList<JournalEntry>>?>()
        val finalResult = arrayListOf<Map.Entry<String, MutableList<JournalEntry>>?>()
        repository.allCalls?.forEach { currentCall ->
            if (filterMissed && !isMissedCall(currentCall)) {
                if(!isVoiceMail(currentCall)){
                    return@forEach
                }
            }

            var shouldCreateNewEntry = false
            if (result.size > 0) {
                // Takes the last call of the most recently added key; every call in one bucket
                // shares a day, so any of them serves for the comparison.
                val lastCall = result.last()?.values?.last()?.last()
                shouldCreateNewEntry = isDifferentDay(currentCall, lastCall)
            } else shouldCreateNewEntry = true

            val map: LinkedHashMap<String, MutableList<JournalEntry>> =
                if (shouldCreateNewEntry) linkedMapOf() else result.last()!!
            // The key is the display name, so different numbers that resolve to the same name
            // share one list.
            val key = getName(currentCall)
            val list = if(map.contains(key)) map[key]!! else arrayListOf()

            list.add(currentCall)
            map[key] = list
            // A new bucket joins result only after its first call is stored, so result.last()
            // always points at a non-empty map.
            if (shouldCreateNewEntry) result.add(map)
        }
        result.forEach { e -> e?.entries?.forEach { f -> finalResult.add(f) } }

        val returnValue = MutableLiveData<List<Map.Entry<String, MutableList<JournalEntry>>?>?>(finalResult)
        return returnValue
    }



    private fun getFirstPartyInfo(call: JournalEntry): PartyInfo? {
        // getOrNull keeps an empty party list from throwing; the result is null when there is no
        // first party.
        return if (call.callerInfoBList != null && call.callerInfoBList.getOrNull(0) != null) call.callerInfoBList[0] else null
    }

    private fun hasConferenceParticipants(item: JournalEntry?): Boolean {
        // True only for a positive participant count; null or zero counts as no conference.
        return item != null && item.numberOfConferenceParticipants != null && 0 < item.numberOfConferenceParticipants.toInt()
    }

    private fun isMissedCall(call: JournalEntry): Boolean {
        return "INCOMING" == call.direction && "NOT_RESPONDING" == call.callType
    }

    private fun createRedText(text: String): SpannableString {
        val spannable = SpannableString(text)
        spannable.setSpan(
            ForegroundColorSpan(-0x10000),
            0,
            text.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannable
    }

    fun deleteAll() {
        repository.deleteAll()
    }

    fun deleteCalls(calls: List<JournalEntry>){
        repository.delete(calls)
    }

    fun filterCalls(filterMissed: Boolean){
        groupedCalls = groupCalls(filterMissed)
        this.filterMissed = filterMissed
    }

    /**
     * Formats as "<participants label> (n)", showing 0 when the count is null.
     */
    fun getConferenceParticipantsCount(call: JournalEntry): String {
        val application = getApplication<Application>()
        val participants = application.getString(R.string.participants)
        val nParticipants = if (call.numberOfConferenceParticipants == null) 0 else call.numberOfConferenceParticipants
        return "$participants ($nParticipants)"
    }

    fun getContactId(call: JournalEntry?):String?{
        return if (call != null) {
            getContactId(getFirstPartyInfo(call))
        } else null
    }

    /**
     * Compares both the normalized party number and the dialed number against each phone's raw and
     * normalized value, and returns the first match's type label. The conference label is used
     * only when no contact is loaded or there is no party number; in every other case the result
     * is an empty string.
     */
    fun getContactPhoneType(call: JournalEntry): CharSequence? {
        val application = getApplication<Application>()
        val callerInfoB = getFirstPartyInfo(call)
        val nationalPhoneNumber = if (callerInfoB != null) getJournalClearedNormalizedNumber(callerInfoB) else null
        val dialedPhoneNumber = getJournalClearedIntDevB(call)
        if (contact.value != null && nationalPhoneNumber != null) {
            for (phoneNumberAndType in UcContactUtil.getPhonesAndTypes(contact.value)) {
                if (phoneNumberAndType.value.equals(nationalPhoneNumber, ignoreCase = true) ||
                    phoneNumberAndType.value.equals(dialedPhoneNumber,  ignoreCase = true) ||
                    phoneNumberAndType.normalizedValue.equals(nationalPhoneNumber, ignoreCase = true) ||
                    phoneNumberAndType.normalizedValue.equals(dialedPhoneNumber, ignoreCase = true))
                    return UcContactUtil.getDisplayPhoneType(application, phoneNumberAndType.type)
            }
        } else if (call.callType != null && call.callType.isNotEmpty() && call.callType == "CONFERENCE") {
            return application.getString(R.string.conference_number)
        }
        return ""
    }

    fun getContactStatus(contact: Contact?): String? {
        val application = getApplication<Application>()
        return if (contact != null) {
            UcContactUtil.getStatus(application, contact)
        } else {
            ""
        }
    }

    /**
     * Today is tested first. Yesterday is tested by adding one day: a call at 10:00 yesterday plus
     * 24h falls on today. Any older call shows as dd/MM, and a null calendar gives an empty
     * string.
     */
    fun getDay(call: JournalEntry?): String {
        val application = getApplication<Application>()
        val calendar = DateTimeUtil.getDay(call?.getCreatedTime())
        var value: String = ""
        if (calendar != null) {
            if (DateUtils.isToday(calendar.timeInMillis)) {
                value = application.getString(R.string.Today).toString()
            } else if (DateUtils.isToday(calendar.timeInMillis + DateUtils.DAY_IN_MILLIS)) {
                value = application.getString(R.string.Yesterday).toString()
            } else {
                value = android.text.format.DateFormat.format("dd/MM", calendar).toString()
            }
        }
        return value
    }

    /**
     * Checks run in priority order: normal incoming, normal outgoing, then missed or voicemail
     * (red "Missed"), unanswered outgoing (red), non-voicemail redirect (red), conference with
     * participants. Any other combination, or a null call, gives an empty string.
     */
    fun getDirection(call: JournalEntry?): SpannableString {
        val application = getApplication<Application>()
        var value = SpannableString("")
        if (call != null)
            if ("INCOMING" == call.direction && "NORMAL" == call.callType) {
                value = SpannableString(application.getString(R.string.Incoming))
            } else {
                val outgoing = application.getString(R.string.Outgoing)
                if ("OUTGOING" == call.direction && "NORMAL" == call.callType) {
                    value = SpannableString(outgoing)
                } else {
                    if (isMissedCall(call) || isVoiceMail(call)) {
                        val missed = application.getString(R.string.Missed)
                        value = createRedText(missed)
                    } else if ("OUTGOING" == call.direction && "NOT_RESPONDING" == call.callType) {
                        value = createRedText(outgoing)
                    } else if ("INCOMING" == call.direction && "REDIRECTED" == call.callType) {
                        if (!isVoiceMail(call)) {
                            val redirected = application.getString(R.string.Redirected)
                            value = createRedText(redirected)
                        }
                    } else if ("CONFERENCE" == call.callType && hasConferenceParticipants(call)) {
                        value = SpannableString(getConferenceParticipantsCount(call))
                    }
                }
            }
        return value
    }

    fun getDuration(call: JournalEntry): CharSequence? {
        val application = getApplication<Application>()
        // duration is a string of seconds; non-numeric text counts as 0. Example: "75" becomes
        // 75000 ms.
        val duration = call.duration.toIntOrNull() ?: 0
        return DateTimeUtil.getDuration(application, duration * 1000L)
    }

    fun getNCalls(n: Int): String {
        // n=3 gives "(3)"; n of 1 or less gives an empty string.
        val result = if(n > 1) "($n)" else ""
        return result
    }

    /**
     * With a first party, the fallback order is display name (skipped when empty or "-"),
     * normalized number, dialed number, then the unknown label. Without one, it is the ad-hoc
     * conference title for the marker name, then any other conference name, dialed number, unknown
     * label.
     */
    fun getName(call: JournalEntry?): String {
        val application = getApplication<Application>()
        return if (call != null) {
            val callerInfoB = getFirstPartyInfo(call)
            if (callerInfoB != null) {
                if (callerInfoB.displayName.isNullOrEmpty() || callerInfoB.displayName == "-") {
                    if(getJournalClearedNormalizedNumber(callerInfoB).isNullOrEmpty()){
                        if(getJournalClearedIntDevB(call).isNullOrEmpty())
                            application.getString(R.string.UnknownAddress) else getJournalClearedIntDevB(call)!!
                    }else getJournalClearedNormalizedNumber(callerInfoB)!!
                } else {
                    callerInfoB.displayName
                }
            } else if (!call.conferenceName.isNullOrEmpty()
                && call.conferenceName == "\$conference\$") {
                application.getString(R.string.DefaultAdhocConferenceTitle) }
            else if(!call.conferenceName.isNullOrEmpty()) call.conferenceName
            else if(getJournalClearedIntDevB(call).isNullOrEmpty())
                application.getString(R.string.UnknownAddress) else getJournalClearedIntDevB(call)!!
        } else {
            application.getString(R.string.UnknownAddress) }
    }

    fun getNameForDisplay(call: JournalEntry?): String {
        return if(call != null){
            // First looks up the cache by contact id, then by the last 10 characters of the dialed
            // number; takeLast returns the whole string when it is shorter.
            val ucContact = Contacts.getInstance().getUCContactFromCache(getContactId(call))?:
            Contacts.getInstance().getContactFromCacheByNumber(getJournalClearedIntDevB(call)?.takeLast(10))
            if (ucContact != null) UcContactUtil.getDisplayName(
                ucContact
            ) else getName(call)
        }else ""

    }

    /**
     * -1 means no image and matches the check in setAvatarAndPresence.
     */
    fun getPresenceImage(contact: Contact?): Int {
        return if (contact != null) UcContactUtil.getResourceForPresence(contact.presenceState) else -1
    }

    fun getTime(call: JournalEntry?): String {
        val result = DateTimeUtil.getTime(call?.getCreatedTime())
        return result
    }

    /**
     * entries must be non-empty, since first() throws otherwise. Builds a list of Pair(tag,
     * payload) items, with Pair(0, "") between some of them; a conference also gets its
     * participant list appended, and any other call gets all entries appended.
     */
    fun initDetails(entries: List<JournalEntry>) {
        val result = arrayListOf<Any>()
        val call = entries.first()
        // An empty PartyInfo stands in when the call has no first party, so refId, firstName and
        // lastName can be read without null checks.
        var callerInfoB = PartyInfo()
        callerInfoB = if (call.callerInfoBList != null) {
            if (call.callerInfoBList.getOrNull(0) != null) call.callerInfoBList[0] else callerInfoB
        } else {
            callerInfoB
        }
        conference = hasConferenceParticipants(call)
        result.add(Pair(1, call))
        if (getJournalClearedIntDevB(call) != null) {
            result.add(Pair(2, call))
            result.add(Pair(0, ""))
        }
        if(conference){
            result.add(Pair(7, call))
            result.add(Pair(0, ""))
            result.add(Pair(8, call))
            result.addAll(call.conferenceParticipantsList)
        }else {
            // When only SIP is configured, the contact lookup is skipped and the contact LiveData
            // keeps its earlier value.
            if(!OsmoService.isSipOnlyConfigured(getApplication())) {
                var ucContact = Contacts.getInstance().getUCContactFromCache(callerInfoB.refId)

                if (ucContact == null) {
                    ucContact =
                        Contacts.getInstance().getContactFromCacheByNumber(getJournalClearedIntDevB(call))
                }

                // No cached contact: a placeholder Contact is built from the dialed number and
                // party names, and typed GLOBAL only when a refId exists.
                if (ucContact == null) {
                    val dialedPhoneNumber = getJournalClearedIntDevB(call)

                    if (dialedPhoneNumber != null) {
                        val contact = Contact()
                        contact.businessPhone = dialedPhoneNumber
                        val refId = callerInfoB.refId
                        if (refId != null) {
                            contact.contactId = refId
                            contact.contactType = "GLOBAL"
                        }
                        contact.firstName = callerInfoB.firstName
                        contact.lastName = callerInfoB.lastName
                        result.add(Pair(3, contact))
                        result.add(Pair(0, ""))
                    }
                }
                // Posts ucContact even when it is null, which clears the contact that
                // getContactPhoneType reads. postValue applies later on the main thread, so
                // reading right after this call may still see the old value.
                this.contact.postValue(ucContact)
            }
            result.add(Pair(5, call))
            result.addAll(entries)
        }

        // Also posted asynchronously; observers of details receive the list after this method
        // returns.
        details.postValue(result)
    }

    fun isConference(): Boolean {
        return conference
    }

    /**
     * A call is voicemail when it was redirected and its first C-party display name equals
     * voicemailName exactly.
     */
    fun isVoiceMail(call: JournalEntry): Boolean {
        return (call.callerInfoCList != null && !call.callerInfoCList.isEmpty()) &&
                call.callerInfoCList.size > 0 &&
                call.callerInfoCList[0].displayName == voicemailName &&
                call.callType == "REDIRECTED"
    }

    fun refreshUCContacts(){
        repository.getUCCallHistory()
    }

    /**
     * Looks up the contact by id, then by dialed number, to set presence and avatar. Presence is
     * hidden when there is no contact or presence state.
     */
    fun setAvatarAndPresence(call: JournalEntry?,
                             avatar: ImageView, presence: ImageView){
        var ucContact: Contact? = null
        val application = getApplication<Application>()
        val glideRequest: GlideRequests = GlideApp.with(application)

        if(call != null){
            ucContact = Contacts.getInstance().getUCContactFromCache(getContactId(call))
            ucContact = ucContact?: Contacts.getInstance().getContactFromCacheByNumber(getJournalClearedIntDevB(call))
        }

        // load presence if present
        val presenceResource = if(ucContact != null && ucContact.presenceState != null)
            UcContactUtil.getResourceForPresence(ucContact.presenceState) else -1
        if (presenceResource != -1) {
            presence.setImageResource(presenceResource)
            presence.visibility = View.VISIBLE
        } else {
            presence.visibility = View.GONE
        }

        // load avatar
        val defaultDrawable = if(hasConferenceParticipants(call)) R.drawable.ic_avatar_conference
        else R.drawable.ic_avatar_single
        // Glide shows the placeholder while loading, the fallback when the URL is null and the
        // error drawable on failure, so a default avatar always appears.
        glideRequest
            .load(Contacts.getContactsImgUrl(application, ucContact))
            .placeholder(defaultDrawable)
            .fallback(defaultDrawable)
            .error(defaultDrawable)
            .circleCrop()
            .into(avatar)
    }

    fun setConference(k: Boolean){
        conference = k
    }

    /**
     * Returns refId only when it is non-empty and the REST session is logged in; otherwise null,
     * which makes cache lookups by id find nothing.
     */
    fun getContactId(partyInfo: PartyInfo?): String? {
        return if (partyInfo != null
            && !partyInfo.refId.isNullOrEmpty()
            && RestService.isLoggedIn()) partyInfo.refId else null
    }

    /**
     * Same fallback order as getName(call) for a party, but with no dialed-number or conference
     * fallback.
     */
    fun getName(partyInfo: PartyInfo?): String {
        val application = getApplication<Application>()
        return if (partyInfo != null) {
            if (partyInfo.displayName.isNullOrEmpty() || partyInfo.displayName == "-") {
                if (getJournalClearedNormalizedNumber(partyInfo).isNullOrEmpty())
                    application.getString(R.string.UnknownAddress)
                else getJournalClearedNormalizedNumber(partyInfo)!! }
            else partyInfo.displayName
        } else application.getString(R.string.UnknownAddress)
    }

    companion object
}
