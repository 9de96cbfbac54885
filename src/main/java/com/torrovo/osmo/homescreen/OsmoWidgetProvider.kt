/*
 * Handles the home-screen widget's broadcasts. onReceive dispatches each custom action to login or
 * logout, a status toast, a resize or a service stop. It then redraws every widget and corrects
 * the "widget_enabled" preference. onEnabled and onDisabled set that same preference and report
 * usage, so the preference follows whether any widget instance is placed.
 */
package com.torrovo.osmo.homescreen

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.fennora.osmo.log.Log
import com.fennora.osmo.settings.DefaultPrefs
import com.fennora.osmo.ui.Disclaimer
import com.fennora.osmo.ui.OsmoService
import com.fennora.osmo.util.UserLoginHandler
import com.torrovo.osmo.R
import com.torrovo.osmo.integration.Analytics
import com.torrovo.osmo.util.permission.PermissionManager

class OsmoWidgetProvider : AppWidgetProvider() {

    // Converts the Samsung launcher's cell spans into widget size options
    private fun resizeWidget(context: Context, intent: Intent) {
        val manager = AppWidgetManager.getInstance(context)

        // A missing extra yields 0, and the guard below treats any id or span that is not positive
        // as absent, doing nothing.
        val id = intent.getIntExtra("widgetId", 0)
        val spanX = intent.getIntExtra("widgetspanx", 0)
        val spanY = intent.getIntExtra("widgetspany", 0)

        if (id > 0 && spanX > 0 && spanY > 0) {
            val newOptions = Bundle()
            // Each span is scaled by 74; for example, spans 4 by 2 give a minimum width of 296 and
            // a minimum height of 148.
            newOptions.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT,
                    spanY * 74)
            newOptions.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH,
                    spanX * 74)

            // Goes through the standard options callback with only the minimum width and height
            // set.
            onAppWidgetOptionsChanged(context, manager, id, newOptions)
        }
    }

    override fun onDisabled(context: Context?) {
        super.onDisabled(context)
        DefaultPrefs.setBooleanPreference(context, "widget_enabled", false)
        Analytics.reportWidgetUsage(context)
    }

    override fun onEnabled(context: Context?) {
        super.onEnabled(context)
        DefaultPrefs.setBooleanPreference(context, "widget_enabled", true)
        Analytics.reportWidgetUsage(context)
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The superclass dispatches the standard widget broadcasts (such as enable and disable)
        // before the custom actions below are checked.
        super.onReceive(context, intent)

        Log.d("[Widget]", "[OsmoWidgetProvider] onReceive: $intent")
        // Read for every action but used only by WA_STATUS; an empty or missing value shows no
        // toast.
        val name = intent.extras?.getString("widget_string_data")
        when (intent.action) {

            "WA_SWITCH" -> {
                // The service counts as running only when both checks agree; otherwise the login
                // path is taken.
                if (OsmoService.isOn() && OsmoService.isOsmoServiceOn(context)) {
                    UserLoginHandler.startLogoutProcess(context)
                } else {
                    // Login starts only after the EULA, the disclaimer and the required
                    // permissions are all satisfied; otherwise a toast explains the failure.
                    if (Disclaimer.agreedEula(context)
                            && Disclaimer.agreedDisclaimer(context) && PermissionManager.hasRequiredPermissions(context)) {
                        UserLoginHandler.startLoginProcess(context)
                    } else Toast.makeText(context, R.string.widget_error_permissions, Toast.LENGTH_LONG).show()
                }
            }
            "WA_STATUS" -> {
                if (!name.isNullOrEmpty()) {
                    Toast.makeText(context, name, Toast.LENGTH_LONG).show()
                }
            }
            SAMSUNG_RESIZE -> resizeWidget(context, intent)

            "WA_REFRESH" -> {
            }

            // - Stop Service
            "com.torrovo.osmo.action.SVC_OFF" -> {
                OsmoService.killOsmoService(context)
            }


        }
        // Runs after every action, including WA_REFRESH and unrecognised ones, so WA_REFRESH works
        // only through this redraw.
        WidgetUtils.updateAllWidgetsUi(context)

        val enabled = DefaultPrefs.getWidgetEnabled(context)
        val placed = AppWidgetManager.getInstance(context)
            ?.getAppWidgetIds(ComponentName(context, OsmoWidgetProvider::class.java))?.isNotEmpty() == true
        // Repairs only the false-to-true direction when instances exist but the flag says
        // disabled; clearing the flag is left to onDisabled.
        if (!enabled && placed) {
            DefaultPrefs.setBooleanPreference(context, "widget_enabled", true)
            Analytics.reportWidgetUsage(context)
        }
    }

    companion object {
        const val SAMSUNG_RESIZE = "com.sec.android.widgetapp.APPWIDGET_RESIZE"
    }
}
