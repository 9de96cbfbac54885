/*
 * Starts or stops a service from any thread by posting the work to the main looper. Subclasses
 * supply the intent and say whether starts are logged. The intent is fetched from getServiceIntent
 * when the posted block runs, not when launch or stop is called. Null contexts are ignored.
 */
package com.torrovo.osmo.service

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import com.fennora.osmo.log.Log

abstract class ProcessService {

    private var serviceIntent: Intent? = null

    abstract fun getServiceIntent(context: Context): Intent
    abstract val allowLogging: Boolean

    private fun startServiceOnMain(context: Context) {
        resolveServiceIntent(context)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 the service is started as a foreground service, so it must call
            // startForeground soon after starting or the system stops it.
            context.startForegroundService(serviceIntent)
        } else {
            context.startService(serviceIntent)
        }

        if (allowLogging) {
            Log.d(LOG_TAG, "Launch Service triggered!")
        }
    }

    private fun resolveServiceIntent(context: Context) {
        serviceIntent = getServiceIntent(context)
    }

    private fun stopServiceOnMain(context: Context) {
        resolveServiceIntent(context)
        // Stops are logged regardless of allowLogging.
        Log.d(LOG_TAG, "Stop Service triggered for $serviceIntent")
        context.stopService(serviceIntent)
    }

    fun launchService(context: Context?) {
        context ?: return
        // The posted lambda keeps the context alive until the main thread runs it.
        Handler(Looper.getMainLooper()).post {
            startServiceOnMain(context)
        }
    }

    fun stopService(context: Context?) {
        context ?: return
        Handler(Looper.getMainLooper()).post {
            stopServiceOnMain(context)
        }
    }

    companion object{
        const val LOG_TAG = "ProcessService"
    }
}
