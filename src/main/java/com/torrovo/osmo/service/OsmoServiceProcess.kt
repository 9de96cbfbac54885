/*
 * Supplies ProcessService with an OsmoService intent carrying the initial-start and manual-start
 * flags. Call setStartParameters before launching so the flags reach the intent.
 */
package com.torrovo.osmo.service

import android.content.Context
import android.content.Intent
import com.fennora.osmo.ui.OsmoService

class OsmoServiceProcess : ProcessService() {

    var manualStart = true
    var initialStart = false

    override val allowLogging: Boolean = false

    override fun getServiceIntent(context: Context): Intent {
        // The intent is cached in the companion, so all instances share it. Each call overwrites
        // its extras with the calling instance's current flags.
        if (serviceIntent2 == null) {
            serviceIntent2 = Intent(context, OsmoService::class.java)
        }
        serviceIntent2?.putExtra("com.torrovo.osmo.extra.INITIAL_SVC_START", initialStart)
        serviceIntent2?.putExtra("com.torrovo.osmo.extra.MANUAL_SVC_START", manualStart)


        return serviceIntent2!!
    }

    fun setStartParameters(initialStart: Boolean, manualStart: Boolean) {
        this.initialStart = initialStart
        this.manualStart = manualStart
    }

    companion object {
        private var serviceIntent2: Intent? = null
    }
}
