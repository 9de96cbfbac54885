/*
 * Holds the most recent network, link properties and capabilities seen for one network type,
 * updated by the event methods and read by the queries. Every access goes through
 * synchronized(this), so an update or read sees all three fields together. triggerCallback replays
 * the stored state to a listener, and copy() gives a detached snapshot that callers may relabel.
 */
package com.torrovo.osmo.network.monitor

import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build

/**
 * As a data class with only networkType in the constructor, equals and hashCode compare just the
 * type and ignore the body properties.
 */
data class NetworkItem(
    var networkType: NetworkType
) {
    var network: Network? = null
        private set
    var linkProperties: LinkProperties? = null
        private set
    var networkCapabilities: NetworkCapabilities? = null
        private set

    fun interfaceName(): String? = synchronized(this) { linkProperties?.interfaceName }

    fun isCellular(): Boolean = synchronized(this) {
        when {
            networkType == NetworkType.CELLULAR -> true
            // DEFAULT has no fixed transport, so it is classed by interface name prefix; for
            // example rmnet_data0 counts as cellular, and missing link properties give false.
            networkType == NetworkType.DEFAULT ->
                (linkProperties?.interfaceName?.startsWith("rmnet") ?: false) ||
                    (linkProperties?.interfaceName?.startsWith("ccmni") ?: false)
            else -> false
        }
    }

    fun isWiFi(): Boolean = synchronized(this) {
        when {
            networkType == NetworkType.WIFI -> true
            networkType == NetworkType.DEFAULT ->
                linkProperties?.interfaceName?.startsWith("wlan") ?: false
            else -> false
        }
    }

    fun onAvailable(network: Network) = synchronized(this) {
        // Link properties of the previous network are dropped so they are not paired with the new
        // one, while capabilities are kept until the next change arrives.
        if (this.linkProperties != null) {
            this.linkProperties = null
        }
        this.network = network
    }

    fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) =
        synchronized(this) {
            // An update for a different network adopts that network, so the item follows a switch
            // even when no onAvailable came first.
            if (this.network != network) {
                this.network = network
            }
            this.networkCapabilities = networkCapabilities
        }

    fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) =
        synchronized(this) {
            if (this.network != network) {
                this.network = network
            }
            this.linkProperties = linkProperties
        }

    fun onLost(network: Network) = synchronized(this) {
        // A loss reported for an older network, for example after the item has already moved to a
        // new one, is ignored.
        if (this.network == network) {
            this.network = null
            this.linkProperties = null
            this.networkCapabilities = null
        }
    }

    override fun toString(): String {
        // On API 29 (Q) and later, when transport info is present, that info is printed in place
        // of the full capabilities.
        return if (linkProperties != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
            && networkCapabilities?.transportInfo != null
        ) "$networkType[$network: ${linkProperties?.interfaceName} " + "${linkProperties?.linkAddresses} | " + "${networkCapabilities?.transportInfo ?: null}]"

        else if (linkProperties != null && networkCapabilities != null) "$networkType[$network: " + "${linkProperties?.interfaceName} ${linkProperties?.linkAddresses} |" + " $networkCapabilities]"

        else if (linkProperties != null) "$networkType[$network: ${linkProperties?.interfaceName}" + " ${linkProperties?.linkAddresses}]"

        else "$networkType:$network"
    }

    /**
     * Replays in the order available, link properties, capabilities, and calls nothing when no
     * network is held. The listener runs while this item's lock is held.
     */
    fun triggerCallback(networkEvent: NetworkEvent) = synchronized(this) {
        network?.also { net ->
            networkEvent.onAvailable(networkType = networkType, network = net)
            linkProperties?.let { linkPropertiesState ->
                networkEvent.onLinkPropertiesChanged(
                    networkType = networkType, network = net, linkProperties = linkPropertiesState
                )
            }
            networkCapabilities?.also { networkCapabilitiesState ->
                networkEvent.onCapabilitiesChanged(
                    networkType = networkType, network = net,
                    networkCapabilities = networkCapabilitiesState
                )
            }
        }
    }

    /**
     * The setters are private, so the snapshot has to be built here; the Network and property
     * objects are shared, not cloned. This no-argument copy is separate from the generated
     * copy(networkType), which leaves the body properties null.
     */
    fun copy(): NetworkItem = synchronized(this) {
        NetworkItem(networkType = networkType).also { copy ->
            copy.network = this.network
            copy.networkCapabilities = this.networkCapabilities
            copy.linkProperties = this.linkProperties
        }
    }
}
