package com.fennora.osmo.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fennora.osmo.securityutils.OsmoCrypto;

/**
 * Static access to the credentials. They live in OsmoCrypto's preferences, which
 * LibEncryptedPrefs encrypts (names and values), so values are stored there as plain text.
 * Keys: the account (deskphone_dn, password, server, server_ip), the SIP account that CstaAgent or
 * moveServerSettingsToSip fills (sip_deskphone_dn, sip_password, sip_server_ip) and osmo_dn.
 */
public class SecurePrefs {

    private static final String DEFAULT_SERVER_IP = "0.0.0.0";

    private static SharedPreferences prefs(Context context) {
        return OsmoCrypto.Companion.getInstance(context).getSharedPreferences();
    }

    private static String get(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void clearSipServerSettings(Context context) {
        prefs(context).edit()
                .remove("sip_deskphone_dn")
                .remove("sip_password")
                .remove("sip_server_ip")
                .commit();
    }

    /**
     * Removes the account and everything taken from it. The salt and the certificate password
     * stay.
     */
    public static void clearUserSettings(Context context) {
        prefs(context).edit()
                .remove("deskphone_dn")
                .remove("password")
                .remove("server")
                .remove("server_ip")
                .remove("sip_deskphone_dn")
                .remove("sip_password")
                .remove("sip_server_ip")
                .remove("osmo_dn")
                .commit();
    }

    public static String getDecryptedDN(Context context) {
        return get(context, "deskphone_dn", "");
    }

    public static String getDecryptedOsmoDn(Context context) {
        return get(context, "osmo_dn", "");
    }

    public static String getDecryptedPassword(Context context) {
        return get(context, "password", "");
    }

    public static String getDecryptedServer(Context context) {
        return get(context, "server", "");
    }

    public static String getDecryptedServerIP(Context context) {
        return get(context, "server_ip", DEFAULT_SERVER_IP);
    }

    public static String getDecryptedSipDN(Context context) {
        return get(context, "sip_deskphone_dn", "");
    }

    /**
     * "0.0.0.0" while no SIP server is known.
     */
    public static String getDecryptedSipServerIP(Context context) {
        return get(context, "sip_server_ip", DEFAULT_SERVER_IP);
    }

    /**
     * The UC subscriber is the account's DN (with "@system" added for HTTP servers on save).
     */
    public static String getUcSubscriberId(Context context) {
        return getDecryptedDN(context);
    }

    public static String getUcPassword(Context context) {
        return getDecryptedPassword(context);
    }

    public static boolean hasCredentials(Context context) {
        return !TextUtils.isEmpty(getDecryptedDN(context)) && !TextUtils.isEmpty(getDecryptedPassword(context));
    }

    /**
     * For a SIP server address the account itself is the SIP account.
     */
    public static void moveServerSettingsToSip(Context context) {
        prefs(context).edit()
                .putString("sip_deskphone_dn", getDecryptedDN(context))
                .putString("sip_password", getDecryptedPassword(context))
                .putString("sip_server_ip", getDecryptedServerIP(context))
                .commit();
    }

    /**
     * Saved under Settings.PREFERENCE_CERTIFICATE_PASSWORD.
     */
    public static void saveCertificatePassword(Context context, String password) {
        prefs(context).edit().putString("mtls_certificate_password", password).commit();
    }
}
