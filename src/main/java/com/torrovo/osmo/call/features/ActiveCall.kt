package com.torrovo.osmo.call.features

import android.content.Context
import com.fennora.osmo.cc.SipEngine
import com.torrovo.osmo.call.service.CallNotification
import com.torrovo.osmo.call.service.CallServiceProcess

/**
 * Feature that launches the call service and refreshes the call notification on every call state update.
 */
class ActiveCall(private val context: Context) : CallFeature {
    /**
     * The feature's id is its key in CallFeatures, so adding another feature with this id replaces
     * this one.
     */
    override fun uniqueFeatureId() = CallFeature.ID_ACTIVE_CALL

    private val serviceProcess = CallServiceProcess()
    override fun start() {
        serviceProcess.launchService(context)
    }

    override fun stop() {
        serviceProcess.stopService(context)
    }

    /**
     * The state argument is not used; every update rebuilds the notification from the current call
     * and reposts it.
     */
    override fun updateCallState(state: SipEngine.CallState) {
        CallNotification().showIncomingCallNotification(context)
    }
}
