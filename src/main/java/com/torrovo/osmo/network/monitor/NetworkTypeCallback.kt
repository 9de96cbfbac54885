/*
 * Forwards each connectivity event to a shared DefaultNetworkCallback, tagged with the network
 * type fixed at construction. With one instance per type, the receiver can tell which type an
 * event belongs to.
 */
package com.torrovo.osmo.network.monitor

import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities

internal class NetworkTypeCallback(
    private val networkType: NetworkType,
    private val networkCallback: DefaultNetworkCallback,
) : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) = networkCallback.onAvailable(networkType, network)

    override fun onCapabilitiesChanged(
        network: Network,
        networkCapabilities: NetworkCapabilities,
    ) = networkCallback.onCapabilitiesChanged(networkType, network, networkCapabilities)

    override fun onLinkPropertiesChanged(
        network: Network,
        linkProperties: LinkProperties,
    ) = networkCallback.onLinkPropertiesChanged(networkType, network, linkProperties)

    /**
     * Loss carries the same type that onAvailable passed for this instance, so the two events can
     * be paired.
     */
    override fun onLost(network: Network) = networkCallback.onLost(networkType, network)
}
