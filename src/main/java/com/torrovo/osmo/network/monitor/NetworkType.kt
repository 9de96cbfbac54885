/*
 * Maps a network interface name to a network type by its lowercase prefix.
 */
package com.torrovo.osmo.network.monitor

enum class NetworkType {
    DEFAULT,
    CELLULAR,
    WIFI;

    companion object {
        @JvmStatic
        fun fromNetworkInterface(networkInterfaceName: String?): NetworkType {

            // A null name fails each check and gives DEFAULT; "WLAN0" becomes "wlan0" and gives
            // WIFI.
            return if (networkInterfaceName?.lowercase()?.startsWith("wlan") == true) {
                WIFI
            } else if (networkInterfaceName?.lowercase()?.startsWith("rmnet") == true) {
                CELLULAR
            } else if (networkInterfaceName?.lowercase()?.startsWith("ccmni") == true) {
                CELLULAR
            } else {
                DEFAULT
            }
        }
    }
}
