/*
 * Collapses bursts of handleEvent calls into one callback run. Each call removes the queued
 * main-looper runnable and reposts it with the latest delay, so the callback fires once after
 * calls stop for that long. pendingCount counts calls since the last run and resets before the
 * callback.
 */
package com.torrovo.osmo.util.throttle

import android.os.Build
import android.os.Handler
import android.os.Looper

import com.fennora.osmo.log.Log

class BundleEvent {
    @Volatile
    private var pendingCount = 0
    private val handler = Handler(Looper.getMainLooper())
    private val pendingTask = Runnable { dispatch() }

    private val logTag: String
    var function: Callback

    fun interface Callback {
        fun invoke()
    }

    constructor(function: Callback, logTag: String) {
        this.logTag = logTag
        this.function = function
    }

    private fun dispatch() {
        pendingCount = 0
        Log.v(TAG, "Invoke $logTag")
        function.invoke()
    }

    fun handleEvent(delay: Long, logText: String) {
        // Handler.hasCallbacks exists only from API 29, so older devices skip this log.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && handler.hasCallbacks(pendingTask)) {
            Log.v(TAG, "Delay event $logTag:[$logText] $pendingCount - $delay")
        }
        handler.removeCallbacks(pendingTask)
        handler.postDelayed(pendingTask, delay)
        ++pendingCount
    }


    companion object {
        const val TAG = "BundleEvent"
    }
}
