/*
 * Filters agent state events and republishes their busy-status lists through LiveData. Only the
 * "ready" and "notReady" types are handled. Each one hands a callback to a MultiEventBundler under
 * a fixed key, and that callback later posts the list. All other types are only logged.
 */
package com.fennora.osmo.restservice.eventing

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fennora.osmo.log.Log
import com.torrovo.osmo.util.throttle.BundleEvent
import com.torrovo.osmo.util.throttle.MultiEventBundler
import net.norrilio.webclient.protobuf.callcontrol.AgentStateChangedEvent

/**
 * object to handle received restEvents (such as agentStates)
 */
object AgentStateEventHandler {
    /**
     * Observers read this through messages, while only this object writes to it.
     */
    private val mutableMessages = MutableLiveData<List<AgentStateChangedEvent.AgentMakeBusyStatus>>()
    val messages: LiveData<List<AgentStateChangedEvent.AgentMakeBusyStatus>> = mutableMessages
    /**
     * LOGTAG is a const inlined at compile time, so it can be used here before its declaration.
     */
    private val eventBundler = MultiEventBundler(LOGTAG)

    @JvmStatic
    fun manageEvent(agentStateChangedEvent: AgentStateChangedEvent) {
        val agentEventType = agentStateChangedEvent.agentEventType
        if(  (agentEventType == "ready") || (agentEventType == "notReady"))
        {
            // The callback captures this event, so the list it posts comes from the event that
            // scheduled it.
            val agentStates = BundleEvent.Callback { mutableMessages.postValue(agentStateChangedEvent.agentMakeBusyStatusListList) }
            // Every accepted event reuses the same key and a 300 delay argument.
            eventBundler.addEvent("agentStateChangedEvent", 300, "AGENT_STATE_CHANGED", agentStates)
            Log.d(LOGTAG, agentStateChangedEvent.agentMakeBusyStatusListList.size.toString())
        }
        else{ Log.d(LOGTAG,"not supported agentEvent") }
    }
    private const val LOGTAG = "[AgentStateEventHandler]"

}
