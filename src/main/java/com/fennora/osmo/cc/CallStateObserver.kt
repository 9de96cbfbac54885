/*
 * Keeps the latest SIP call and its state in process-wide companion statics, and reacts to each
 * state change by opening or closing the call screen and pushing the call into CallManager's view
 * model. The SIP side calls setNewCallState, which stores the state and call, links the call to
 * CallControl's active connection, and then acts on the new state. setNewCallStateIdle ends a
 * call, or parks it as IDLE during a network handover. The capability checks read REST permitted
 * services from CallControl, the SIP registration, or boolean extras on the CSTA call-available
 * intent. The getters fall back to null and IDLE until the first state is set.
 */
package com.fennora.osmo.cc

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.fennora.osmo.IntentUtils
import com.fennora.osmo.OsmoApplication
import com.fennora.osmo.log.Log
import com.fennora.osmo.restservice.connection.RestService
import com.fennora.osmo.restservice.itemdata.DataCall
import com.fennora.osmo.restservice.servlet.CallControl
import com.fennora.osmo.ui.CallActivity
import com.fennora.osmo.ui.OsmoService

/**
 * All state and logic live in the companion object, so every instance and every caller sees the
 * same call, state and view toggles.
 */
class CallStateObserver {

    /**
     * Holds the call screen's toggle state in one shared instance; launchCallScreen resets it
     * before each screen launch, so the toggles never carry over from the previous call.
     */
    class CallViewState {
        var mutePressed = false
        var speakerPressed = false
        var dialpadPressed = false
        var dialpadDigits = ""
        var videoMode = 0
        var screenShareUrl = ""
        var showScreenSharePressed = false
    }

    companion object {

        /**
         * Current call state.
         */
        private lateinit var callState: SipEngine.CallState

        /**
         * Current call.
         */
        private lateinit var call: Call

        /**
         * The reset mutates this object in place rather than replacing it, so a reference held
         * elsewhere still sees the cleared values.
         */
        var callViewState = CallViewState()

        /**
         * Maps a CallControl connection id to the SIP call that bindActiveConnection matched to
         * it; only that method writes to the map.
         */
        private val connectionCalls: MutableMap<String, Call> = mutableMapOf<String, Call>()

        /**
         * Returns true if the call is holdable; false, otherwise.
         */
        fun isHoldPossible(context: Context, activeCall: DataCall?): Boolean {
            // Permission comes from REST first: either RETRIEVE or HOLD among the call's permitted
            // services is enough.
            val isRestLogin = RestService.isLoggedIn()
            if (isRestLogin) {
                val permittedServices = CallControl.getInstance().getPermittedServicesForCall(activeCall)
                if (permittedServices.contains("RETRIEVE") || permittedServices.contains("HOLD")) {
                    return true
                }
            }
            // When REST gives no permission, the SIP side decides: a SIP-only configuration allows
            // hold whether or not SIP is registered, and otherwise the SIP engine must exist and
            // be registered.
            return if (OsmoService.isSipOnlyConfigured(context)) {
                true
            } else {
                OsmoService.sip != null && OsmoService.sip.isRegistered
            }
        }

        /**
         * Returns true if the call is movable; false, otherwise.
         */
        val isMovePossible: Boolean
            get() {
                // With no CSTA service or no call-available intent, all three flags stay false and
                // moving is not possible.
                val callAvailableIntent = if(OsmoService.csta!=null) OsmoService.csta.callAvailableIntent else null
                var deflectLock = false
                var silentMoveLock = false
                var seamlessMoveLock = false
                if (callAvailableIntent != null) {
                    deflectLock = callAvailableIntent.getBooleanExtra("com.torrovo.osmo.extra.DEFLECTABLE", false)
                    silentMoveLock = callAvailableIntent.getBooleanExtra("com.torrovo.osmo.extra.SILENTHANDOVERABLE", false)
                    seamlessMoveLock = callAvailableIntent.getBooleanExtra("com.torrovo.osmo.extra.SEAMLESSHANDOVERABLE", false)
                }
                // Because && binds tighter than ||, this reads as (ALERTING and deflectable) or
                // silent-handover or seamless-handover. For example, an ACTIVE call that is only
                // deflectable gives false, while any call with the silent or seamless flag gives
                // true.
                return getNewCallState() == SipEngine.CallState.ALERTING && deflectLock || silentMoveLock || seamlessMoveLock
            }

        /**
         * Returns true if the call is deflectable; false, otherwise.
         */
        val isDeflectPossible: Boolean
            get() {
                val callAvailableIntent = if(OsmoService.csta!=null) OsmoService.csta.callAvailableIntent else null
                // Needs both the CSTA service and its intent, and a missing extra counts as false.
                return callAvailableIntent != null
                        && callAvailableIntent.getBooleanExtra("com.torrovo.osmo.extra.DEFLECTABLE", false)
            }

        /**
         * Returns true if the call is transferable; false, otherwise.
         */
        fun isTransferPossible(context: Context, call: DataCall?): Boolean {
            // The REST permission list is checked first; when it lacks TRANSFER or REST is logged
            // out, the CSTA TRANSFERABLE extra decides.
            val permittedServices = CallControl.getInstance().getPermittedServicesForCall(call)
            val isRestLogin = RestService.isLoggedIn()
            return if (isRestLogin && permittedServices != null && permittedServices.contains("TRANSFER")) {
                //If login is REST, check returned permittedServices from the device.
                true
            } else if (OsmoService.csta != null && OsmoService.csta.callAvailableIntent != null
                    && OsmoService.csta.callAvailableIntent.getBooleanExtra("com.torrovo.osmo.extra.TRANSFERABLE", false)) {
                //Otherwise check the transferable flag from the call available intent.
                true
            } else false
        }

        /**
         * Returns true if the call is consult transfer-able; false, otherwise.
         */
        fun isConsultTransferPossible(context: Context): Boolean {
            // Unlike the other checks, this reads CallControl's general permitted services rather
            // than those of a specific call.
            val permittedServices = CallControl.getInstance().permittedServices
            val isRestLogin = RestService.isLoggedIn()
            return isRestLogin && permittedServices != null && permittedServices.contains("TRANSFER")
        }

        /**
         * Returns true if the call is conferenceable with already existing calls; false, otherwise.
         */
        fun isConferencePossible(context: Context, activeCall: DataCall?): Boolean {
            // Conference, alternate and consultation have no CSTA or SIP fallback, so each returns
            // false whenever REST is logged out.
            val permittedServices = CallControl.getInstance().getPermittedServicesForCall(activeCall)
            val isRestLogin = RestService.isLoggedIn()
            return isRestLogin && permittedServices != null && permittedServices.contains("CONFERENCE")
        }

        /**
         * Returns true if the call can be alternated with other calls; false, otherwise.
         */
        fun isAlternatePossible(context: Context, activeCall: DataCall?): Boolean {
            val permittedServices = CallControl.getInstance().getPermittedServicesForCall(activeCall)
            val isRestLogin = RestService.isLoggedIn()
            return isRestLogin && permittedServices != null && permittedServices.contains("ALTERNATE")
        }

        /**
         * Returns true if the call can be consulted; false, otherwise.
         */
        fun isConsultPossible(context: Context, activeCall: DataCall?): Boolean {
            val permittedServices = CallControl.getInstance().getPermittedServicesForCall(activeCall)
            val isRestLogin = RestService.isLoggedIn()
            return isRestLogin && permittedServices != null && permittedServices.contains("CONSULTATION")
        }

        /**
         * The values match the defaults in CallViewState, so the call screen starts as if for a
         * fresh call.
         */
        private fun resetCallViewState() {
            callViewState.speakerPressed = false
            callViewState.mutePressed = false
            callViewState.dialpadPressed = false
            callViewState.dialpadDigits = ""
            callViewState.videoMode = 0
            callViewState.screenShareUrl = ""
            callViewState.showScreenSharePressed = false
        }

        @JvmStatic
        fun getNewCall(): Call? {
            // The isInitialized check avoids an UninitializedPropertyAccessException when this is
            // called before the first setNewCallState.
            return if (this::call.isInitialized) call else null
        }

        @JvmStatic
        fun getNewCallState(): SipEngine.CallState {
            // Reports IDLE until setNewCallState or setNewCallStateIdle has run.
            return if (this::callState.isInitialized) callState else SipEngine.CallState.IDLE
        }

        @JvmStatic
        fun launchCallScreen(context: Context, info: String, contactID: String?, videoMode: Int? = null): Intent {
            // The reset happens before the activity starts, so a reused CallActivity receiving
            // onNewIntent does not show the previous call's toggles.
            resetCallViewState()
            Log.v("[CallStateObserver]", "launchCallScreen info: ($info) video: ($videoMode) contact: ($contactID)")
            val callScreen = launchCallScreenIntent(context, info, contactID, videoMode)
            // This works from a non-Activity context such as the application because the intent
            // carries FLAG_ACTIVITY_NEW_TASK.
            context.startActivity(callScreen)
            return callScreen
        }


        @JvmStatic
        fun launchCallScreenIntent(context: Context, info: String, contactID: String?, videoMode: Int?): Intent {
            val callActivity = Intent(context, CallActivity::class.java)
            /**By doing this it will bring the already-running CallScreen activity, if it exists,
             * to the front, and the CallScreen instance will receive this Intent through its
             * onNewIntent() method. */
            callActivity.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or
                    Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
            callActivity.action = "com.torrovo.osmo.action.NEW_CALL"
            callActivity.putExtra("CONTACT_INFO", info)
            // The callers in this file pass "" as the contact id, so their intents carry no
            // CONTACT_ID extra.
            if (!TextUtils.isEmpty(contactID)) callActivity.putExtra("CONTACT_ID", contactID)
            // VIDEO_MODE is added only when given, so the receiver can tell "not specified" apart
            // from mode 0.
            if(videoMode != null) {
                callActivity.putExtra("VIDEO_MODE", videoMode)
            }
            return callActivity
        }

        @JvmStatic
        fun setCurrentVideoMode(videoMode: Int) {
            // This does nothing when no communicator call model exists.
            CallManager.communicatorCallModel?.currentVideoMode = videoMode
        }

        @JvmStatic
        fun setNewCallState(context: Context, newCallState: SipEngine.CallState, newCall: Call) {
            // The previous state is captured before being overwritten, because the ACTIVE branch
            // needs to know whether the call came from INCOMING.
            val previousCallState = if (this::callState.isInitialized) callState else SipEngine.CallState.IDLE
            callState = newCallState
            call = newCall

            // This must run after call is assigned, because bindActiveConnection reads the new
            // call.
            bindActiveConnection(context)

            val status = newCall.status
            Log.d("[CallStateObserver]", "setNewCallState $previousCallState -> $newCallState status $status")
            when (callState) {
                SipEngine.CallState.DISCONNECTED -> {
                    // The SIP call is cleared first. The call screen is then closed only when the
                    // context is OsmoApplication and CallActivity is on top; with any other
                    // context the screen stays open.
                    CallManager.clearSipCall(context)
                    // Finish call screen activity so we don't duplicate call screen.
                    if (context is OsmoApplication) {
                        val activityOnTop = context.activeActivity
                        if (activityOnTop is CallActivity) {
                            activityOnTop.finishAndRemoveTask()
                        }
                    }
                }
                // An incoming ringing call opens the call screen with the caller's number and the
                // call's video mode, then updates the view model.
                SipEngine.CallState.RINGING -> {
                    val phoneNumber = call.contactData.phoneNumber
                    val videoMode = call.videoMode

                    launchCallScreen(context, phoneNumber, "", videoMode)
                    CallManager.updateCommunicatorCallViewModel(call, callState)
                }
                SipEngine.CallState.OUTGOING -> {
                    CallManager.updateCommunicatorCallViewModel(call, callState)
                }
                SipEngine.CallState.ACTIVE -> {
                    // Only an INCOMING to ACTIVE change relaunches the screen. For example,
                    // OUTGOING to ACTIVE only updates the view model, since the screen is already
                    // showing.
                    if (previousCallState == SipEngine.CallState.INCOMING) {
                        val phoneNumber = call.contactData.phoneNumber
                        val videoMode = call.videoMode

                        launchCallScreen(context, phoneNumber, "", videoMode)
                    }
                    CallManager.updateCommunicatorCallViewModel(call, callState)
                }
                SipEngine.CallState.HOLDING -> {
                    CallManager.updateCommunicatorCallViewModel(call, callState)
                }
                SipEngine.CallState.ALERTING -> {
                    CallManager.updateCommunicatorCallViewModel(call, callState)
                }
                else -> {}
            }
        }

        @JvmStatic
        fun getCurrentVideoMode(): Int {
            // Returns 0 when there is no communicator call model or no mode set.
            return CallManager.communicatorCallModel?.currentVideoMode?:0
        }

        /**
         * Sets the call state to idle during a network handover, otherwise to disconnected.
         */
        @JvmStatic
        fun setNewCallStateIdle() {
            // Unlike setNewCallState, this path neither calls CallManager.clearSipCall nor
            // finishes CallActivity.
            Log.d(
                "[CallStateObserver]",
                "setNewCallStateIdle -  network handover: " + OsmoService.sip?.networkHandoverInProgress.toString()
            )

            // If in network handover, change state to idle
            if (OsmoService.sip != null && OsmoService.sip.networkHandoverInProgress) {
                // During a handover the existing Call object is kept and only marked IDLE, so its
                // contact data survives. If no call was ever set, an empty IDLE call is created so
                // the view model still gets a non-null call.
                callState = SipEngine.CallState.IDLE
                if (this::call.isInitialized) {
                    call.state = SipEngine.CallState.IDLE
                } else call = Call(SipEngine.CallState.IDLE, "", "")
            } else {
                // Outside a handover, the previous call is replaced by an empty DISCONNECTED call.
                callState = SipEngine.CallState.DISCONNECTED
                call = Call(SipEngine.CallState.DISCONNECTED, "", "")
            }
            CallManager.updateCommunicatorCallViewModel(call, callState)

            Log.d("[CallStateObserver]", "Flag for network handover set to false")
            if (OsmoService.sip != null) {
                // The handover flag is cleared on every call, so a single handover affects only
                // the next idle transition.
                OsmoService.sip.networkHandoverInProgress = false
            }
            // While the app is in the background, the SIP connection is also moved to disconnected
            // after the call ends.
            if (OsmoApplication.isInBackground) {
                if (OsmoService.sip != null) {
                    OsmoService.sip.changeSipConnectionToDisconnected()
                }
            }
        }

        /**
         * Links the current SIP call to CallControl's active connection when their numbers match,
         * compared either by case-insensitive equality or by the IntentUtils.endsWith check. For
         * example, a phone number of "+4989123" and an intDevB of "+4989123" match by equality.
         */
        private fun bindActiveConnection(context: Context) {
            if (CallControl.getInstance().hasActiveCall()) {
                val activeConnectionID = CallControl.getInstance().getActiveConnectionId()
                val activeCall = CallControl.getInstance().getActiveCall()
                val currentCall = call
                if(activeCall != null) {
                    if (currentCall.contactData?.phoneNumber.equals(activeCall.intDevB, ignoreCase = true)
                        || IntentUtils.endsWith(currentCall.contactData?.phoneNumber, activeCall.intDevB)
                    ) {
                        // An empty connection id is skipped, so the map never gets a "" key.
                        if (!TextUtils.isEmpty(activeConnectionID)) {
                            connectionCalls[activeConnectionID] = currentCall
                        }
                    }
                }
            }
        }

    }

    fun init() {
    }
}
