/*
 * Holds the process-wide state of the current SIP call and drives the call screen from changes to
 * that state. setNewCallState stores the new state and call, binds the call to the REST active
 * connection id when the phone numbers match, and then, depending on the state, finishes the call
 * activity, launches the call screen or pushes the state to CallManager's view model.
 * setNewCallStateIdle moves to IDLE during a network handover and to DISCONNECTED otherwise. The
 * is...Possible checks decide which call features to offer from REST permitted services, CSTA
 * intent extras and SIP registration. All state lives in the companion object, so the getters
 * return IDLE or null until one of the two setters has run.
 */
package com.fennora.osmo.cc

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.fennora.osmo.IntentUtils
import com.fennora.osmo.OsmoApplication
import com.fennora.osmo.cc.SipEngine.CallState
import com.fennora.osmo.log.Log
import com.fennora.osmo.restservice.connection.RestService
import com.fennora.osmo.restservice.servlet.CallControl
import com.fennora.osmo.ui.CallActivity
import com.fennora.osmo.ui.OsmoService

class CallStateKeeper {

    fun init() {
    }

    /**
     * Toggles for the call screen UI; resetCallViewState puts every field back to these defaults
     * each time launchCallScreen runs.
     */
    class CallViewState {
        var mutePressed = false
        var dialpadPressed = false
        var dialpadDigits = ""
        var videoMode = 0
        var screenShareUrl = ""
        var showScreenSharePressed = false
    }

    companion object {
        /**
         * Both are lateinit and unset until the first setNewCallState or setNewCallStateIdle, so
         * they are read only behind isInitialized checks or after being assigned.
         */
        private lateinit var callState: CallState
        private lateinit var call: Call

        var callViewState = CallViewState()

        // map for connectionId - Call
        private var callsByConnectionId = mutableMapOf<String, Call>()

        /**
         * Runs only after call has been assigned in setNewCallState. It maps the REST active
         * connection id to the current call when the call's phone number equals the active call's
         * intDevB ignoring case, or when IntentUtils.endsWith matches them. An empty connection id
         * is skipped, so no blank key is stored. Entries are added or overwritten here and never
         * removed.
         */
        private fun bindActiveCall() {
            if (CallControl.getInstance().hasActiveCall()) {
                val connectionId = CallControl.getInstance().activeConnectionId
                val dataCall = CallControl.getInstance().activeCall
                dataCall?.let{
                    if (call.contactData?.phoneNumber.equals(it.intDevB, true)
                        || IntentUtils.endsWith(call.contactData?.phoneNumber, it.intDevB)) {
                        if (!TextUtils.isEmpty(connectionId)) {
                            callsByConnectionId[connectionId] = call
                        }
                    }
                }
            }
        }

        private fun resetCallViewState() {
            callViewState.apply {
                mutePressed = false
                dialpadPressed = false
                dialpadDigits = ""
                videoMode = 0
                screenShareUrl = ""
                showScreenSharePressed = false
            }
        }

        @JvmStatic
        fun getCurrentVideoMode(): Int {
            // Returns 0 when there is no communicator call model.
            return CallManager.communicatorCallModel?.getCurrentVideoMode() ?: 0
        }

        @JvmStatic
        fun getNewCall(): Call? {
            return if (::call.isInitialized) {
                call
            } else {
                null
            }
        }

        @JvmStatic
        fun getNewCallState(): CallState {
            return if (::callState.isInitialized) {
                callState
            } else {
                CallState.IDLE
            }
        }

        /**
         * The alternate, conference and consult checks share one pattern: true only when logged in
         * to REST and the permitted services for this call contain the given keyword.
         */
        fun isAlternatePossible(dataCall: com.fennora.osmo.restservice.itemdata.DataCall?): Boolean {
            val restServicesforCall = CallControl.getInstance()
                    .getPermittedServicesForCall(dataCall)
            return RestService.isLoggedIn() && restServicesforCall != null && restServicesforCall.contains("ALTERNATE")
        }

        fun isConferencePossible(dataCall: com.fennora.osmo.restservice.itemdata.DataCall?): Boolean {
            val restServicesforCall = CallControl.getInstance()
                    .getPermittedServicesForCall(dataCall)
            return RestService.isLoggedIn() && restServicesforCall != null && restServicesforCall.contains("CONFERENCE")
        }

        fun isConsultPossible(dataCall: com.fennora.osmo.restservice.itemdata.DataCall?): Boolean {
            val restServicesforCall = CallControl.getInstance()
                    .getPermittedServicesForCall(dataCall)
            return RestService.isLoggedIn() && restServicesforCall != null && restServicesforCall.contains("CONSULTATION")
        }

        /**
         * Reads the general permitted services list rather than the list for a specific call.
         */
        fun isConsultTransferPossible(): Boolean {
            val consultTransfer = CallControl.getInstance().permittedServices
            return RestService.isLoggedIn() && consultTransfer != null && consultTransfer.contains("TRANSFER")
        }

        /**
         * False when there is no CSTA service, no call-available intent, or no DEFLECTABLE extra.
         */
        fun isDeflectPossible(): Boolean {
            val service = OsmoService.csta

            return if (service != null) {
                service.callAvailableIntent?.getBooleanExtra("com.torrovo.osmo.extra.DEFLECTABLE", false) ?: false
            } else {
                false
            }

        }

        /**
         * True when REST permits RETRIEVE or HOLD for the call, when SIP-only is configured, or
         * when SIP is registered. The REST lists are queried only while logged in, because &&
         * short-circuits.
         */
        fun isHoldPossible(context: Context, dataCall: com.fennora.osmo.restservice.itemdata.DataCall?): Boolean {
            return (RestService.isLoggedIn() && (CallControl.getInstance()
                    .getPermittedServicesForCall(dataCall).contains("RETRIEVE") || CallControl.getInstance()
                    .getPermittedServicesForCall(dataCall).contains("HOLD"))) || OsmoService.isSipOnlyConfigured(context) || (OsmoService.sip?.isRegistered() == true)
        }

        fun isMovePossible(): Boolean {
            val service = OsmoService.csta
            val intent = service?.callAvailableIntent

            val isDeflectable = intent?.getBooleanExtra("com.torrovo.osmo.extra.DEFLECTABLE", false) ?: false
            val isSilentHandoverable = intent?.getBooleanExtra("com.torrovo.osmo.extra.SILENTHANDOVERABLE", false) ?: false
            val isSeamlessHandoverable = intent?.getBooleanExtra("com.torrovo.osmo.extra.SEAMLESSHANDOVERABLE", false) ?: false

            // Deflection counts only while ALERTING; either handover extra is enough in any state.
            // Example: ACTIVE with DEFLECTABLE true and no handover extras returns false.
            return (getNewCallState() == CallState.ALERTING && isDeflectable) || isSilentHandoverable || isSeamlessHandoverable
        }

        fun isTransferPossible(dataCall: com.fennora.osmo.restservice.itemdata.DataCall?): Boolean {
            val restServicesforCall = CallControl.getInstance()
                    .getPermittedServicesForCall(dataCall)
            val restServiceTransfer = RestService.isLoggedIn() && restServicesforCall != null && restServicesforCall.contains("TRANSFER")

            // A REST transfer permission wins; otherwise the method falls back to the CSTA
            // TRANSFERABLE extra.
            return if (restServiceTransfer) {
                true
            } else {
                val service = OsmoService.csta
                service?.callAvailableIntent?.getBooleanExtra("com.torrovo.osmo.extra.TRANSFERABLE", false) ?: false
            }
        }

        @JvmStatic
        fun launchCallScreen(context: Context, info: String, contactID: String?, videoMode: Int? = null) {
            // Each new call screen starts with mute, dialpad and screen share cleared and video
            // mode 0.
            resetCallViewState()
            Log.v("[CallStateKeeper]", "launchCallScreen info: ($info) video: ($videoMode) contact: ($contactID)")
            // Posting to the main looper lets callers on any thread start the activity.
            Handler(Looper.getMainLooper()).post { context.startActivity(launchCallScreenIntent(context, info, contactID, videoMode)) }
        }

        @JvmStatic
        fun launchCallScreenIntent(context: Context, info: String, contactID: String?, videoMode: Int?): Intent {
            Log.d("[CallStateKeeper]", "launchCallScreenIntent")
            return Intent(context, CallActivity::class.java).apply {
                // CLEAR_TOP with SINGLE_TOP hands the intent to an existing top CallActivity
                // instead of stacking a new one. NEW_TASK allows starting from a non-Activity
                // context such as the application.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_SINGLE_TOP or
                        Intent.FLAG_ACTIVITY_NEW_TASK

                action = "com.torrovo.osmo.action.NEW_CALL"

                putExtra("CONTACT_INFO", info)

                // A null or empty contact id leaves out the extra entirely, so the receiver never
                // sees a blank id.
                if (!TextUtils.isEmpty(contactID)) {
                    putExtra("CONTACT_ID", contactID)
                }

                // A null video mode leaves VIDEO_MODE absent rather than putting a default.
                if (videoMode != null) {
                    putExtra("VIDEO_MODE", videoMode)
                }
            }
        }

        @JvmStatic
        fun setCurrentVideoMode(videoMode: Int) {
            val communicatorCallModel = CallManager.communicatorCallModel
            communicatorCallModel?.setCurrentVideoMode(videoMode)
        }

        @JvmStatic
        fun setNewCallState(context: Context, newCallState: CallState, newCall: Call) {
            // On the very first call the previous state counts as IDLE, so a first RINGING
            // launches the call screen.
            val previousState = if (::callState.isInitialized) {
                callState
            } else {
                CallState.IDLE
            }

            callState = newCallState
            call = newCall
            // add to callsByConnectionId map
            bindActiveCall()

            val callStatus = newCall.status
            Log.d("[CallStateKeeper]", "setNewCallState $previousState -> $newCallState status $callStatus")

            // IDLE, INCOMING and any state not listed here only store the new state and call, with
            // no view model update.
            when (callState) {
                CallState.DISCONNECTED -> {
                    CallManager.clearSipCall(context)
                    // The foreground activity is finished only when the context is the application
                    // and that activity is a CallActivity that is not already finishing.
                    if (context is OsmoApplication) {
                        val activeActivity = context.activeActivity
                        if (activeActivity is CallActivity && !activeActivity.isFinishing)
                            activeActivity.finishAndRemoveTask()
                    }
                }
                CallState.RINGING -> {
                    // The screen is launched only on entering RINGING, so repeated RINGING updates
                    // just refresh the view model. The empty contact id is then dropped by
                    // launchCallScreenIntent.
                    if (previousState != CallState.RINGING) {
                        launchCallScreen(context, call.contactData.phoneNumber, "",
                                call.videoMode)
                    }
                    CallManager.updateCommunicatorCallViewModel(call, callState)
                }
                CallState.OUTGOING -> {
                    CallManager.updateCommunicatorCallViewModel(call, callState)
                }
                CallState.ACTIVE -> {
                    // The screen is launched only on a direct INCOMING to ACTIVE step. For
                    // example, RINGING to ACTIVE only updates the view model.
                    if (previousState == CallState.INCOMING) {
                        launchCallScreen(context, call.contactData.phoneNumber, "",
                                call.videoMode)
                    }
                    CallManager.updateCommunicatorCallViewModel(call, callState)
                }
                CallState.HOLDING -> {
                    CallManager.updateCommunicatorCallViewModel(call, callState)
                }
                CallState.ALERTING -> {
                    CallManager.updateCommunicatorCallViewModel(call, callState)
                }
                else -> {
                }
            }
        }

        @JvmStatic
        fun setNewCallStateIdle() {
            Log.d("[CallStateKeeper]", "setNewCallStateIdle -  network handover: " + (OsmoService.sip?.networkHandoverInProgress))
            // During a handover the existing call object is kept and marked IDLE, so its data
            // survives reconnection. Otherwise it is replaced by an empty DISCONNECTED call.
            if (OsmoService.sip?.networkHandoverInProgress == true)  {
                callState = CallState.IDLE

                // reuse the existing call object during network handover
                if (::call.isInitialized) {
                    call.state = callState
                } else {
                    call = Call(callState, "", "")
                }
            } else {
                callState = CallState.DISCONNECTED
                call = Call(callState, "", "")
            }
            // Unlike the DISCONNECTED branch of setNewCallState, this neither clears the SIP call
            // nor finishes the call activity.
            CallManager.updateCommunicatorCallViewModel(call, callState)
            Log.d("[CallStateKeeper]", "Flag for network handover set to false")
            // The flag is cleared on every run, so a second call without a new handover takes the
            // DISCONNECTED path.
            OsmoService.sip?.networkHandoverInProgress = false
            // While the app is in the background, the SIP connection is also moved to
            // disconnected.
            if (OsmoApplication.isInBackground)
                OsmoService.sip?.changeSipConnectionToDisconnected()
        }
    }
}
