/*
 * Receives media session callbacks and turns media-button key releases into one of the two
 * MediaButtonAction calls. Play, pause and play/pause keys become onPlayOrPause, and next or
 * previous becomes onNextOrPrevious. The transport callbacks such as onPlay and onStop only log.
 */
package com.torrovo.osmo.call.audio

import android.content.Intent
import android.os.Bundle
import android.os.ResultReceiver
import android.support.v4.media.session.MediaSessionCompat
import android.view.KeyEvent
import com.fennora.osmo.log.Log

class MediaSessionCallback(private val onButtonAction: MediaButtonAction) :
    MediaSessionCompat.Callback() {

    /**
     * Commands still reach the base Callback before being logged.
     */
    override fun onCommand(command: String?, extras: Bundle?, cb: ResultReceiver?) {
        super.onCommand(command, extras, cb)
        Log.d(TAG, "onCommand: $command $extras")
    }

    override fun onCustomAction(action: String?, extras: Bundle?) {
        Log.v(TAG, "onCustomAction: $action $extras")
    }

    override fun onMediaButtonEvent(mediaButtonEvent: Intent?): Boolean {
        // A null intent, or one without a KeyEvent extra, leaves keyEvent null, so nothing is
        // dispatched and false is returned.
        val keyEvent = mediaButtonEvent?.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)
        val extras = mediaButtonEvent?.extras
        val keyCode = keyEvent?.keyCode
        // useSuper is logged before any case runs, so that log line always shows false.
        var useSuper = false

        Log.d(TAG, "onMediaButtonEvent ($useSuper) $mediaButtonEvent with $extras, keyEvent:$keyEvent, $keyCode")

        if (keyEvent != null) {
            // Only ACTION_UP is acted on, so one press gives one callback instead of one for the
            // down event and one for the up event. Other key codes leave useSuper false.
            if (keyEvent.action == KeyEvent.ACTION_UP) {
                when(keyEvent.keyCode) {
                    KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
                    KeyEvent.KEYCODE_MEDIA_PLAY,
                    KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                        Log.i(TAG, "Bluetooth action triggered for play or pause")
                        onButtonAction.onPlayOrPause()
                        useSuper = true
                    }
                    KeyEvent.KEYCODE_MEDIA_NEXT,
                    KeyEvent.KEYCODE_MEDIA_PREVIOUS -> {
                        Log.i(TAG, "Bluetooth action triggered for next or previous")
                        onButtonAction.onNextOrPrevious()
                        useSuper = true
                    }
                }
            }
        }
        // True when the key event was handled here
        return useSuper
    }

    override fun onPause() {
        Log.v(TAG, "onPause")
    }

    override fun onPlay() {
        Log.v(TAG, "onPlay")
    }

    override fun onSkipToNext() {
        Log.v(TAG, "onSkipToNext")
    }

    override fun onSkipToPrevious() {
        Log.v(TAG, "onSkipToPrevious")
    }

    override fun onStop() {
        Log.v(TAG, "onStop")
    }

    companion object {
        private const val TAG = "MediaSessionCallback"
    }

    /**
     * Implemented by MediaButtonFeature, which releases its session and forwards each call to its
     * BluetoothEvents listener.
     */
    interface MediaButtonAction {
        fun onNextOrPrevious()
        fun onPlayOrPause()
    }
}
