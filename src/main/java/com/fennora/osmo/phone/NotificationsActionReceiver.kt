/*
 * Handles broadcasts from the call notification's speaker, mute and end buttons. `onReceive` acts
 * only while the service is on and the SIP engine reports a non-idle call. Otherwise it calls
 * `NotificationHandler.callEnded`. Speaker and end go through a CallStateManager taken from a
 * fresh BaseViewModel's repository on each broadcast. Mute works on the SIP engine directly, then
 * refreshes the call view model and the in-call notification.
 */
package com.fennora.osmo.phone

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.fennora.osmo.cc.CallManager
import com.fennora.osmo.cc.CallStateKeeper
import com.fennora.osmo.cc.SipEngine
import com.fennora.osmo.log.Log
import com.fennora.osmo.ui.OsmoService
import com.torrovo.osmo.call.CallStateManager
import com.torrovo.osmo.ui.base.viewmodel.BaseViewModel

/**
 * Receives Actions associated with Notification on Call state and perform appropriate action on
 * the call.
 */
class NotificationsActionReceiver : BroadcastReceiver() {
    companion object {
        const val LOG_TAG = "NotificationsActionReceiver"

        /** Request codes for the call notification actions. */
        const val REQUEST_CODE_SPEAKER = 1
        const val REQUEST_CODE_MUTE = 2
        const val REQUEST_CODE_END = 3
    }

    override fun onReceive(context: Context, intent: Intent?) {

        val sip = OsmoService.sip
        if (OsmoService.isOn() && sip != null && sip.callState != SipEngine.CallState.IDLE) {
            // A null intent or an unrecognised action does nothing, even during a call.
            when (intent?.action) {
                "com.torrovo.osmo.action.HANDLE_SPEAKER_NOTIFICATION" -> {
                    toggleSpeaker(context)
                }

                "com.torrovo.osmo.action.HANDLE_MUTE_NOTIFICATION" -> {
                    toggleMute(context)
                }

                "com.torrovo.osmo.action.HANDLE_END_NOTIFICATION" -> {
                    Log.i(LOG_TAG, "onReceive: Ending Call from Notification")
                    endActiveCall(context)
                }
            }
        } else {
            // Reached whenever there is no active call, whatever the action.
            NotificationHandler.callEnded(context)
        }
    }

    private fun endActiveCall(context: Context) {
        val callStateManager = createCallStateManager(context)
        callStateManager.endCall(OsmoService.sip?.call)
    }

    /**
     * A new BaseViewModel is built on every call, so no state is kept between broadcasts.
     */
    private fun createCallStateManager(context: Context): CallStateManager {
        return BaseViewModel(context.applicationContext as Application).repository.callStateManager
    }

    /**
     * Flips the call's current mute state, updating the call view, its notification and the engine alike. Without a
     * call, nothing happens.
     */
    private fun toggleMute(context: Context) {
        OsmoService.sip?.call?.let { call ->
            val muted = !call.isMute()
            Log.i(
                LOG_TAG,
                "onReceive: ${if (muted) "Enabling" else "Disabling"} Mute from Notification"
            )
            CallStateKeeper.callViewState.mutePressed = muted
            OsmoService.sip?.mute(muted)
            CallManager.updateCommunicatorCallViewModel(call)
            NotificationHandler.setInCallNotification(context, NotificationHandler.InCallNotificationType.MUTE)
        }
    }

    private fun toggleSpeaker(context: Context) {
        val callStateManager = createCallStateManager(context)
        // The new state is the opposite of what `soundManager` reports now, so each press flips
        // the speaker.
        val speakerPhoneOn = !callStateManager.soundManager.isSpeakerphoneOn()
        Log.i(
            LOG_TAG,
            "onReceive: ${if (speakerPhoneOn) "Enabling" else "Disabling"} Speaker from Notification"
        )
        callStateManager.setSpeakerphoneOn(speakerPhoneOn)
    }
}
