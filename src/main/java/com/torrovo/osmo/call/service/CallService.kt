/*
 * A foreground service that keeps the call alive while the call notification from CallNotification
 * is shown. It goes into the foreground when created and again on each start command. When the
 * system restarts it after killing it, which arrives as a null intent, it relaunches through
 * CallServiceProcess instead. Clients reach it through a Messenger whose handler runs on the main
 * looper, adding or removing reply Messengers in a shared client list or stopping the service on
 * request.
 */
package com.torrovo.osmo.call.service

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Binder
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import com.fennora.osmo.log.Log

class CallService : Service() {

    private val binder = CallServiceBinder()
    private val messenger = Messenger(IncomingHandler(binder))

    private fun startForegroundNotification() {
        Log.i(TAG, "starting foreground")
        try {
            val notification: Notification = CallNotification().createIncomingCallNotification(this)
            // Up to API 33 the two-argument form is used, and newer versions also pass the
            // microphone service type.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
                startForeground(
                    CallNotification.CALL_NOTIFICATION_ID,
                    notification,

                    )
            } else {
                startForeground(
                    CallNotification.CALL_NOTIFICATION_ID,
                    notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
                )
            }
            Log.i(TAG, "Restarting foreground successful")
        } catch (exception: Throwable) {
            Log.e(TAG, "Error in notification", exception)
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        Log.i(TAG, "onBind $intent")
        return messenger.binder
    }

    override fun onCreate() {
        super.onCreate()
        Log.i(TAG, "onCreate")
        startForegroundNotification()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.i(TAG, "onStartCommand $intent ")
        if (intent == null) {
            Log.i(TAG, "Service killed by the system")
            CallServiceProcess().launchService(this)
        } else {
            Log.i(TAG, "initializing data")
            startForegroundNotification()
        }
        // START_STICKY asks the system to recreate the service after it is killed, and that
        // restart arrives with a null intent.
        return START_STICKY
    }

    inner class CallServiceBinder : Binder() {
        val service: CallService
            get() = this@CallService
    }

    class IncomingHandler(private val binder: CallServiceBinder) :
        Handler(Looper.getMainLooper()) {

        /**
         * Used only for log text; codes without a name are shown as their number.
         */
        private fun handleMessageToString(msg: Message): String {
            return when (msg.what) {
                MSG_ACTIVE_CALL -> "MSG_ACTIVE_CALL"
                MSG_REGISTER_CLIENT -> "REGISTER_CLIENT"
                MSG_STOP_SERVICE -> "STOP_SERVICE"
                MSG_UNREGISTER_CLIENT -> "UNREGISTER_CLIENT"
                else -> "value: ${msg.what}"
            }
        }

        override fun handleMessage(msg: Message) {
            Log.v(TAG, "handleMessage for ${handleMessageToString(msg)}")
            when (msg.what) {
                // mClients lives in the companion object, so the list is shared by all service
                // instances, and handling on the main looper keeps these changes on one thread.
                MSG_REGISTER_CLIENT -> mClients.add(msg.replyTo)

                MSG_UNREGISTER_CLIENT -> mClients.remove(msg.replyTo)

                MSG_STOP_SERVICE -> binder.service.stopSelf()
            }
        }
    }

    companion object {
        private const val TAG = "[CallService]"

        const val MSG_REGISTER_CLIENT = 1
        const val MSG_UNREGISTER_CLIENT = 2
        const val MSG_ACTIVE_CALL = 3
        const val MSG_STOP_SERVICE = 6

        var mClients = ArrayList<Messenger>()
    }
}
