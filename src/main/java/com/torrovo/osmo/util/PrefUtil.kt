/*
 * Exposes a default shared preference as LiveData by subclassing SharedPreferenceLiveData. Each
 * key is read with the getter that matches the runtime type of the supplied default.
 */
package com.torrovo.osmo.util

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.preference.PreferenceManager
import com.torrovo.osmo.util.livedata.SharedPreferenceLiveData

object PrefUtil {
    /**
     * Only String, Int, Boolean, Long, Float and String-set defaults are supported. A default of 5
     * is read through getInt, while 5.0, a Double, throws IllegalArgumentException whenever the
     * value is read.
     */
    inline fun <reified T : Any> liveDataPreference(context: Context, key: String, default: T): LiveData<T> {
        val preferences = prefs(context)
        return object : SharedPreferenceLiveData<T>(preferences, key, default) {
            // Reads the value with the getter matching the type of the default value
            override fun getValueFromPreferences(key: String, defValue: T): T {
                // The dispatch uses the captured default rather than defValue, so that default is
                // both the type selector and the fallback value.
                return with(default as Any) {
                    when (this) {
                        is String -> preferences.getString(key, this)
                        is Int -> preferences.getInt(key, this)
                        is Boolean -> preferences.getBoolean(key, this)
                        is Long -> preferences.getLong(key, this)
                        is Float -> preferences.getFloat(key, this)
                        is Set<*> -> preferences.getStringSet(key, this as Set<String>)
                        is MutableSet<*> -> preferences.getStringSet(key, this as MutableSet<String>)
                        else -> throw IllegalArgumentException("generic type not handled")
                    }
                } as T
            }
        }
    }

    fun prefs(context: Context): SharedPreferences {
        return PreferenceManager.getDefaultSharedPreferences(context)
    }
}
