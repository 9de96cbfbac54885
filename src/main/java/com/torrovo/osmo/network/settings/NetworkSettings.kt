package com.torrovo.osmo.network.settings

/**
 * This class stores the NetworkSettings
 */
data class NetworkSettings(
    val useWiFiOnly: Boolean?,
    var cellularVoipCalls: Boolean?,
    val preferWifi: Boolean?,
    val preferCellular: Boolean?,
    val cellularOnly: Boolean?,
) {
    /**
     * Is wifi-only off and any of the advanced options selected?
     */
    fun advanced(): Boolean = useWiFiOnly != true && (preferWifi == true || preferCellular == true || cellularOnly == true)

    /**
     * Is cellular preferred or the only option?
     */
    fun cellular(): Boolean = preferCellular == true || cellularOnly == true

    /**
     * Are all of the settings set?
     */
    fun isSet(): Boolean = useWiFiOnly != null && cellularVoipCalls != null && preferWifi != null && preferCellular != null && cellularOnly != null

    /**
     * Is wifi preferred?
     */
    fun wifi(): Boolean = preferWifi == true
}
