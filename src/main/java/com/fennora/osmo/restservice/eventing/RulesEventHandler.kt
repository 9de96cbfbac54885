/*
 * Routes rules events to RestUser refreshes. The four rule-profile types reload the rule book. A
 * forwarding change requests forwarding settings straight away and again through a shared
 * BundleEvent. Any other type does nothing.
 */
package com.fennora.osmo.restservice.eventing

import android.content.Context
import com.fennora.osmo.restservice.servlet.RestUser
import com.torrovo.osmo.util.throttle.BundleEvent
import net.norrilio.webclient.protobuf.rules.RulesEvent

/**
 * object to handle received restEvents (such as forwarding)
 */
object RulesEventHandler {

    @JvmStatic
    fun manageEvent(context: Context, rulesEvent: RulesEvent) {
        if(  (rulesEvent.type == "ACTIVE_RULE_PROFILE_CHANGED")
            || (rulesEvent.type == "RULE_PROFILE_CHANGED")
            || (rulesEvent.type == "RULE_ACTIVATION")
            || (rulesEvent.type == "LEGACY_RULE_PROFILES_WERE_DELETED"))    {
            RestUser.getInstance().getRuleBook()
        }
        else if (rulesEvent.type == "FORWARDING_CHANGED") {
            RestUser.getInstance().requestForwardingSettings()
            // This request goes through forwardingEvent with a 500 argument, on top of the direct
            // call above.
            forwardingEvent.handleEvent(500, "handle forwarding: forwarding changed event");
        }
    }
    /**
     * A single instance is shared by every forwarding change.
     */
    private val forwardingEvent: BundleEvent = BundleEvent(
        { RestUser.getInstance().requestForwardingSettings() },
        "FORWARDING_CHANGED"
    )
}
