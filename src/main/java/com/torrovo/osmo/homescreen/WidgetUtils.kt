/*
 * Helpers for the home-screen widget served by OsmoWidgetProvider. They read boolean widget
 * preferences, map device types to icons, list the broadcast actions the widget listens for, and
 * redraw widgets. A redraw runs from updateAllWidgetsUi to updateWidget for each widget id.
 * updateWidget builds a fresh WidgetStatus, picks a layout from its feature count, fills states
 * and item visibility through WidgetUiHandler, then hands the views to AppWidgetManager.
 * broadcastWidget aims a copy of an intent at the provider.
 */
package com.torrovo.osmo.homescreen

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import androidx.preference.PreferenceManager
import com.torrovo.osmo.R
import kotlin.jvm.JvmStatic
import net.norrilio.webclient.protobuf.user.Device

object WidgetUtils {
    const val KEY_WIDGET_ADD: String = "key_widget_add"
    const val KEY_WIDGET_SHOW_SWITCH: String = "key_widget_show_switch"
    const val KEY_WIDGET_SHOW_PREFERRED_DEVICE: String = "key_widget_show_preferred_device"
    const val KEY_WIDGET_SHOW_CONNECTIVITY_MODE: String = "key_widget_show_connectivity_mode"

    const val KEY_WIDGET_SHOW_DIALPAD: String = "key_widget_show_dialpad"
    const val KEY_WIDGET_SHOW_USER_PRESENCE: String = "key_widget_show_user_presence"

    const val KEY_WIDGET_SHOW_APP_ICON: String = "key_widget_show_app_icon"
    const val LOG_TAG: String = "[Widget]"

    const val WA_STATUS: String = "WA_STATUS"

    const val WA_SWITCH: String = "WA_SWITCH"

    const val WA_REFRESH: String = "WA_REFRESH"

    /**
     * widgetBroadcastActions adds every string here to one IntentFilter, so an intent reaches a
     * receiver registered with that filter only if its action matches one of these exactly.
     */
    private val BROADCAST_ACTIONS = arrayOf<String>(
        "com.torrovo.osmo.action.CALL_AVAILABLE",
        "com.torrovo.osmo.action.CALL_NOT_AVAILABLE",
        "com.torrovo.osmo.action.MWI_STATUS",
        "com.torrovo.osmo.action.CONNECTIVITY_CHG",
        "com.torrovo.osmo.action.WIDGET_UPDATE",
        "com.torrovo.osmo.action.FORWARDING_STATUS",
        "com.torrovo.osmo.action.SVC_ON",
        "com.torrovo.osmo.action.SVC_OFF",
        "com.torrovo.osmo.action.USER_LOGGED_IN",
        "com.torrovo.osmo.action.USER_LOGGED_OUT",
        "com.torrovo.osmo.action.REFRESH_PRESENCE"
    )

    /**
     * Rebuilds the remote views of a single widget from the current widget status
     * and pushes them to the system.
     * @param context is the application
     * @param appWidgetManager nothing is done when null
     * @param appWidgetId of the pinned widget
     */
private fun updateWidget(context: Context, appWidgetManager: AppWidgetManager?, appWidgetId: Int) {
        if(appWidgetManager == null) {
            return
        }
        // update widget on specified data
        val status = WidgetStatus(context)
        val featureCount = status.featureCount
        // The call returns both the views and the layout id it chose for the feature count, and
        // that id is needed below.
        val pair = WidgetUiHandler.widgetRemoteViewsDynamicLayout(
            context, appWidgetManager, appWidgetId, featureCount
        )
        var remoteViews = pair.first
        val layoutId = pair.second
        // Each WidgetUiHandler step returns the views to carry forward, so the result is
        // reassigned rather than dropped.
        remoteViews =
            WidgetUiHandler.updateWidgetStateStatuses(context, remoteViews, appWidgetId, status)
        // The layout id from the first step is passed here so item visibility is worked out for
        // the layout actually chosen.
        remoteViews = WidgetUiHandler.updateWidgetMaxItemsVisibility(remoteViews, layoutId, status)
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
    }

    @JvmStatic
    fun broadcastWidget(context: Context, intent: Intent?) {
        // The broadcast is built on a copy, so the caller's intent keeps its own component.
        // Setting the component makes the broadcast explicit, delivered to OsmoWidgetProvider
        // only.
        val appressIntent = Intent(intent)
        appressIntent.setComponent(
            ComponentName(context, OsmoWidgetProvider::class.java)
        )
        context.sendBroadcast(appressIntent)
    }

    /**
     * @return an intentfilter with defined broadcast action constants
     */
    @JvmStatic
    fun widgetBroadcastActions(): IntentFilter {
        val intentFilter = IntentFilter()
        for (action in BROADCAST_ACTIONS) {
            intentFilter.addAction(action)
        }
        return intentFilter
    }

    /**
     * @param device Device
     * @return Resource id of drawable icon based on device type
     */
    fun getTypeIcon(device: Device?): Int {
        // A null device or an unlisted type keeps the home-phone icon. For example, "VOICEMAIL"
        // gives voicemail_blue32, while "TABLET" stays on sg_homephone_32x32_32.
        val type = if (device == null) null else device.type
        var result = R.drawable.sg_homephone_32x32_32
        if ("BUSINESS_PHONE" == type) {
            result = R.drawable.openstage_blue
        } else if ("VOICEMAIL" == type) {
            result = R.drawable.voicemail_blue32
        } else if ("OSMO_MOBILE" == type) {
            result = R.drawable.wifi_blue32
        } else if ("OSMO_MOBILE_CELLULAR" == type) {
            result = R.drawable.cell_blue32
        } else if ("OSMO_AUTO_PILOT" == type) {
            result = R.drawable.auto_pilot
        }
        return result
    }

    /**
     * @return Visibility/stored data for a widget
     */
    fun settingFor(context: Context, preferenceKey: String): Boolean {
        // A key that was never stored reads as false, so a feature stays off until it is saved as
        // true.
        return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean(preferenceKey, false)
    }

    /**
     * @return View.GONE or View.VISIBLE based on user preferences data
     */
    fun uiSettings(context: Context, preferenceKey: String): Int {
        // GONE is used rather than INVISIBLE, so a hidden item takes no space in the layout.
        return (if (settingFor(context, preferenceKey)) View.VISIBLE else View.GONE)
    }

    /**
     * updates every widget of this provider on system ui
     */
    fun updateAllWidgetsUi(context: Context) {
        val cn = ComponentName(context, OsmoWidgetProvider::class.java)
        val appWid: AppWidgetManager? = AppWidgetManager.getInstance(context)
        if (appWid == null) {
            return
        }
        // Only ids bound to this provider are returned. With no widget placed, the loop does
        // nothing.
        for (wId: Int in appWid.getAppWidgetIds(cn)) {
            updateWidget(context, appWid, wId)
        }
    }

}
