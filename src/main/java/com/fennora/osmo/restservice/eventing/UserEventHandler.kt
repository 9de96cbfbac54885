/*
 * Maps user event types to RestUser refreshes. Presence, preferred-device and device-list changes
 * each go to their own BundleEvent instance with a 300 argument. Synchronize-clients events go to
 * a shared MultiEventBundler, keyed by the event type, with a callback that applies that event's
 * extended config. Unlisted types fall through the when and are ignored.
 */
package com.fennora.osmo.restservice.eventing

import com.fennora.osmo.log.Log
import com.fennora.osmo.restservice.servlet.RestUser
import com.torrovo.osmo.util.throttle.BundleEvent
import com.torrovo.osmo.util.throttle.MultiEventBundler
import net.norrilio.webclient.protobuf.user.UserEvent

/**
 * object to handle received restEvents (such as user events)
 */
object UserEventHandler {

    @JvmStatic
    fun manageEvent(userEvent: UserEvent) {
        when(userEvent.type)
        {
            "USER_PRESENCE_CHANGE" -> {
                presenceEvent.handleEvent(300, "handle user: presence event");
            }
            "PREFERRED_DEVICE_CHANGED" -> {
                preferredDeviceEvent.handleEvent(300, "handle user: preferred device event");
            }
            "DEVICE_LIST_CHANGED" -> {
                deviceListEvent.handleEvent(300, "handle user: device list event");
            }
            "SYNCHRONIZE_CLIENTS" -> {
                // Captures this userEvent, so the config applied is the one carried by the event
                // that scheduled the callback.
                val syncClients = BundleEvent.Callback { RestUser.getInstance().setUserConfig(userEvent.synchronizeClients.extendedConfig) }
                eventBundler.addEvent(userEvent.type, 300, "handle user: synchronizeClients event", syncClients)
                Log.d("synchronizeClients event", userEvent.type)
            }

        }
    }

    /**
     * Each BundleEvent is built once with the object and reused by every matching event, so calls
     * of one type share state.
     */
    private val presenceEvent: BundleEvent = BundleEvent({
        RestUser.getInstance().getPresenceStatus()
    }, "USER_PRESENCE_CHANGE")
    private val deviceListEvent: BundleEvent = BundleEvent({
        RestUser.getInstance().devicesList()
    }, "DEVICE_LIST_CHANGED")
    private val preferredDeviceEvent: BundleEvent = BundleEvent({
        RestUser.getInstance().getPreferredDevice()
    }, "PREFERRED_DEVICE_CHANGED")
    /**
     * LOGTAG is a const inlined at compile time, so referencing it before its declaration still
     * yields the string.
     */
    private val eventBundler = MultiEventBundler(LOGTAG)
    private const val LOGTAG = "[UserEventHandler]"

}
