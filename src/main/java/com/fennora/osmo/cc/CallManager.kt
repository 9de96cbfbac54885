/*
 * Holds the static call-control entry points for placing, answering, declining, ending, moving,
 * transferring, deflecting, holding and retrieving calls, plus the dialogs that offer video
 * changes. Outgoing calls take the route from OsmoStateManager and pass through makeCallViaRoute
 * to one helper per route, each of which returns a MakeCallStatus; the dialog routes return
 * CONFIRMATION and later re-enter makeCallViaRoute from their button callbacks. Call actions go
 * either to the SipEngine held in OsmoService.sip or to the CallControl singleton, depending on
 * route, mode and configuration. Call state, errors and loading indicators are pushed into one
 * shared static CallCommunicatorViewModel, and updates are only logged while that model is unset.
 * Two static timers live alongside it: an 8 s hold timeout, stopped by cancelHoldTimer, and a 30 s
 * timeout for the incoming-video dialog.
 */
package com.fennora.osmo.cc

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.TextUtils
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.fennora.osmo.IntentUtils
import com.fennora.osmo.log.Log
import com.fennora.osmo.phone.ContactData
import com.fennora.osmo.phone.DeviceHandler
import com.fennora.osmo.restservice.connection.RestService
import com.fennora.osmo.restservice.servlet.CallControl
import com.fennora.osmo.restservice.servlet.RestUser
import com.fennora.osmo.settings.DefaultPrefs
import com.fennora.osmo.ui.CallActivity
import com.fennora.osmo.ui.OsmoService
import com.fennora.osmo.ui.adapters.DeviceAdapter
import com.fennora.osmo.ui.items.ErrorItem
import com.fennora.osmo.ui.items.LoadingItem
import com.fennora.osmo.viewmodels.CallCommunicatorViewModel
import com.fennora.osmo.cc.OsmoStateManager.Companion.CallRoute
import com.torrovo.osmo.R
import com.torrovo.osmo.integration.Analytics
import java.util.Timer
import kotlin.concurrent.schedule
import net.norrilio.webclient.protobuf.user.Device

/**
 * Controls all call activity
 */
class CallManager {

    var call: Call? = null

    companion object {

        /**
         * Set by sipHoldBeforeTransfer while a CSTA hold is pending. It is cleared by
         * cancelHoldTimer, which runs when the call reports being remotely held, on an error, on a
         * retrieve and from the timer's own task.
         */
        private var holdTimer: Timer? = null
        /**
         * Created in showIncomingVideoDialog and cleared by cancelVideoTimer once the dialog is
         * dismissed.
         */
        private var videoDialogTimer: Timer? = null

        /**
         * UI view model that receives call state, errors and loading items; every update method
         * checks it for null first and otherwise drops the update.
         */
        var communicatorCallModel: CallCommunicatorViewModel? = null

        /**
         * Pushes a SIP state change for the call. When the call reports isRemotelyHeld, the
         * pending hold started by sipHoldBeforeTransfer has been confirmed, so the loading
         * indicator is cleared with the "not-held" tag and the hold timeout is stopped. While the
         * view model is null, this step is skipped along with the timer cancel.
         */
        fun updateCommunicatorCallViewModel(call: Call, callState: SipEngine.CallState) {
            if (communicatorCallModel != null) {
                Log.v("[CallManager]", "updateCommunicatorCallViewModel $callState - $call")
                communicatorCallModel!!.setCallMsgCommunicator(call, callState)
                if (call.isRemotelyHeld) {
                    communicatorCallModel!!.setCallActionLoading(LoadingItem(false, "not-held"))
                    cancelHoldTimer()
                }
            } else {
                Log.w("[CallManager]", "Cannot update view model for $callState")
            }
        }

        /**
         * Pushes the whole call object rather than a state change; it is ignored with a warning
         * while no view model is set.
         */
        fun updateCommunicatorCallViewModel(call: Call) {
            if (communicatorCallModel != null) {
                communicatorCallModel!!.setCall(call)
            } else {
                Log.w("[CallManager]", "Cannot update view model for $call")
            }
        }

        /**
         * Shows the error and ends any loading indicator, labelled with the error's string form.
         * The hold timer is cancelled even without a view model, so an error never leaves the 8 s
         * hold timeout running.
         */
        @JvmStatic
        fun updateError(error: ErrorItem) {
            if (communicatorCallModel != null) {
                communicatorCallModel!!.setCallError(error)
                communicatorCallModel!!.setCallActionLoading(LoadingItem(false, "" + error))
            }
            cancelHoldTimer()
        }

        /**
         * Forwards a loading item straight to the view model; it is silently dropped when the
         * model is null.
         */
        @JvmStatic
        fun updateLoading(loadingItem: LoadingItem) {
            if (communicatorCallModel != null) {
                communicatorCallModel!!.setCallActionLoading(loadingItem)
            }
        }

        /**
         * Places a call to one or several destinations. A single destination goes through the
         * routed single-destination makeCall as an audio call with an empty contact id. Several
         * destinations are sent to CallControl together with a preferred device for the SIP leg. A
         * null or empty list only logs and shows a toast.
         */
        @JvmStatic
        fun makeCall(context: Context, destinations: List<String>?) {
            if (destinations != null && !destinations.isEmpty()) {
                if (destinations.size == 1) {
                    Log.i("[CallManager]", "makeCall single destination " + destinations[0])
                    makeCall(context, destinations[0], false, "")
                } else {
                    // Scans the user's devices; if several devices share a type, the last one in
                    // the list wins.
                    var ucNumber = ""
                    var osmoMobileNumber = ""
                    val userDevices = RestUser.getInstance().devices
                    if (userDevices != null) {
                        for (userDevice in userDevices) {
                            if ("OSMO_MOBILE" == userDevice.getType()) {
                                ucNumber = userDevice.getAddress()
                            } else if ("OSMO_MOBILE_CELLULAR" == userDevice.getType()) {
                                osmoMobileNumber = userDevice.getAddress()
                            }
                        }
                    }
                    // The OSMO_MOBILE address is preferred over the OSMO_MOBILE_CELLULAR one. If
                    // the user has neither, an empty string is passed, e.g. devices
                    // [OSMO_MOBILE_CELLULAR "123"] give "123", and no devices give "".
                    var preferredSipCallDestination = ""
                    if (!TextUtils.isEmpty(ucNumber)) {
                        preferredSipCallDestination = ucNumber
                    } else if (!TextUtils.isEmpty(osmoMobileNumber)) {
                        preferredSipCallDestination = osmoMobileNumber
                    }
                    CallControl.getInstance().makeCall(destinations, preferredSipCallDestination)
                }
            } else {
                Log.e("[CallManager]", "Target: " + if (destinations == null) "null" else "empty")
                Toast.makeText(context, R.string.errorNoConferenceParticipant, Toast.LENGTH_LONG).show()
            }
        }

        /**
         * Answers the current SIP call, passing the video value through unchanged; nothing is
         * answered when the SIP engine is not running.
         */
        @JvmStatic
        fun answerCall(video: Int) {
            val nSetting = OsmoService.sip
            if (nSetting != null) {
                nSetting.answer(video)
            } else {
                Log.e("[CallManager]", "Cannot answerCall sip is null")
            }
        }

        /**
         * Clears the SIP call: updates the view model to DISCONNECTED, asks the call activity to close
         * and sets the kept call state to idle.
         */
        @JvmStatic
        fun clearSipCall(context: Context) {
            Log.d("[CallManager]", "clearSipCall triggered")
            val sip = OsmoService.sip
            val call = sip?.call
            if (sip != null && call != null) {
                // Logs the call duration before the state is set to DISCONNECTED.
                Analytics.logCallDuration(call)
                updateCommunicatorCallViewModel(call, SipEngine.CallState.DISCONNECTED)
            } else {
                // Without an engine or a call there is no Call object for the state overload, so
                // only the state message is posted to the view model.
                communicatorCallModel?.callSipStateMessage?.postValue(SipEngine.CallState.DISCONNECTED)
            }
            // The broadcast lets the call screen close itself without holding a reference to it;
            // the kept call state is reset only after that.
            context.sendBroadcast(Intent("com.torrovo.osmo.action.CLEAR_CALL_ACTIVITY"))
            CallStateKeeper.setNewCallStateIdle()
        }

        /**
         * Declines the call if it is still ringing, otherwise hangs it up.
         */
        @JvmStatic
        fun endCall(context: Context, call: Call?) {
            // Tones are stopped before either path runs. A null call is not RINGING, so it goes to
            // hangup2 with null contact data, which then ends in the plain SIP hangup unless
            // several connections exist.
            val dh = OsmoService.dh
            dh?.stopTones(context)
            if (call?.state == SipEngine.CallState.RINGING) declineCall(context) else hangup2(call?.contactData)
        }

        @JvmStatic
        fun declineCall(context: Context) {
            Log.v("[CallManager]", "declineCall()")
            val dh = OsmoService.dh
            dh?.stopRingtone(context)
            val nSetting = OsmoService.sip
            if (nSetting != null) {
                // 603 is the SIP "Decline" final response. The ringtone has already been stopped
                // above, even if the engine turns out to be missing.
                nSetting.declineCall(603)
            } else {
                Log.e("[CallManager]", "Cannot decline SipEngine not initialized")
            }
        }

        /**
         * Ends the call for a contact in up to three stages, with cleared recording whether a
         * stage sent a clear. First, if the number has duplicated calls across several
         * connections, the SIP call is hung up. Next, if several connections remain, the matching
         * connection is cleared through CallControl or the SIP engine. If neither stage cleared
         * anything, a plain SIP hangup is sent.
         */
        private fun hangup2(contactData: ContactData?) {
            var cleared = false
            Log.v("[CallManager]", "hangup()")
            // This runs whenever the contact has a phone number, before the connection count is
            // checked, so its clearing side effect happens even for a single connection.
            val clearedCalls = contactData?.phoneNumber?.let { CallControl.getInstance().allCallsForAndClear(it) }

            // The SIP hangup is only sent when allCallsForAndClear reported duplicated calls for
            // this number.
            if (contactData != null && contactData.phoneNumber != null && CallControl.getInstance().hasMultipleConnections()) {
                CallControl.getInstance().printConnectionsToLog()
                if (clearedCalls != null && clearedCalls.duplicatedCalls) {
                    Log.d("[CallManager]", "hangup(): Multiple connections for " + contactData.phoneNumber)
                    val sipEngine = OsmoService.sip
                    if (sipEngine != null) {
                        sipEngine.hangup(true)
                        cleared = true
                    } else {
                        Log.e("[CallManager]", "Cannot hangup SipEngine not initialized")
                    }
                }
            }

            // hasMultipleConnections is asked again, so connections cleared in the step above are
            // no longer counted.
            if (CallControl.getInstance().hasMultipleConnections() && !cleared) {
                Log.v("[CallManager]", "hangup(): hasMultipleConnections")
                val cstaAgent = OsmoService.csta
                val callAvailable = cstaAgent?.callAvailableIntent
                // The active connection is the default target; it is replaced by the non-active
                // call's connection when that call's number belongs to this contact.
                var selectedConnectionId: String? = CallControl.getInstance().activeConnectionId
                if (CallControl.getInstance().notActiveCall != null) {
                    val connectionId = CallControl.getInstance().notActiveCall?.connectionId
                    // The match succeeds when the numbers are equal ignoring case, or when
                    // IntentUtils.endsWith accepts the contact number against the connection's
                    // number.
                    if (contactData != null && (contactData.phoneNumber.equals(CallControl.getInstance().getNumberFor(connectionId)!!, ignoreCase = true) || IntentUtils.endsWith(
                            contactData.phoneNumber, CallControl.getInstance().getNumberFor(connectionId)
                        ))
                    ) {
                        selectedConnectionId = connectionId
                    }
                }
                // A connection already cleared by allCallsForAndClear is not cleared again
                if (!TextUtils.isEmpty(selectedConnectionId) && clearedCalls?.clearedConnections?.contains(selectedConnectionId) != true) {
                    CallControl.getInstance().clearConnection(selectedConnectionId)
                    cleared = true
                } else if (callAvailable != null) {
                    val sipEngine = OsmoService.sip
                    if (sipEngine != null) {
                        sipEngine.clearConnection()
                        cleared = true
                    }
                }
            }

            // This is the fallback for a single connection, for a missing contact number, or for a
            // case where no earlier stage sent a clear.
            if (!cleared) {
                val sipEngine = OsmoService.sip
                if (sipEngine != null) {
                    sipEngine.hangup(true)
                } else {
                    Log.e("[CallManager]", "Cannot hangup SipEngine not initialized")
                }
            }
        }

        /**
         * Returns null when there is no active connection. Otherwise it returns the held
         * connection when outGoingAction is 12 and a held id exists, and the active connection in
         * every other case; a held id alone is never returned.
         */
        private fun getActiveOrHeldConnectionId(): String? {
            val connSip = CallControl.getInstance().activeConnectionId
            val connSipHeld = CallControl.getInstance().heldConnectionId
            val selectedConnectionId: String?

            selectedConnectionId = if (connSip != null) {
                if (CallControl.getInstance().outGoingAction == 12 && connSipHeld != null) {
                    connSipHeld
                } else {
                    connSip
                }
            } else {
                null
            }
            return selectedConnectionId
        }

        //===========================================================================================================
        // Start outgoing call mechanism
        //===========================================================================================================

        /**
         * Used when a call is initiated
         */
        @JvmStatic
        fun makeCall(context: Context, destination: String, video: Boolean = false, contactID: String?) {
            // The route is read fresh on each call; the result is only logged, so callers get no
            // status back.
            val routeFrom = OsmoStateManager.getCallRouteState(context)
            // Video maps to 3 and audio to 0; callViaSip and the log in makeCallViaRoute test for
            // exactly 3.
            var callType = if(video) 3 else 0
            Analytics.logEventOccurrence(if (video) "make_video_call" else "make_voice_call")
            // No preferred calling device is given here, so a UC callback falls back to the cell
            // number in callViaUc.
            val status = makeCallViaRoute(context, routeFrom, destination, callType, contactID, null)
            when (status) {
                MakeCallStatus.CONFIRMATION -> Log.i("[CallManager]", "Call to $destination after user feedback! ($routeFrom)")
                MakeCallStatus.SUCCESS -> Log.i("[CallManager]", "Call to $destination successful! ($routeFrom)")
                MakeCallStatus.FAIL -> Log.i("[CallManager]", "Call to $destination failed! ($routeFrom)")
            }
        }

        /**
         * Dispatches one outgoing call attempt to the helper for the route. For SIP_CALL the call
         * screen is launched before the call is placed, so it appears even if callViaSip then
         * fails. The when covers every CallRoute constant, so adding a route needs a branch here.
         */
        private fun makeCallViaRoute(context: Context, state: CallRoute, destination: String, videoState: Int, contactID: String?, preferredSipCallDestination: String?): MakeCallStatus {
            var status: MakeCallStatus

            if (state == CallRoute.SIP_CALL) {
                CallStateKeeper.launchCallScreen(context, destination, contactID, videoState)
            }
            Log.i("[CallManager]", "makeCallViaRoute: Make" + (if (videoState == 3) " Video " else " ") + "Call to $destination via $state")
            status = when (state) {
                CallRoute.SIP_CALL -> callViaSip(context, destination, videoState)
                CallRoute.SIP_CALLBACK -> callVia3G(destination)
                CallRoute.UC_CALLBACK -> callViaUc(context, destination, preferredSipCallDestination)
                // SIM_PROMPT asks first; a Yes re-enters this method with the SIM route.
                CallRoute.SIM_PROMPT -> confirmCallWithoutWifi(context, destination)
                CallRoute.SIM -> dialViaSim(context, destination)
                CallRoute.OUTGOING_PROMPT -> promptOutgoingDevice(context, destination, videoState, contactID)
                // IN_SIM_CALL cannot start another call; it shows a toast and reports FAIL.
                CallRoute.IN_SIM_CALL -> showCallStartFailed(context)
                CallRoute.NONE -> MakeCallStatus.FAIL
            }
            return status
        }

        /**
         * Shows a non-cancellable Yes/No dialog and returns CONFIRMATION at once, since the real
         * attempt only happens in the Yes callback.
         */
        private fun confirmCallWithoutWifi(context: Context, destination: String): MakeCallStatus {
            AlertDialog.Builder(context).setTitle(R.string.app_name).setMessage(R.string.call_without_wifi)
                .setPositiveButton(R.string.Yes) { _, _ -> onCallWithoutWifiConfirmed(context, destination) }
                .setNegativeButton(R.string.No) { dialog, _ -> onCallWithoutWifiDeclined(dialog) }
                .setCancelable(false).show()
            return MakeCallStatus.CONFIRMATION
        }

        private fun onCallWithoutWifiConfirmed(context: Context, destination: String) {
            // The retry is always an audio call with no contact id, whatever video state the first
            // request had; its status is not reported anywhere.
            makeCallViaRoute(context, CallRoute.SIM, destination, 0, null, null)
        }

        private fun onCallWithoutWifiDeclined(dialog: DialogInterface) {
            dialog.dismiss()
        }

        /**
         * Maps the boolean from IntentUtils.dialViaSim onto SUCCESS or FAIL.
         */
        private fun dialViaSim(context: Context, destination: String): MakeCallStatus {
            return if (IntentUtils.dialViaSim(context, destination)) {
                MakeCallStatus.SUCCESS
            } else {
                MakeCallStatus.FAIL
            }
        }

        /**
         * A video request (3) is passed to the engine as 1, but only when OsmoStateManager reports
         * video support. Otherwise it fails rather than falling back to audio. An audio request is
         * passed as 0. A missing engine counts as FAIL.
         */
        private fun callViaSip(context: Context, destination: String, videoState: Int): MakeCallStatus {
            val sipEngine: SipEngine? = OsmoService.sip
            val success: Boolean

            if (videoState == 3) {
                success = if (OsmoStateManager.getVideoSupport(context)) {
                    sipEngine?.call(destination, 1) ?: false
                } else {
                    // The log lists the engine presence, the mode and the video support flag so a
                    // refused video call can be traced.
                    Log.i("[CallManager]", "videoCall(): videoCall not possible at this time. OsmoService.sip= " + (if (OsmoService.sip == null) "null" else "not null") + " osmoMode= " + OsmoService.isOsmoMode() + " videoSupport= " + OsmoStateManager.isVideoSupported())
                    false
                }
            } else {
                success = sipEngine?.call(destination, 0) ?: false
            }
            return if (success) MakeCallStatus.SUCCESS else MakeCallStatus.FAIL
        }

        private fun callVia3G(destination: String): MakeCallStatus {
            val sipEngine = OsmoService.sip
            // A null engine, or a null result from makeCall3G, counts as failure.
            val success = sipEngine?.makeCall3G(destination)?.let { it } ?: false
            return if (success) {
                MakeCallStatus.SUCCESS
            } else {
                MakeCallStatus.FAIL
            }
        }

        /**
         * The toast appears before the request is sent, whatever the outcome. The calling device
         * is the preferred one when given, else the cell number from DeviceHandler; e.g. makeCall
         * passes null, while the device prompt passes the chosen device's address.
         */
        private fun callViaUc(context: Context, destination: String, preferredFromDevice: String?): MakeCallStatus {
            Toast.makeText(context, context.getString(R.string.MakeCallStatusMessageCallRequested), Toast.LENGTH_SHORT).show()
            val failsafeSipCallNumber = DeviceHandler.getCellNumber(context)
            val firstTryNumber = preferredFromDevice ?: failsafeSipCallNumber
            var success = CallControl.getInstance().makeCall(listOf(destination), firstTryNumber)
            return if (success) MakeCallStatus.SUCCESS else MakeCallStatus.FAIL
        }

        private fun promptOutgoingDevice(context: Context, destination: String, videoState: Int, contactID: String?): MakeCallStatus {
            // Passing null makes filterCallableDevices use the user's full device list; a null
            // result means no device list is known and the call fails.
            val callableDevices = filterCallableDevices(context, null)
            if (callableDevices != null) {
                val deviceAdapter = DeviceAdapter(context, callableDevices)
                // Index -1 preselects no entry. Tapping a device acts at once, with no confirm
                // button, and Cancel only closes the dialog.
                AlertDialog.Builder(context).setTitle(R.string.SelectDevice).setSingleChoiceItems(deviceAdapter, -1) { dialog, selectedDevice -> onOutgoingDeviceSelected(callableDevices, destination, context, videoState, contactID, dialog, selectedDevice) }.setNegativeButton(R.string.Cancel) { dialog, _ -> onOutgoingPromptCancelled(dialog) }.setCancelable(false).show()
                // The actual call is placed later from onOutgoingDeviceSelected, so this status
                // only says that a choice is pending.
                return MakeCallStatus.CONFIRMATION
            }
            return MakeCallStatus.FAIL
        }

        /**
         * The adapter was built from the same list, so the tapped position indexes callableDevices
         * directly. Choosing this app's own OSMO_MOBILE device places a SIP call; any other device
         * becomes a UC callback with that device's address as the calling side.
         */
        private fun onOutgoingDeviceSelected(callableDevices: List<Device>, destination: String, context: Context, videoState: Int, contactID: String?, dialog: DialogInterface, selectedDevice: Int) {
            val selectedDeviceContainer = callableDevices[selectedDevice]
            Log.d("[CallManager]", "Outgoing call prompt selected (" + selectedDeviceContainer.getType() + "-" + selectedDeviceContainer.getAddress() + ") for " + destination)
            if ("OSMO_MOBILE" == selectedDeviceContainer.getType()) {
                makeCallViaRoute(context, CallRoute.SIP_CALL, destination, videoState, contactID, null)
            } else {
                makeCallViaRoute(context, CallRoute.UC_CALLBACK, destination, videoState, contactID, selectedDeviceContainer.getAddress())
            }
            dialog.dismiss()
        }

        private fun onOutgoingPromptCancelled(dialog: DialogInterface) {
            dialog.dismiss()
        }

        /**
         * A toast is the only feedback; no call attempt is made.
         */
        private fun showCallStartFailed(context: Context): MakeCallStatus {
            Toast.makeText(context, R.string.CallCouldNotBeStarted, Toast.LENGTH_SHORT).show()
            return MakeCallStatus.FAIL
        }

        /**
         * Returns the given devices, or when none are given, the user's devices that can place a call from here.
         */
        private fun filterCallableDevices(context: Context, sipOnlyDevices: List<Device>?): List<Device>? {
            // A non-empty list passed in is returned unfiltered, and an empty one is treated like
            // null.
            var devices = sipOnlyDevices
            if (devices == null || devices.isEmpty()) {
                // Inbound-only devices are dropped; an OSMO_MOBILE device is kept only while
                // canMakeSipCall allows it. For example, [OSMO_MOBILE, DESK] without SIP ability
                // gives [DESK]. The result is null only when RestUser has no device list, so an
                // empty filtered list still reaches the callers.
                devices = RestUser.getInstance().devices?.filter { device ->
                    !device.inboundOnly && ("OSMO_MOBILE" != device.getType() || OsmoStateManager.canMakeSipCall(context))
                }
            }
            return devices
        }

        //===========================================================================================================
        // End outgoing call mechanism
        //===========================================================================================================

        //===========================================================================================================
        // Start video call mechanism
        //===========================================================================================================

        /**
         * Offers the options to remove video from the call
         */
        @JvmStatic
        fun showRemoveVideoDialog(context: Activity) {
            val removeVideoTitle = context.getString(R.string.remove_outgoing_video)
            val videoCompletely = context.getString(R.string.remove_video_completely)
            val removeCancel = context.getString(R.string.Cancel)
            val videoOptions = arrayOf<CharSequence>(removeVideoTitle, videoCompletely, removeCancel)
            AlertDialog.Builder(context).setTitle(R.string.remove_video_options).setItems(videoOptions) { dialog, which -> onRemoveVideoOptionSelected(dialog, which) }.show()
        }

        /**
         * Positions must stay in step with the option array built in showRemoveVideoDialog.
         */
        private fun onRemoveVideoOptionSelected(dialog: DialogInterface, which: Int) {
            when (which) {
                0 -> OsmoService.sip?.updateVideo(1, false)
                1 -> OsmoService.sip?.updateVideo(0, false)
                else -> {
                }
            }
            dialog.dismiss()
        }

        /**
         * Used to display incoming call video dialog
         */
        @JvmStatic
        fun showIncomingVideoDialog(context: Activity) {
            val acceptVideo = context.getString(R.string.yes)
            val onlyReceiveVideo = context.getString(R.string.receive_video_receive_only)
            val declineVideo = context.getString(R.string.receive_video_no)
            val videoOptions = arrayOf<CharSequence>(acceptVideo, onlyReceiveVideo, declineVideo)
            // A dismiss from any path stops the timeout. A cancel, such as the back key, sends
            // updateVideo(0, false) like declining. Picking an option sends its value and then
            // dismisses.
            val dialog = AlertDialog.Builder(context).setTitle(R.string.accept_video_title).setOnDismissListener { dialog -> onVideoDialogDismissed(dialog) }.setOnCancelListener { dialog -> onVideoDialogCancelled(dialog) }.setItems(videoOptions) { dialog, which -> onIncomingVideoOptionSelected(dialog, which) }.show()
            // If the user does not answer within 30 s, the task dismisses the dialog and sends
            // updateVideo(0, false), as a decline would. The task runs on the Timer's own
            // background thread.
            videoDialogTimer = Timer()
            videoDialogTimer?.schedule(30000L) {
                dialog.dismiss()
                OsmoService.sip?.updateVideo(0, false)
            }
        }

        /**
         * The timer is stopped once the dialog is gone, so the 30 s task cannot fire after the
         * user has already answered.
         */
        private fun onVideoDialogDismissed(dialog: DialogInterface) {
            cancelVideoTimer()
        }

        /**
         * Backing out of the dialog counts as declining, with the same value the timeout sends.
         */
        private fun onVideoDialogCancelled(dialog: DialogInterface) {
            OsmoService.sip?.updateVideo(0, false)
        }

        /**
         * Positions must match the array in showIncomingVideoDialog: 0 sends 3, 1 sends 1 and 2
         * sends 0.
         */
        private fun onIncomingVideoOptionSelected(dialog: DialogInterface, which: Int) {
            when (which) {
                0 -> OsmoService.sip?.updateVideo(3, false)
                1 -> OsmoService.sip?.updateVideo(1, false)
                2 -> OsmoService.sip?.updateVideo(0, false)
                else -> {
                }
            }
            dialog.dismiss()
        }

        /**
         * Used to cancel video timeout timer
         */
        private fun cancelVideoTimer() {
            // cancel stops any pending timeout task; purge then removes it from the queue. The
            // field is cleared in both cases so a later dialog starts fresh.
            if (videoDialogTimer != null) {
                videoDialogTimer!!.cancel()
                videoDialogTimer!!.purge()
            }
            videoDialogTimer = null
        }

        //===========================================================================================================
        // End video call mechanism
        //===========================================================================================================

        //===========================================================================================================
        // Start consult mode
        //===========================================================================================================

        /**
         * Merges the calls
         */
        fun conference() {
            Log.d("[CallManager]", "processOSMOCall - Merge calls")
            CallControl.getInstance().mergeCalls()
        }

        /**
         * Consult Mode. Makes a consultation call to the given number.
         */
        fun consult(context: Activity, number: String) {
            CallControl.getInstance().outGoingAction = 4
            Log.d("[CallManager]", "processOSMOCall - (Consult) MakeCall to $number")
            CallControl.getInstance().makeCall(number)
            CallControl.getInstance().resetOutGoingAction()
            finishCallActivity(context, "consult to $number finished")
        }

        /**
         * Switches between the active and the held call through CallControl.
         */
        fun alternate() {
            Log.d("[CallManager]", "processOSMOCall - Alternate call")
            CallControl.getInstance().alternateCall()
        }
        //===========================================================================================================
        // End consult mode
        //===========================================================================================================

        /**
         * Lets the user pick one of the devices and runs the given action (consult, transfer, move or deflect) towards it.
         */
        fun showSelectTransferMoveDeviceDialog(context: Activity, action: String, sipOnlyDevices: List<Device>?) {
            // A non-empty sipOnlyDevices list is offered as is; otherwise the user's callable
            // devices are used. A null result shows no dialog and does nothing.
            val callableDevices = filterCallableDevices(context, sipOnlyDevices)
            if (callableDevices != null) {
                val deviceAdapter = DeviceAdapter(context, callableDevices)
                AlertDialog.Builder(context).setTitle(R.string.SelectDevice).setSingleChoiceItems(deviceAdapter, -1) { dialog, selectedDevice -> onTransferMoveDeviceSelected(callableDevices, action, context, dialog, selectedDevice) }.setNegativeButton(R.string.Cancel) { dialog, _ -> onTransferMoveDeviceCancelled(context, dialog) }.setCancelable(false).show()
            }
        }

        /**
         * The action is matched against localized title strings, so callers must pass exactly one
         * of these resource texts; any other string runs no action but still reaches
         * finishCallActivity. Each action has already tried to finish the activity, and the
         * isFinishing check stops a second finish.
         */
        private fun onTransferMoveDeviceSelected(callableDevices: List<Device>, action: String, context: Activity, dialog: DialogInterface, selectedDevice: Int) {
            val device = callableDevices[selectedDevice]
            Log.d("[CallManager]", "Selected device for " + action + " (" + device.getType() + "-" + device.getAddress() + ")")
            when (action) {
                context.getString(R.string.consult_call_title) -> consult(context, device.getAddress())
                context.getString(R.string.transfer_call_title) -> transfer(context, device.getAddress())
                context.getString(R.string.ds_move) -> moveTo(context, device.getAddress())
                context.getString(R.string.deflect_call_title) -> deflect(context, device.getAddress())
            }
            finishCallActivity(context, action + " " + device.getType())
            dialog.dismiss()
        }

        /**
         * Cancelling also tries to close the call screen, which only happens when the SIP call is
         * idle, disconnected or gone.
         */
        private fun onTransferMoveDeviceCancelled(context: Activity, dialog: DialogInterface) {
            finishCallActivity(context, "cancel, call " + OsmoService.sip?.callState)
            dialog.dismiss()
        }

        /**
         * Moves the call to the given number, via SIP or UC depending on the call route and config.
         */
        fun moveTo(context: Activity, number: String) {
            Log.d("[CallManager]", "processOSMOCall - Move call to: $number")
            val routeFrom = OsmoStateManager.getCallRouteState(context)
            when (routeFrom) {
                CallRoute.SIP_CALL -> if (CstaAgent.is4kSystem() || OsmoService.isSipOnlyConfigured(context.applicationContext)) {
                    sipMove(number)
                } else {
                    ucMove(number)
                }

                CallRoute.SIP_CALLBACK -> sipMove(number)
                CallRoute.UC_CALLBACK -> ucMove(number)
                CallRoute.OUTGOING_PROMPT, CallRoute.IN_SIM_CALL -> moveInSimCall(number)
                else -> {
                    Log.d("[CallManager]", "State $routeFrom not handled for move call")
                }
            }
            finishCallActivity(context, "move to $number")
        }

        /**
         * Moves the call via UC in UC mode with a number, otherwise via SIP.
         */
        fun moveInSimCall(number: String) {
            if (OsmoService.isUCMode() && !TextUtils.isEmpty(number)) {
                ucMove(number)
            } else {
                sipMove(number)
            }
        }

        /**
         * Moves the call via SIP. Uses seamless handover when the call supports it, otherwise `[SipEngine.handover][SipEngine.handover]`
         * or `[SipEngine.handoverToDn][SipEngine.handoverToDn]`.
         */
        fun sipMove(number: String) {
            Log.d("[CallManager]", "Move call via SIP to $number")
            val cstaAgent = OsmoService.csta
            if (cstaAgent != null) {
                val callAvailable = cstaAgent.callAvailableIntent
                if (callAvailable != null) {
                    if (callAvailable.hasExtra("com.torrovo.osmo.extra.SEAMLESSHANDOVERABLE") && callAvailable.getBooleanExtra("com.torrovo.osmo.extra.SEAMLESSHANDOVERABLE", false)) {
                        if (number.equals(SipUA.MOVE_DESTINATION_STRINGS[0], ignoreCase = true)) {
                            OsmoService.sip?.seamlessHandover(0)
                        } else if (number.equals(SipUA.MOVE_DESTINATION_STRINGS[1], ignoreCase = true)) {
                            OsmoService.sip?.seamlessHandover(1)
                        } else {
                            OsmoService.sip?.seamlessHandoverToDn(number)
                        }
                    } else {
                        if (number.equals(SipUA.MOVE_DESTINATION_STRINGS[0], ignoreCase = true)) {
                            // The false flag here sets a move apart from deflect, which sends the
                            // same handover with true.
                            OsmoService.sip?.handover(0, false)
                        } else if (number.equals(SipUA.MOVE_DESTINATION_STRINGS[1], ignoreCase = true)) {
                            OsmoService.sip?.handover(1, false)
                        } else {
                            OsmoService.sip?.handoverToDn(number)
                        }
                    }
                } else {
                    Log.d("[CallManager]", "Could move call via SIP to $number, no callAvailableIntent found")
                }
            }
        }

        /**
         * Checks `[OsmoService.isUCMode][OsmoService.isUCMode]` and wraps `[CallControl.handoverTo][CallControl.handoverTo]`.
         */
        fun ucMove(number: String) {
            Log.d("[CallManager]", "Move call via UC to $number")
            if (OsmoService.isUCMode() && !TextUtils.isEmpty(number)) {
                val connSip = CallControl.getInstance().activeConnectionId
                if (connSip != null) {
                    CallControl.getInstance().handoverTo(connSip, number)
                }
            } else {
                Log.d("[CallManager]", "Could move call via UC to $number")
            }
        }

        /**
         * Transfers the call to the given number, via SIP/CSTA or UC depending on the call route and config.
         */
        fun transfer(context: Activity, number: String) {
            Log.d("[CallManager]", "processOSMOCall - Transfer call to: $number")
            val routeFrom = OsmoStateManager.getCallRouteState(context)
            when (routeFrom) {
                CallRoute.SIP_CALL -> if (CstaAgent.is4kSystem() || OsmoService.isSipOnlyConfigured(context.applicationContext) || (OsmoService.isMixedMode() && !RestService.getInstance().isSocketConnected)) {
                    transferViaSip(context, number)
                } else {
                    ucTransfer(number)
                }

                CallRoute.SIP_CALLBACK -> transferViaSip(context, number)
                CallRoute.UC_CALLBACK -> ucTransfer(number)
                CallRoute.IN_SIM_CALL -> transferInSimCall(context, number)
                else -> {
                    Log.d("[CallManager]", "State $routeFrom not handled for transfer")
                }
            }
            finishCallActivity(context, "transfer to $number")
        }

        /**
         * Transfers via UC in UC mode with a number, otherwise via SIP/CSTA.
         */
        fun transferInSimCall(context: Context, number: String) {
            if (OsmoService.isUCMode() && !TextUtils.isEmpty(number)) {
                ucTransfer(number)
            } else {
                transferViaSip(context, number)
            }
        }

        /**
         * Closes the call screen only when the context is the CallActivity, it is not already
         * finishing, and the SIP call is gone, idle or disconnected. During a live call the screen
         * stays open, and debugText only feeds the log.
         */
        private fun finishCallActivity(context: Activity, debugText: String) {
            val sip = OsmoService.sip
            if (sip == null || sip.callState == SipEngine.CallState.IDLE || sip.callState == SipEngine.CallState.DISCONNECTED) {
                if (context is CallActivity) {
                    if (!context.isFinishing) {
                        Log.d("[CallManager]", "Finishing CallActivity from $debugText")
                        context.finish()
                    }
                }
            }
        }

        /**
         * Without a number the consult transfer is completed via [CallControl.transferWhileConsultTransfer][CallControl.transferWhileConsultTransfer],
         * otherwise a single step transfer is sent and the outgoing action is reset.
         */
        fun ucTransfer(number: String) {
            if (TextUtils.isEmpty(number)) {
                transferConsultViaRest()
            } else {
                Log.d("[CallManager]", "UC transfer to $number")
                // The transfer always uses the active connection, even when a held one exists.
                CallControl.getInstance().singleStepTransferCall(CallControl.getInstance().activeConnectionId, number)
                CallControl.getInstance().resetOutGoingAction()
            }
        }

        /**
         * On the SIP routes, UC mode deflects through CallControl over the web socket. Otherwise
         * the move-destination strings become handover(0 or 1, true), and any other number goes to
         * deflectToDn. UC_CALLBACK always uses the web socket, and the other routes are only
         * logged.
         */
        fun deflect(context: Activity, number: String) {
            Log.d("[CallManager]", "processOSMOCall - start deflect to $number")
            val routeFrom = OsmoStateManager.getCallRouteState(context)
            when (routeFrom) {
                CallRoute.SIP_CALL, CallRoute.SIP_CALLBACK -> if (OsmoService.isUCMode()) {
                    deflectViaWebSocket(number)
                } else {
                    if (number.equals(SipUA.MOVE_DESTINATION_STRINGS[0], ignoreCase = true)) {
                        OsmoService.sip?.handover(0, true)
                    } else if (number.equals(SipUA.MOVE_DESTINATION_STRINGS[1], ignoreCase = true)) {
                        OsmoService.sip?.handover(1, true)
                    } else {
                        OsmoService.sip?.deflectToDn(number)
                    }
                }

                CallRoute.UC_CALLBACK -> deflectViaWebSocket(number)
                else -> {
                    Log.d("[CallManager]", "State $routeFrom not handled for deflect")
                }
            }
            finishCallActivity(context, "deflect to $number finished")
        }

        /**
         * Transfers the call to the given destination via SIP/CSTA and shows the transfer progress.
         */
        private fun transferViaSip(context: Context, destination: String) {
            Log.d("[CallManager]", "SIP/CSTA transfer to $destination")
            val message = context.getString(R.string.transferring_progress_msg)
            val loadingMsg = LoadingItem(true, message)
            communicatorCallModel?.setCallActionLoading(loadingMsg)
            val sipEngine = OsmoService.sip
            if (sipEngine != null) {
                sipEngine.transfer(destination)
            } else {
                Log.e("[CallManager]", "Cannot transfer SipEngine not initialized")
            }
        }

        /**
         * Runs only when transfer-on-hold is enabled in the preferences and CallStateKeeper's
         * current call is not yet remotely held. It shows a loading item, starts the 8 s timeout
         * and then sends a CSTA hold.
         */
        fun sipHoldBeforeTransfer(context: Context) {
            if (DefaultPrefs.getTransferOnHoldSupported(context)) {
                val currentCall = CallStateKeeper.getNewCall()
                if (currentCall != null && !currentCall.isRemotelyHeld) {
                    Log.d("[CallManager]", "handleSingleStepTransfer - TransferOnHold is supported and currently not holding, so sending CstaHoldCall request...")
                    val cstaHoldCall = context.getString(R.string.holding_the_call)
                    val loadingMsgObj = LoadingItem(true, cstaHoldCall)
                    communicatorCallModel?.setCallActionLoading(loadingMsgObj)
                    // The timer starts before the hold is sent, so a held state reported during
                    // cstaHoldCall already finds a timer to cancel in
                    // updateCommunicatorCallViewModel.
                    holdTimer = Timer()
                    holdTimer?.schedule(8000L) {
                        // When no held state arrives within 8 s, the indicator is cleared with the
                        // "hold-timeout" tag. Cancelling the timer from inside its own task is
                        // allowed and ends the timer thread.
                        communicatorCallModel?.setCallActionLoading(LoadingItem(false, "hold-timeout"))
                        cancelHoldTimer()
                    }
                    val sip = OsmoService.sip
                    if (sip != null) {
                        sip.cstaHoldCall()
                    } else {
                        Log.e("[CallManager]", "Cannot hold SipEngine not initialized")
                    }
                }
            }
        }

        /**
         * Moves the active call from *this* device to the selected device.
         */
        private fun deflectViaWebSocket(destination: String) {
            Log.d("[CallManager]", "Deflect the Call via webSocket...")
            // outGoingAction is 3 only while the deflect request is issued, and is reset right
            // after it returns.
            CallControl.getInstance().outGoingAction = 3
            // The result may be null when there is no active connection, and it is passed on
            // unchanged.
            val connSip = getActiveOrHeldConnectionId()
            CallControl.getInstance().transferAsDeflectTo(connSip, destination)
            CallControl.getInstance().resetOutGoingAction()
        }

        /**
         * Starts the consult transfer at the REST API.
         */
        private fun transferConsultViaRest() {
            Log.d("[CallManager]", "Consult transfer started at REST API")
            // Completes the pending consult transfer; ucTransfer uses this when no number is
            // given.
            CallControl.getInstance().transferWhileConsultTransfer()
        }

        /**
         * Acts only when the current call is remotely held. It clears the loading item with
         * "call-retrieved" and stops any pending hold timeout before asking CSTA to retrieve the
         * call.
         */
        fun sipRetrieveHeldCall() {
            val newCall = CallStateKeeper.getNewCall()
            if (newCall != null && newCall.isRemotelyHeld) {
                Log.d("[CallManager]", "CSTA retrieve held call")
                communicatorCallModel?.setCallActionLoading(LoadingItem(false, "call-retrieved"))
                cancelHoldTimer()
                val sip = OsmoService.sip
                if (sip != null) {
                    sip.cstaRetrieveCall()
                } else {
                    Log.e("[CallManager]", "Cannot retrieve SipEngine not initialized")
                }
            }
        }

        //===========================================================================================================
        // Start hold call mechanism
        //===========================================================================================================
        /**
         * Used to hold or resume active call
         */
        fun holdCall(context: Context) {
            // The hold check uses CallControl's active call, while the toggle reads
            // CallStateKeeper's state. HOLDING resumes and ACTIVE holds. Any other state that
            // passes the check does nothing, and nothing is logged.
            val call = CallControl.getInstance().activeCall
            if (CallStateKeeper.isHoldPossible(context, call)) {
                // === on enum constants compares identity, which for an enum is the same test as
                // ==.
                if (CallStateKeeper.getNewCallState() === SipEngine.CallState.HOLDING) {
                    OsmoService.sip?.resume(SipEngine.HoldRequestType.USER)
                } else if (CallStateKeeper.getNewCallState() === SipEngine.CallState.ACTIVE) {
                    OsmoService.sip?.hold(SipEngine.HoldRequestType.USER)
                }
            } else {
                Log.v("[CallManager]", "Unable to hold/resume in this state: " + CallStateKeeper.getNewCallState())
            }
        }

        /**
         * Cancels the hold timer
         */
        internal fun cancelHoldTimer() {
            // purge drops the cancelled task from the timer queue. The field is cleared so
            // repeated calls do nothing.
            val timer = holdTimer
            holdTimer = null
            if (timer != null) {
                timer.cancel()
                timer.purge()
            }
        }
        //===========================================================================================================
        // End hold call mechanism
        //===========================================================================================================

        enum class MakeCallStatus {
            SUCCESS,
            FAIL,
            CONFIRMATION
        }
    }
}
