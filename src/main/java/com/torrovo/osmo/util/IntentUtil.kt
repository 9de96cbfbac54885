package com.torrovo.osmo.util

import android.app.PendingIntent
import android.os.Build

object IntentUtil {

    fun oneShotFlag(): Int {
        // On S and later this returns FLAG_MUTABLE without FLAG_ONE_SHOT, because Android 12
        // requires an explicit mutability flag.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_MUTABLE
        } else {
            PendingIntent.FLAG_ONE_SHOT
        }
    }

    fun updateCurrentFlag(): Int {
        // Only S through TIRAMISU gets update-current plus mutable. Below S and above TIRAMISU it
        // is update-current plus FLAG_IMMUTABLE.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            && Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        }
    }
}
