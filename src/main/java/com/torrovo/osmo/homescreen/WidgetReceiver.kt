package com.torrovo.osmo.homescreen

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.fennora.osmo.log.Log

/**
 * Registered by OsmoService for WidgetUtils.widgetBroadcastActions(). The app's state broadcasts
 * (calls, MWI, connectivity, forwarding, login, presence) are implicit, so they reach no widget
 * provider declared in the manifest; this receiver redraws every placed widget from the current
 * status when one arrives.
 */
class WidgetReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Log.d(WidgetUtils.LOG_TAG, "[WidgetReceiver] onReceive: ${intent.action}")
        WidgetUtils.updateAllWidgetsUi(context)
    }
}
