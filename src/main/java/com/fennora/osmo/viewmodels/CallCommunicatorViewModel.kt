/*
 * Holds the observable state of a call screen and relays call actions. Setters use postValue, so
 * they can be called from any thread, but values reach the LiveData later; a read right after a
 * set, as in getCallStatus or getCurrentVideoMode, can still see the old value. Call control goes
 * to repository.callStateManager, while mute and video quality go straight to OsmoService.sip when
 * it exists. Contact lookup starts a REST request and collects its shared result list through
 * ContactNumberCollector, which posts the matching contact to message.
 */
package com.fennora.osmo.viewmodels

import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import com.fennora.osmo.cc.Call
import com.fennora.osmo.cc.SipEngine.CallState
import com.fennora.osmo.log.Log
import com.fennora.osmo.phone.NotificationHandler
import com.fennora.osmo.restservice.servlet.Contacts
import com.fennora.osmo.settings.DefaultPrefs
import com.fennora.osmo.ui.OsmoService
import com.fennora.osmo.ui.items.ErrorItem
import com.fennora.osmo.ui.items.LoadingItem
import com.torrovo.osmo.R
import com.torrovo.osmo.ui.base.viewmodel.BaseViewModel
import com.torrovo.osmo.ui.base.viewmodel.ViewModelProvider
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import net.norrilio.webclient.protobuf.contact.Contact

class CallCommunicatorViewModel(
    application: Application,
        viewModelProvider: ViewModelProvider = ViewModelProvider()
) : BaseViewModel(application, viewModelProvider) {

    val message = MutableLiveData<Contact>()
    val callMessage = MutableLiveData<Call?>()
    val callSipStateMessage = MutableLiveData<CallState?>()
    val callError = MutableLiveData<ErrorItem?>()
    val callActionMsg = MutableLiveData<String>()
    val callActionNumber = MutableLiveData<String>()

    val callActionLoading = MutableLiveData(LoadingItem(false))
    val callVideoState = MutableLiveData<Int>()

    /**
     * Falls back to 0 when no mode has been posted, or when the post has not landed yet.
     */
    fun getCurrentVideoMode(): Int {
        val cVideoMode = callVideoState.value
        return cVideoMode?: 0
    }

    fun setCurrentVideoMode(videoMode : Int) {
        callVideoState.postValue(videoMode)
    }

    /**
     * A nonzero call status code wins over the SIP state; only code 0, or having no call, uses the
     * state. Example: status 486 gives busy even while ringing, and no call with no state gives
     * IDLE and an empty string.
     */
    fun getCallStatus(context: Context): String {
        val call = callMessage.value
        val code = if (call != null) callMessage.value?.status else 0
        val state = callSipStateMessage.value?:  CallState.IDLE

        val status = when (code) {
            0 -> {
                when (state) {
                    CallState.RINGING -> context.getString(R.string.ringing)
                    CallState.OUTGOING -> context.getString(R.string.calling)
                    CallState.HOLDING -> context.getString(R.string.holding)
                    CallState.ALERTING -> context.getString(R.string.calling)
                    CallState.DISCONNECTED -> context.getString(R.string.call_ended)
                    else -> ""
                }
            }
            // These codes map to unavailable; any other nonzero code, such as 404, falls through
            // to call ended.
            480, 408, 503, 606 -> {
                // Unavailable
                context.getString(R.string.status_unavailable)
            }
            486 -> {
                context.getString(R.string.status_busy)
            }
            else -> {
                context.getString(R.string.call_ended)
            }
        }

        Log.i("[CallCommunicatorViewModel]","Call status for $state ($code) -> '$status'")


        return status
    }

    fun videoQuality() = DefaultPrefs.getVideoQuality(getApplication())


    fun setVideoQuality(itemId : Int): Int {
        // Only the very-high item raises the default of 3 to 4; the chosen value is returned even
        // when no SIP engine took it.
        var quality = 3

        when(itemId) {
            R.id.video_quality_very_high -> {
                quality = 4
            }
        }

        // Reading sip once into a local variable keeps the null check and the call on the same
        // reference.
        val sip = OsmoService.sip
        if(sip != null) {
            Log.d("[CallCommunicatorViewModel]","Set video quality $quality")
            sip.setVideoQuality(quality)
        } else {
            Log.d("[CallCommunicatorViewModel]","Cannot set video quality $quality sip is null")
        }
        return quality
    }

    fun setCallActionMsgCommunicator(actionMsg: String, actionNumberMsg: String) {
        // These are two separate posts, so an observer can see the new message before the new
        // number.
        callActionMsg.postValue(actionMsg)
        callActionNumber.postValue(actionNumberMsg)
    }

    fun setCallActionLoading(action: LoadingItem) {
        Log.v("[CallCommunicatorViewModel]","Loading indicator $action")
        callActionLoading.postValue(action)
    }


    fun setCallError(error: ErrorItem) {
        callError.postValue(error)
    }


    fun setCallMsgCommunicator(msg: Call, callState: CallState) {
        // Call and state are posted separately, so a reader between them can pair the new call
        // with the old state.
        callMessage.postValue(msg)
        callSipStateMessage.postValue(callState)
    }

    fun setCall(call: Call) {
        callMessage.postValue(call)
   }

    fun setContactMsgCommunicator(msg: Contact) {
        message.postValue(msg)
    }

    private var contactLookupJob: Job? = null

    fun retrieveContactFromRestByNumber(number: String) {
        Contacts.getInstance().retrieveContactFromRestByNumber(number)
        // Each call replaces the previous collector of the shared result. It runs until the next
        // lookup or until viewModelScope is cancelled.
        contactLookupJob?.cancel()
        contactLookupJob = viewModelScope.launch {
            val reqContact = Contacts.getInstance().retrieveContactsListByNumber
            // Collecting also delivers the list already held from an earlier lookup, which is then
            // filtered against this new number.
            reqContact.asFlow().collect(ContactNumberCollector(this@CallCommunicatorViewModel, number))
        }
    }

    fun endCall(call: Call?) {
        val callStateManager = repository.callStateManager
        callStateManager.endCall(call)
    }

    fun answerCall(video: Boolean) {
        val callStateManager = repository.callStateManager
        callStateManager.answerCall(video)
    }

    fun mute(value: Boolean) {
        val sip = OsmoService.sip
        if(sip != null) {
            sip.mute(value)
            // The notification uses the MUTE type for both muting and unmuting, and it is only
            // updated when sip exists.
            NotificationHandler.setInCallNotification(getApplication(), NotificationHandler.InCallNotificationType.MUTE)
        } else {
            Log.e("[CallCommunicatorViewModel]","Cannot mute sip is null")
        }
    }

    companion object

}
