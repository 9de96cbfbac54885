package com.fennora.osmo.phone;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fennora.osmo.OsmoApplication;
import com.fennora.osmo.cc.OsmoStateManager;
import com.fennora.osmo.log.Log;
import com.fennora.osmo.log.LogService;
import com.fennora.osmo.restservice.connection.RestService;
import com.fennora.osmo.settings.DefaultPrefs;
import com.fennora.osmo.ui.OsmoService;
import com.torrovo.osmo.network.NetStatus;
import com.torrovo.osmo.network.NetworkManager;
import com.torrovo.osmo.network.monitor.NetworkType;

import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;

/**
 * Process-wide singleton that tracks the OSMO network state and pushes changes to SIP, UC and
 * listeners. Its state fields are static and shared by every caller.
 */
public class Wifi {

    /**
     * The Unknown state of the network connectivity.
     */
    public static final int OSMO_NETWORK_STATE_UNKNOWN = -1;

    /**
     * The Connected state of the network connectivity.
     */
    public static final int OSMO_NETWORK_STATE_CONNECTED = 1;

    /**
     * The Disconnected state of the network connectivity.
     */
    public static final int OSMO_NETWORK_STATE_DISCONNECTED = 2;
    private static String lastUpTime = "";
    private static String lastDownTime = "";
    private static String lastSsid = "";
    private static String currentSsid = "";
    private static Wifi singleton = null;
    private static ConnectivityManager connectivityManager;

    private static WifiManager wifiManager;
    private final Handler handler = new Handler();
    private final Runnable connectivityRunnable = new Runnable() {
        public void run() {
            updateSipWhenUnsupported();
        }
    };

    /**
     * Takes -1 (unknown), 0 (cellular/direct mode), 1 (connected) or 2 (disconnected), as decoded
     * by networkStateText.
     */
    private static int networkState = OSMO_NETWORK_STATE_UNKNOWN;
    /**
     * Starts at -2, a value networkState never takes, so the first syncNetStateChanges always sees
     * a change and broadcasts.
     */
    private static int lastNetworkState = OSMO_NETWORK_STATE_UNKNOWN - 1;

    /**
     * The constructor publishes itself as the singleton and moves the state from unknown to
     * disconnected.
     */
    private Wifi() {
        singleton = this;
        networkState = OSMO_NETWORK_STATE_DISCONNECTED;
    }

    /**
     * Get network type.
     * @param netInfo The network interface info
     * @return The Corresponding String value
     */
    private static String getNetworkTypeName(NetworkInfo netInfo) {
        // Any type other than Wi-Fi, mobile or Ethernet yields null, and logConnectivityChange
        // then writes no legible line.
        String netTypeStr = null;
        int netType = netInfo.getType();

        switch (netType) {
            case ConnectivityManager.TYPE_WIFI:
                netTypeStr = "Wi-Fi";
                break;
            case ConnectivityManager.TYPE_MOBILE:
                netTypeStr = "MOBILE DATA";
                break;
            case ConnectivityManager.TYPE_ETHERNET:
                netTypeStr = "ETHERNET";
                break;
        }
        return netTypeStr;
    }

    /**
     * Runs from the delayed connectivity runnable. It does nothing when NetworkManager is
     * supported.
     */
    private static void updateSipWhenUnsupported() {
        if (!NetworkManager.isSupported) {
            String interfaceName = getBoundNetworkInterfaceName(
                    OsmoApplication.getOsmoAppContext());
            updateSipToConnect(interfaceName);
        }
    }

    /**
     * Notification that the direct mode setting has been changed.
     *
     * @param context the context
     */
    public static void directModeChanged(Context context) {
        boolean directModeActive = DefaultPrefs.getDirectModeIsActive(context);
        Log.d("[Wifi]", "DIRECT_MODE_IS_ACTIVE changed. Now is " + directModeActive);
        boolean wifiOnly = DefaultPrefs.getUseWifiOnly(context);

        // check if needed to recheck the new status of direct mode is active flag
        if (directModeActive && !wifiOnly) {
            // Network settings are reloaded only when direct mode is on and Wi-Fi-only is off.
            DefaultPrefs.loadNetworkSettings(context);
        }

        if (wifiOnly) {
            Log.i("[Wifi]", "directModeChanged (ignored) - useWiFiOnly is ON");
        } else if (OsmoService.isOn() && OsmoService.sip != null) {
            refreshUcConnectivity(context);

            // use common method to determine interface type.
            NetworkType connectedNwType = NetStatus.INSTANCE.possibleConnectedNetwork(context);
            // SIP is switched only while the connection is cellular; on Wi-Fi, direct mode does
            // not change anything here.
            if (directModeActive && !OsmoService.isOsmoMode()
                    && connectedNwType == NetworkType.CELLULAR) {
                Log.i("[Wifi]", "directModeChanged - enable full OSMO");
                String networkInterfaceName = getBoundNetworkInterfaceName(context);
                updateNetworkViaCellular(networkInterfaceName);
            } else if (!directModeActive && OsmoService.isOsmoMode()
                    && connectedNwType == NetworkType.CELLULAR) {
                Log.i("[Wifi]", "directModeChanged - disable full OSMO");
                updateNetworkForceSipDisconnect();
            }
            notifyAboutConnectivityChange(context);
        }
    }

    private void logConnectivityChange(Context context, NetworkInfo netInfo) {
        Log.d("[Wifi]", "CONNECTIVITY_ACTION"
                + " - NW Type = " + netInfo.getTypeName() + " is Connected ("
                + netInfo.isConnected() + ") ");
        String networkType = getNetworkTypeName(netInfo);
        if (!TextUtils.isEmpty(networkType)) {
            String networkStateStr = "Connectivity change - " + networkType
                    + " is " + (netInfo.isConnected() ? "connected" : "disconnected");
            Log.v("[Wifi]", networkStateStr);
            try {
                LogService.writeLegibleLine(context, networkStateStr);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void handleWifiStateChange(Context context, Intent intent) {
        int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
        int prevWifiState = intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
        Log.i("[Wifi]", "WIFI_STATE_CHANGED_ACTION - State is " + wifiState + " Prev State is " + prevWifiState + " NW State is " + networkStateText(networkState));

        if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
            LogService.writeLegibleLine(context, "Wi-Fi was ENABLED");
        } else {
            LogService.writeLegibleLine(context, "Wi-Fi was DISABLED");
        }
    }

    /**
     * May return null when there is no WifiManager or no WifiInfo.
     */
    private String retrieveCurrentSsid(Context context) {
        return retrieveWifiIdentifiers(context)[0];
    }

    /**
     * Gets active link properties.
     *
     * @param context the context
     * @return the active link properties
     */
    @Nullable
    public static LinkProperties getActiveLinkProperties(Context context) {
        // The manager is fetched lazily through the application context, and it fills the same
        // static that the NetStatus checks use.
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        // This loop only logs every network's interface and addresses.
        for (Network network :  connectivityManager.getAllNetworks()) {
            LinkProperties properties = connectivityManager.getLinkProperties(network);
            if (properties != null) {
                Log.d("[Wifi]", "NetworkInterface: " + properties.getInterfaceName() +
                        " | " + Arrays.toString(properties.getLinkAddresses().toArray()));
            }
        }
        Network network = connectivityManager.getActiveNetwork();
        if (network != null) {
            return connectivityManager.getLinkProperties(network);
        }
        // Returns null when there is no active network.
        return null;
    }

    /**
     * Gets the name of the bound network interface.
     *
     * @return String with the interface name
     */
    public static String getBoundNetworkInterfaceName(Context context) {
        return NetStatus.INSTANCE.networkInterfaceName(context);
    }

    /**
     * Gets mac address.
     *
     * @param context the context
     * @return the mac address
     */
    public static String getMacAddress(Context context) {
        // Formats the wlan0 hardware address as uppercase hex pairs; for example, bytes 0x0A, 0xFF
        // become "0A:FF". Returns "" when wlan0 has no hardware address. Falls back to the unique
        // id when wlan0 is absent or an exception is thrown.
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            if (networkInterfaces != null) {
                for (NetworkInterface networkInterface : Collections.list(networkInterfaces)) {
                    if (networkInterface.getName().equalsIgnoreCase("wlan0")) {
                        byte[] mac = networkInterface.getHardwareAddress();
                        if (mac == null) {
                            return "";
                        }
                        StringBuilder buf = new StringBuilder();
                        for (byte aMac : mac) {
                            buf.append(String.format("%02X:", aMac));
                        }
                        if (buf.length() > 0) {
                            // Drops the trailing colon. The buffer is empty only for a zero-length
                            // address, which yields "".
                            buf.deleteCharAt(buf.length() - 1);
                        }
                        return buf.toString();
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("[Wifi]", "getMacAddress", ex);
        }

        // Fall back to a unique device id.
        return OsmoService.computeUniqueId(context);
    }

    /**
     * Gets network state.
     *
     * @return the network state
     */
    public static int getNetworkState() {
        return networkState;
    }

    /**
     * Gets current wifi information.
     *
     * @param context the context
     * @return the ssid and bssid string array
     */
    private String[] retrieveWifiIdentifiers(Context context) {
        // Returns {ssid, bssid}, and either element may be null.
        String bssid = null;
        String ssid = null;

        // The WifiManager is fetched lazily and cached. With a null context and nothing cached,
        // both identifiers stay null.
        if (wifiManager == null && context != null) {
            Log.w("[Wifi]", "retrieveWifiIdentifiers:  No wifiManager!");
            wifiManager = (WifiManager)context.getApplicationContext().getSystemService(
                    Context.WIFI_SERVICE);
        }
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                bssid = wifiInfo.getBSSID();
                ssid = wifiInfo.getSSID();
                Log.d("[Wifi]", "retrieveWifiIdentifiers:  BSSID is "
                        + bssid + ", SSID is " + ssid);
            } else {
                Log.w("[Wifi]", "retrieveWifiIdentifiers:  WifiInfo is NULL!");
            }
        }
        return new String[]{ssid, bssid};
    }

    private static void refreshUcConnectivity(Context context) {
        // The whole refresh is skipped while the app is in the background.
        if (OsmoApplication.isInBackground) {
            Log.w("[Wifi]", "Skip: ucConnectivityUpdate application is in background.");
            return;
        }
        if (OsmoService.isUCInitialized()) {
            Log.i("[Wifi]", "Refresh socket connectivity");
            RestService.getInstance().refreshConnectivity(context);
        } else if (OsmoService.isOn() && !OsmoService.isSipOnlyConfigured(context)) {
            if (OsmoService.uc != null) {
                Log.i("[Wifi]", "Initiate login on ucConnectivityUpdate");
                OsmoService.uc.login(context);
            }
        }
    }

    /**
     * Gets instance of Wifi.
     *
     * @return Wifi instance
     */
    public static Wifi instance() {
        if (singleton == null) {
            singleton = new Wifi();
        }
        return singleton ;
    }

    /**
     * Returns connection status of Cellular network
     *<p>
     * This method returns cellular status based on user preference
     * for network settings
     *</p>
     * @param context The context
     * @return true if connected; false if not
     */
    public static boolean isCellDataAvailable(Context context) {
        // Always false while the Wi-Fi-only preference is set, whatever the real connection.
        boolean available = false;
        boolean wifiOnly = DefaultPrefs.getUseWifiOnly(context);

        if (!wifiOnly) {
            available = isCellDataConnected();
        }
        return available;
    }

    /**
     * Returns connection status of Cellular network
     *
     * @return true if connected; false if not
     */
    public static boolean isCellDataConnected() {
        boolean connected;

        // The fallback path uses the cached connectivityManager, which is filled by setManagers or
        // the lazy getters.
        if (NetworkManager.isSupported) {
            connected = NetworkManager.getInstance().isCellDataConnected();
        } else {
            connected = NetStatus.INSTANCE.isCellDataConnected(connectivityManager);
        }
        return connected;
    }

    /**
     * Checks if a data path exists to remote UC. Any available networks in addition to wifi will
     * be identified.
     *
     * @param context the context
     * @return true if a data path exists to remote UC (WiFi, Cellular, Ethernet, VPN)
     */
    public static boolean isDataPathAvailable(Context context) {
        // Fills the cached manager before the checks below use it. The checks short-circuit in
        // order: Wi-Fi, cellular, Ethernet, then VPN.
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        return  isWifiAvailable(context) ||
                isCellDataAvailable(context) ||
                isEthernetConnected() ||
                isVPNConnected();
    }

    /**
     * Returns connection status of the Ethernet
     *
     * @return true if connected; false if not
     */
    public static boolean isEthernetConnected() {
        return NetStatus.INSTANCE.isEthernetConnected(connectivityManager);
    }

    /**
     * Returns whether or not the network is available
     *
     * @param context the context
     * @return true if the network is available; false if not
     */
    public static boolean isNetworkAvailable(Context context) {
        if (NetworkManager.isSupported) {
            return NetworkManager.getInstance().isNetworkAvailable();
        } else {
            return NetStatus.INSTANCE.isNetworkAvailable(context);
        }
    }

    /**
     * Returns connections status for VPN
     *
     * @return true if connected; false if not
     */
    public static boolean isVPNConnected() {
        return NetStatus.INSTANCE.isVPNConnected(connectivityManager);
    }
    /**
     * Returns connection status of Wifi network
     *<p>
     * This method returns Wifi status based on user preference
     * for network settings
     *</p>
     * @param context The context
     * @return true if connected; false if not
     */
    public static boolean isWifiAvailable(@NonNull Context context) {
        boolean available = false;
        boolean cellOnly = DefaultPrefs.getCellDataOnly(context);

        // Always false while the cell-data-only preference is set.
        if (!cellOnly) {
            available = isWifiConnected();
        }
        return available;
    }

    /**
     * Returns Wifi connection state
     *
     * @return the boolean value for connection
     */
    public static boolean isWifiConnected() {
        return NetworkManager.isSupported ? NetworkManager.getInstance().isWifiConnected()
                : NetStatus.INSTANCE.isWifiConnected(connectivityManager);
    }

    private void updateSipToWifi(String interfaceName) {

        // Does nothing until a SIP instance exists.
        if (OsmoService.sip == null) return;

        // A null context means only an already cached WifiManager can supply the identifiers.
        String[] wifiData = retrieveWifiIdentifiers(null);
        String ssid = wifiData[0];
        String bssid = wifiData[1];

        Log.i("[Wifi]", "updateSipToWiFi: "+ networkStateText(networkState) + " ssid["+ssid+"]" +" "
                + "bssid["+bssid+"]");
        // Status 1 is the same value as OSMO_NETWORK_STATE_CONNECTED.
        OsmoService.sip.updateNwStatus(1, ssid, bssid, interfaceName);
    }

    /**
     * The method returns a String value of the given state value of network connectivity.
     *
     * @param state  the status of network connectivity.
     * @return String value of network state.
     */
    public static String networkStateText(int state) {

        // The literals mirror the constants. State 0 has no constant and marks the
        // cellular/direct-mode state.
        switch (state) {
            case -1:
                return "OSMO-UNKNOWN";
            case 0:
                return "OSMO-CONN_CELL_DATA";
            case 1:
                return "OSMO-CONNECTED";
            case 2:
                return "OSMO-DISCONNECTED";
            default:
                return String.valueOf(state);
        }
    }

    /**
     * Notifies the UC engine and the device handler about a connectivity change.
     *
     * @param context The context
     */
    public static void notifyAboutConnectivityChange(Context context) {
        // Nothing is sent while the service is off, and each target is null-checked.
        if (OsmoService.isOn()) {
            if (OsmoService.uc != null) {
                OsmoService.uc.handleNetworkConnectivityEvent();
            }
            if (OsmoService.dh != null) {
                OsmoService.dh.setConnectionStateNotification(context);
            }
        }
    }

    /**
     * Forces the SIP network status to disconnected.
     */
    public static void updateNetworkForceSipDisconnect() {
        if (OsmoService.isOn() && OsmoService.sip != null) {
            Log.i("[Wifi]", "updateNetworkForceSipDisconnect");
            // The state is updated before SIP is told, so readers of getNetworkState see
            // disconnected from then on.
            networkState = OSMO_NETWORK_STATE_DISCONNECTED;
            OsmoService.sip.updateNwStatus(2, "N/A", "N/A", "");
        }
    }

    /**
     * Method to share configuration with sip and set cellular network state.
     */
    public static void updateNetworkViaCellular(String interfaceName) {
        if (OsmoService.isOn() && OsmoService.sip != null) {
            Log.i("[Wifi]", "updateNetworkViaCellular: forceOnCellular - enable full OSMO");
            // State 0 is cellular/direct mode, which isConnected reports as not connected.
            networkState = 0;
            OsmoService.sip.updateNwStatus(1, "<CELLULAR>", "", interfaceName);
        }
    }

    /**
     * Method to share configuration with sip and set wifi network state.
     */
    public static void updateNetworkViaWifi(String interfaceName) {
        instance().updateSipToWifi(interfaceName);
    }

    /**
     * Will update the sip library based on targeted network interface.
     *
     * @param networkInterfaceName  Name of the network interface to update.
     */
    public static void updateSipToConnect(String networkInterfaceName) {

        // default ensure to handle every network interface
        NetworkType networkType = NetworkType.fromNetworkInterface(networkInterfaceName);
        switch (networkType) {
            case CELLULAR:
                updateNetworkViaCellular(networkInterfaceName);
                break;
            case WIFI:
                updateNetworkViaWifi(networkInterfaceName);
                break;
            default:
                updateNetworkViaWifi(networkInterfaceName);
                break;
        }
    }

    /**
     * Notification that the useWiFiOnly setting has been changed. When it is turned on while
     * on cellular data, SIP is disconnected.
     *
     * @param context The context
     * @param wifiOnly the wifi only
     */
    public static void useWifiOnlyChanged(Context context, boolean wifiOnly) {
        // use common method to determine interface type.
        NetworkType connectedNwType = NetStatus.INSTANCE.possibleConnectedNetwork(context);
        // SIP is disconnected only when Wi-Fi-only is switched on while on cellular. Listeners are
        // notified in every case.
        if (OsmoService.isOn() && wifiOnly
                && connectedNwType == NetworkType.CELLULAR && OsmoService.sip != null) {
            updateNetworkForceSipDisconnect();
            OsmoService.sip.setConnectionState(0);
        }
        notifyAboutConnectivityChange(context);
    }

    /**
     * Handles Wi-Fi state and connectivity broadcasts. It always ends in syncNetStateChanges,
     * which may broadcast CONNECTIVITY_CHG.
     */
    void handleNetworkRelatedIntent(Context context, @NonNull Intent intent) {

        Log.i("[Wifi]", "handleNetworkRelatedIntent: Intent = " + intent.getAction());

        // getting current ssid and bssid information to log intent
        retrieveWifiIdentifiers(context);

        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equalsIgnoreCase(intent.getAction())) {
            handleWifiStateChange(context, intent);
        } else if (ConnectivityManager.CONNECTIVITY_ACTION
                .equalsIgnoreCase(intent.getAction())) {
            // This needs connectivityManager to have been set by setManagers or one of the lazy
            // getters.
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            // we need to fallback to the deprecated api
            if (activeNetwork == null) {
                Log.v("[Wifi]", "CONNECTIVITY_ACTION - getActiveNetworkInfo is null, "
                        + "use the deprecated intent.");
                activeNetwork = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            }
            if (activeNetwork !=  null) {
                logConnectivityChange(context, activeNetwork);

                // use common method to determine interface type.
                NetworkType possibleNwType = NetStatus.INSTANCE.possibleConnectedNetwork(context);

                // When SIP mode is possible, the state becomes 0 on cellular and connected on any
                // other network.
                if (OsmoStateManager.isSipModePossible(context, "CONNECTIVITY_ACTION")) {
                    if (possibleNwType == NetworkType.CELLULAR) {
                        Log.i("[Wifi]", "CONNECTIVITY_ACTION - DirectMode is ENABLED");
                        networkState = 0;
                    } else {
                        Log.i("[Wifi]", "CONNECTIVITY_ACTION - Full OSMO is ENABLED");
                        networkState = OSMO_NETWORK_STATE_CONNECTED;
                    }
                    // filter duplicate callbacks
                    if (networkState != lastNetworkState) {
                        // update SIP after a short delay
                        handler.postDelayed(connectivityRunnable, 3000);
                    } else {
                        // lastNetworkState changes only in syncNetStateChanges, so this compares
                        // against the state last broadcast. A repeat of the same state posts
                        // nothing.
                        Log.i("[Wifi]", "CONNECTIVITY_ACTION - Already connected ignore event...");
                    }
                } else {
                    if (possibleNwType == NetworkType.CELLULAR) {
                        Log.d("[Wifi]", "CONNECTIVITY_ACTION - Cell Data is ENABLED (callback)");
                    } else {
                        Log.i("[Wifi]", "CONNECTIVITY_ACTION - Full OSMO is DISABLED");
                    }
                    handler.removeCallbacks(connectivityRunnable);
                    if (!NetworkManager.isSupported) {
                        updateNetworkForceSipDisconnect();
                    }
                }

                // The delay passed here is 10000 ms (10 s).
                if (activeNetwork.isConnected() && OsmoService.isOn()) {
                    refreshUcConnectivity(context);
                    OsmoService.startDelayedDisconnection(context,
                            10000L,
                            "network connected broadcast received");
                }
            } else {
                Log.w("[Wifi]", "No NetworkInfo received with CONNECTIVITY_ACTION!");
                Log.i("[Wifi]", "Full OSMO is DISABLED");
                handler.removeCallbacks(connectivityRunnable);
                if (!NetworkManager.isSupported) {
                    updateNetworkForceSipDisconnect();
                }
                // With no network info at all, an open WebSocket session is closed.
                if (RestService.getInstance().isSocketConnected()) {
                    Log.d("[Wifi]", "Close WebSocket session net is down");
                    RestService.getInstance().disconnectSocket();
                }
            }
        }
        syncNetStateChanges(context);
    }

    /**
     * Gets current ssid.
     *
     * @return the current ssid
     */
    public String getCurrentSSID() {
        return currentSsid;
    }

    /**
     * Gets last down time.
     *
     * @return the last down time
     */
    public String getLastDownTime() {
        return lastDownTime;
    }

    /**
     * Gets last ssid.
     *
     * @return the last ssid
     */
    public String getLastSSID() {
        return lastSsid;
    }

    /**
     * Gets last up time.
     *
     * @return the last up time
     */
    public String getLastUpTime() {
        return lastUpTime;
    }


    /**
     * Check connectivity of wifi.
     *
     * @return the boolean value for connection
     */
    public boolean isConnected() {
        // The cellular state 0 counts as not connected. syncNetStateChanges therefore records a
        // down time and broadcasts DISCONNECTED for it.
        return networkState == Wifi.OSMO_NETWORK_STATE_CONNECTED;
    }

    /**
     * Monitor wifi power.
     *
     * @param context the context
     */
    public void monitorWifiPower(Context context) {

        boolean disableWarning = DefaultPrefs.getDisableCallQualityWarnings(context);

        // This needs a cached WifiManager and the warnings preference left enabled. Each call
        // starts a new monitor.
        if( wifiManager != null && !disableWarning) {
            MonitorWiFiQuality wiFiMonitor = new MonitorWiFiQuality(context.getApplicationContext(), wifiManager);
            wiFiMonitor.start();
        }
    }

    /**
     * Reset the wifi connection.
     * <p>
     * Disables the WiFi and enables it immediately thus initiating fresh Wifi adapter
     * state monitoring.
     * </p>
     */
    public void reset() {
        // Wi-Fi is disabled and re-enabled back to back, and neither result is checked.
        if (wifiManager != null) {
            wifiManager.setWifiEnabled(false);
            wifiManager.setWifiEnabled(true);
        }
    }

    /**
     * Set managers.
     *
     * @param context the context
     */
    public void setManagers(Context context) {

        // Both managers come from the application context because they are kept in statics.
        wifiManager =
                (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        connectivityManager =
                (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Sync net state change.
     *
     * @param context the context
     */
    public void syncNetStateChanges(Context context) {
        // Listeners are notified on every call. The timestamps, SSID bookkeeping and broadcast
        // happen only when the state changed.
        notifyAboutConnectivityChange(context);
        if (networkState != lastNetworkState) {
            Log.d("[Wifi]", "Connectivity State Change"
                    + " - Send CONNECTIVITY_CHG Intent");
            Intent intent = new Intent("com.torrovo.osmo.action.CONNECTIVITY_CHG");

            Date now = Calendar.getInstance().getTime();
            // Date and time follow the device's locale and 12/24-hour settings.
            String datePart = DateFormat.getMediumDateFormat(context).format(now);
            String timePart = DateFormat.getTimeFormat(context).format(now);
            if (isConnected()) {
                lastUpTime = datePart + " " + timePart;
                intent.putExtra("com.torrovo.osmo.extra.CONNECTIVITY_STATE",
                        OSMO_NETWORK_STATE_CONNECTED);
                currentSsid = retrieveCurrentSsid(context);
            } else {
                lastDownTime = datePart + " " + timePart;
                intent.putExtra("com.torrovo.osmo.extra.CONNECTIVITY_STATE",
                        OSMO_NETWORK_STATE_DISCONNECTED);
                // On disconnect, the current SSID becomes the last SSID and the current one is
                // cleared.
                lastSsid = currentSsid;
                currentSsid = "";
            }
            context.sendBroadcast(intent);
            // Updated after the broadcast, so the next call compares against the state just sent.
            lastNetworkState = networkState;
        }
        // An empty legible log line is written on every call.
        LogService.writeLegibleLine(context, "");
    }

}
