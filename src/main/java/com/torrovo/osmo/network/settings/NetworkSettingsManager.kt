/*
 * Mirrors five boolean network preferences as LiveData and merges them into one NetworkSettings
 * stream. Each preference has its own SharedPreferenceLiveData tied to a key and a fixed default.
 * Whenever the combined LiveData recomputes, it rebuilds the settings from the current values of
 * all five.
 */
package com.torrovo.osmo.network.settings

import android.content.Context
import androidx.lifecycle.LiveData
import com.torrovo.osmo.util.PrefUtil
import com.torrovo.osmo.util.livedata.CombinedLiveData
import com.torrovo.osmo.util.livedata.SharedPreferenceLiveData

/**
 * Holds the network settings and exposes it through LiveData.
 */
class NetworkSettingsManager(context: Context) {

    private val useWifiOnly: LiveData<Boolean> = PrefUtil.prefs(context).let { prefs ->
        object : SharedPreferenceLiveData<Boolean>(
            prefs,
            "use_wifi_only",
            false
        ) {
            // Reads with the captured preferences and default rather than the passed ones
            override fun getValueFromPreferences(key: String, defValue: Boolean): Boolean =
                prefs.getBoolean(key, false)
        }
    }

    /**
     * This is the only preference that defaults to true, so direct mode counts as active until the
     * key is stored as false. Its value feeds cellularVoipCalls.
     */
    private val directModeActive: LiveData<Boolean> = PrefUtil.prefs(context).let { prefs ->
        object : SharedPreferenceLiveData<Boolean>(
            prefs,
            "direct_mode_is_active",
            true
        ) {
            // The hardcoded true must match the constructor default, because the passed defValue
            // is ignored.
            override fun getValueFromPreferences(key: String, defValue: Boolean): Boolean =
                prefs.getBoolean(key, true)
        }
    }

    private val preferWifi: LiveData<Boolean> = PrefUtil.prefs(context).let { prefs ->
        object : SharedPreferenceLiveData<Boolean>(
            prefs,
            "prefer_wifi",
            false
        ) {
            override fun getValueFromPreferences(key: String, defValue: Boolean): Boolean =
                prefs.getBoolean(key, false)
        }
    }

    private val preferCellData: LiveData<Boolean> = PrefUtil.prefs(context).let { prefs ->
        object : SharedPreferenceLiveData<Boolean>(
            prefs,
            "prefer_cell_data",
            false
        ) {
            override fun getValueFromPreferences(key: String, defValue: Boolean): Boolean =
                prefs.getBoolean(key, false)
        }
    }

    /**
     * This feeds cellularOnly, while prefer_cell_data feeds preferCellular. The keys are read
     * independently, and nothing here stops several preference flags from being true at once.
     */
    private val preferCellDataOnly: LiveData<Boolean> = PrefUtil.prefs(context).let { prefs ->
        object : SharedPreferenceLiveData<Boolean>(
            prefs,
            "prefer_cell_data_only",
            false
        ) {
            override fun getValueFromPreferences(key: String, defValue: Boolean): Boolean =
                prefs.getBoolean(key, false)
        }
    }

    private var lastSettings: NetworkSettings? = null

    /**
     * The combiner ignores its argument and reads each source's value property directly, so every
     * field reflects that source's current state rather than the change that triggered
     * recomputation.
     */
    var networkSettings: CombinedLiveData<NetworkSettings?> = CombinedLiveData(
        arrayOf(
            useWifiOnly,
            directModeActive,
            preferWifi,
            preferCellData,
            preferCellDataOnly
        )
    ) { _ ->
        lastSettings = NetworkSettings(
            useWiFiOnly = useWifiOnly.value,
            cellularVoipCalls = directModeActive.value,
            preferWifi = preferWifi.value,
            preferCellular = preferCellData.value,
            cellularOnly = preferCellDataOnly.value
        )
        // Each rebuilt object is stored in lastSettings before being returned, so the field
        // matches the latest emission.
        lastSettings
    }

    companion object {
        /**
         * The log tag.
         */
        const val LOG_TAG = "NetworkSettingsManager"
    }
}
