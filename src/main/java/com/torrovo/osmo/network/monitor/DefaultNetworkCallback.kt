/*
 * Keeps one process-wide record of connectivity per network type and fans events out to
 * subscribers. register() hands ConnectivityManager one NetworkTypeCallback per supported type,
 * each built with this instance as its target. The NetworkEvent overrides below first update the
 * matching NetworkItem in networkEvents, then call every subscriber under the subscribers lock.
 * subscribe() replays the stored state to a newcomer under that same lock, so replay and live
 * dispatch never interleave. The single instance comes from getInstance(), and register must come
 * before unregister.
 */
package com.torrovo.osmo.network.monitor

import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.annotation.VisibleForTesting
import com.fennora.osmo.log.Log
import java.util.concurrent.ConcurrentHashMap

/**
 *  [DefaultNetworkCallback] captures network events: onAvailable, onCapabilitiesChanged,
 *  onLinkPropertiesChanged and onLost, using [NetworkEvent]. It saves the events per network type
 *  and dispatches them when a [NetworkEvent] is subscribed.
 */

@Suppress("UNUSED")
class DefaultNetworkCallback private constructor() : NetworkEvent {

    /**
     * Guards register and unregister against repeated calls; it turns true only once
     * ConnectivityManager was obtained and the callbacks were handed to it.
     */
    private var registered: Boolean = false
    /**
     * Insertion-ordered, so subscribers are notified in the order they subscribed, and a
     * subscriber already present is not added twice. The set is also the lock shared by dispatch,
     * subscribe and unsubscribe.
     */
    private var subscribers: MutableSet<NetworkEvent> = linkedSetOf()
    /**
     * Gets an empty NetworkItem for each supported type at construction, so lookups for those
     * types never return null.
     */
    private val networkEvents: NetworkEvents = NetworkEvents()
    /**
     * Holds one callback object per supported type, and unregister passes ConnectivityManager the
     * same instances that register gave it.
     */
    private val callbacks: ConcurrentHashMap<NetworkType, NetworkTypeCallback> = ConcurrentHashMap()

    init {
        NetworkEvents.SUPPORTED_NETWORKS.forEach { networkType ->
            networkEvents[networkType] = NetworkItem(networkType = networkType)
            callbacks[networkType] = NetworkTypeCallback(
                networkType = networkType, networkCallback = this@DefaultNetworkCallback
            )
        }
    }

    /**
     * Builds the request for a non-default type: INTERNET is always required, and a transport
     * filter is added for CELLULAR and WIFI. Any other type maps to -1 and gets no transport; for
     * example WIFI yields INTERNET plus TRANSPORT_WIFI, while DEFAULT would match any internet
     * network.
     */
    private fun createRequest(networkType: NetworkType): NetworkRequest =
        NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .apply {
                when (networkType) {
                    NetworkType.CELLULAR -> NetworkCapabilities.TRANSPORT_CELLULAR
                    NetworkType.WIFI -> NetworkCapabilities.TRANSPORT_WIFI
                    else -> -1
                }.takeUnless { transport -> transport == -1 }?.let { transport ->
                    addTransportType(transport)
                }
            }.build()

    /**
     * Returns the live store, not a snapshot, so its items keep changing as events arrive.
     */
    fun getNetworkState(): NetworkEvents = networkEvents

    override fun onAvailable(networkType: NetworkType, network: Network) {
        // State is updated before subscribers are called, so a subscriber that reads
        // getNetworkState() from its callback already sees this network.
        networkEvents[networkType]?.onAvailable(network = network)
        // Dispatch holds the subscribers lock. The lock is reentrant, so a subscriber may call
        // subscribe or unsubscribe from inside a callback; dispatch iterates over a copy of the
        // set.
        synchronized(subscribers) {
            subscribers.toList().forEach { subscriber ->
                subscriber.onAvailable(networkType = networkType, network = network)
            }
        }
    }

    override fun onCapabilitiesChanged(
        networkType: NetworkType, network: Network, networkCapabilities: NetworkCapabilities
    ) {
        // A change reported for a network other than the stored one makes the item switch to that
        // network.
        networkEvents[networkType]?.onCapabilitiesChanged(network, networkCapabilities)
        synchronized(subscribers) {
            subscribers.toList().forEach { subscriber ->
                subscriber.onCapabilitiesChanged(
                    networkType = networkType,
                    network = network,
                    networkCapabilities = networkCapabilities
                )
            }
        }
    }

    override fun onLinkPropertiesChanged(
        networkType: NetworkType, network: Network, linkProperties: LinkProperties
    ) {
        networkEvents[networkType]?.onLinkPropertiesChanged(
            network = network, linkProperties = linkProperties
        )
        synchronized(subscribers) {
            subscribers.toList().forEach { subscriber ->
                subscriber.onLinkPropertiesChanged(
                    networkType = networkType, network = network, linkProperties = linkProperties
                )
            }
        }
    }

    override fun onLost(networkType: NetworkType, network: Network) {
        // The stored item is cleared only if the lost network is the one it holds, but subscribers
        // are told in either case.
        networkEvents[networkType]?.onLost(network = network)
        synchronized(subscribers) {
            subscribers.toList().forEach { subscriber ->
                subscriber.onLost(
                    networkType = networkType, network = network
                )
            }
        }
    }

    /**
     * The DEFAULT callback goes through registerDefaultNetworkCallback, which follows whatever
     * network the system uses by default. Every other supported type is registered with a
     * transport-specific request.
     */
    fun register(context: Context) {
        if (registered) {
            Log.w(logTag, "ConnectivityManager: Already registered!")
            return
        }
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)
            ?.also { connectivityManager ->

                callbacks[NetworkType.DEFAULT]?.also { networkCallback ->
                    connectivityManager.registerDefaultNetworkCallback(networkCallback)
                }

                NetworkEvents.SUPPORTED_NETWORKS
                    .filterNot { networkType -> networkType == NetworkType.DEFAULT }
                    .forEach { networkType ->
                        callbacks[networkType]?.also { callback ->
                            connectivityManager.registerNetworkCallback(
                                createRequest(networkType = networkType), callback
                            )
                        }
                    }
                // Set only when the service was obtained; if getSystemService gave null, nothing
                // is registered and a later call can try again.
                registered = true
                Log.i(logTag, "ConnectivityManager registered!")
            }
    }

    /**
     * Adding a subscriber that is already present leaves the set unchanged and logs false, but
     * still replays the stored state to it.
     */
    fun subscribe(networkEvent: NetworkEvent) {
        synchronized(subscribers) {
            val state = subscribers.add(networkEvent)
            Log.v(logTag, "subscribed $networkEvent $state size:${subscribers.size}")

            // Replays each stored item that holds a network as onAvailable, then link properties,
            // then capabilities; items with no network produce no calls. Holding the subscribers
            // lock keeps live dispatch from interleaving with this replay.
            networkEvents.elements().asSequence()
                .forEach { item -> item.triggerCallback(networkEvent = networkEvent) }
        }
    }

    /**
     * Unregisters the callbacks of all supported types, DEFAULT included, and leaves the stored
     * state in networkEvents as it is.
     */
    fun unregister(context: Context) {
        if (!registered) {
            Log.w(logTag, "ConnectivityManager: Not registered!")
            return
        }
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)
            ?.also { connectivityManager ->
                NetworkEvents.SUPPORTED_NETWORKS.forEach { networkType ->
                    callbacks[networkType]?.also { networkCallback ->
                        connectivityManager.unregisterNetworkCallback(networkCallback)
                    }
                }
                // As in register, a null service leaves the flag unchanged.
                registered = false
                Log.i(logTag, "ConnectivityManager UN-registered!")
            }
    }

    /**
     * Removing an unknown subscriber changes nothing and logs false.
     */
    fun unsubscribe(networkEvent: NetworkEvent) {
        synchronized(subscribers) {
            val state = subscribers.remove(networkEvent)
            Log.v(logTag, "unsubscribe $networkEvent $state size:${subscribers.size}")
        }
    }

    companion object {
        /**
         * Volatile so that the unlocked first read in getInstance sees a fully published instance.
         */
        @Volatile
        private var instance: DefaultNetworkCallback? = null

        /**
         * Lets tests install their own instance or clear it; after null, the next getInstance
         * builds a fresh one.
         */
        @VisibleForTesting
        internal fun setInstance(instance: DefaultNetworkCallback?) {
            DefaultNetworkCallback.instance = instance
        }

        private var logTag = "[DefaultNetworkCallback]"

        @JvmStatic
        fun getInstance(): DefaultNetworkCallback {

            // Double-checked: the fast path skips the lock once an instance exists, and the second
            // check inside the lock stops two threads from both constructing one.
            instance?.also { return it }
            synchronized(this) {
                instance?.also { return it }
                Log.i(logTag, "Initialize DefaultNetworkCallback")
                val connectivityManager = DefaultNetworkCallback()
                setInstance(instance = connectivityManager)
                return connectivityManager
            }
        }
    }
}
