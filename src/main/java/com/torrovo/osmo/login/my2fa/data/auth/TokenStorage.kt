/*
 * Keeps the access, refresh and ID tokens in memory and in preferences obtained from OsmoCrypto,
 * and hands out one shared instance per process. Each getter returns its cached value, or else
 * reads the preference and caches it. Each setter updates the cache and writes the preference with
 * apply(). All instance methods are synchronized on the same object, so a read never sees a
 * half-finished set or clear.
 */
package com.torrovo.osmo.login.my2fa.data.auth

import android.content.Context

import com.fennora.osmo.log.Log
import com.fennora.osmo.securityutils.OsmoCrypto

class TokenStorage private constructor(context: Context){

    /**
     * Only the application context is kept, so the singleton does not hold on to whatever Activity
     * or Service was passed in.
     */
    private val appContext = context.applicationContext

    /**
     * If there is no application context, this is null, every preference call is skipped, and the
     * tokens live only in the cache.
     */
    private val preferences = appContext?.let { OsmoCrypto.getInstance(it).sharedPreferences }

    /**
     * A null cache entry means "not loaded yet", so a token that is absent from preferences is
     * read from them again on every get.
     */
    private var cachedAccessToken: String? = null
    private var cachedRefreshToken: String? = null
    private var cachedIdToken: String? = null

    companion object {
        const val PREFERENCE_ACCESS_TOKEN: String = "PREFERENCE_ACCESS_TOKEN"
        const val PREFERENCE_REFRESH_TOKEN: String = "PREFERENCE_REFRESH_TOKEN"
        const val PREFERENCE_ID_TOKEN: String = "PREFERENCE_ID_TOKEN"

        @Volatile
        private var INSTANCE: TokenStorage? = null

        /**
         * Double-checked locking creates the instance once, and the context from the first call is
         * the one kept.
         */
        fun getInstance(context: Context) : TokenStorage =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: TokenStorage(context).also { INSTANCE = it }
            }
    }

    @Synchronized
    fun clearTokens(){
        cachedAccessToken = null
        cachedRefreshToken = null
        cachedIdToken = null
        Log.d("[TokenStorage]", "Clearing tokens...")
        // Writing null with putString removes the key, so a later get falls through the empty
        // cache and returns null.
        preferences?.edit()?.putString(PREFERENCE_ID_TOKEN, null)?.apply()
        preferences?.edit()?.putString(PREFERENCE_REFRESH_TOKEN, null)?.apply()
        preferences?.edit()?.putString(PREFERENCE_ACCESS_TOKEN, null)?.apply()

        Log.d("[TokenStorage]", "Tokens cleared..." + preferences?.getString(PREFERENCE_ID_TOKEN, null))
    }

    @Synchronized
    fun getAccessToken(): String? {
        cachedAccessToken?.let { return it }
        // read and cache
        val value = preferences?.getString(PREFERENCE_ACCESS_TOKEN, null)
        cachedAccessToken = value
        return value
    }

    @Synchronized
    fun setAccessToken(value: String?) {

        cachedAccessToken = value
        preferences?.edit()?.putString(PREFERENCE_ACCESS_TOKEN, value)?.apply()
    }

    @Synchronized
    fun getIdToken(): String? {
        cachedIdToken?.let { return it }
        // read and cache
        val value = preferences?.getString(PREFERENCE_ID_TOKEN, null)
        cachedIdToken = value
        return value
    }

    @Synchronized
    fun setIdToken(value: String?) {

        cachedIdToken = value
        preferences?.edit()?.putString(PREFERENCE_ID_TOKEN, value)?.apply()
    }

    @Synchronized
    fun getRefreshToken(): String? {
        cachedRefreshToken?.let { return it }
        // read and cache
        val value = preferences?.getString(PREFERENCE_REFRESH_TOKEN, null)
        cachedRefreshToken = value
        return value
    }

    @Synchronized
    fun setRefreshToken(value: String?) {

        cachedRefreshToken = value
        preferences?.edit()?.putString(PREFERENCE_REFRESH_TOKEN, value)?.apply()
    }
}
