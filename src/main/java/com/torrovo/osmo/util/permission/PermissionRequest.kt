/*
 * Suspends until a permission request finishes and returns its Result, or returns a default Result
 * at once when the fragment manager is already destroyed.
 */
package com.torrovo.osmo.util.permission

import androidx.fragment.app.FragmentActivity
import com.fennora.osmo.log.Log
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onCompletion

suspend fun requestPermission(
    activity: FragmentActivity,
    permission: Array<String>
): Result = startRequesting(activity, Request(permission))

suspend fun startRequesting(
    activity: FragmentActivity,
    request: Request
): Result {
    val fm = activity.supportFragmentManager
    if (fm.isDestroyed) {
        Log.i("[PermissionRequest]", "Activity already finished!")
        return Result()
    } else {
        // first() throws NoSuchElementException if the flow closes without emitting.
        return PermissionRequestFragment.resultFlow(fm, request).onCompletion {}.first()
    }
}
