/*
 * Plays a short vibration pattern when haptics are enabled. init must run first. It stores the
 * flag and, only when enabled, gets the system vibrator and the timing pattern. Until then vibrate
 * does nothing. On API 26 and later it uses VibrationEffect, and on older versions it uses the
 * older vibrate overloads.
 */
package com.torrovo.osmo.phone

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

class HapticFeedback {

    private var vibrator: Vibrator? = null
    private var vibrationPattern: LongArray? = null
    private var enabled: Boolean = false


    fun init(context: Context, enabled: Boolean) {
        this.enabled = enabled
        if (enabled) {
            vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            // Timings alternate off and on, starting with off: no delay, a 10 ms buzz, a 20 ms
            // pause, then a 30 ms buzz.
            vibrationPattern = longArrayOf(0, 10, 20, 30)
        }
    }

    fun vibrate() {
        // Copied to a local so the null check smart-casts to a non-null vibrator.
        val vibrator = this.vibrator
        if (enabled && vibrator != null) {
            val pattern = vibrationPattern
            if (pattern != null && pattern.size == 1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // A one-element pattern is a single duration, so it plays as a one-shot at
                    // default amplitude (-1).
                    vibrator.vibrate(VibrationEffect.createOneShot(pattern[0], -1))
                } else {
                    vibrator.vibrate(pattern[0])
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // A repeat index of -1 plays the waveform once without looping.
                    vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1))
                } else {
                    vibrator.vibrate(pattern, -1)
                }
            }
        }
    }

    companion object
}
