/*
 * Opens a SharedPreferences file whose keys and values are encrypted by the AndroidX security
 * library, using a master key built with the AES256-GCM scheme.
 */
package com.fennora.osmo.securityutils

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

object LibEncryptedPrefs
{

    // Synchronized so concurrent callers build the master key and open the file one at a time;
    // nothing is cached, so every call builds both again.
    @Synchronized
    fun initialize(context: Context, filename: String): SharedPreferences
    {
        val masterKey = MasterKey.Builder(context)
                                 .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                                 .build()


        val encryptedSharedPreferences =
                EncryptedSharedPreferences.create(context, filename, masterKey,
                                                  EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                                                  EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM)

        return encryptedSharedPreferences
    }
}
