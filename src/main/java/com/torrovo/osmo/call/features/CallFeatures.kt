/*
 * Keeps call features in a map keyed by their id. Start, stop and call state updates go to all of
 * them, or start and stop go to a single one by id.
 */
package com.torrovo.osmo.call.features

import com.fennora.osmo.cc.SipEngine
import java.util.HashMap

/**
 * Hosts all call related features.
 */
class CallFeatures {
    private val features = HashMap<Int, CallFeature>()

    fun add(callFeature: CallFeature) {
        // A feature whose id is already present replaces the earlier one; start and stop by an
        // unknown id do nothing.
        features.put(callFeature.uniqueFeatureId(), callFeature)
    }

    fun start() {
        features.values.forEach(CallFeature::start)
    }

    fun stop() {
        features.values.forEach(CallFeature::stop)
    }

    fun updateCallState(state: SipEngine.CallState) {
        features.values.forEach { it.updateCallState(state) }
    }

    fun start(uniqueId: Int) {
        features[uniqueId]?.start()
    }

    fun stop(uniqueId: Int) {
        features[uniqueId]?.stop()
    }
}
