/*
 * Keeps the app process bound to the network NetworkBrain picks and keeps SIP in step with it.
 * Network callbacks and settings changes all feed one throttled event. When it fires, its callback
 * reads the latest settings and a fresh network snapshot and asks NetworkBrain for an action. The
 * bind and SIP parts are applied only when that action differs from the last one. Connection state
 * is cached by a LiveData observer, and the status getters fall back to NetStatus before start and
 * after stop.
 */
package com.torrovo.osmo.network

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities

import androidx.annotation.VisibleForTesting
import androidx.lifecycle.Observer

import com.fennora.osmo.OsmoApplication
import com.fennora.osmo.log.Log
import com.fennora.osmo.phone.Wifi
import com.torrovo.osmo.Repository
import com.torrovo.osmo.integration.Analytics
import com.torrovo.osmo.network.monitor.DefaultNetworkCallback
import com.torrovo.osmo.network.monitor.NetworkEvent
import com.torrovo.osmo.network.monitor.NetworkEvents
import com.torrovo.osmo.network.monitor.NetworkItem
import com.torrovo.osmo.network.monitor.NetworkType
import com.torrovo.osmo.network.settings.NetworkSettings
import com.torrovo.osmo.ui.base.viewmodel.BaseViewModel
import com.torrovo.osmo.util.throttle.BundleEvent

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

class NetworkManager private constructor() : NetworkEvent {
    private var repository: Repository? = null
    private var started = false
    private var networkSettings: NetworkSettings? = null
    /**
     * Last network this manager bound successfully. It is compared with new targets to skip a
     * repeated bind.
     */
    private var boundNetwork: NetworkItem? = null
    /**
     * Last action applied by handleNetworkChange. It is reset to null by stop, so the first
     * evaluation after a restart is always applied.
     */
    private var lastAction: NetworkBrain.NetworkAction? = null
    private var connectionState = ConnectionState.OFF

    private fun getAppContext(): Context {
        return OsmoApplication.getOsmoAppContext()
    }

    /**
     * The bind is skipped when the target equals the recorded network. The record changes only
     * when bindProcessToNetwork reports success.
     */
    private fun bindToNetwork(network: NetworkItem) {
        val context = getAppContext()
        if (boundNetwork == network) {
            Log.v("[NetworkManager]", "Already bound to network ${boundNetwork?.networkType}")
            return
        }

        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val bound = connectivityManager.bindProcessToNetwork(network.network)
        if (bound) boundNetwork = network
        val result = if (bound) "SUCCESS" else "FAIL"
        Log.d("[NetworkManager]", "Binding app to ${network.networkType} network: $result")
    }

    private fun getNetworkEvents() = DefaultNetworkCallback.getInstance().getNetworkState()

    /**
     * Coalesces bursts of events. Each source passes its own first argument to handleEvent: 10 for
     * settings, 50 for capabilities, 250 for link properties and 500 for loss. The callback reads
     * the settings field when it fires, not the value present when the event was scheduled.
     */
    private val throttleEvent = BundleEvent(
        object : BundleEvent.Callback {
            override fun invoke() {
                handleNetworkChange(networkSettings, getNetworkEvents())
            }
        }, logKey
    )

    /**
     * Evaluation is dropped while settings are null or unset, or before start. Binding happens
     * before the SIP update, and syncNetStateChanges runs after both. lastAction is stored last,
     * so an equal result later returns early.
     */
    private fun handleNetworkChange(
        networkSettings: NetworkSettings?, networkState: NetworkEvents
    ) {
        if (networkSettings == null || !networkSettings.isSet()) {
            return
        }
        if (!started) {
            Log.v("$logKey", "Ignore event [NetworkManager] not started.")
            return
        }

        val nextAction = NetworkBrain.networkBrain(networkSettings, networkState, connectionState)
        Log.d(
            "$logKey",
            "handleNetworkChange: $networkSettings for $connectionState \nresult: $nextAction"
        )
        if (lastAction == nextAction) {
            Log.d("$logKey", "handleNetworkChange: Skip, no different action to perform")
            return
        }
        when {
            // BIND with a null network, and NOTHING, leave the binding unchanged.
            nextAction.network != null && nextAction.bindAction == NetworkBrain.BindAction.BIND -> {
                bindToNetwork(nextAction.network)
            }
            nextAction.bindAction == NetworkBrain.BindAction.UNBIND -> {
                unbindNetwork()
            }
        }
        when {
            // CONNECT is routed by the network's type. A CONNECT with no network, or one that is
            // neither Wi-Fi nor cellular, goes to updateSipToConnect, and NOTHING makes no SIP
            // call.
            nextAction.sipAction == NetworkBrain.SipAction.CONNECT && nextAction.networkType == NetworkType.WIFI -> Wifi.updateNetworkViaWifi(
                nextAction.network?.interfaceName()
            )
            nextAction.sipAction == NetworkBrain.SipAction.CONNECT && nextAction.networkType == NetworkType.CELLULAR -> Wifi.updateNetworkViaCellular(
                nextAction.network?.interfaceName()
            )
            nextAction.sipAction == NetworkBrain.SipAction.CONNECT -> Wifi.updateSipToConnect(
                nextAction.network?.interfaceName()
            )
            nextAction.sipAction == NetworkBrain.SipAction.DISCONNECT -> Wifi.updateNetworkForceSipDisconnect()
            else -> {}
        }
        Wifi.instance().syncNetStateChanges(getAppContext())
        lastAction = nextAction
    }

    /**
     * It only caches the state and does not schedule an evaluation, so a new state counts from the
     * next network or settings event.
     */
    private val connectionStateObserver: Observer<ConnectionState> = object : Observer<ConnectionState> {
        override fun onChanged(value: ConnectionState) {
            if (connectionState != value) {
                Log.i("$logKey", "Observer: new state $value")
                connectionState = value
            }
        }
    }

    /**
     * Stores every value, null included, but schedules an evaluation and reports preferences only
     * when the settings are set.
     */
    private val networkSettingsObserver: Observer<NetworkSettings?> =
        object : Observer<NetworkSettings?> {
            override fun onChanged(value: NetworkSettings?) {
                networkSettings = value
                if (networkSettings?.isSet() == true) {
                    throttleEvent.handleEvent(10, "NetworkSettings:changed")
                    Analytics.reportNetworkPreferences(getAppContext())
                }
            }
        }

    /**
     * Reads the process binding from the system rather than from the field, so a binding made
     * elsewhere is removed too. The field is cleared only when a binding existed and its removal
     * succeeded; the local val shadows it, hence this.boundNetwork.
     */
    private fun unbindNetwork() {
        val context = getAppContext()
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val boundNetwork = connectivityManager.boundNetworkForProcess
        if (boundNetwork != null) {
            val unbinded = connectivityManager.bindProcessToNetwork(null)
            if (unbinded) {
                this.boundNetwork = null
            }
            val result = if (unbinded) "SUCCESS" else "FAIL"
            Log.d("$logKey", "App bound to $boundNetwork, remove binding: $result")
        }
    }

    override fun onAvailable(networkType: NetworkType, network: Network) {
        // no-op
    }

    override fun onCapabilitiesChanged(
        networkType: NetworkType, network: Network, networkCapabilities: NetworkCapabilities
    ) {
        throttleEvent.handleEvent(50, "onCapabilitiesChanged:$networkType.$network")
    }

    override fun onLinkPropertiesChanged(
        networkType: NetworkType, network: Network, linkProperties: LinkProperties
    ) {
        throttleEvent.handleEvent(250, "onLinkPropertiesChanged:$networkType.$network")
    }

    override fun onLost(networkType: NetworkType, network: Network) {
        throttleEvent.handleEvent(500, "onLost:$networkType.$network")
    }

    /**
     * Returns null before start, and also when this manager has no recorded binding.
     */
    fun getBoundNetworkInterfaceName(): String? {
        return if (!started) null else boundNetwork?.interfaceName()
    }

    val isCellDataConnected: Boolean get() {
        return if (!started) {
            Log.d(
                "$logKey", "isCellDataConnected: [NetworkManager] not started, use offline approach"
            )
            NetStatus.isCellDataConnected(getInstance().getAppContext())
        } else getNetworkEvents().hasCellular()
    }

    /**
     * Requires Wi-Fi when useWiFiOnly is true, cellular when cellularOnly is true, and some
     * network in every case. For example, useWiFiOnly true with only cellular up gives false. Null
     * settings impose neither restriction.
     */
    val isNetworkAvailable: Boolean get() {
        if (!started) {
            Log.d(
                "$logKey", "isNetworkAvailable: [NetworkManager] not started, use offline approach"
            )
            return NetStatus.isNetworkAvailable(getInstance().getAppContext())
        }
        val networkState = getNetworkEvents()
        var ok = if (networkSettings?.useWiFiOnly == true) networkState.hasWifi() else true
        ok = ok && if (networkSettings?.cellularOnly == true) networkState.hasCellular() else true
        return ok && networkState.hasNetwork()
    }

    val isWifiConnected: Boolean get() {
        return if (!started) {
            Log.d(
                "$logKey", "isWifiConnected: [NetworkManager] not started, use offline approach"
            )
            NetStatus.isWifiConnected(getInstance().getAppContext())
        } else getNetworkEvents().hasWifi()
    }

    /**
     * observeForever delivers any current LiveData value at once, which seeds connectionState and
     * networkSettings. handleNetworkChange ignores evaluations until started is set at the end.
     */
    fun start(application: Application) {
        Log.i("$logKey", "START")
        DefaultNetworkCallback.getInstance().subscribe(this)
        val baseViewModel = BaseViewModel(application)
        repository = baseViewModel.repository
        repository?.connectionStateLive?.observeForever(connectionStateObserver)
        repository?.networkSettingsManager?.networkSettings?.observeForever(networkSettingsObserver)
        started = true
    }

    /**
     * Undoes start: it removes the process binding and detaches the callback and both observers.
     * Clearing lastAction makes the next start apply its first action even if that action equals
     * the old one.
     */
    fun stop() {
        Log.i("$logKey", "STOP")
        unbindNetwork()
        DefaultNetworkCallback.getInstance().unsubscribe(this)

        repository?.connectionStateLive?.removeObserver(connectionStateObserver)
        repository?.networkSettingsManager?.networkSettings?.removeObserver(networkSettingsObserver)
        lastAction = null
        started = false
    }

    companion object {
        private const val logKey = "[NetworkManager]"

        @JvmField
        var isSupported = true

        @Volatile
        private var instance: NetworkManager? = null

        /**
         * Double-checked locking on the volatile field creates the instance once, and setInstance
         * lets tests replace or clear it.
         */
        @JvmStatic
        fun getInstance() = instance ?: run {
            synchronized(this) {
                instance ?: run {
                    Log.i("$logKey", "Initialize $logKey")
                    NetworkManager().also { setInstance(it) }
                }
            }
        }

        @VisibleForTesting
        internal fun setInstance(instance: NetworkManager?) {
            Companion.instance = instance
        }
    }
}
