/*
 * Mirrors Android managed app configuration, read through RestrictionsManager, into the app's
 * default SharedPreferences and, for credentials and the server address, into the preference store
 * held by OsmoCrypto. For most keys the value is first compared with a mirror copy of the last
 * managed value kept under the managed key name. It is stored there if it differs, and only if it
 * also differs from the live setting the app uses is that live setting rewritten and the load
 * counted as a change. Keys ending in "Enabled" record whether a setting may be edited and fall
 * back to the manifest default when not supplied. The constructor must run first because it
 * obtains the RestrictionsManager. listenForManagedConfigChanges makes each restrictions-changed
 * broadcast rerun loadMDMRestrictions, and unRegisterRestrictionsReceiver removes that receiver.
 */
package com.fennora.osmo.mdm;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.RestrictionEntry;
import android.content.RestrictionsManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import androidx.preference.PreferenceManager;

import com.telderen.osmc.dialogs.CertificateInstallationDialog;
import com.fennora.osmo.ServerAddress;
import com.fennora.osmo.log.Log;
import com.fennora.osmo.securityutils.OsmoCrypto;
import com.fennora.osmo.settings.DefaultPrefs;
import com.fennora.osmo.ui.OsmoService;
import com.torrovo.osmo.integration.Analytics;
import com.torrovo.osmo.push.OsmoFcm;
import com.torrovo.osmo.util.RegisterReceiverUtil;

import java.util.List;
import java.util.Objects;

public class MDMManager {

    /**
     * Tag for the debug lines logged when the managed bundle lacks a value.
     */
    private static final String TAG = MDMManager.class.getSimpleName();

    /**
     * Used both as the managed bundle key and as the default-preferences key for the mirror copy,
     * so getServerUrl reads back exactly what this class stored.
     */
    public static final String MDM_SERVER_URL = "serverUrl";
    /**
     * Public keys of the edit-permission flags, written with the bundle value or the manifest
     * default and read back by the matching static getters below.
     */
    public static final String MDM_SERVER_USERNAME_ENABLED = "serverUserNameEnabled";
    public static final String MDM_SERVER_URL_ENABLED = "serverUrlEnabled";
    public static final String MDM_SERVER_PASSWORD_ENABLED = "serverPasswordEnabled";
    public static final String MDM_CELLULAR_NUMBER_ENABLED = "cellularNumberEnabled";
    /**
     * Only the mirror copy lives under this key; the username the app actually uses is written to
     * the OsmoCrypto store under "deskphone_dn".
     */
    protected static final String MDM_SERVER_USERNAME = "serverUserName";
    /**
     * Looked up alongside MDM_BASE64_CERT; its value is Base64 text that setMDMCertificate decodes
     * before passing it on.
     */
    protected static final String MDM_BASE64_CERT_PASSWORD = "base64CertPassword";
    protected static final String MDM_BASE64_CERT = "base64Cert";
    /**
     * Used for preference lookups, the restrictions service and receiver registration;
     * unregistering must use this same context.
     */
    private final Context context;
    /**
     * Set once in the constructor and used both for the manifest restriction list and for the
     * current bundle read on each broadcast.
     */
    private RestrictionsManager restrictionsManager;
    /**
     * Stays null until listenForManagedConfigChanges runs; unRegisterRestrictionsReceiver passes
     * whatever is held here.
     */
    private BroadcastReceiver restrictionsReceiver;
    /**
     * Cleared at the start of every load and set by any branch that rewrites a live setting or
     * installs a certificate.
     */
    private boolean changesApplied = false;
    /**
     * Written only by the broadcast receiver, and each broadcast overwrites it, so a later
     * broadcast that changes nothing sets it back to false.
     */
    public boolean hasPendingChanges = false;

    /**
     * Fetches the restrictions service once; every other instance method relies on it.
     */
    public MDMManager(Context context) {
        this.context = context;
        restrictionsManager = (RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);
    }

    public RestrictionsManager getManager() {
        return restrictionsManager;
    }

    /**
     * Always returns true. The handler ignores the intent's extras and re-reads the full bundle
     * from the service, so each broadcast reapplies every value rather than just the ones that
     * changed.
     */
    public boolean listenForManagedConfigChanges() {

        IntentFilter filter = new IntentFilter(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED);

        restrictionsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The bundle holds the values the device administrator set; keys that were never
                // set are simply missing from it.
                Bundle mdmProperties = restrictionsManager.getApplicationRestrictions();
                // The return already requires OsmoService to be running, so this stays false while
                // the service is off, even if preferences were rewritten.
                hasPendingChanges = loadMDMRestrictions(mdmProperties);
            }
        };

        // Registration goes through the shared helper; no unregister happens here, so the caller
        // must pair this with unRegisterRestrictionsReceiver.
        RegisterReceiverUtil.INSTANCE.registerContextReceiver(context, restrictionsReceiver, filter);
        return true;
    }

    @SuppressLint("ApplySharedPref")
    @SuppressWarnings("ConstantConditions")
    public boolean loadMDMRestrictions(Bundle mdmProperties) {

        // Reset changes applied flag
        changesApplied = false;

        // Each manifest entry is visited once, and its key is matched case-insensitively against
        // the branches below; the first match wins.
        List<RestrictionEntry> restrictions = restrictionsManager.getManifestRestrictions(context.getPackageName());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        for (RestrictionEntry entry : restrictions) {
            String key = entry.getKey();
            if (MDM_SERVER_USERNAME.equalsIgnoreCase(key)) {
                try {
                    // Server Username
                    if (mdmProperties != null && mdmProperties.containsKey(key) && mdmProperties.getString(key) != null) {
                        String username = mdmProperties.getString(key);
                        String display = DefaultPrefs.getDisplayedSubscriber(context);
                        // The server that decides the username suffix comes from the same bundle
                        // when it supplies one, so a URL change and a username change arriving
                        // together are judged against the new server. A present-but-null URL
                        // yields a null server, and the username then stays unchanged.
                        String server = mdmProperties.containsKey(MDM_SERVER_URL)
                                ? mdmProperties.getString(MDM_SERVER_URL)
                                : DefaultPrefs.getDisplayedServerConfig(context);
                        // Example: raw "alice" with a server that ServerAddress parses as HTTP
                        // becomes "alice@system". The mirror below still stores "alice", while
                        // "deskphone_dn" gets "alice@system".
                        username = checkUsername(username, server);
                        // The mirror comparison uses the raw bundle value and ignores case, so a
                        // change in letter case alone is neither stored nor applied.
                        if (!mdmProperties.getString(key).equalsIgnoreCase(getServerUserName(context))) {
                            prefs.edit().putString(MDM_SERVER_USERNAME, mdmProperties.getString(key)).commit();
                            // The adjusted username is compared with the subscriber currently
                            // displayed; if they already match, only the mirror is updated.
                            if (username != null && !username.equalsIgnoreCase(display)) {
                                OsmoCrypto prefsCrypto = (OsmoCrypto) OsmoCrypto.Companion.getInstance(context);
                                prefsCrypto.getSharedPreferences().edit().putString("deskphone_dn", username).commit();
                                changesApplied = true;
                            }
                        }
                    } else {
                        Log.d(TAG, "Mdm Config has no user name");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("serverPassword".equalsIgnoreCase(key)) {
                try {
                    // Server Password
                    if (mdmProperties != null && mdmProperties.containsKey(key) && mdmProperties.getString(key) != null) {
                        // The bundle carries the password in Base64. Malformed input makes
                        // Base64.decode throw IllegalArgumentException, which the catch below
                        // absorbs before anything is written. The bytes are turned into text with
                        // the platform default charset.
                        String password = new String(Base64.decode(mdmProperties.getString(key).getBytes(), Base64.DEFAULT));

                        OsmoCrypto instance = (OsmoCrypto) OsmoCrypto.Companion.getInstance(context);
                        // Read before any write, so it reflects the password that was in use
                        // before this load.
                        String prefsPassword = instance.getSharedPreferences().getString("password", null);
                        // Unlike username and URL, this check is case-sensitive and compares the
                        // encoded text with the encoded mirror.
                        if (!mdmProperties.getString(key).equals(getServerPassword(context))) {
                            prefs.edit().putString("serverPassword", mdmProperties.getString(key)).commit();
                            // The decoded password is compared with the stored one, so a new
                            // encoding of the same password updates only the mirror.
                            if (!password.equals(prefsPassword)) {
                                OsmoCrypto prefsCrypto = (OsmoCrypto) OsmoCrypto.Companion.getInstance(context);
                                prefsCrypto.getSharedPreferences().edit().putString("password", password).commit();
                                changesApplied = true;
                            }
                        }
                    } else {
                        Log.d(TAG, "Mdm Config has no password");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (MDM_SERVER_URL.equalsIgnoreCase(key)) {
                // server Url
                if (mdmProperties != null && mdmProperties.containsKey(key) && mdmProperties.getString(key) != null) {
                    if (!mdmProperties.getString(key).equalsIgnoreCase(getServerUrl(context))) {
                        prefs.edit().putString(MDM_SERVER_URL, mdmProperties.getString(key)).commit();
                        if (!mdmProperties.getString(key).equalsIgnoreCase(DefaultPrefs.getDisplayedServerConfig(context))) {
                            // A failure writing to the OsmoCrypto store is only printed; the
                            // change is still counted because the assignment sits outside the try.
                            try {
                                OsmoCrypto prefsCrypto = (OsmoCrypto) OsmoCrypto.Companion.getInstance(context);
                                prefsCrypto.getSharedPreferences().edit().putString("server", mdmProperties.getString(key)).commit();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            changesApplied = true;
                        }
                    }
                } else {
                    Log.d(TAG, "Mdm Config has no server url");
                }

            } else if ("osv_cellular_number_pref".equalsIgnoreCase(key)) {
                // cellular number
                if (mdmProperties != null && mdmProperties.containsKey(key) && mdmProperties.getString(key) != null) {
                    // Mirror copy under the managed key; the live value the app uses is
                    // "cell_override", taken from DefaultPrefs.getCellNumberOverride.
                    if (!mdmProperties.getString(key).equalsIgnoreCase(getCellularNumberPref(context))) {
                        prefs.edit().putString("osv_cellular_number_pref", mdmProperties.getString(key)).commit();

                        if (!mdmProperties.getString(key).equalsIgnoreCase(DefaultPrefs.getCellNumberOverride(context))) {
                            prefs.edit().putString("cell_override", mdmProperties.getString(key)).commit();
                            changesApplied = true;
                        }
                    }
                } else {
                    Log.d(TAG, "Mdm Config has no cellular number");
                }
            } else if ("allowInvCert".equalsIgnoreCase(key)) {
                // Allow invalid certificates
                if (mdmProperties != null && mdmProperties.containsKey(key)) {
                    // Bundle.getBoolean yields false for a key mapped to a non-boolean value. The
                    // mirror defaults to false, so a first managed false only counts as different
                    // if the mirror already holds true.
                    if (mdmProperties.getBoolean(key) != isAllowInvCert(context)) {
                        prefs.edit().putBoolean("allowInvCert", mdmProperties.getBoolean(key)).commit();
                        if (DefaultPrefs
                                .getAllowInvalidSSLCertificates(context) != mdmProperties.getBoolean(key)) {
                            // "uc_invalid_certificates" is the live key behind
                            // DefaultPrefs.getAllowInvalidSSLCertificates.
                            prefs.edit().putBoolean("uc_invalid_certificates", mdmProperties.getBoolean(key)).commit();
                            changesApplied = true;
                        }
                    }
                } else {
                    Log.d(TAG, "Mdm Config has no allow invalid certificate param");
                }
            } else if ("base64Cert".equalsIgnoreCase(key)) {
                // certificate b64encoded
                if (mdmProperties != null && mdmProperties.containsKey(MDM_BASE64_CERT)
                        && mdmProperties.getString(MDM_BASE64_CERT) != null && mdmProperties.getString(MDM_BASE64_CERT_PASSWORD) != null) {
                    boolean isCertInstalled = setMDMCertificate(context, mdmProperties.getString(MDM_BASE64_CERT), mdmProperties.getString(MDM_BASE64_CERT_PASSWORD));

                    // Only a successful install counts as a change; a failed decode or install
                    // leaves the flag as it was.
                    if (isCertInstalled) {
                        changesApplied = true;
                    }
                }
            } else if ("log_state_pref".equalsIgnoreCase(key)) {
                // Log state
                if (mdmProperties != null && mdmProperties.containsKey(key)) {
                    // Bundle.getInt yields 0 for a value of the wrong type. The mirror defaults to
                    // -1, so the first managed level always differs from it and gets stored.
                    if (mdmProperties.getInt(key) != getLogStatePref(context)) {
                        prefs.edit().putInt("log_state_pref", mdmProperties.getInt(key)).commit();

                        if (mdmProperties.getInt(key) != DefaultPrefs.getLogLevel(context)) {
                            // "Log_State" is the live level read by DefaultPrefs.getLogLevel; it
                            // is written only when the managed level differs from it.
                            prefs.edit().putInt("Log_State", mdmProperties.getInt(key)).commit();
                            changesApplied = true;
                        }
                    }
                } else {
                    Log.d(TAG, "Mdm Config has no mdm log state");
                }
            } else if ("allow_cdn_calls".equalsIgnoreCase(key)) {
                // Allow VoIP Calls
                if (mdmProperties != null && mdmProperties.containsKey(key)) {
                    // The mirror default here is true, unlike the other boolean mirrors, so on
                    // first load only a managed false differs from it.
                    if (mdmProperties.getBoolean(key) != isAllowCdnCalls(context)) {
                        prefs.edit().putBoolean("allow_cdn_calls", mdmProperties.getBoolean(key)).commit();
                        if (DefaultPrefs
                                .getDirectModeIsActive(context) != mdmProperties.getBoolean(key)) {
                            // The managed flag is applied to the live key "direct_mode_is_active"
                            // that DefaultPrefs.getDirectModeIsActive reads.
                            prefs.edit().putBoolean("direct_mode_is_active", mdmProperties.getBoolean(key)).commit();
                            changesApplied = true;
                        }
                    }
                } else {
                    Log.d(TAG, "Mdm Config has no mdm allow voip calls");
                }
            } else if ("useWifiOnly".equalsIgnoreCase(key)) {
                // Use Wi-Fi Only
                if (mdmProperties != null && mdmProperties.containsKey(key)) {
                    if (mdmProperties.getBoolean(key) != isUseWifiOnly(context)) {
                        prefs.edit().putBoolean("useWifiOnly", mdmProperties.getBoolean(key)).commit();
                        if (DefaultPrefs
                                .getUseWifiOnly(context) != mdmProperties.getBoolean(key)) {
                            prefs.edit().putBoolean("use_wifi_only", mdmProperties.getBoolean(key)).commit();
                            changesApplied = true;
                        }
                    }
                }
            } else if ("cell_routing_pref".equalsIgnoreCase(key)) {
                // Cell routing
                if (mdmProperties != null && mdmProperties.containsKey(key)) {
                    if (mdmProperties.getBoolean(key) != isCellRoutingPref(context)) {
                        prefs.edit().putBoolean("cell_routing_pref", mdmProperties.getBoolean(key)).commit();
                        // The live value is read directly from default preferences with a false
                        // default rather than through DefaultPrefs.
                        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("cell_routing",
                                false) != mdmProperties.getBoolean(key)) {
                            prefs.edit().putBoolean("cell_routing", mdmProperties.getBoolean(key)).commit();
                            changesApplied = true;
                        }
                    }
                }
            } else if ("disableCallQualityWarningPrompt".equalsIgnoreCase(key)) {
                // Disable call quality warning prompt
                if (mdmProperties != null && mdmProperties.containsKey(key)) {
                    // Mirrored under its managed key, then applied to
                    // "disable_call_quality_warnings" if that differs.
                    if (mdmProperties.getBoolean(key) != isCallQualityWarningPromptDisabled(context)) {
                        prefs.edit().putBoolean("disableCallQualityWarningPrompt", mdmProperties.getBoolean(key)).commit();
                        if (DefaultPrefs
                                .getDisableCallQualityWarnings(context) != mdmProperties.getBoolean(key)) {
                            prefs.edit().putBoolean("disable_call_quality_warnings", mdmProperties.getBoolean(key)).commit();
                            changesApplied = true;
                        }
                    }
                }
            } else if ("disableChatFeature".equalsIgnoreCase(key)) {
                // Disable chat feature
                if (mdmProperties != null && mdmProperties.containsKey(key)) {
                    // This setting has no separate live key; the mirror itself is what
                    // disableChatFeature reads, and a change here counts as applied.
                    if (disableChatFeature(context) != mdmProperties.getBoolean(key)) {
                        prefs.edit().putBoolean("disableChatFeature", mdmProperties.getBoolean(key)).commit();
                        changesApplied = true;
                    }
                } else {
                    // With no managed value, the manifest default is written back. Because
                    // changesApplied is not set here, resetting to the default is never reported
                    // as a pending change.
                    prefs.edit().putBoolean("disableChatFeature", entry.getSelectedState()).commit();
                }
            } else if ("serverUserNameEnabled".equalsIgnoreCase(key)) {
                // server_username_enabled
                if (mdmProperties != null && mdmProperties.containsKey(key) && mdmProperties.containsKey(MDM_SERVER_USERNAME)) {
                    if (serverUserNameEnabled(context) != mdmProperties.getBoolean(key)) {
                        prefs.edit().putBoolean(MDM_SERVER_USERNAME_ENABLED, mdmProperties.getBoolean(key)).commit();
                    }
                } else {
                    prefs.edit().putBoolean(MDM_SERVER_USERNAME_ENABLED, entry.getSelectedState()).commit();
                }
            } else if ("serverUrlEnabled".equalsIgnoreCase(key)) {
                // server_url_enabled
                if (mdmProperties != null && mdmProperties.containsKey(key) && mdmProperties.containsKey(MDM_SERVER_URL)) {
                    if (serverUrlEnabled(context) != mdmProperties.getBoolean(key)) {
                        prefs.edit().putBoolean(MDM_SERVER_URL_ENABLED, mdmProperties.getBoolean(key)).commit();
                    }
                } else {
                    prefs.edit().putBoolean(MDM_SERVER_URL_ENABLED, entry.getSelectedState()).commit();
                }
            } else if ("serverPasswordEnabled".equalsIgnoreCase(key)) {
                // server_password_enabled
                if (mdmProperties != null && mdmProperties.containsKey(key) && mdmProperties.containsKey("serverPassword")) {
                    if (serverPasswordEnabled(context) != mdmProperties.getBoolean(key)) {
                        prefs.edit().putBoolean(MDM_SERVER_PASSWORD_ENABLED, mdmProperties.getBoolean(key)).commit();
                    }
                } else {
                    prefs.edit().putBoolean(MDM_SERVER_PASSWORD_ENABLED, entry.getSelectedState()).commit();
                }
            } else if ("cellularNumberEnabled".equalsIgnoreCase(key)) {
                // cellular_number_enabled
                if (mdmProperties != null && mdmProperties.containsKey(key) && mdmProperties.containsKey("osv_cellular_number_pref")) {
                    if (cellularNumberEnabled(context) != mdmProperties.getBoolean(key)) {
                        prefs.edit().putBoolean(MDM_CELLULAR_NUMBER_ENABLED, mdmProperties.getBoolean(key)).commit();
                    }
                } else {
                    prefs.edit().putBoolean(MDM_CELLULAR_NUMBER_ENABLED, entry.getSelectedState()).commit();
                }
            } else if ("allowInvCertEnabled".equalsIgnoreCase(key)) {
                // allow_inv_cert_enabled
                if (mdmProperties != null && mdmProperties.containsKey(key) && mdmProperties.containsKey("allowInvCert")) {
                    if (allowInvCertEnabled(context) != mdmProperties.getBoolean(key)) {
                        prefs.edit().putBoolean("allowInvCertEnabled", mdmProperties.getBoolean(key)).commit();
                    }
                } else {
                    prefs.edit().putBoolean("allowInvCertEnabled", entry.getSelectedState()).commit();
                }
            } else if ("logStateEnabled".equalsIgnoreCase(key)) {
                // log_state_enabled
                if (mdmProperties != null && mdmProperties.containsKey(key) && mdmProperties.containsKey("log_state_pref")) {
                    if (logStateEnabled(context) != mdmProperties.getBoolean(key)) {
                        prefs.edit().putBoolean("logStateEnabled", mdmProperties.getBoolean(key)).commit();
                    }
                } else {
                    prefs.edit().putBoolean("logStateEnabled", entry.getSelectedState()).commit();
                }
            } else if ("allowCdnCallsEnabled".equalsIgnoreCase(key)) {
                // allow_cdn_calls_enabled
                if (mdmProperties != null && mdmProperties.containsKey(key) && mdmProperties.containsKey("allow_cdn_calls")) {
                    if (allowCdnCallsEnabled(context) != mdmProperties.getBoolean(key)) {
                        prefs.edit().putBoolean("allowCdnCallsEnabled", mdmProperties.getBoolean(key)).commit();
                    }
                } else {
                    prefs.edit().putBoolean("allowCdnCallsEnabled", entry.getSelectedState()).commit();
                }
            } else if ("useWifiEnabled".equalsIgnoreCase(key)) {
                // use_wifi_enabled
                if (mdmProperties != null && mdmProperties.containsKey(key) && mdmProperties.containsKey("useWifiOnly")) {
                    if (useWifiEnabled(context) != mdmProperties.getBoolean(key)) {
                        prefs.edit().putBoolean("useWifiEnabled", mdmProperties.getBoolean(key)).commit();
                    }
                } else {
                    prefs.edit().putBoolean("useWifiEnabled", entry.getSelectedState()).commit();
                }
            } else if ("cellRoutingEnabled".equalsIgnoreCase(key)) {
                // cell_routing_enabled
                if (mdmProperties != null && mdmProperties.containsKey(key) && mdmProperties.containsKey("cell_routing_pref")) {
                    if (cellRoutingEnabled(context) != mdmProperties.getBoolean(key)) {
                        prefs.edit().putBoolean("cellRoutingEnabled", mdmProperties.getBoolean(key)).commit();
                    }
                } else {
                    prefs.edit().putBoolean("cellRoutingEnabled", entry.getSelectedState()).commit();
                }
            } else if ("disableCallQualityWarningPromptEnabled".equalsIgnoreCase(key)) {
                // disable_call_warning_prompt
                if (mdmProperties != null && mdmProperties.containsKey(key) && mdmProperties.containsKey("disableCallQualityWarningPrompt")) {
                    if (disableCallQualityWarningPromptEnabled(context) != mdmProperties.getBoolean(key)) {
                        prefs.edit().putBoolean("disableCallQualityWarningPromptEnabled", mdmProperties.getBoolean(key)).commit();
                    }
                } else {
                    prefs.edit().putBoolean("disableCallQualityWarningPromptEnabled", entry.getSelectedState()).commit();
                }
            } else if ("networkPreference".equalsIgnoreCase(key)) {
                // network_preference
                if (mdmProperties != null && mdmProperties.containsKey(key) && mdmProperties.getString("networkPreference") != null
                        && !Objects.equals(mdmProperties.getString(key), getNetworkPreference(context))
                        && ("wifi".equalsIgnoreCase(mdmProperties.getString(key))
                            || "cell".equalsIgnoreCase(mdmProperties.getString(key))
                            || "cellOnly".equalsIgnoreCase(mdmProperties.getString(key))
                            || "none".equalsIgnoreCase(mdmProperties.getString(key)))) {

                    // Network preference changes update preferences but do not set changesApplied,
                    // so they are never reported as pending.
                    prefs.edit().putString("networkPreference", mdmProperties.getString(key)).commit();

                    if ("wifi".equalsIgnoreCase(mdmProperties.getString("networkPreference"))) {
                        // Each branch writes all three flags in one commit, so afterwards at most
                        // one of them is true and no earlier choice lingers.
                        prefs.edit()
                                .putBoolean("prefer_wifi", true)
                                .putBoolean("prefer_cell_data", false)
                                .putBoolean("prefer_cell_data_only", false)
                                .commit();
                    } else if ("cell".equalsIgnoreCase(mdmProperties.getString("networkPreference"))) {
                        prefs.edit()
                                .putBoolean("prefer_cell_data", true)
                                .putBoolean("prefer_wifi", false)
                                .putBoolean("prefer_cell_data_only", false)
                                .commit();
                    } else if ("cellOnly".equalsIgnoreCase(mdmProperties.getString("networkPreference"))) {
                        prefs.edit()
                                .putBoolean("prefer_cell_data_only", true)
                                .putBoolean("prefer_wifi", false)
                                .putBoolean("prefer_cell_data", false)
                                .commit();
                    } else if ("none".equalsIgnoreCase(mdmProperties.getString("networkPreference"))) {
                        // "none" clears all three flags and leaves no network preference active.
                        prefs.edit()
                                .putBoolean("prefer_wifi", false)
                                .putBoolean("prefer_cell_data", false)
                                .putBoolean("prefer_cell_data_only", false)
                                .commit();
                    } else {
                        Log.d(TAG, "Mdm config for advanced network settings has accepted values of \"wifi\", \"cell\" and \"cellOnly\"");
                    }
                }
            } else if ("networkPreferenceEnabled".equalsIgnoreCase(key)) {
                // network_preference_enabled
                if (mdmProperties != null && mdmProperties.containsKey(key) && mdmProperties.containsKey("networkPreference")) {
                    // The key differs from the getter's name: advancedNetworkSettingsEnabled reads
                    // "networkPreferenceEnabled".
                    if (advancedNetworkSettingsEnabled(context) != mdmProperties.getBoolean(key)) {
                        prefs.edit().putBoolean("networkPreferenceEnabled", mdmProperties.getBoolean(key)).commit();
                    }
                } else {
                    prefs.edit().putBoolean("networkPreferenceEnabled", entry.getSelectedState()).commit();
                }
            } else if ("sipPushNotifications".equalsIgnoreCase(key)) {
                // sip_push_notifications
                if (mdmProperties != null && mdmProperties.containsKey(key)) {
                    // The mirror defaults to false; the live state is taken from
                    // OsmoFcm.getPushNotificationSupport rather than from a default-preferences
                    // key.
                    if (mdmProperties.getBoolean(key) != isSipPushNotifications(context)) {
                        prefs.edit().putBoolean("sipPushNotifications", mdmProperties.getBoolean(key)).commit();
                        if (OsmoFcm.getPushNotificationSupport(context) != mdmProperties.getBoolean(key)) {
                            // Stored under "key_sip_push_notifications"; only reaching this write
                            // counts as an applied change.
                            prefs.edit().putBoolean("key_sip_push_notifications", mdmProperties.getBoolean(key)).commit();
                            changesApplied = true;
                        }
                    }
                }
            } else if ("sipPushNotificationsEnabled".equalsIgnoreCase(key)) {
                // sip_push_notifications_enabled
                if (mdmProperties != null && mdmProperties.containsKey(key) && mdmProperties.containsKey("sipPushNotifications")) {
                    if (sipPushNotificationsEnabled(context) != mdmProperties.getBoolean(key)) {
                        prefs.edit().putBoolean("sipPushNotificationsEnabled", mdmProperties.getBoolean(key)).commit();
                    }
                } else {
                    prefs.edit().putBoolean("sipPushNotificationsEnabled", entry.getSelectedState()).commit();
                }
            }
        }

        // We applied changes
        if (changesApplied) {
            // One analytics event per load that changed anything, logged whether or not the
            // service is running.
            Analytics.logEventOccurrence("mdm_settings");
        }


        // Changes are reported as pending only while the service is running
        return changesApplied && OsmoService.isOn();
    }

    /**
     * Returns false without calling the installer when the password is null or is not valid
     * Base64. Otherwise the decoded password and the still-encoded certificate go to
     * CertificateInstallationDialog, and its result is returned unchanged.
     */
    protected static boolean setMDMCertificate(Context context, String certString, String certPassword) {
        if (certPassword == null) {
            return false;
        }

        String str;
        try {
            // Decoded with the platform default charset, matching how the server password is
            // decoded in loadMDMRestrictions.
            str = new String(Base64.decode(certPassword.getBytes(), Base64.DEFAULT));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }

        return CertificateInstallationDialog.installCertificateFromMDM(str, certString, context);
    }

    public static String checkUsername(String username, String serverUrl) {
        if (serverUrl != null) {
            final ServerAddress server = ServerAddress.getServerIP(serverUrl);
            if (server.isHTTP() && !username.contains("@") && !username.contains("\\")) {
                username += "@system";
            }
        }

        return username;
    }

    /**
     * The edit-permission getters default to true, so a setting counts as editable until a managed
     * value or a manifest default writes false.
     */
    public static boolean sipPushNotificationsEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sipPushNotificationsEnabled", true);
    }

    public static boolean useWifiEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("useWifiEnabled", true);
    }

    public static boolean allowCdnCallsEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("allowCdnCallsEnabled", true);
    }

    public static boolean logStateEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("logStateEnabled", true);
    }

    public static boolean allowInvCertEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("allowInvCertEnabled", true);
    }

    public static boolean cellularNumberEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("cellularNumberEnabled", true);
    }

    public static boolean serverPasswordEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("serverPasswordEnabled", true);
    }

    public static boolean serverUrlEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("serverUrlEnabled", true);
    }

    public static boolean serverUserNameEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("serverUserNameEnabled", true);
    }

    public static boolean disableCallQualityWarningPromptEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("disableCallQualityWarningPromptEnabled", true);
    }

    public static boolean cellRoutingEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("cellRoutingEnabled", true);
    }

    /**
     * Named differently from its key, which is the "networkPreferenceEnabled" flag written in
     * loadMDMRestrictions.
     */
    public static boolean advancedNetworkSettingsEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("networkPreferenceEnabled", true);
    }

    /**
     * Defaults to false, so chat stays available until a managed value or the manifest default
     * sets this flag.
     */
    public static boolean disableChatFeature(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs != null && prefs.getBoolean("disableChatFeature", false);
    }

    /**
     * The null default makes the first accepted managed value always differ from it and get
     * stored.
     */
    private static String getNetworkPreference(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("networkPreference", null);
    }

    private static boolean isCallQualityWarningPromptDisabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("disableCallQualityWarningPrompt", false);
    }

    private static boolean isCellRoutingPref(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("cell_routing_pref", false);
    }

    /**
     * Holds the Base64 text exactly as received, not the decoded password.
     */
    private static String getServerPassword(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("serverPassword", null);
    }

    private static String getServerUrl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("serverUrl", null);
    }

    private static String getServerUserName(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("serverUserName", null);
    }

    /**
     * -1 is the "never stored" marker that Bundle.getInt's 0 for a missing or wrong-typed value
     * can never equal.
     */
    private static int getLogStatePref(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("log_state_pref", -1);
    }

    private static String getCellularNumberPref(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("osv_cellular_number_pref", null);
    }

    /**
     * Defaults to true, matching the default of the "allow_cdn_calls" comparison in
     * loadMDMRestrictions.
     */
    private static boolean isAllowCdnCalls(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("allow_cdn_calls", true);
    }

    private static boolean isSipPushNotifications(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sipPushNotifications", false);
    }

    private static boolean isUseWifiOnly(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("useWifiOnly", false);
    }

    private static boolean isAllowInvCert(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("allowInvCert", false);
    }

    /**
     * Unregistering a receiver the context does not hold throws IllegalArgumentException; it is
     * printed and swallowed, so a second call or a call after a failed registration does not
     * crash.
     */
    public void unRegisterRestrictionsReceiver() {
        try {
            context.unregisterReceiver(restrictionsReceiver);
        } catch(IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
