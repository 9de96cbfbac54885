package com.torrovo.osmo.util.throttle

import java.util.concurrent.ConcurrentHashMap

/**
 * Handles multiple event outputs per event id depending on how many of these are launched.
 * Only the last one of a burst is handled instead of all of them.
 */
class MultiEventBundler(val log: String) {
    private val events = ConcurrentHashMap<String, BundleEvent>()

    fun addEvent(eventId: String, delay: Long, eventLog: String, handleEvent: BundleEvent.Callback) {
        if (events.containsKey(eventId)) {
            // Replacing the callback keeps one timer per id, so the newest callback runs when the
            // burst ends.
            events[eventId]?.function = handleEvent
        }
        else {
            events[eventId] = BundleEvent(handleEvent, this.log)
        }
        events[eventId]?.handleEvent(delay, eventLog)
    }

    fun remove(eventId: String) {
        // Dropping the entry does not cancel a dispatch already posted for this id.
        events.remove(eventId)
    }
}
