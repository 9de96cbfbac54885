/*
 * Builds the PendingIntents that the home-screen widget attaches to its views. Widget actions go
 * out as broadcasts to OsmoWidgetProvider, and the other helpers open activities directly. Each
 * call wraps a fresh Intent with the flags from IntentUtil.updateCurrentFlag(). Android matches
 * PendingIntents by component, action and request code, not by extras, so the request codes chosen
 * here decide which intents stay distinct.
 */
package com.torrovo.osmo.homescreen

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import com.telderen.osmc.activities.PresenceActivity
import com.telderen.osmc.activities.base.FragmentHostActivity
import com.fennora.osmo.ui.OsmoTabActivity
import com.torrovo.osmo.util.IntentUtil

object WidgetIntents {
    const val EXTRA_STRING_DATA = "widget_string_data"

    fun widgetActionPendingIntent(
        context: Context,
        action: String,
        appWidgetId: Int,
        data: String? = null
    ): PendingIntent {
        val intent = Intent(context, OsmoWidgetProvider::class.java)
        intent.action = action
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        // Null and empty data are treated alike: no extra is added, so the receiver sees the extra
        // missing rather than an empty string.
        if (data?.isNotEmpty() == true) intent.putExtra(EXTRA_STRING_DATA, data)
        // The widget id is the request code, so each widget instance gets its own broadcast.
        // Within one widget, the action string keeps WA_SWITCH, WA_REFRESH and WA_STATUS apart.
        return PendingIntent.getBroadcast(
            context,
            appWidgetId,
            intent,
            IntentUtil.updateCurrentFlag()
        )
    }

    fun openApplicationPendingIntent(context: Context): PendingIntent {
        val intent = Intent(context, OsmoTabActivity::class.java)
        return PendingIntent.getActivity(context, 0, intent, IntentUtil.updateCurrentFlag())
    }

    fun openApplicationDialPad(context: Context): PendingIntent {
        val intent = Intent(context, FragmentHostActivity::class.java)
        // NEW_TASK together with CLEAR_TASK starts the host activity in a fresh task and drops
        // whatever that task held before.
        intent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or
            Intent.FLAG_ACTIVITY_CLEAR_TASK
        intent.putExtra("fragment_id", "dialpad_fragment")
        return PendingIntent.getActivity(context, 0, intent, IntentUtil.updateCurrentFlag())
    }

    fun openPreferredDevice(context: Context): PendingIntent {
        val intent = Intent(context, FragmentHostActivity::class.java)
        intent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or
            Intent.FLAG_ACTIVITY_CLEAR_TASK
        intent.putExtra("fragment_id", "edit_devices_fragment")
        // Request code 1 matters here. This intent and the dial-pad one target the same activity
        // and differ only in the fragment_id extra, which PendingIntent matching ignores, so equal
        // codes would make them resolve to one PendingIntent.
        return PendingIntent.getActivity(context, 1, intent, IntentUtil.updateCurrentFlag())
    }

    fun openUserPresence(context: Context): PendingIntent {
        val intent = Intent(context, PresenceActivity::class.java)
        return PendingIntent.getActivity(context, 0, intent, IntentUtil.updateCurrentFlag())
    }

    fun openWidgetConfigPendingIntent(context: Context): PendingIntent? {
        val intent = Intent(context, WidgetConfigActivity::class.java)
        intent.putExtra("config", true)
        return PendingIntent.getActivity(context, 0, intent, IntentUtil.updateCurrentFlag())
    }
}
