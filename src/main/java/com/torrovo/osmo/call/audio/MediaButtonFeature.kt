/*
 * Keeps a media session and a media-button broadcast receiver alive during a call so that headset
 * button presses reach the app. Each play/pause or next/previous press is forwarded to the
 * BluetoothEvents listener. start and stop only post work to the main looper, so the session is
 * built, restarted and released on the main thread in the order those calls were made.
 * updateCallState records the current and previous call state, and startMediaSession reads both to
 * decide whether an already running session is rebuilt. After a button press the session is
 * released, and initMediaSession tears down and starts again.
 */
package com.torrovo.osmo.call.audio

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.media.session.MediaButtonReceiver
import com.fennora.osmo.cc.SipEngine.CallState
import com.fennora.osmo.log.Log
import com.torrovo.osmo.call.features.CallFeature
import com.torrovo.osmo.util.IntentUtil
import com.torrovo.osmo.util.RegisterReceiverUtil

/**
 * Serves as the MediaButtonAction target of its own MediaSessionCallback, so session button events
 * come back here before reaching onButtonAction.
 */
class MediaButtonFeature(
    private val context: Context,
    private val onButtonAction: BluetoothEvents
) : CallFeature, MediaSessionCallback.MediaButtonAction {
    private var mediaSession: MediaSessionCompat? = null
    private var isSessionActive = false
    private var isReceiverRegistered = false
    private val mediaButtonReceiver = MediaButtonReceiver()
    private val sessionCallback = MediaSessionCallback(this)
    /**
     * Holds the last state passed to updatePlaybackState and is read only for the log line there.
     */
    private var lastPlaybackState = PlaybackStateCompat.STATE_PAUSED
    private var callState: CallState = CallState.IDLE
    /**
     * Changes only when updateCallState receives a different state, so repeating the same state
     * keeps the earlier transition visible.
     */
    private var previousCallState: CallState = CallState.IDLE

    /**
     * Built once and reused, so every published state advertises the same set of transport actions
     * and only the state value changes.
     */
    private val playbackStateBuilder = PlaybackStateCompat.Builder()
        .setActions(
            PlaybackStateCompat.ACTION_PLAY_PAUSE
                    or PlaybackStateCompat.ACTION_PLAY
                    or PlaybackStateCompat.ACTION_PAUSE
                    or PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                    or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                    or PlaybackStateCompat.ACTION_STOP
        )

    override fun start() {
        Handler(Looper.getMainLooper()).post {
            startMediaSession()
        }
    }

    override fun stop() {
        Handler(Looper.getMainLooper()).post {
            stopMediaSession()
        }
    }

    override fun uniqueFeatureId(): Int = 2

    private fun startMediaSession() {
        if (isSessionActive) {
            // Only a ringing call that became active restarts a running session
            if (previousCallState != CallState.RINGING || callState != CallState.ACTIVE) {
                Log.w(TAG, "MediaSessionHandler is already running")
                return
            }
            Log.v(TAG, "MediaSessionHandler restarting")
            // The old session is released before a new one replaces it below. The receiver stays
            // registered because isReceiverRegistered is still true.
            mediaSession?.release()
        }
        Log.i(TAG, "MediaSessionHandler start")
        // The flag stops a restart from registering the same receiver twice. stopMediaSession and
        // initMediaSession clear it after unregistering.
        if (!isReceiverRegistered) {
            RegisterReceiverUtil.registerContextReceiver(
                this.context,
                this.mediaButtonReceiver,
                IntentFilter(Intent.ACTION_MEDIA_BUTTON)
            )
            this.isReceiverRegistered = true
        }

        this.mediaSession = MediaSessionCompat(this.context, "OSMO-MEDIA-SESSION").also {
            it.setCallback(this.sessionCallback, Handler(Looper.getMainLooper()))
        }
        val mediaButtonIntent = Intent(
            Intent.ACTION_MEDIA_BUTTON,
            null,
            this.context,
            MediaButtonReceiver::class.java,
        )
        this.mediaSession?.setMediaButtonReceiver(
            PendingIntent.getBroadcast(
                this.context,
                123456,
                mediaButtonIntent,
                IntentUtil.updateCurrentFlag()
            )
        )
        // The session publishes STOPPED first and is only then made active.
        updatePlaybackState(PlaybackStateCompat.STATE_STOPPED)
        this.mediaSession?.isActive = true
        this.isSessionActive = true
    }

    private fun stopMediaSession() {
        if (!this.isSessionActive) {
            Log.w(TAG, "MediaSessionHandler is not running")
            return
        }
        Log.i(TAG, "MediaSessionHandler stop")
        this.mediaSession?.release()
        if (this.isReceiverRegistered) {
            this.context.unregisterReceiver(this.mediaButtonReceiver)
            this.isReceiverRegistered = false
        }
        this.isSessionActive = false
    }

    override fun updateCallState(state: CallState) {
        // Example: IDLE, then RINGING, then ACTIVE leaves previousCallState RINGING and callState
        // ACTIVE. That is the one pairing that lets startMediaSession rebuild a running session,
        // and a second ACTIVE changes neither field.
        if (callState != state) {
            previousCallState = callState
            callState = state
        }
    }

    override fun onNextOrPrevious() {
        Log.d(TAG, "onNextOrPrevious")
        // Publishes PAUSED, then deactivates and releases the session before notifying the
        // listener, so the listener runs with no live session. initMediaSession resets the flags
        // and builds a new one.
        updatePlaybackState(PlaybackStateCompat.STATE_PAUSED)
        mediaSession?.isActive = false
        mediaSession?.release()
        onButtonAction.onNextOrPrevious()
    }

    override fun onPlayOrPause() {
        Log.d(TAG, "onPlayOrPause")
        // Same sequence as onNextOrPrevious, but PLAYING is published.
        updatePlaybackState(PlaybackStateCompat.STATE_PLAYING)
        mediaSession?.isActive = false
        mediaSession?.release()
        onButtonAction.onPlayOrPause()
    }

    private fun updatePlaybackState(pbCallState: Int) {
        Log.v(
            TAG,
            "updateCallState: currentState = $lastPlaybackState, newState = $pbCallState"
        )
        // -1 is the unknown-position value and 1 is the playback speed, sent with every state.
        mediaSession?.setPlaybackState(playbackStateBuilder.setState(pbCallState, -1, 1F).build())
        lastPlaybackState = pbCallState
    }

    /**
     * Unlike stop, this does its teardown synchronously on the calling thread and clears
     * isSessionActive. As a result, the posted start always builds a fresh session instead of
     * stopping at the already-running check.
     */
    fun initMediaSession() {
        if (this.isReceiverRegistered) {
            this.context.unregisterReceiver(this.mediaButtonReceiver)
            this.isReceiverRegistered = false
        }
        this.mediaSession?.release()
        this.isSessionActive = false
        start()
    }

    companion object {
        private const val TAG = "MediaButtonFeature"
    }
}
