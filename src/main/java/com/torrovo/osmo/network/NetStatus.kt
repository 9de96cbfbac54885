package com.torrovo.osmo.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.fennora.osmo.log.Log
import com.fennora.osmo.phone.Wifi
import com.fennora.osmo.settings.DefaultPrefs
import com.fennora.osmo.util.Compatibility
import com.torrovo.osmo.network.monitor.NetworkType

/**
 * Some network status methods
 */
object NetStatus {
    /**
     * Put in by normalizeNetworkIds for a cellular interface with no usable SSID; the BSSID is
     * then empty.
     */
    const val SSID_CELLULAR = "<CELLULAR>"
    const val SSID_NA = "N/A" /* Not available */

    /**
     * Native Linux Network Interface Constants
     */
    const val INTERFACE_WLAN = "wlan"
    /**
     * Interface name prefixes are matched case-insensitively, and both of these count as CELLULAR.
     */
    const val INTERFACE_RMNET = "rmnet"
    const val INTERFACE_CCMNI = "ccmni"

    // Maps a NetworkCapabilities transport to the legacy ConnectivityManager network type
    private val transportToNetworkType = mutableMapOf(
        NetworkCapabilities.TRANSPORT_WIFI to ConnectivityManager.TYPE_WIFI,
        NetworkCapabilities.TRANSPORT_CELLULAR to ConnectivityManager.TYPE_MOBILE,
        NetworkCapabilities.TRANSPORT_ETHERNET to ConnectivityManager.TYPE_ETHERNET,
        NetworkCapabilities.TRANSPORT_VPN to ConnectivityManager.TYPE_VPN
    )

    /**
     * Return whether the device has a network with internet capability.
     */
    private fun isDeviceNetworkAvailable2(context: Context): Boolean {
        // The active network's INTERNET capability is checked first, then the legacy active
        // network info. If either call throws, any network with INTERNET counts.
        var isConnected = false
        // Marks in the log which step decided: -A- is the legacy info, -C- is the scan of all
        // networks.
        var logTag = ""

        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        try {
            val activeNetwork = cm.activeNetwork
            val capabilities = cm.getNetworkCapabilities(activeNetwork)
            isConnected = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ?: false

            if (!isConnected) { // Fall back to the active network info
                val anInfo = cm.activeNetworkInfo
                if (anInfo != null) {
                    logTag = "$logTag-A-"
                    isConnected = anInfo.isConnected
                }
            }
        } catch (e: Throwable) {
            // Reached only when the active network lookup throws. The scan stops at the first
            // network with INTERNET.
            for (n in cm.allNetworks) {
                val aCapabilities = cm.getNetworkCapabilities(n)
                if (aCapabilities != null) {
                    if (aCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                        logTag = "$logTag-C-"
                        isConnected = true
                        break
                    }
                }
            }
        }

        Log.d("[NetStatus]", "isDeviceNetworkAvailable(): $isConnected $logTag")
        return isConnected
    }

    /**
     * Return whether the active network uses the given transport (WiFi, cell data, Ethernet or VPN) and is "connected".
     */
    private fun isTransportConnected(connectivityManager: ConnectivityManager?, transport: Int, logText: String): Boolean {
        var isConnected = false
        var strErr = ""
        // Only WiFi, cellular, Ethernet and VPN have a legacy type. Any other transport gives
        // null, and the result is false without a query.
        val typeFromTransport = transportToNetworkType[transport]
        if (connectivityManager != null && typeFromTransport != null) {
            try {
                val networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                if (networkCapabilities != null) {
                    // A matching transport on the active network is enough here; the connected
                    // flag is read only in the legacy fallbacks.
                    isConnected = networkCapabilities.hasTransport(transport)
                }

                if (!isConnected) {
                    val info = connectivityManager.activeNetworkInfo
                    strErr = "D[getActiveNetworkInfo:" + (if (info == null) "null" else "not null") + "]"

                    // Legacy info counts only when the active network has the mapped type, e.g.
                    // TYPE_WIFI for TRANSPORT_WIFI.
                    if (info != null && info.type == typeFromTransport) {
                        isConnected = info.isConnected
                    }
                }
            } catch (e: Exception) {
                // Fall back to the network info of the legacy network type
                val networkInfo = connectivityManager.getNetworkInfo(typeFromTransport)
                strErr = "E[getNetworkInfo:" + (if (networkInfo != null) "not null" else "null") + "]"

                if (networkInfo != null) {
                    isConnected = networkInfo.isConnected
                }
            }
        }

        Log.d("[NetStatus]", "$logText: connected = $isConnected | $strErr")
        return isConnected
    }

    /**
     * Return whether the SIM data network is "connected" or connecting.
     *
     * Uses the SIM state and the data state of the TelephonyManager.
     */
    private fun isSimDataConnected(context: Context): Boolean {
        var isConnected = false
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        // Without a ready SIM the data state is never read and the result is false.
        // DATA_CONNECTING also counts as connected.
        if (tm.simState == TelephonyManager.SIM_STATE_READY) {
            val state = tm.dataState

            isConnected = (state == TelephonyManager.DATA_CONNECTED
                || state == TelephonyManager.DATA_CONNECTING)
        }

        if (isConnected) {
            Log.d("[NetStatus]", "isSimDataConnected true")
        }
        return isConnected
    }

    /**
     * Get the network type from the specific network interface
     */
    private fun networkTypeFromInterface(networkInterface: String?): NetworkType? {
        var networkType: NetworkType? = null
        if (networkInterface != null) {
            // For example, "wlan0" and "WLAN1" give WIFI and "rmnet_data0" gives CELLULAR. Null or
            // any other name gives null.
            val interfaceTest = networkInterface.lowercase()
            if (interfaceTest.startsWith(INTERFACE_WLAN)) {
                networkType = NetworkType.WIFI
            } else if (interfaceTest.startsWith(INTERFACE_RMNET) || interfaceTest.startsWith(INTERFACE_CCMNI)) {
                networkType = NetworkType.CELLULAR
            }
        }
        return networkType
    }

    /**
     * Return whether the cell data network is available (CDMA, GPRS, HSPA).
     */
    fun isCellDataConnected(context: Context): Boolean {
        val con = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The transport check comes first. The SIM data state is only a fallback, and it can be
        // true while data is still connecting.
        var isConnected = isCellDataConnected(con)
        if (!isConnected) {
            // Fall back to the SIM data state
            isConnected = isSimDataConnected(context)
        }
        return isConnected
    }

    /**
     * Return whether the ethernet network is available.
     */
    fun isEthernetConnected(connectivityManager: ConnectivityManager?) = isTransportConnected(connectivityManager, NetworkCapabilities.TRANSPORT_ETHERNET, "isEthernetConnected")

    /**
     * Return whether a network is available, respecting the "WiFi only" and "cell data only" settings.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val anInfo = cm.activeNetworkInfo
        // True if either the legacy info or any network with INTERNET says connected; the
        // preferences below can override this.
        var isConnected = ((anInfo != null) && anInfo.isConnected) || isDeviceNetworkAvailable2(context)

        val allowsWiFi = DefaultPrefs.getUseWifiOnly(context)
        val allowsData = DefaultPrefs.getCellDataOnly(context)

        var isWifi = anInfo != null && anInfo.type == ConnectivityManager.TYPE_WIFI
        var isCell = anInfo != null && anInfo.type == ConnectivityManager.TYPE_MOBILE

        // Secondary check by transport if the active network info does not tell
        if (!isWifi) {
            isWifi = isWifiConnected(cm)
        }
        if (!isCell) {
            isCell = isCellDataConnected(cm)
        }

        // WiFi-only wins when both preferences are set. It can also turn a false result into true
        // if isWifi holds. With neither set, the generic result stands.
        if (allowsWiFi) {
            isConnected = isWifi
        } else if (allowsData) {
            isConnected = isCell
        }

        Log.d(
            "[NetStatus]", "isNetworkAvailable: $isConnected [useWiFi: ($allowsWiFi, $isWifi) | useData: ($allowsData, $isCell)"
        )
        return isConnected
    }

    /**
     * Return whether the VPN network is available.
     */
    fun isVPNConnected(connectivityManager: ConnectivityManager?) = isTransportConnected(connectivityManager, NetworkCapabilities.TRANSPORT_VPN, "isVPNConnected")

    /**
     * Return whether the WiFi network is available.
     */
    fun isWifiConnected(context: Context): Boolean {
        val con = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return isWifiConnected(con)
    }

    /**
     * @param context context
     * @return If advanced network settings are enabled, the name of the bound network interface,
     * otherwise the current network interface name, or null if it cannot be determined.
     */
    fun networkInterfaceName(context: Context): String? {
        var interfaceName: String? = null
        // With advanced settings, the bound interface name is used as is, even if null. Otherwise
        // a failing lookup gives null.
        if (DefaultPrefs.getAdvancedNetworkSettings(context)) {
            interfaceName = NetworkManager.getInstance().getBoundNetworkInterfaceName()
        } else {
            try {
                interfaceName = Compatibility.getNetworkInterfaceName(context)
            } catch (ignore: Exception) {
            }
        }
        return interfaceName
    }

    /**
     * Normalize the SSID and BSSID of the current network.
     *
     * @param netSsid current network SSID.
     * @param netBssid current network BSSID.
     * @param netInterfaceName current network interface name.
     * @return the normalized SSID&BSSID array, the first element is SSID&the second is BSSID.
     *
     * 1) <unknown ssid> for an unnamed WiFi or Ethernet connection
     * 2) <CELLULAR> replaces an empty or unknown SSID on a cellular interface, the BSSID is then empty
     * 3) 0x as SSID is converted to ""
     * 4) 00:00:00:00:00:00 as BSSID is converted to ""
     */
    fun normalizeNetworkIds(netSsid: String?, netBssid: String?, netInterfaceName: String?): Array<String> {
        var ssid = netSsid ?: ""
        var bssid = netBssid ?: ""

        // An empty or unknown SSID becomes "<unknown ssid>" on WiFi or Ethernet. On cell data both
        // ids are cleared, and otherwise they are left as they are.
        if (TextUtils.isEmpty(ssid) || "<unknown ssid>".equals(ssid, ignoreCase = true)) {
            if (Wifi.isWifiConnected() || Wifi.isEthernetConnected()) {
                ssid = "<unknown ssid>"
            } else if (Wifi.isCellDataConnected()) {
                bssid = ""
                ssid = ""
            }
        }
        if (ssid.equals("0x", ignoreCase = true)) {
            Log.d("[NetStatus]", "updateNwStatus():  changed ssid[$ssid] to empty.")
            ssid = ""
        }

        // Treat an all-zero BSSID as empty
        if (bssid.equals("00:00:00:00:00:00", ignoreCase = true)) {
            Log.d("[NetStatus]", "updateNwStatus():  changed bssid[$bssid] to empty.")
            bssid = ""
        }

        val networkType = NetworkType.fromNetworkInterface(netInterfaceName)
        // Runs after the clearing above, so the interface type alone can set <CELLULAR>. For
        // example, ("", "", an interface classed CELLULAR) gives ["<CELLULAR>", ""].
        if ((TextUtils.isEmpty(ssid) || "<unknown ssid>".equals(ssid, ignoreCase = true)) && networkType == NetworkType.CELLULAR) {
            ssid = SSID_CELLULAR
            bssid = ""
        }

        // Always two non-null elements: the SSID at index 0 and the BSSID at index 1.
        return arrayOf<String>(ssid, bssid)
    }

    /**
     * A known interface name decides the type. With no name, WiFi or cell data availability
     * decides. The result is null when nothing matches.
     */
    fun possibleConnectedNetwork(context: Context): NetworkType? {
        val interfaceName = networkInterfaceName(context)
        val isWifiAvailable = Wifi.isWifiAvailable(context)
        val isCellDataAvailable = Wifi.isCellDataAvailable(context)

        return if (interfaceName == null || interfaceName.isEmpty()) {
            if (isWifiAvailable && isCellDataAvailable) {
                // When both are available, the system interface name breaks the tie and may give
                // null. An exception from this lookup reaches the caller.
                networkTypeFromInterface(Compatibility.getNetworkInterfaceName(context))
            } else if (isWifiAvailable) {
                NetworkType.WIFI
            } else if (isCellDataAvailable) {
                NetworkType.CELLULAR
            } else {
                null
            }
        } else networkTypeFromInterface(interfaceName)
    }

    /**
     * Return whether the WiFi network is available.
     */
    fun isWifiConnected(connectivityManager: ConnectivityManager?) = isTransportConnected(connectivityManager, NetworkCapabilities.TRANSPORT_WIFI, "isWifiConnected")

    /**
     * Return whether the cell data network is available (CDMA, GPRS, HSPA).
     */
    fun isCellDataConnected(connectivityManager: ConnectivityManager?) = isTransportConnected(connectivityManager, NetworkCapabilities.TRANSPORT_CELLULAR, "isCellDataConnected")
}
