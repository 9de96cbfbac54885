/*
 * Plays tones on the DTMF stream through one ToneGenerator, held in the file-level toneGenerator
 * and shared by every ToneManager. init creates the generator at volume 80 if none exists, and
 * deInit stops and releases it. Between those calls, playTone gives a 150 ms tone and
 * playInfiniteTone gives one that lasts until stopTone. Tones are skipped while the ringer is
 * silent or on vibrate. In this class, each read or write of the generator happens while holding
 * lock.
 */
package com.torrovo.osmo.phone

import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator
import com.fennora.osmo.log.Log

class ToneManager {

    private val enabled: Boolean

    init {
        enabled = true
    }

    companion object {
        /**
         * The getter is synchronized, and the single instance is created when the companion is
         * initialised.
         */
        @get:Synchronized
        val instance = ToneManager()
    }

    private fun startTone(context: Context, tone: Int, duration: Int) {
        if (!enabled) return
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val ringerMode = audioManager.ringerMode
        if (ringerMode == AudioManager.RINGER_MODE_SILENT || ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
            return
        }
        synchronized(lock) {
            // A missing generator is only logged here, not created, so init must run before tones
            // can be heard.
            if (toneGenerator != null) {
                toneGenerator?.startTone(tone, duration)
            } else {
                Log.w("ToneManager", "playTone: mToneGenerator == null, tone: $tone")
            }
        }
    }

    /**
     * Remove any internal tone player.
     */
    fun deInit() {
        stopTone()
        synchronized(lock) {
            toneGenerator?.let {
                it.release()
                toneGenerator = null
            }
        }
    }

    fun init() {
        synchronized(lock) {
            if (toneGenerator == null) {
                try {
                    toneGenerator = ToneGenerator(AudioManager.STREAM_DTMF, 80)
                } catch (e: RuntimeException) {
                    Log.w("ToneManager", "Exception caught while creating local tone generator: $e")
                    // After a failure the generator stays null, so later play and stop calls just
                    // log a warning until init succeeds.
                    toneGenerator = null
                }
            }
        }
    }

    fun playInfiniteTone(context: Context, toneDtmf: Int) {
        // A duration of -1 makes the generator keep playing until stopTone is called.
        startTone(context, toneDtmf, -1)
    }

    fun playTone(context: Context, tone: Int) {
        startTone(context, tone, 150)
    }

    fun stopTone() {
        if (!enabled) return

        synchronized(lock) {
            if (toneGenerator != null) {
                toneGenerator?.stopTone() // Stop last tone
            } else {
                Log.w("ToneManager", "stopTone: mToneGenerator == null")
            }
        }
    }
}
