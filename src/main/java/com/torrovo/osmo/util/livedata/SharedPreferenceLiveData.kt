/*
 * Exposes a single SharedPreferences key as LiveData. The value is read when an observer becomes
 * active, and a change listener, registered only while active, pushes later updates for that key.
 * The liveData extension picks the typed getter from the runtime type of the default.
 */
package com.torrovo.osmo.util.livedata

import android.content.SharedPreferences
import androidx.lifecycle.LiveData

abstract class SharedPreferenceLiveData<T : Any>(
    private val sharedPrefs: SharedPreferences,
    private val key: String,
    private val defValue: T
): LiveData<T>() {

    override fun onActive() {
        super.onActive()
        // Reading on activation picks up changes made while inactive, because the listener is
        // unregistered during that time.
        setValue(getValueFromPreferences(key, defValue))
        sharedPrefs.registerOnSharedPreferenceChangeListener(listener)
    }

    override fun onInactive() {
        sharedPrefs.unregisterOnSharedPreferenceChangeListener(listener)
        super.onInactive()
    }

    abstract fun getValueFromPreferences(key: String, defValue: T): T

    private val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key == this.key)
            // Changes to other keys are ignored, and postValue hands the freshly read value to the
            // main thread.
            postValue(getValueFromPreferences(key, defValue))
    }

}

@Suppress("UNCHECKED_CAST")
inline fun <reified T : Any> SharedPreferences.liveData(
    key: String,
    default: T
): SharedPreferenceLiveData<T> {
    return object : SharedPreferenceLiveData<T>(
        this@liveData, key,
        defValue = default
    ) {
        /**
         * The branch follows the default's runtime type, so a default of 0 selects getInt. A type
         * not listed throws when the value is first read.
         */
        override fun getValueFromPreferences(key: String, defValue: T): T =
            when (default) {
                is String -> this@liveData.getString(key, default)
                is Int -> this@liveData.getInt(key, default)
                is Long -> this@liveData.getLong(key, default)
                is Boolean -> this@liveData.getBoolean(key, default)
                is Float -> this@liveData.getFloat(key, default)
                is Set<*> -> this@liveData.getStringSet(key, default as Set<String>)
                is MutableSet<*> -> this@liveData.getStringSet(key, default as MutableSet<String>)
                else -> throw IllegalArgumentException("generic type not handled")
            } as T
    }
}
