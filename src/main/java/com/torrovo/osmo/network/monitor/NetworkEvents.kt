/*
 * Holds the latest NetworkItem for each network type and answers queries about what is connected.
 * Every read and write takes the lock on the items map, and the queries judge an item by whether
 * it currently holds a network.
 */
package com.torrovo.osmo.network.monitor

import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap

class NetworkEvents {
    private val items: ConcurrentHashMap<NetworkType, NetworkItem> = ConcurrentHashMap()

    companion object {
        const val LOG_TAG = "[NetworkEvents]"
        // Order matters: getAvailableNetwork prefers earlier entries, so DEFAULT wins over WIFI,
        // which wins over CELLULAR.
        val SUPPORTED_NETWORKS: List<NetworkType> = listOf(
            NetworkType.DEFAULT, NetworkType.WIFI, NetworkType.CELLULAR
        )
    }

    fun clear() {
        synchronized(items) { items.clear() }
    }

    /**
     * The enumeration is used after the lock is released; ConcurrentHashMap enumerations tolerate
     * concurrent changes but need not reflect them.
     */
    fun elements(): Enumeration<NetworkItem> = synchronized(items) { items.elements() }

    operator fun get(networkType: NetworkType): NetworkItem? =
        synchronized(items) { items[networkType] }

    fun getAvailableNetwork(): NetworkItem? = synchronized(items) {
        // Works on a copy so the relabelling below leaves the stored item alone. Example: if
        // DEFAULT holds a network on wlan0, the result is a copy typed WIFI; if DEFAULT holds no
        // network, a copy of a connected WIFI item is returned.
        SUPPORTED_NETWORKS.firstNotNullOfOrNull {
            items[it]?.copy()?.takeIf { item -> item.network != null }
        }?.apply {
            when {
                networkType == NetworkType.DEFAULT -> if (isWiFi()) {
                    networkType = NetworkType.WIFI
                } else if (isCellular()) {
                    networkType = NetworkType.CELLULAR
                }
                else -> {}
            }
        }
    }

    /**
     * Returns the stored item itself, and only once it has a network, link properties and a link
     * address list.
     */
    fun getNetwork(networkType: NetworkType): NetworkItem? = synchronized(items) {
        items[networkType]?.takeIf { networkItem ->
            (networkItem.network != null && networkItem.linkProperties != null
                    && networkItem.linkProperties?.linkAddresses != null)
        }
    }

    /**
     * A DEFAULT item also counts when its interface name marks it as cellular.
     */
    fun hasCellular(): Boolean = synchronized(items) {
        items.entries.any { entry ->
            entry.value.isCellular() && entry.value.network != null
        }
    }

    fun hasNetwork(): Boolean = synchronized(items) { items.entries.any { it.value.network != null } }

    fun hasWifi(): Boolean = synchronized(items) {
        items.entries.any { entry ->
            entry.value.isWiFi() && entry.value.network != null
        }
    }

    operator fun set(networkEvent: NetworkType, value: NetworkItem) = synchronized(items) {
        items[networkEvent] = value
    }

    override fun toString(): String = items.toString()
}
