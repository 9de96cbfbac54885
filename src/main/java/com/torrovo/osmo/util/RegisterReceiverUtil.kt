/*
 * Registers broadcast receivers on a Context, choosing by the running SDK level between the plain
 * registerReceiver overloads and the ones that take Context.RECEIVER_EXPORTED. Both helpers use
 * the same version split.
 */
package com.torrovo.osmo.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.os.Build
import android.os.Handler

/**
 * Wraps registerReceiver() for API levels above TIRAMISU (33),
 * where the new flags parameter is passed.
 */
object RegisterReceiverUtil {
    /**
     * Registers a broadcast receiver, marking it exported above TIRAMISU (33)
     */

    fun registerContextReceiver(
        context: Context,
        broadcastReceiver: BroadcastReceiver,
        intentFilter: IntentFilter,
    ) {
        // SDK 33 itself still takes the overload without the flag, so only SDK 34 and later pass
        // the flag.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(broadcastReceiver, intentFilter)
        } else {
            context.registerReceiver(
                broadcastReceiver,
                intentFilter,
                Context.RECEIVER_EXPORTED
            )
        }
    }

    /**
     * Same version split as registerContextReceiver, but also forwards a broadcaster permission
     * and an optional Handler. A null scheduler is passed through as is, which per the platform
     * API delivers onReceive on the main thread.
     */
    fun registerContextReceiverWithPermission(
        context: Context,
        broadcastReceiver: BroadcastReceiver,
        intentFilter: IntentFilter,
        permission: String,
        scheduler: Handler?
    ) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(
                broadcastReceiver, intentFilter,
                permission, scheduler
            )
        } else {
            context.registerReceiver(
                broadcastReceiver, intentFilter, permission, scheduler,
                Context.RECEIVER_EXPORTED
            )
        }
    }
}
