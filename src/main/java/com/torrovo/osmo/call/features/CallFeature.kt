package com.torrovo.osmo.call.features

import com.fennora.osmo.cc.SipEngine

/**
 * Feature that can be added to [CallFeatures] with unique id.
 * Update in [updateCallState].
 */
interface CallFeature {
    /**
     * These ids are map keys in CallFeatures and must differ between feature types.
     */
    companion object {
        const val ID_ACTIVE_CALL = 1
        const val ID_MEDIA_BUTTON = 2
        const val ID_SCREEN_ON = 3
    }

    fun start()

    fun stop()

    fun updateCallState(state: SipEngine.CallState)

    fun uniqueFeatureId(): Int
}
