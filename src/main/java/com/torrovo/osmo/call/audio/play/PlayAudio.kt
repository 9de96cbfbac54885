/*
 * Plays a sound from a raw resource or a Uri through MediaPlayer, with an optional repeating
 * vibration. The public start and stop methods post their work to the main looper, so all player
 * state changes run on the main thread in the order they were posted. A raw resource id is turned
 * into a resource Uri and then takes the Uri path. Starting releases any earlier player, prepares
 * a new one asynchronously and starts it once it is prepared. Stopping releases the player, ends
 * vibration and clears the repeat-detection state.
 */
package com.torrovo.osmo.call.audio.play

import android.content.ContentResolver
import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.annotation.RawRes
import com.fennora.osmo.log.Log
import java.io.File

open class PlayAudio (
    val context: Context,
    private val audioTagName: String
) {
    /**
     * The player reads this value each time it is created, so a change applies to the next start;
     * subclasses may replace it.
     */
    var audioAttributes = AudioAttributes.Builder()
        .setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN)
        .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION_SIGNALLING)
        .build()
    /**
     * Together with looping, this lets a repeated looped request for the same sound be skipped.
     */
    private var currentUri: Uri? = null
    private var mediaPlayer: MediaPlayer? = null
    private var looping = false
    private val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?

    companion object {
        // Waits 0 ms, vibrates 500 ms, then pauses 1000 ms; a repeat index of 0 loops the whole
        // pattern.
        private val vibrationPattern = longArrayOf(0, 500, 1000)
        // Runs when prepareAsync finishes; playback begins only here.
        private fun onPrepared(playAudio: PlayAudio, mp: MediaPlayer) {
            Log.d("[PlayAudio]", "Audio " + playAudio.audioTagName + " started.")
            mp.start()
        }
        private fun onCompletion(playAudio: PlayAudio, mp: MediaPlayer) {
            Log.v("[PlayAudio]", "Audio " + playAudio.audioTagName + " complete.")
        }
        // Called on the main thread
        private fun runStartRawAudio(playAudio: PlayAudio, rawAudio: Int, vibration: Boolean, ring: Boolean, isLooped: Boolean) {
            playAudio.startRawAudio(rawAudio, vibration, ring, isLooped)
        }
        private fun runStartUriAudio(playAudio: PlayAudio, myUri: Uri, vibration: Boolean, ring: Boolean, isLooped: Boolean) {
            playAudio.startUriAudio(myUri, vibration, ring, isLooped)
        }
        private fun runStopPlayback(playAudio: PlayAudio) {
            playAudio.stopPlayback()
        }
    }

    private fun startRawAudio(@RawRes rawAudio: Int, vibration: Boolean, ring: Boolean, isLooped: Boolean) {
        val myUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + File.pathSeparator + File.separator + File.separator +
                context.packageName + File.separator + rawAudio)
        startUriAudio(myUri, vibration, ring, isLooped)
    }

    private fun startUriAudio(myUri: Uri, vibration: Boolean, ring: Boolean, isLooped: Boolean) {
        // Only a looped request for the Uri already looping is skipped; anything else restarts
        // playback.
        if ( myUri == currentUri && isLooped && looping ){
            Log.w("[PlayAudio]", "Audio " + audioTagName + " is already playing")
            return
        }
        mediaPlayer?.release()
        currentUri = myUri
        // When ring is false, no player is created, but currentUri is still recorded and vibration
        // may still run.
        if (ring) {
            val player = MediaPlayer()
            try {
                player.setAudioAttributes(audioAttributes)
                player.setDataSource(context, myUri)
                player.isLooping = isLooped
                Log.v("[PlayAudio]", "Audio " + audioTagName + " initialized.")
                // Stored before prepareAsync, so a stop posted in the meantime can still release
                // it.
                mediaPlayer = player
                player.setOnPreparedListener {mp -> onPrepared(this, mp)}
                mediaPlayer?.setOnCompletionListener { mp -> onCompletion(this, mp) }
                mediaPlayer?.prepareAsync()
                // Set only after setup succeeded, because an exception skips this line.
                if ( isLooped ) looping = true
            } catch (e: Exception) {
                Log.e("[PlayAudio]", "Cannot play " + audioTagName)
                player.release()
                mediaPlayer = null
            }
        }
        if (vibration) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // A 300 ms buzz is followed by the repeating waveform.
                vibrator?.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE))
                val vibrationEffect = VibrationEffect.createWaveform(vibrationPattern, 0)
                vibrator?.vibrate(vibrationEffect)
            } else {
                @Suppress("DEPRECATION")
                vibrator?.vibrate(vibrationPattern, 0)
            }
        }
    }

    private fun stopPlayback() {
        if (mediaPlayer != null) {
            //ignore exception on stop
            try {
                // The stop is guarded and wrapped because the player may still be preparing or
                // already finished.
                if (mediaPlayer?.isPlaying == true) {
                    mediaPlayer?.stop()
                }
            } catch (_ : Exception) {
            }
            mediaPlayer?.release()
            mediaPlayer = null
            Log.i("[PlayAudio]", "Audio " + audioTagName + " stopped.")
        }
        if (vibrator != null) {
            // Issuing a one-shot pattern and then cancelling ends any repeating vibration that was
            // started.
            @Suppress("DEPRECATION")
            vibrator.vibrate(vibrationPattern, -1)
            vibrator.cancel()
        }
        // Clearing these lets the next start with the same Uri play again.
        currentUri = null
        looping = false
    }

    fun startPlayingAudio(@RawRes rawAudio: Int, vibration: Boolean = false, ring: Boolean = true, isLooped: Boolean = true ) {
        // Returns at once; because posts run in order, a later stop is applied after this start.
        Handler(Looper.getMainLooper()).post {
            runStartRawAudio(this, rawAudio, vibration, ring, isLooped )
        }
    }

    fun stopPlayingAudio() {
        Handler(Looper.getMainLooper()).post {
            runStopPlayback(this )
        }
    }

    fun startPlayingAudio(myUri: Uri, vibration: Boolean = false, ring: Boolean = true, isLooped: Boolean = true ) {
        Handler(Looper.getMainLooper()).post {
            runStartUriAudio(this, myUri, vibration, ring, isLooped )
        }
    }
}
