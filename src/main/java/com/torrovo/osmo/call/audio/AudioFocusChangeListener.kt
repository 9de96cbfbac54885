/*
 * Listens for audio focus changes and only logs each one by name, without pausing, ducking or
 * otherwise reacting to it.
 */
package com.torrovo.osmo.call.audio

import android.media.AudioManager
import com.fennora.osmo.log.Log

class AudioFocusChangeListener : AudioManager.OnAudioFocusChangeListener {
    /**
     * Handles changes in audio focus.
     *
     * @param focusChange The type of focus change that occurred.
     */
    override fun onAudioFocusChange(focusChange: Int) {
        // Maps the platform focus constant to its name for the log; any unlisted value, including
        // AUDIOFOCUS_NONE, becomes AUDIOFOCUS_INVALID.
        val typeOfChange: String = when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> "AUDIOFOCUS_GAIN"
            AudioManager.AUDIOFOCUS_LOSS -> "AUDIOFOCUS_LOSS"
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> "AUDIOFOCUS_LOSS_TRANSIENT"
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK"
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT -> "AUDIOFOCUS_GAIN_TRANSIENT"
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK -> "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK"
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE -> "AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE"
            else -> "AUDIOFOCUS_INVALID"
        }
        // Debug-level log under a fixed tag; this is the listener's only effect.
        Log.d("AudioFocusChangeListener", "onAudioFocusChange: $typeOfChange")
    }

    companion object
}
