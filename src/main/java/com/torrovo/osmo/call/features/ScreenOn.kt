/*
 * Lets the call screen show over the lock screen and wake the display. start turns this on for the
 * registered activity and stop turns it off. When no activity is registered, or it is destroyed,
 * both only log a warning. Call state updates have no effect here.
 */
package com.torrovo.osmo.call.features

import android.app.Activity
import android.os.Build
import android.view.WindowManager
import com.fennora.osmo.cc.SipEngine
import com.fennora.osmo.log.Log

class ScreenOn : CallFeature {
    override fun uniqueFeatureId(): Int = CallFeature.ID_SCREEN_ON

    private var activity: Activity? = null
    /**
     * Must be called before start or stop, otherwise both only log a warning.
     */
    fun register(activity: Activity) {
        this.activity = activity
    }

    override fun start() {
        activity?.takeIf { !it.isDestroyed }?.let { activity ->
            Log.i("ScreenOn", "start: Set screen on properties")
            // From API 27 the activity methods are used, and the window flags below are set on
            // every version as well.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                activity.setShowWhenLocked(true)
                activity.setTurnScreenOn(true)
            }
            activity.window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            )
        } ?: Log.w("ScreenOn", "start: Activity not in proper state")
    }

    override fun stop() {
        activity?.takeIf { !it.isDestroyed }
            ?.let {
                Log.i("ScreenOn", "stop: Unset screen on properties")

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    it.setTurnScreenOn(false)
                    it.setShowWhenLocked(false)
                }
                it.window.clearFlags(
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                )
            } ?: Log.w("ScreenOn", "stop: Activity not in proper state")
    }

    override fun updateCallState(state: SipEngine.CallState) {
    }

    companion object
}
