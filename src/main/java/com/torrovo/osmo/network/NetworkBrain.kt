/*
 * Turns the network settings, the current networks and the connection state into one
 * NetworkAction: whether the process should bind to a network, and whether SIP should connect or
 * disconnect. networkBrain checks its cases in a fixed order, so the cellular cases are tried
 * before the Wi-Fi ones. It then passes the chosen network to resolveWifiAction or
 * resolveCellularAction, which decide the SIP part. It keeps no state of its own, and the caller
 * applies the result.
 */
package com.torrovo.osmo.network

import com.fennora.osmo.log.Log
import com.torrovo.osmo.network.monitor.NetworkEvents
import com.torrovo.osmo.network.monitor.NetworkItem
import com.torrovo.osmo.network.monitor.NetworkType
import com.torrovo.osmo.network.settings.NetworkSettings

object NetworkBrain {

    /**
     * Only the advanced branches can return BIND, so the non-advanced path and the fallbacks
     * always return UNBIND. Every path without a usable network returns DISCONNECT with a null
     * network.
     */
    fun networkBrain(
        networkSettings: NetworkSettings,
        networkState: NetworkEvents,
        connectionState: ConnectionState
    ): NetworkAction {
        var action: NetworkAction
        when {
            // The elvis fallback applies only if the second getNetwork lookup returns null.
            networkSettings.advanced() && networkSettings.cellular() && networkState.getNetwork(
                NetworkType.CELLULAR
            ) != null -> {
                Log.d("[NetHandle]", "handleNetworkChange.case: advanced cellular or cellular only")
                action = networkState.getNetwork(NetworkType.CELLULAR)?.let {
                    resolveCellularAction(BindAction.BIND, networkSettings, connectionState, it)
                } ?: NetworkAction(BindAction.UNBIND, SipAction.DISCONNECT, null)
            }
            // With cellularOnly set, no other network is tried, so SIP disconnects even while
            // Wi-Fi is present.
            networkSettings.advanced() && networkSettings.cellularOnly == true && networkState.getNetwork(
                NetworkType.CELLULAR
            ) == null -> {
                Log.d("[NetHandle]", "handleNetworkChange.case: advanced cellular only")
                action = NetworkAction(BindAction.UNBIND, SipAction.DISCONNECT, null)
            }
            // An available network that is cellular is still bound. Any other network goes through
            // resolveWifiAction with UNBIND, so the process is not pinned to it.
            networkSettings.advanced() && networkSettings.cellular() && networkState.hasNetwork() && networkState.getNetwork(
                NetworkType.CELLULAR
            ) == null -> {
                Log.d(
                    "[NetHandle]", "handleNetworkChange.case: advanced cellular without cell data"
                )
                action = networkState.getAvailableNetwork()?.let {
                    if (it.isCellular()) {
                        resolveCellularAction(BindAction.BIND, networkSettings, connectionState, it)
                    } else {
                        resolveWifiAction(BindAction.UNBIND, connectionState, it)
                    }
                } ?: NetworkAction(BindAction.UNBIND, SipAction.DISCONNECT, null)
            }
            // Because it comes after the cellular cases, this case decides only when none of them
            // matched.
            networkSettings.advanced() && networkSettings.wifi() && networkState.getNetwork(
                NetworkType.WIFI
            ) != null -> {
                Log.d("[NetHandle]", "handleNetworkChange.case: advanced wifi")
                action = networkState.getNetwork(NetworkType.WIFI)?.let {
                    resolveWifiAction(BindAction.BIND, connectionState, it)
                } ?: NetworkAction(BindAction.UNBIND, SipAction.DISCONNECT, null)
            }
            // Unlike the cellular counterpart above, the fallback network is bound here whichever
            // kind it is.
            networkSettings.advanced() && networkSettings.wifi() && networkState.hasNetwork() && networkState.getNetwork(
                NetworkType.WIFI
            ) == null -> {
                Log.d(
                    "[NetHandle]", "handleNetworkChange.case: advanced wifi without wifi"
                )
                action = networkState.getAvailableNetwork()?.let {
                    if (it.isCellular()) {
                        resolveCellularAction(
                            BindAction.BIND, networkSettings, connectionState, it
                        )
                    } else {
                        resolveWifiAction(BindAction.BIND, connectionState, it)
                    }
                } ?: NetworkAction(BindAction.UNBIND, SipAction.DISCONNECT, null)
            }
            // Cellular is used only when useWiFiOnly is explicitly false. A null useWiFiOnly
            // therefore disconnects SIP on cellular, just as true does.
            !networkSettings.advanced() -> {
                Log.d("[NetHandle]", "handleNetworkChange.case: not advanced")
                val network = networkState.getAvailableNetwork()
                Log.d("[NetHandle]", "handleNetworkChange.case:NETWORK: $network")
                if (network != null && network.isWiFi()) {
                    Log.d("[NetHandle]", "handleNetworkChange.case:WIFI: $network")
                    action = resolveWifiAction(BindAction.UNBIND, connectionState, network)
                } else if (network != null && network.isCellular() && networkSettings.useWiFiOnly == false) {
                    Log.d("[NetHandle]", "handleNetworkChange.case:MOBILE DATA: $network")
                    action = resolveCellularAction(
                        BindAction.UNBIND,
                        networkSettings,
                        connectionState,
                        network
                    )
                } else {
                    Log.d("[NetHandle]", "handleNetworkChange.case:NULL NETWORK: $network")
                    action = NetworkAction(BindAction.UNBIND, SipAction.DISCONNECT, null)
                }
            }
            // Advanced mode where default, Wi-Fi and cellular networks all exist, yet no
            // preference case matched. It is logged as a warning.
            networkState.getNetwork(NetworkType.DEFAULT) != null && networkState.getNetwork(
                NetworkType.WIFI
            ) != null && networkState.getNetwork(NetworkType.CELLULAR) != null -> {
                Log.w(
                    "[NetHandle]",
                    "handleNetworkChange.case else missing here ${networkState} with ${networkSettings}"
                )
                action = NetworkAction(BindAction.UNBIND, SipAction.DISCONNECT, null)
            }
            else -> {
                // Reached, for example, in advanced mode with no network at all and cellularOnly
                // not set.
                Log.w(
                    "[NetHandle]",
                    "handleNetworkChange.case: network not available at the moment for ${networkState} [${connectionState}] Advanced: ${networkSettings.advanced()}"
                )
                action = NetworkAction(BindAction.UNBIND, SipAction.DISCONNECT, null)
            }
        }
        return action
    }

    /**
     * SIP connects when the connection state is on; otherwise the SIP action is NOTHING.
     * bindAction passes through unchanged.
     */
    private fun resolveWifiAction(
        bindAction: BindAction, connectionState: ConnectionState, network: NetworkItem
    ): NetworkAction {
        return if (connectionState.isOn()) {
            NetworkAction(bindAction, SipAction.CONNECT, network)
        } else {
            NetworkAction(bindAction, SipAction.NOTHING, network)
        }
    }

    /**
     * SIP connects only when cellularVoipCalls is true and the connection is on. Every other
     * combination, a null cellularVoipCalls included, yields DISCONNECT, and the network is kept
     * so it can still be bound.
     */
    private fun resolveCellularAction(
        bindAction: BindAction, networkSettings: NetworkSettings,
        connectionState: ConnectionState, network: NetworkItem
    ): NetworkAction {
        return if (networkSettings.cellularVoipCalls == true && connectionState.isOn()) {
            NetworkAction(bindAction, SipAction.CONNECT, network)
        } else if (networkSettings.cellularVoipCalls == false && connectionState.isOsmoMode()) {
            NetworkAction(bindAction, SipAction.DISCONNECT, network)
        } else {
            NetworkAction(bindAction, SipAction.DISCONNECT, network)
        }
    }

    /**
     * NOTHING is only the NetworkAction default; networkBrain never returns it, so NetworkManager
     * then leaves the binding as it is.
     */
    enum class BindAction {
        BIND,
        UNBIND,
        NOTHING,
    }

    enum class SipAction {
        CONNECT,
        DISCONNECT,
        NOTHING,
    }

    /**
     * As a data class it has structural equality, which NetworkManager uses to skip an action
     * equal to the last one it applied.
     */
    data class NetworkAction(
        val bindAction: BindAction = BindAction.NOTHING,
        val sipAction: SipAction = SipAction.NOTHING,
        val network: NetworkItem? = null,
    ) {
        /**
         * Declared in the body, so it is left out of equals and toString. Since it follows
         * network, comparisons are unchanged.
         */
        val networkType = network?.networkType
    }
}
