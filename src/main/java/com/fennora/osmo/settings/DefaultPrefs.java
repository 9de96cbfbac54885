package com.fennora.osmo.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Static access to the app's default SharedPreferences. The keys are those that
 * ui/fragments/Settings and Constants name; they are written out here so this class does not
 * depend on the settings screen.
 */
public class DefaultPrefs {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    private static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    /**
     * A comma separated address list as stored by CstaAgent; null when the key was never written.
     */
    private static List<String> getList(Context context, String key) {
        String value = getString(context, key, null);
        if (value == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (String s : Arrays.asList(value.split(","))) {
            if (!TextUtils.isEmpty(s.trim())) {
                list.add(s.trim());
            }
        }
        return list;
    }

    public static boolean getAdvancedNetworkSettings(Context context) {
        // An advanced network option is in use when one of the three choices is on.
        return getUseWifiDataWithFallbackToCell(context) || getUseCellDataWithFallbackToWifi(context)
                || getCellDataOnly(context);
    }

    public static boolean getAllowInvalidSSLCertificates(Context context) {
        return getBoolean(context, "uc_invalid_certificates", false);
    }

    public static boolean getAutoStart(Context context) {
        return getBoolean(context, "autostart", false);
    }

    public static boolean getCallThroughCellPrompt(Context context) {
        return getBoolean(context, "call_through_cell_prompt", false);
    }

    public static boolean getCellDataOnly(Context context) {
        return getBoolean(context, "prefer_cell_data_only", false);
    }

    public static String getCellNumberOverride(Context context) {
        return getString(context, "cell_override", "");
    }

    public static boolean getDirectModeIsActive(Context context) {
        return getBoolean(context, "direct_mode_is_active", true);
    }

    public static boolean getDisableCallQualityWarnings(Context context) {
        return getBoolean(context, "disable_call_quality_warnings", false);
    }

    /**
     * The server address as the account settings show it. It is kept only in SecurePrefs.
     */
    public static String getDisplayedServerConfig(Context context) {
        return SecurePrefs.getDecryptedServer(context);
    }

    /**
     * The subscriber as the account settings show it. It is kept only in SecurePrefs.
     */
    public static String getDisplayedSubscriber(Context context) {
        return SecurePrefs.getDecryptedDN(context);
    }

    public static boolean getForceVideo(Context context) {
        return getBoolean(context, "force_enable_video", false);
    }

    public static boolean getForwardingIsActive(Context context) {
        return getBoolean(context, "forwarding_is_active", false);
    }

    public static long getHandyContactsTimestamp(Context context) {
        return prefs(context).getLong("handy_contacts_timestamp", 0L);
    }

    public static String getLastDialedDigits(Context context) {
        return getString(context, "LAST_DIALED_DIGITS", "");
    }

    /**
     * The saved log level; LogService.DEFAULT_LOG_STATE (2) when none was saved.
     */
    public static int getLogLevel(Context context) {
        return prefs(context).getInt("Log_State", 2);
    }

    public static boolean getOutgoingCallPrompt(Context context) {
        return getBoolean(context, "prompt_originating_device", false);
    }

    /**
     * The REST base URL: the server typed on the server screen when it is an http(s) address
     * (a SIP server has none); empty when unset.
     */
    public static String getProxyAddress(Context context) {
        String server = SecurePrefs.getDecryptedServer(context);
        return com.fennora.osmo.util.GeneralUtils.isHttpAddress(server) ? server : "";
    }

    public static boolean getPushNotificationSupport(Context context) {
        return getBoolean(context, "key_sip_push_notifications", false);
    }

    public static boolean getRememberMe(Context context) {
        return getBoolean(context, "remember_me", false);
    }

    public static List<String> getSbcAddressList(Context context) {
        return getList(context, "sbcList");
    }

    public static List<String> getSbcTlsAddressList(Context context) {
        return getList(context, "sbcTlsList");
    }

    /**
     * The push token saved by OsmoFcm; empty when none was received.
     */
    public static String getTokenPreference(Context context) {
        return getString(context, "key_push_token", "");
    }

    public static boolean getTransferOnHoldSupported(Context context) {
        return getBoolean(context, "transferOnHold_supported", false);
    }

    public static boolean getUseCellDataWithFallbackToWifi(Context context) {
        return getBoolean(context, "prefer_cell_data", false);
    }

    public static boolean getUseWifiDataWithFallbackToCell(Context context) {
        return getBoolean(context, "prefer_wifi", false);
    }

    public static boolean getUseWifiOnly(Context context) {
        return getBoolean(context, "use_wifi_only", false);
    }

    public static String getVideoCodecs(Context context) {
        return getString(context, "video_codec", "");
    }

    /**
     * The quality is stored as a string (a list preference), "3" by default.
     */
    public static int getVideoQuality(Context context) {
        return Integer.parseInt(getString(context, "pref_video_quality", "3"));
    }

    public static boolean getWidgetEnabled(Context context) {
        return getBoolean(context, "widget_enabled", false);
    }

    /**
     * Restores the advanced network choice that saveNetworkSettings recorded under
     * lastNetworkPreference ("wifi", "cell", "cellOnly" or "none").
     */
    public static void loadNetworkSettings(Context context) {
        String last = getString(context, "lastNetworkPreference", null);
        if (last == null) {
            return;
        }
        prefs(context).edit()
                .putBoolean("prefer_wifi", "wifi".equals(last))
                .putBoolean("prefer_cell_data", "cell".equals(last))
                .putBoolean("prefer_cell_data_only", "cellOnly".equals(last))
                .apply();
    }

    /**
     * Records the advanced network choice in use under lastNetworkPreference, so
     * loadNetworkSettings can bring it back.
     */
    public static void saveNetworkSettings(Context context) {
        String last = "none";
        if (getUseWifiDataWithFallbackToCell(context)) {
            last = "wifi";
        } else if (getUseCellDataWithFallbackToWifi(context)) {
            last = "cell";
        } else if (getCellDataOnly(context)) {
            last = "cellOnly";
        }
        setStringPreference(context, "lastNetworkPreference", last);
    }

    public static void setAutoStart(Context context, boolean autoStart) {
        setBooleanPreference(context, "autostart", autoStart);
    }

    public static void setBooleanPreference(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void setForwardingActive(Context context, boolean active) {
        setBooleanPreference(context, "forwarding_is_active", active);
    }

    public static void setHandyContactsTimestamp(Context context, long timestamp) {
        prefs(context).edit().putLong("handy_contacts_timestamp", timestamp).apply();
    }

    public static void setLastDialedDigits(Context context, String digits) {
        setStringPreference(context, "LAST_DIALED_DIGITS", digits);
    }

    public static void setStringPreference(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * @return true when the token was written
     */
    public static boolean setTokenPreference(Context context, String token) {
        return prefs(context).edit().putString("key_push_token", token).commit();
    }
}
