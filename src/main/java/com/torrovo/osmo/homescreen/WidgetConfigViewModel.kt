/*
 * Tracks the on/off state of the three widget feature keys. The state is seeded from
 * WidgetUtils.settingFor, updated through keyChanged and published as LiveData for the config
 * screen.
 */
package com.torrovo.osmo.homescreen

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class WidgetConfigViewModel : ViewModel() {

    /**
     * The same map instance is posted on every change, so observers receive this live mutable map
     * rather than a snapshot.
     */
    private val featureStates = mutableMapOf<String, Boolean>()
    private val enabledFeaturesData = MutableLiveData<Map<String, Boolean>>()
    val enabledFeatures: LiveData<Map<String, Boolean>> = enabledFeaturesData

    fun initWith(context: Context) {
        val appContext = context.applicationContext

        for (key in ONE_OF) {
            featureStates.put(key, WidgetUtils.settingFor(appContext, key))
        }
        // postValue delivers on the main thread later, and calling this again re-reads all three
        // settings.
        enabledFeaturesData.postValue(featureStates)
    }

    fun keyChanged(key: String, value: Boolean) {
        if (!ONE_OF.contains(key)) {
            return
        }

        featureStates[key] = value
        enabledFeaturesData.postValue(featureStates)
    }

    companion object {
        private val ONE_OF = arrayOf(
            "key_widget_show_app_icon",
            "key_widget_show_connectivity_mode",
            "key_widget_show_switch")

        fun getOneOf(): Array<String> {
            return ONE_OF
        }
    }
}
