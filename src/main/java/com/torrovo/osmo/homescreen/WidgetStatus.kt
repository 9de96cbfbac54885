/*
 * Computes a snapshot of what the widget should show: icons, texts and a visibility value for each
 * feature view. The constructor first seeds featureVisibility from viewsIndexStatusSettings,
 * either from the stored widget setting or as GONE. It then overrides entries according to the
 * service state: off, connecting, Osmo mode or UC mode. Device and presence become visible only
 * through applyLoggedInState, which runs when UC mode holds. Nothing in this class updates the
 * values after construction, so a new state needs a new instance.
 */
package com.torrovo.osmo.homescreen

import android.content.Context
import android.view.View
import androidx.annotation.DrawableRes
import com.fennora.osmo.cc.UCEngine
import com.fennora.osmo.log.Log
import com.fennora.osmo.phone.Wifi
import com.fennora.osmo.restservice.connection.RestService
import com.fennora.osmo.restservice.servlet.RestUser
import com.fennora.osmo.ui.OsmoService
import com.jalnoren.webservice.presence.PresenceStatus64_Android
import com.torrovo.osmo.R
import net.norrilio.webclient.protobuf.user.Device

class WidgetStatus(context: Context) {
    /**
     * Keyed by view id, with a View visibility constant as the value. Insertion order follows
     * viewsIndexStatusSettings, and later overwrites keep each key's place, which sets the
     * priority WidgetUiHandler uses when it caps the number of visible features.
     */
    val featureVisibility: LinkedHashMap<Int, Int>
    @DrawableRes var switchIcon: Int = R.drawable.ic_toggle_off
    @DrawableRes var presenceIcon: Int = R.drawable.ic_presence_offline
    var deviceIcon: Int = R.drawable.auto_pilot
    @DrawableRes var statusIcon: Int = R.drawable.ic_widget_unregistered
    /**
     * This default is kept when the service is off, because that branch touches only the switch
     * and the dial pad, so the unregistered icon and text stay on the widget.
     */
    var statusText: String? = context.getString(R.string.unregistered)
    var switchText: String? = null

    init {
        // Must run before the branches below, because each of them writes into this map.
        featureVisibility = initFeatureVisibility(context)
        if (OsmoService.isOn() && OsmoService.isOsmoServiceOn(context)) {
            Log.v("[Widget]", "widgetStatus: service is on")
            switchText = context.getString(R.string.on)
            switchIcon = R.drawable.ic_toggle_on
            when {
                OsmoService.isOsmoMode() -> {
                    statusIcon = R.drawable.ic_widget_registered
                    featureVisibility[R.id.widget_dialPad] =
                        WidgetUtils.uiSettings(context, "key_widget_show_dialpad")
                    if (Wifi.isCellDataAvailable(context)) {
                        Log.v("[Widget]", "widgetStatus: osmo mode: cellular")
                        statusText = context.getString(R.string.registration_ack_cell)
                    } else {
                        Log.v("[Widget]", "widgetStatus: osmo mode: wifi")
                        statusText = context.getString(R.string.registration_ack_wifi)
                    }
                    // Osmo mode and UC mode can both hold. The Osmo branch wins the when, so this
                    // call adds the device and presence features that the UC branch would
                    // otherwise set.
                    if (OsmoService.isUCMode()) applyLoggedInState(context)
                }
                OsmoService.isUCMode() -> {
                    Log.v("[Widget]", "widgetStatus: osmo mode: uc mode")
                    featureVisibility[R.id.widget_dialPad] =
                        WidgetUtils.uiSettings(context, "key_widget_show_dialpad")
                    statusIcon = R.drawable.ic_widget_callback
                    statusText = context.getString(R.string.uc_mode_ack)
                    applyLoggedInState(context)
                }
                else -> {
                    Log.v("[Widget]", "widgetStatus: osmo mode: connecting")
                    // While registering, the dial pad is forced GONE regardless of the user's
                    // setting.
                    featureVisibility[R.id.widget_dialPad] = View.GONE
                    statusIcon = R.drawable.ic_widget_registering
                    statusText = context.getString(R.string.registering)
                }
            }
        } else {
            Log.v("[Widget]", "widgetStatus: service is off")
            switchIcon = R.drawable.ic_toggle_off
            switchText = context.getString(R.string.off)
            featureVisibility[R.id.widget_dialPad] = View.GONE
        }
    }

    /**
     * Device and presence visibility follow the user's settings even when logged out; only the
     * icons wait for RestService.isLoggedIn(). A logged-out user therefore sees the offline
     * presence icon and the auto_pilot device icon, and a null preferred device also leaves the
     * default device icon.
     */
    private fun applyLoggedInState(context: Context) {
        featureVisibility[R.id.widget_device] =
            WidgetUtils.uiSettings(context, "key_widget_show_preferred_device")
        featureVisibility[R.id.widget_presence] =
            WidgetUtils.uiSettings(context, "key_widget_show_user_presence")
        if (RestService.isLoggedIn()) {
            val state = UCEngine.instance(context).presenceState
            presenceIcon = PresenceStatus64_Android.getIcon(state, 0).toInt()
            val device: Device? = RestUser.getInstance().inboundPreferredDevice
            if (device != null) {
                deviceIcon = WidgetUtils.getTypeIcon(device)
            }
        }
    }

    private fun initFeatureVisibility(context: Context): LinkedHashMap<Int, Int> {
        val map = LinkedHashMap<Int, Int>()
        // Destructures each Triple as preference key, view id and initial status; the view id
        // becomes the map key.
        for ((key, value, status) in viewsIndexStatusSettings) {
            val visibility =
                when (status) {
                    InitialStatus.INIT_SETTING -> WidgetUtils.uiSettings(context, key)
                    InitialStatus.INIT_GONE -> View.GONE
                }
            map[value] = visibility
        }
        return map
    }

    /**
     * Counts only VISIBLE entries, so INVISIBLE and GONE features add nothing. It is recomputed
     * from the current map on each read.
     */
    val featureCount: Int
        get() = featureVisibility.values.filter { it == View.VISIBLE }.size

    enum class InitialStatus {
        INIT_GONE,
        INIT_SETTING
    }

    /**
     * Array order is the display priority: switch, status, device, presence, dial pad, app icon.
     */
    companion object {
        // preference key, view id and initial visibility of each widget feature
        val viewsIndexStatusSettings: Array<Triple<String, Int, InitialStatus>> = arrayOf(
                Triple("key_widget_show_switch", R.id.widget_switch, InitialStatus.INIT_SETTING),
                Triple(
                    "key_widget_show_connectivity_mode",
                    R.id.widget_ivStatus,
                    InitialStatus.INIT_SETTING
                ),
                Triple("key_widget_show_preferred_device", R.id.widget_device, InitialStatus.INIT_GONE),
                Triple("key_widget_show_user_presence", R.id.widget_presence, InitialStatus.INIT_GONE),
                Triple("key_widget_show_dialpad", R.id.widget_dialPad, InitialStatus.INIT_GONE),
                Triple("key_widget_show_app_icon", R.id.widget_appIcon, InitialStatus.INIT_SETTING))
    }
}
