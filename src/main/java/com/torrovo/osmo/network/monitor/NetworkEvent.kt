package com.torrovo.osmo.network.monitor

import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities

/**
 * Every event carries the NetworkType of the callback that produced it, so one listener can tell
 * DEFAULT, WIFI and CELLULAR apart.
 */
interface NetworkEvent {
    /**
     * Called when the supplied network is available.
     *
     * @param network The [Network] of the satisfying network.
     */
    fun onAvailable(networkType: NetworkType, network: Network)

    fun onCapabilitiesChanged(
        networkType: NetworkType, network: Network, networkCapabilities: NetworkCapabilities
    )

    fun onLinkPropertiesChanged(
        networkType: NetworkType, network: Network, linkProperties: LinkProperties
    )

    fun onLost(networkType: NetworkType, network: Network)
}
