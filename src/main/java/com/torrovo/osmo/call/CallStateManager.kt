/*
 * Routes SIP call state changes to the call features, the sound manager and notifications, and
 * turns Bluetooth headset events into answering or ending the current call. updateNewCallState
 * records each state with CallStateKeeper on the caller's thread and then posts handleCallState to
 * the main looper, so feature and sound changes run on the main thread in the order they were
 * posted. One BluetoothEventHandler is given to both SoundManager and MediaButtonFeature, and its
 * callbacks lead back into answerCall and endCall. answerCall and endCall reach CallManager only
 * while OsmoService is on.
 */
package com.torrovo.osmo.call

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.fennora.osmo.cc.Call
import com.fennora.osmo.cc.CallManager
import com.fennora.osmo.cc.CallStateKeeper
import com.fennora.osmo.cc.SipEngine
import com.fennora.osmo.log.Log
import com.fennora.osmo.phone.DeviceHandler
import com.fennora.osmo.phone.NotificationHandler
import com.fennora.osmo.ui.OsmoService
import com.torrovo.osmo.call.audio.BluetoothEvents
import com.torrovo.osmo.call.audio.MediaButtonFeature
import com.torrovo.osmo.call.audio.SoundManager
import com.torrovo.osmo.call.features.ActiveCall
import com.torrovo.osmo.call.features.CallFeatures

open class CallStateManager(val context: Context)  {
    companion object {
        const val LOG_TAG = "CallStateManager"
    }

    // Shared by the sound manager and the media button feature
    private val bluetoothEvents = BluetoothEventHandler()
    val soundManager = SoundManager(context, bluetoothEvents)
    private val callFeatures = CallFeatures()
    private val mediaButtonFeature = MediaButtonFeature(context, bluetoothEvents)

    /**
     * ActiveCall is registered before the media button feature, and both then follow callFeatures'
     * start and stop calls.
     */
    init {
        Log.d(LOG_TAG, "Adding features")
        callFeatures.add(ActiveCall(context))
        callFeatures.add(mediaButtonFeature)
    }

    /**
     * Every registered feature first receives the state through updateCallState, and then the
     * branch for that state starts or stops sound, features and notifications; states without a
     * branch only reach updateCallState.
     */
    private fun handleCallState(
        state: SipEngine.CallState,
        callInfo: Call
    ) {

        callFeatures.updateCallState(state)

        val ret = "handleCallState $state"

        Log.i(LOG_TAG, ret)

        when (state){
            SipEngine.CallState.INCOMING -> {
                callFeatures.start(1)
            }
            SipEngine.CallState.RINGING -> {
                soundManager.start(1)
                val ringTone: Uri = DeviceHandler.getRingtoneUri(context, callInfo)
                soundManager.startRinging(ringTone)
            }
            SipEngine.CallState.OUTGOING -> {
                NotificationHandler.cancelNotification(context, 2)
                callFeatures.start()
                soundManager.start(3)
            }
            SipEngine.CallState.ACTIVE -> {
                callFeatures.start()
                soundManager.start(3)
                soundManager.stopRinging()
                soundManager.stopRingBack()
            }
            // A disconnect stops ringing and ringback before stopping the sound manager, then
            // stops all features.
            SipEngine.CallState.DISCONNECTED -> {
                NotificationHandler.cancelNotification(context, 1)
                soundManager.stopRinging()
                soundManager.stopRingBack()
                soundManager.stop()
                callFeatures.stop()
            }
            else -> {
            }
        }

    }


    /**
     * With video the mode is 3, otherwise 0; when the service is off the answer is dropped without
     * any notice.
     */
    fun answerCall(withVideo: Boolean) {
        val mode = if (withVideo) 3
        else 0

        if (OsmoService.isOn())
            CallManager.answerCall(mode)
    }

    /**
     * The notification and sound are reset even when the service is off; only the CallManager call
     * is skipped.
     */
    fun endCall(callInfo: Call?) {
        NotificationHandler.setInCallNotification(context, -1)
        soundManager.stop()

        if (OsmoService.isOn())
            CallManager.endCall(context, callInfo)
    }

    fun setSpeakerphoneOn(onOff: Boolean) {
        soundManager.setSpeakerphoneOn(onOff)
    }

    /**
     * The keeper is updated at once, while handleCallState runs later on the main thread.
     */
    fun updateNewCallState(state: SipEngine.CallState, callInfo: Call){
        CallStateKeeper.setNewCallState(context, state, callInfo)
        val mainLooper = Handler(Looper.getMainLooper())
        mainLooper.post {
            handleCallState(state, callInfo)
        }
    }

    private inner class BluetoothEventHandler : BluetoothEvents {
        /**
         * Acts as a single headset button: a ringing incoming call is answered and the media
         * session is set up, and, when restartBtAudio is true, Bluetooth audio is routed for the
         * answer. If the call's state read afterwards is ACTIVE, the call is ended; with no
         * service, no engine or no call, nothing happens.
         */
        private fun handleBluetoothEvent(initMethodName: String,
                                         restartBtAudio: Boolean){
            Log.i(LOG_TAG, initMethodName)
            if (OsmoService.isOn()){
                val sip = OsmoService.sip
                if (sip != null) {
                    var stateVal: SipEngine.CallState? = null
                    var call : Call?

                    if (sip.call != null) {
                        call = sip.call

                        val callInfo = call
                        if (callInfo != null){
                            if (callInfo.incoming && callInfo.state == SipEngine.CallState.RINGING) {
                                Log.i(LOG_TAG, "$initMethodName: answer call from bluetooth")
                                answerCall(false)

                                if (restartBtAudio){
                                    soundManager.audioAnswerViaBluetooth()
                                }
                                mediaButtonFeature.initMediaSession()

                            }
                            stateVal = callInfo.state
                        }

                        if (stateVal == SipEngine.CallState.ACTIVE) {
                            Log.i(LOG_TAG, "$initMethodName: end call from bluetooth")
                            endCall(callInfo)
                        }
                    }
                }
            }
        }

        /**
         * Media button handling runs only while a Bluetooth device is connected.
         */
        override fun bluetoothConnected() {
            mediaButtonFeature.start()
        }

        override fun bluetoothDisconnected() {
            mediaButtonFeature.stop()
        }

        /**
         * Losing the Bluetooth audio connection is handled like a button press, and it also asks
         * the sound manager to restore Bluetooth audio when a call is answered.
         */
        override fun onAudioConnectedStateOff() {
            handleBluetoothEvent("onAudioConnectedStateOff", true)
        }

        /**
         * Next, previous, play and pause all have the same answer-or-end effect.
         */
        override fun onNextOrPrevious() {
            handleBluetoothEvent("onNextOrPrevious", false)
        }

        override fun onPlayOrPause() {
            handleBluetoothEvent("onPlayOrPause", false)
        }

    }

}
