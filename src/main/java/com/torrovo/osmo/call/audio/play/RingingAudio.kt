/*
 * Plays ringtones with ringtone usage and sonification content, set in init before any playback
 * can be posted.
 */
package com.torrovo.osmo.call.audio.play

import android.content.Context
import android.media.AudioAttributes

/**
 * Ringtone playback using ringtone audio attributes.
 */
class RingingAudio(context: Context): PlayAudio(context, "ringing") {

    init{
        super.audioAttributes = AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
            .build()
    }
}
