/*
 * Supplies the intent that starts CallService, building it on first request and returning that
 * same intent on every later call.
 */
package com.torrovo.osmo.call.service

import android.content.Context
import android.content.Intent

import com.torrovo.osmo.service.ProcessService

/**
 * Process service that provides the intent for starting the [CallService].
 */
class CallServiceProcess : ProcessService() {
    override fun getServiceIntent(context: Context): Intent {
        if (cachedServiceIntent == null) {
            cachedServiceIntent = Intent(context, CallService::class.java)
        }

        return cachedServiceIntent!!
    }

    override val allowLogging = false

    companion object {
        /**
         * Lives in the companion, so all CallServiceProcess instances share one intent, built with
         * whichever context reaches getServiceIntent first.
         */
        private var cachedServiceIntent: Intent? = null
    }
}
