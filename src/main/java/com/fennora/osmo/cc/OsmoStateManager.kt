/*
 * Decides whether calls can go over SIP, picks the route an outgoing call takes, and holds a
 * video-support flag. Everything sits in a companion object, so the flag and its live data are
 * process-wide state shared by every caller. getCallRouteState is the entry point: it checks
 * active cellular calls, then the mode reported by OsmoService, and descends into the resolve
 * helpers. Most of those helpers fall back to resolveSimRoute when no better route applies.
 * Network state from Wifi and settings from DefaultPrefs are read fresh on each call, so no route
 * is cached.
 */
package com.fennora.osmo.cc

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.fennora.osmo.log.Log
import com.fennora.osmo.phone.DeviceHandler
import com.fennora.osmo.phone.Wifi
import com.fennora.osmo.settings.DefaultPrefs
import com.fennora.osmo.ui.OsmoService

class OsmoStateManager {
    companion object {

        private var videoSupport: Boolean = false

        /**
         * Seeded with postValue, so its value reads null until the main thread runs the post.
         */
        private val videoSupportLiveData: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply { postValue(videoSupport) }


        @JvmStatic
        fun updateVideoSupport(videoSupport: Boolean){
            Log.d("[OsmoStateManager]", "updateVideoSupport $videoSupport")
            // The field is set before posting, so isVideoSupported sees the new value at once on
            // any thread.
            this.videoSupport = videoSupport
            videoSupportLiveData.postValue(this.videoSupport)
        }

        @JvmStatic
        fun videoSupported(): MutableLiveData<Boolean> {
            return videoSupportLiveData
        }


        @JvmStatic
        fun isVideoSupported(): Boolean {
            // The plain field: the live data's value lags a posted value until the main thread runs it.
            return videoSupport
        }

        @JvmStatic
        @JvmOverloads
        fun isSipModePossible(
            context: Context,
            debugLog: String? = null
        ): Boolean {

            val directMode = DefaultPrefs.getDirectModeIsActive(context)

            val networkAvailable = Wifi.isNetworkAvailable(context)
            val connectedToCellData = Wifi.isCellDataConnected()
            val connectedToWifi = Wifi.isWifiConnected()

            // Network is always required; then direct mode, no cell data, or Wi-Fi alongside cell
            // data allows SIP. Example: network up, cell data on, Wi-Fi off and direct mode off
            // gives false, while turning direct mode on gives true.
            val result = networkAvailable && (directMode || !connectedToCellData || (connectedToCellData && connectedToWifi))
            // Logs only when a label is passed; JvmOverloads lets Java callers omit it.
            if(debugLog != null) Log.i(
                "[OsmoStateManager]","$debugLog - " +
                        "NetworkAvailable: '$networkAvailable', " +
                        "WiFi:'$connectedToWifi', " +
                        "DirectMode: '$directMode', " +
                        "CellDataConnected: '$connectedToCellData' " +
                        "-> Full OSMO possible: '$result'")
            return result
        }


        /**
         * Also requires OSMO mode; without JvmStatic, Java reaches it only through Companion.
         */
        fun canMakeSipCall(context: Context): Boolean {
            return isSipModePossible(context) && OsmoService.isOsmoMode()
        }


        @JvmStatic
        fun isSipCallbackPossible(
            context: Context
        ): Boolean {
            val networkAvailable = Wifi.isNetworkAvailable(context)
            val sipModePossible = isSipModePossible(context)
            val sbcConfigured = hasSbcAddress(context)
            // True only when direct SIP is ruled out but the network is up and an SBC address is
            // stored. Example: network up, cell data on, no Wi-Fi and no direct mode gives false
            // from isSipModePossible, so the result then depends on the SBC lists.
            return networkAvailable
                    && !sipModePossible
                    && sbcConfigured
        }

        /**
         * Returns true if any SBC address list is configured.
         *
         * Used by [isSipCallbackPossible].
         */
        private fun hasSbcAddress(context: Context): Boolean {
            val udp = DefaultPrefs.getSbcAddressList(context)
            val tls = DefaultPrefs.getSbcTlsAddressList(context)
            // Null and empty lists both count as absent.
            return (!udp.isNullOrEmpty() || !tls.isNullOrEmpty())
        }

        fun getVideoSupport(context: Context): Boolean {
            // Forced video overrides the detected flag, but OSMO mode and a non-empty codec
            // setting are still required.
            return (isVideoSupported() || DefaultPrefs.getForceVideo(context))
                    && OsmoService.isOsmoMode()
                    && !TextUtils.isEmpty(DefaultPrefs.getVideoCodecs(context))
        }

        fun getCallRouteState(context: Context): CallRoute {
            val cellCallCount = DeviceHandler.getActiveCellCalls(context)

            // Order matters: an active SIM call beats everything, and a SIP-only configuration is
            // checked before the UC and OSMO mode flags.
            val state = when {
                cellCallCount > 0 -> CallRoute.IN_SIM_CALL
                OsmoService.isSipOnlyConfigured(context) -> {
                    resolveSipOnlyRoute(context)
                }
                OsmoService.isUCMode() -> {
                    val route = resolveMixedModeRoute(context)
                    // In UC mode the outgoing-prompt setting can override even a SIP_CALL route.
                    applyOutgoingPrompt(context, route)
                }
                OsmoService.isOsmoMode() -> resolveSipOnlyRoute(context)
                else -> resolveSimRoute(context)
            }
            Log.d("[OsmoStateManager]", "call route state is $state")
            return state
        }

        private fun resolveMixedModeRoute(context: Context): CallRoute {
            val route = if (canMakeSipCall(context)) {
                CallRoute.SIP_CALL
            } else {
                resolveUcOnlyRoute(context)
            }
            Log.i("[OsmoStateManager]", "getCallRouteState: routeMixedMode $route")
            return route
        }

        private fun resolveUcOnlyRoute(context: Context): CallRoute {
            // With the network up, an empty cell number gives OUTGOING_PROMPT before UC_CALLBACK
            // is considered; with no network both branches fail and the SIM route is used.
            val route = if (Wifi.isNetworkAvailable(context) && TextUtils.isEmpty(DeviceHandler.getCellNumber(context))) {
                CallRoute.OUTGOING_PROMPT
            } else if (Wifi.isNetworkAvailable(context) && OsmoService.isUCMode()) {
                CallRoute.UC_CALLBACK
            } else {
                resolveSimRoute(context)
            }
            Log.i("[OsmoStateManager]", "getCallRouteState: routeUcOnlyMode $route")
            return route
        }

        private fun resolveSipOnlyRoute(context: Context): CallRoute {
            val route = when {
                canMakeSipCall(context) -> CallRoute.SIP_CALL
                // SIP callback also needs a stored cell number; otherwise the SIM route is used.
                isSipCallbackPossible(context) && !TextUtils.isEmpty(DeviceHandler.getCellNumber(context)) -> CallRoute.SIP_CALLBACK
                else -> resolveSimRoute(context)
            }
            Log.i("[OsmoStateManager]", "getCallRouteState: routeSipOnly $route")
            return route
        }

        private fun resolveSimRoute(context: Context): CallRoute {
            // The cell-prompt setting picks between prompting and calling directly over SIM.
            val route = if (DefaultPrefs.getCallThroughCellPrompt(context)) {
                CallRoute.SIM_PROMPT
            } else {
                CallRoute.SIM
            }
            Log.i("[OsmoStateManager]", "getCallRouteState: routeSimPrompt $route")
            return route
        }

        /**
         * Returns preferredRoute unchanged unless the prompt setting is on and the network is
         * available.
         */
        private fun applyOutgoingPrompt(context: Context, preferredRoute: CallRoute): CallRoute {
            var route = preferredRoute
            if(DefaultPrefs.getOutgoingCallPrompt(context) && Wifi.isNetworkAvailable(context)){
                route = CallRoute.OUTGOING_PROMPT
            }
            Log.i("[OsmoStateManager]", "getCallRouteState: routeUcOutgoingPrompt $route")
            return route
        }

        /**
         * Route an outgoing call takes.
         */
        enum class CallRoute {
            SIP_CALL,
            UC_CALLBACK,
            OUTGOING_PROMPT,
            SIP_CALLBACK,
            SIM,
            SIM_PROMPT,
            IN_SIM_CALL,
            NONE
        }
    }
}
