/*
 * A settings screen built on the androidx preference library: it inflates one subscreen of a
 * single preferences XML, chosen by the root key, and keeps each widget in line with MDM policy,
 * device state, stored values and whether the service is running. onCreatePreferences runs only
 * the setup that matches the subscreen being shown, and onResume re-applies the state-dependent
 * enabled and checked flags. While the fragment is started, onSharedPreferenceChanged routes each
 * changed key to a handler. These handlers push the new value to the running SIP or UC engine, or
 * rewrite related keys such as the three mutually exclusive network modes. A long press on the
 * Advanced Settings row shows or hides the media configuration entry, and that visibility is
 * carried through saved instance state.
 */
package com.fennora.osmo.ui.fragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.DropDownPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import com.telderen.osmc.LocalUser;
import com.telderen.osmc.WebService;
import com.telderen.osmc.activities.base.FragmentHostActivity;
import com.telderen.osmc.dialogs.AboutDialog;
import com.telderen.osmc.fragments.AppPreferenceFragment;
import com.fennora.osmo.IntentUtils;
import com.fennora.osmo.cc.OsmoStateManager;
import com.fennora.osmo.cc.UCEngine;
import com.fennora.osmo.log.Log;
import com.fennora.osmo.log.LogService;
import com.fennora.osmo.mdm.MDMManager;
import com.fennora.osmo.phone.DeviceHandler;
import com.fennora.osmo.phone.Wifi;
import com.fennora.osmo.restservice.connection.security.Security;
import com.fennora.osmo.settings.DefaultPrefs;
import com.fennora.osmo.ui.LogFileActivity;
import com.fennora.osmo.ui.MessageBox;
import com.fennora.osmo.ui.OsmoService;
import com.fennora.osmo.ui.OsmoTabActivity;
import com.fennora.osmo.ui.listeners.RecyclerItemClickListener;
import com.torrovo.osmo.R;
import com.torrovo.osmo.push.OsmoFcm;
import com.torrovo.osmo.ui.permissions.PermissionsFragment;

import java.io.File;
import java.util.ArrayList;

/**
 * Settings for the application
 */
@SuppressLint("ApplySharedPref")
public class Settings extends AppPreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

    // Keys for all the preferences screens
    public final static String PREFERENCE_SBC_DISPLAY = "sbcPreferenceDisplay";
    public static String PREFERENCE_CERTIFICATE_PASSWORD = "mtls_certificate_password";
    /**
     * The SBC display entry shows the TLS list when it is non-empty and falls back to this plain
     * list otherwise; see updateSummaries.
     */
    public final static String PREFERENCE_SBC_LIST = "sbcList";
    public final static String PREFERENCE_SBC_TLS_LIST = "sbcTlsList";
    /**
     * The stored address list is shown unchanged as the summary of the preference with the same
     * key.
     */
    public final static String PREFERENCE_OSV_ADDR_LIST = "osvAddressList";
    /**
     * Changes to this key and the next one are only logged by onSharedPreferenceChanged; nothing
     * else here reacts to them.
     */
    public final static String PREFERENCE_OSV_CELL_AUTO_ANSWER = "osv_cell_auto_answer";
    public final static String PREFERENCE_OSV_SCREEN_LOCK_DISABLE = "osv_screen_lock_disable";
    public final static String CALL_IN_PROGRESS = "call_in_progress";
    public final static String RINGBACK_TONE_ALREADY_PLAYING = "ringback_tone_already_playing";
    public final static String VOICE_MAIL_CALL = "voice_mail_call";
    public final static String FORWARDING_IS_ACTIVE = "forwarding_is_active";
    public final static String PREFERENCE_SELECTED_COUNTRY = "selected country";
    public final static String PREFERENCE_AUTOSTART = "autostart";
    public final static String PREFERENCE_PBX_VERSION = "pbx_server_version";
    public final static String CELL_STATE = "cell_state";
    public final static String LAST_DIALED_DIGITS = "LAST_DIALED_DIGITS";

    /**
     * When true, the direct mode switch is disabled and shown off, and the advanced network screen
     * is disabled. The value is also forced to true for SIP-only subscribers without data support.
     */
    public final static String PREFERENCE_USE_WIFI_ONLY = "use_wifi_only";

    public final static String PREFERENCE_LOG_MGMT = "sip_log_mgmt";

    /**
     * These three boolean keys are switches on the advanced network screen.
     * resetConflictingPreferences clears the other two whenever one turns true, so at most one
     * stays on.
     */
    public final static String PREFER_WIFI_WITH_FALLBACK = "prefer_wifi";
    public final static String PREFER_CELL_WITH_FALLBACK = "prefer_cell_data";
    public final static String PREFER_CELL_ONLY = "prefer_cell_data_only";
    /**
     * Values for the last advanced network setting; of these, only the "none" value is written in
     * this fragment, when the direct mode switch ends unchecked.
     */
    public final static String PREFER_NONE_VALUE = "none";
    public final static String PREFER_CELL_VALUE = "cell";
    public final static String PREFER_WIFI_VALUE = "wifi";
    public static final String PREFER_CELL_ONLY_VALUE = "cellOnly";

    public static final String CALL_THROUGH_CELL_PROMPT = "call_through_cell_prompt";

    //for the directmode
    public static final String DIRECT_MODE_IS_ACTIVE = "direct_mode_is_active";

    // for the media configuration
    public final static String PREFERENCE_AUDIO_CFG = "audio_cfg";
    /**
     * The two echo-cancellation switches are coupled by change listeners: turning AECNLP on also
     * turns AECM on, and turning AECM off also turns AECNLP off.
     */
    public final static String PREFERENCE_MEDIA_CFG_AECM = "media_cfg_aecm";
    public final static String PREFERENCE_MEDIA_HAEC = "media_cfg_haec";
    public final static String PREFERENCE_MEDIA_CFG_AECNLP = "media_cfg_aecnlp";

    public final static String PREFERENCE_MEDIA_CFG_AGC = "media_cfg_agc";
    /**
     * Holds the dropdown's value string. A change to this key or any other media key listed here
     * is sent to the SIP engine if the service is on.
     */
    public final static String PREFERENCE_MEDIA_CFG_NS = "media_cfg_ns_list";
    public final static String PREFERENCE_MEDIA_CFG_WIFI_CODECS = "media_cfg_wifi_codec";
    public final static String PREFERENCE_RINGTONE = "PREFERENCE_RINGTONE";

    /**
     * Stored as a string and parsed as an int when sent to the engine; "3" is assumed when absent,
     * and a stored value of 4 shows a warning.
     */
    public final static String PREFERENCE_VIDEO_QUALITY = "pref_video_quality";
    public final static String PREFERENCE_VIDEO_ENABLE_QOS = "pref_enable_qos";
    public final static String PREFERENCE_VIDEO_QOS = "video_qos";

    public final static String PREFERENCE_H263 = "pref_h263";
    public final static String PREFERENCE_VP8 = "pref_vp8";
    /**
     * Written by applyForceVideo: the two-codec list when force video is on, and an empty string
     * when it is off.
     */
    public final static String PREFERENCE_VIDEO_CODECS = "video_codec";
    public final static String PREFERENCE_H264_PROFILE = "pref_h264_profile";
    public final static String PREFERENCE_H264_LEVEL = "pref_h264_level";
    public final static String PREFERENCE_H264_BPS = "pref_h264_bps";
    /**
     * Toggling this key rewrites the video codec list and, while the service is on, updates the
     * engine's video support.
     */
    public final static String PREFERENCE_FORCE_VIDEO = "force_enable_video";

    // Keys for shared preference values
    public final static String PREFERENCE_ENCRYPTED_DATA = "encrypted_data";
    public final static String PREFERENCE_PROMPT_ORIGINATING = "prompt_originating_device";
    public final static String PREFERENCE_PASSWORD = "password";
    public final static String PREFERENCE_ON = "On";
    public final static String PREFERENCE_REMEMBER_ME = "remember_me";
    public final static String PREFERENCE_SERVER = "server";
    public final static String PREFERENCE_SERVER_IP = "server_ip";
    public final static String PREFERENCE_USE_MDA = "use_mda";
    public final static String PREFERENCE_CUSTSVC_EMAIL = "custsvc_email";

    public final static String CURRENT_VOICE_MAIL_STATUS = "current_voice_mail_status";

    public final static String PREFERENCE_DESKPHONE_DN = "deskphone_dn";

    public final static String PREFERENCE_SIP_DESKPHONE_DN = "sip_deskphone_dn";

    public final static String PREFERENCE_PASSWORD_CONFIG_DISPLAY = "password_config";
    public final static String PREFERENCE_DESKPHONE_DN_CONFIG_DISPLAY = "deskphone_dn_config";
    public final static String PREFERENCE_SERVER_CONFIG_DISPLAY = "server_config";

    public final static String PREFERENCE_SIP_PASSWORD = "sip_password";
    public final static String PREFERENCE_SIP_SERVER_IP = "sip_server_ip";

    public final static String PREFERENCE_LOG_STATE = "Log_State";
    public final static String PREFERENCE_WIDGET_ENABLED = "widget_enabled";

    /**
     * Root keys of subscreens. The same XML is inflated with one of these as the root, and
     * onCreatePreferences branches on it.
     */
    public final static String PREFERENCE_ACCOUNT_SETTINGS = "account_settings";
    public final static String PREFERENCE_ADVANCE_SETTINGS = "advance_settings";
    public final static String PREFERENCE_ADVANCED_NETWORK_SETTINGS = "advance_network_settings";

    /**
     * Holds one of the PREFER_*_VALUE strings; it is set to "none" whenever
     * updateDirectModePreference leaves the direct mode switch unchecked.
     */
    public final static String PREFERENCE_LAST_ADVANCED_NETWORK_SETTING = "lastNetworkPreference";

    public final static String PREFERENCE_OSMO_DN = "osmo_dn";

    public final static String PREFERENCE_USER_GUIDE = "user_guide";
    public final static String PREFERENCE_PRIVACY_POLICY = "privacy_policy";
    public final static String PREFERENCE_DISCLAIMER = "disclaimer";
    public final static String PREFERENCE_EULA_ADDON = "eula_addon";

    public final static String PREFERENCE_EULA = "EULA";

    /**
     * The cell routing entry is shown only when the device reports a cell number, and it is
     * enabled by Osmo mode or SIP-over-data support, subject to MDM.
     */
    public final static String PREFERENCE_CELL_ROUTING = "cell_routing";

    public final static boolean DEFAULT_USE_MDA = false;

    public final static boolean DEFAULT_ENCRYPTED_DATA_VALUE = false;
    public final static boolean DEFAULT_CELL_ROUTING_VALUE = false;
    public final static boolean DEFAULT_DIRECT_MODE_IS_ACTIVE = true;
    public final static boolean DEFAULT_ON_VALUE = false;
    public final static String DEFAULT_SERVER_IP_VALUE = "0.0.0.0";
    public final static String DEFAULT_CUSTSVC_EMAIL_VALUE = "";
    public final static String DEFAULT_EMPTY_VALUE = "";
    public final static String FIRST_LOGIN = "first_login";
    public final static String DIAGNOSTICS = "diagnostics";

    public final static boolean DEFAULT_AUTOSTART = false;

    public final static boolean DEFAULT_USE_WIFI_ONLY_VALUE = false;
    public final static boolean DEFAULT_DISCLAIMER_VALUE = false;

    public static final String DEFAULT_RINGTONE = "Default Ringtone";
    /**
     * Used as the key of the selected ringtone name; onResume appends that name to the ringtone
     * entry's summary when it is set.
     */
    public static final String RINGTONE_TITLE = "default";
    public final static String PREFERENCE_SELECTED_RINGTONE_COUNT = "default_selection";
    public final static String PREFERENCE_SELECTED_COUNTRY_COUNT = "default_selection";

    public static final String DEFAULT_COUNTRY = "Default Country";

    // Constants for H264 profile, level and bandwidth.
    public static final String DEFAULT_H264_PROFILE = "BP";
    public static final String DEFAULT_H264_LEVEL = "11";
    public static final String DEFAULT_BPS = "640000";
    public static final String DEFAULT_H263_RESOLUTION = "QCIF";

    // Constants for audio media configuration
    public final static String DEFAULT_MEDIA_CFG_NS = "3";
    public final static boolean DEFAULT_MEDIA_HAEC = true;
    public final static boolean DEFAULT_MEDIA_CFG_AGC = true;
    public final static boolean DEFAULT_MEDIA_CFG_AECNLP = true;
    public final static boolean DEFAULT_MEDIA_CFG_AECM = true;
    public final static String PREFERENCE_DISABLE_CALL_QUALITY = "disable_call_quality_warnings";

    /**
     * Static, so its value is shared by all instances; within this fragment it is only logged in
     * onResume.
     */
    public static boolean navigateToAccountSettings = true;

    public final static String PREFERENCE_CELL_OVERRIDE = "cell_override";
    public final static String PREFERENCE_CELL_OVERRIDE_ERASE_VALUE = "cell_override_erase_value";
    /**
     * Allows invalid SSL certificates. Turning it on while logged in to UC triggers a new login
     * with SSL retry.
     */
    public final static String PREFERENCE_INVALID_CERTIFICATES = "uc_invalid_certificates";

    /**
     * Tag passed when the permissions fragment is opened from the permission settings entry.
     */
    public final static String FRAGMENT_ID = "settings_fragment";
    public final static String PERMISSION_OSMO_INTERNAL = "com.torrovo.osmo.permission.OSMO_INTERNAL";

    public final static String PREFERENCE_SAVED_MAC = "saved_mac_address";
    /**
     * Root key of the subscreen inflated by onCreatePreferences; onResume uses it to decide
     * whether the advanced settings refresh applies.
     */
    public String currentRootKey = "";
    /**
     * Starts disabled. registerBackPressedCallback enables it only when the arguments carry a true
     * compose flag, and then Back finishes the whole activity.
     */
    OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(false) {
        @Override
        public void handleOnBackPressed() {
            // Clearing the arguments removes the flag that registerBackPressedCallback reads from
            // them.
            if (getArguments() != null) {
                getArguments().clear();
            }
            requireActivity().finish();
        }
    };
    private SharedPreferences sharedPreferences;
    /**
     * True for a short window after the Advanced Settings long press; it is read through
     * isScreenNavigationIntercepted and reset by clearInterceptRunnable.
     */
    private boolean screenNavigationIntercepted;
    /**
     * Keeps the media configuration entry even after it is removed from its category, so the
     * long-press toggle can add the same object back.
     */
    private Preference mediaConfigPreference;
    /**
     * Posted on the view by interceptScreenNavigation to end the intercept window.
     */
    private final Runnable clearInterceptRunnable = new Runnable() {
        @Override
        public void run() {
            screenNavigationIntercepted = false;
        }
    };

    /**
     * Syncs the direct mode switch with the stored value, the wifi-only setting and MDM policy,
     * then clears the network modes if the switch ends unchecked. It also runs from onResume and
     * from the wifi-only and direct-mode change handlers.
     */
    private void updateDirectModePreference() {
        SwitchPreference switchPreference = getPreferenceScreen().findPreference(DIRECT_MODE_IS_ACTIVE);
        boolean directEnabled = DefaultPrefs.getDirectModeIsActive(getContext());
        if (null == switchPreference) {
            return;
        }
        boolean wifiOnly = DefaultPrefs.getUseWifiOnly(getContext());
        // MDM policy takes precedence: without CDN permission the switch stays disabled whatever
        // the wifi-only setting is.
        if (!MDMManager.allowCdnCallsEnabled(getContext())) {
            switchPreference.setEnabled(false);
        } else {
            switchPreference.setEnabled(!wifiOnly);
        }

        // Wifi-only forces the switch to show off even though the stored direct mode flag is true.
        // setChecked on a persistent switch also writes the value, which can fire the direct mode
        // change handler once more.
        if (directEnabled && wifiOnly) {
            switchPreference.setChecked(false);
        } else {
            switchPreference.setChecked(directEnabled);
        }

        // Properly reset all related advanced network preferences when CDN is disabled
        if (!switchPreference.isChecked()) {
            // Example: direct mode stored true with wifi-only true gives an unchecked switch, so
            // all three mode keys become false and the last network setting becomes "none".
            clearBooleanPreferences(PREFER_WIFI_WITH_FALLBACK, PREFER_CELL_WITH_FALLBACK, PREFER_CELL_ONLY);
            DefaultPrefs.setStringPreference(getContext(), PREFERENCE_LAST_ADVANCED_NETWORK_SETTING, PREFER_NONE_VALUE);
        }

        // Runs after the mode keys are reset, so the advanced network screen reflects the cleared
        // values and the new direct mode state.
        updateNetworkSettingsScreen();
    }

    /**
     * Turns a cell-data mode key off when it is on while the system "mobile data always on" option
     * is off; a key that is already off is left alone.
     */
    private void disableCellDataIfNotAlwaysOn(String key) {
        if (sharedPreferences.getBoolean(key, false) && !isMobileDataAlwaysOn()) {
            Log.d("[Settings]", "User has mobile_data_always_on OFF, disable " + key);
            DefaultPrefs.setBooleanPreference(requireContext(), key, false);
        }
    }

    /**
     * Re-evaluates the switch before notifying Wifi, so any forced reset of the network modes has
     * already been written.
     */
    private void onDirectModeChanged(SharedPreferences sharedPreferences) {
        Log.d("[Settings]", "onSharedPreferenceChanged() - DIRECT_MODE_IS_ACTIVE changed. Now is " + sharedPreferences.getBoolean(DIRECT_MODE_IS_ACTIVE, DEFAULT_DIRECT_MODE_IS_ACTIVE));
        updateDirectModePreference();
        Wifi.directModeChanged(getActivity());
    }

    /**
     * Adds or removes the cell routing entry in the "category_more" group and sets its enabled and
     * selectable state. The same entry object is kept, so it can be added back later.
     */
    private void updateCellRoutingPreference() {
        Preference preference = getPreferenceScreen().findPreference(PREFERENCE_CELL_ROUTING);
        if (preference == null) {
            return;
        }
        // Here an absent support flag counts as unsupported, whereas
        // processWifiDataCallPreferences treats an absent flag as supported.
        boolean allow = sharedPreferences.getBoolean("sipOverDataConnection_supported", false);

        Log.d("[Settings]", "enableRouteToCell() - Osmo Mode is " + OsmoService.isOsmoMode()
                + " - supportSIPOverDataConnection is " + allow);

        /*
         * The setting is only shown if the user has a cell number. It is then enabled in Osmo mode
         * or when SIP over data connection is supported, unless MDM does not allow cell routing.
         */
        String cellNumber = DeviceHandler.getCellNumber(getContext());
        // Example: with a cell number present, MDM allowing routing, Osmo mode off and support
        // true, the entry is shown, enabled and selectable. With no cell number it is removed,
        // whatever the other values are.
        if (!TextUtils.isEmpty(cellNumber)) {
            // Add it to the list
            addPreferenceToGroup(preference, "category_more");
            preference.setSummary(R.string.settings_route_to_cell_mixed_summary);

            // When MDM forbids cell routing, the entry stays visible but cannot be enabled or
            // selected.
            if (!MDMManager.cellRoutingEnabled(getContext())) {
                preference.setEnabled(false);
                preference.setSelectable(false);
            } else {
                preference.setEnabled(OsmoService.isOsmoMode() || allow);
                preference.setSelectable(OsmoService.isOsmoMode() || allow);
            }
        } else {
            // Otherwise we remove it from the list
            removePreferenceFromGroup(preference, "category_more");
        }
    }

    /**
     * Rewrites the stored video codec list from the force video flag and, while the service is on,
     * has the SIP engine reload its codecs and video state.
     */
    private void applyForceVideo() {
        boolean forceVideoMode = DefaultPrefs.getForceVideo(getContext());
        boolean supportedVideoCodecs = false;
        if (forceVideoMode) {
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
            SharedPreferences.Editor editor = defaultSharedPreferences.edit();

            editor.putString(PREFERENCE_VIDEO_CODECS, "H264,VP8");
            // commit writes synchronously, which is why the class suppresses the apply lint
            // warning. The list is therefore stored before the engine is asked to update its
            // codecs.
            editor.commit();

            Log.w("[Settings]", "Forced Video Enabled");
            supportedVideoCodecs = true;
        } else {
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
            SharedPreferences.Editor editor = defaultSharedPreferences.edit();

            editor.putString(PREFERENCE_VIDEO_CODECS, "");
            editor.commit();
        }

        // The SIP engine is updated only while the service is running; otherwise the stored list
        // takes effect later.
        if (OsmoService.isOn()) {
            OsmoService.sip.updateVideoCodecs();
            OsmoStateManager.updateVideoSupport(supportedVideoCodecs);
            OsmoService.sip.setVideoEnabled();
        }
    }

    /**
     * Registers the Back callback only when the arguments contain the compose flag; its enabled
     * state is set from that flag.
     */
    private void registerBackPressedCallback() {
        Bundle bundle = getArguments();

        if (bundle != null && bundle.containsKey("com.torrovo.osmo.extra.OPEN_SETTINGS_FROM_COMPOSE")) {
            backPressedCallback.setEnabled(bundle.getBoolean("com.torrovo.osmo.extra.OPEN_SETTINGS_FROM_COMPOSE"));
            // Tied to the view lifecycle owner, so the dispatcher drops the callback when the view
            // is destroyed and a recreated view registers it again.
            requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backPressedCallback);
        }
    }

    /**
     * Opens a 1250 ms window during which isScreenNavigationIntercepted returns true. Nothing
     * happens if there is no view yet.
     */
    private void interceptScreenNavigation() {
        View view = getView();
        if (view == null) {
            return;
        }
        screenNavigationIntercepted = true;
        // Removing a pending reset first means repeated long presses restart the window instead of
        // ending at the first one's deadline.
        view.removeCallbacks(clearInterceptRunnable);
        view.postDelayed(clearInterceptRunnable, 1_250);
    }

    /**
     * Applies the new invalid-certificate setting to the security layer and warns when it is
     * turned on.
     */
    private void onInvalidCertificatesChanged() {
        boolean invCertPreference = DefaultPrefs.getAllowInvalidSSLCertificates(getContext());
        Log.d("[Settings]", "onSharedPreferenceChanged() - UC PREFERENCE_INVALID_CERTIFICATES changed. Now is " + invCertPreference);

        // Security is refreshed on every change, turning on or off, before any dialog or new
        // login.
        Security.setAllowInvalidSsl(requireContext());
        if (invCertPreference) {
            MessageBox.instance().showAlert(getActivity(), getString(R.string.Invalid_Certificate_Warning),
                    getString(R.string.certificate_management));
        }

        // A new login happens only when the setting was turned on, the service is on and the
        // account is not SIP-only; turning the setting off never triggers a login here.
        if (OsmoService.isOn()
                && !OsmoService.isSipOnlyConfigured(getContext())
                && (invCertPreference)) {
            // Disables the switch so it cannot be changed while the SSL retry and login are in
            // progress, matching updateInvalidCertificatesState for a logged-in user.
            updateInvalidCertificatesPreference(false);
            WebService.retrySSL = true;
            // Note: updateInvalidCertificatesPreference() (associated with AllowInvCertEnabled)
            // will disable the cert preference if whitelisting not allowed
            // So nothing more to do here -- work w/ MDM mechanism.
            UCEngine uc = OsmoService.uc;
            if (null != uc) {
                uc.login(requireContext());
            }
        }
    }

    /**
     * Reads the system global setting, which defaults to 0 when absent. Only the exact value 1
     * counts as on.
     */
    private boolean isMobileDataAlwaysOn() {
        return 1 == android.provider.Settings.Global.getInt(requireContext().getContentResolver(), "mobile_data_always_on", 0);
    }

    /**
     * Stores the chosen value and shows the matching entry text as the summary.
     */
    private static boolean onNoiseSuppressionChanged(DropDownPreference ns, Preference p, Object newValue) {
        ns.setValue(newValue.toString());
        p.setSummary(ns.getEntry());
        // Returning false stops the framework from saving the value a second time, since setValue
        // has already persisted it.
        return false;
    }

    /**
     * Example: when AECNLP changes to true, AECM is checked too; when it changes to false, AECM
     * keeps its state. Returning true accepts the change.
     */
    private static boolean enableAecmWithAecnlp(SwitchPreference aecm, Preference p, Object newValue) {
        if (newValue instanceof Boolean) {
            if ((Boolean) newValue) {
                aecm.setChecked(true);
            }
        }
        return true;
    }

    /**
     * Example: when AECM changes to false, AECNLP is unchecked too; when it changes to true,
     * AECNLP is untouched.
     */
    private static boolean disableAecnlpWithAecm(SwitchPreference aecnlp, Preference p, Object newValue) {
        if (newValue instanceof Boolean) {
            if (!(Boolean) newValue) {
                aecnlp.setChecked(false);
            }
        }
        return true;
    }

    /**
     * Decides whether a change to the push notification switch is accepted. A false return leaves
     * the switch and stored value unchanged.
     */
    private boolean onPushNotificationPreferenceChange(SwitchPreference pushNotificationPreference, Preference pref, Object newValue) {
        Log.i("[Settings]", "[PushNotifications] onPreferenceChange with newValue: " + newValue);
        if (OsmoService.isOn()) {
            Toast.makeText(getContext(), R.string.sip_push_notification_logout_warning, Toast.LENGTH_LONG).show();
            // While the service is on, every change is refused with a toast, since push support
            // can only change when logged out.
            return false;
        }

        // Turning push on is refused here and deferred to the confirmation dialog, whose buttons
        // set the final state. Turning it off is accepted at once.
        if (newValue instanceof Boolean && ((boolean) newValue)) {
            showPushNotificationDialog(pushNotificationPreference);
            return false;
        }

        return true;
    }

    private static void enablePreference(Preference preference) {
        preference.setEnabled(true);
    }

    /**
     * Positive button: records push support as on and checks the switch. setChecked also persists
     * the switch's own key.
     */
    private void onPushEnableConfirmed(SwitchPreference pushNotificationPreference, DialogInterface dialog, int witch) {
        OsmoFcm.setPushNotificationSupport(getContext(), true);
        pushNotificationPreference.setChecked(true);
    }

    /**
     * Negative button: records push support as off and keeps the switch unchecked.
     */
    private void onPushEnableCancelled(SwitchPreference pushNotificationPreference, DialogInterface dialog, int witch) {
        OsmoFcm.setPushNotificationSupport(getContext(), false);
        pushNotificationPreference.setChecked(false);
    }

    /**
     * For SIP-only subscribers without data support, or with a phone type of 0, forces wifi-only
     * to true and removes its switch from "category_network" so it cannot be turned off.
     */
    private void processWifiDataCallPreferences() {
        // Here an absent support flag counts as supported, so the wifi-only switch is kept unless
        // the phone type rule applies.
        boolean supported = sharedPreferences.getBoolean("sipOverDataConnection_supported", true);
        boolean osmoOnlySubscriber = OsmoService.isSipOnlyConfigured(requireContext());
        int type = DeviceHandler.getCellPhoneType(requireContext());

        Log.v("[Settings]", "processWifiDataCallPreferences - supported = " + supported
                + " osmoOnly = " + osmoOnlySubscriber + " Phone Type = " + type);
        if (osmoOnlySubscriber && (!supported || type == 0)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(PREFERENCE_USE_WIFI_ONLY, true);
            editor.commit();
            removePreferenceFromGroup(getPreferenceScreen().findPreference(PREFERENCE_USE_WIFI_ONLY), "category_network");
        }
    }

    /**
     * Removes the preference from the named group, or from the screen root when the group key is
     * null or empty. A null preference or a missing group does nothing.
     */
    private void removePreferenceFromGroup(Preference preferenceRemoved, String groupKey) {
        if (null == preferenceRemoved) {
            return;
        }
        PreferenceGroup targetScreen = getPreferenceScreen();
        if (!TextUtils.isEmpty(groupKey)) {
            targetScreen = getPreferenceScreen().findPreference(groupKey);
        }
        if (null != targetScreen) {
            targetScreen.removePreference(preferenceRemoved);
        }
    }

    /**
     * Enables or disables the invalid-certificate switch inside "category_certificates". MDM
     * denial always disables it, whatever the argument.
     */
    private void updateInvalidCertificatesPreference(boolean enable) {
        PreferenceGroup screen = (PreferenceCategory) getPreferenceScreen().findPreference("category_certificates");

        Preference preference = screen == null ? null : screen.findPreference(PREFERENCE_INVALID_CERTIFICATES);
        if (preference != null) {
            if (!MDMManager.allowInvCertEnabled(requireContext())) {
                preference.setEnabled(false);
            } else {
                preference.setEnabled(enable);
            }
        }
    }

    /**
     * The switch is locked only when invalid certificates are already allowed, the service is on
     * and a user is logged in. In every other case it is enabled, subject to MDM.
     */
    private void updateInvalidCertificatesState() {
        boolean enable = true;
        if (DefaultPrefs.getAllowInvalidSSLCertificates(getActivity())) {
            if (OsmoService.isOn() && LocalUser.getLoggedInUser() != null) {
                enable = false;
            }
        }
        updateInvalidCertificatesPreference(enable);
    }

    private void setupCertificateManagementClick() {
        Preference pref = getPreferenceScreen().findPreference("certificate_management");
        if (pref != null) {
            pref.setOnPreferenceClickListener(this);
        }
    }

    /**
     * Routes clicks on the entry with this key to onPreferenceClick; a key missing from the
     * current subscreen is skipped.
     */
    private void setClickListenerForKey(String key) {
        Preference pref = getPreferenceScreen().findPreference(key);
        if (pref != null) {
            pref.setOnPreferenceClickListener(this);
        }
    }

    /**
     * Enables the call quality warning switch exactly when MDM allows the prompt to be disabled.
     */
    private void updateCallQualityWarningPreference() {
        SwitchPreference callQualityWarningPreference = getPreferenceScreen().findPreference(PREFERENCE_DISABLE_CALL_QUALITY);
        if (callQualityWarningPreference == null) {
            return;
        }
        if (!MDMManager.disableCallQualityWarningPromptEnabled(getContext())) {
            callQualityWarningPreference.setEnabled(false);
        } else {
            callQualityWarningPreference.setEnabled(true);
        }
    }

    /**
     * Wires the audio subscreen: the noise suppression summary and the coupling between the two
     * echo-cancellation switches. Expects these entries to exist in that subscreen.
     */
    private void setupMediaConfigPreferences() {
        SwitchPreference haec = getPreferenceScreen().findPreference(Settings.PREFERENCE_MEDIA_HAEC);
        SwitchPreference aecnlp = getPreferenceScreen().findPreference(Settings.PREFERENCE_MEDIA_CFG_AECNLP);
        SwitchPreference aecm = getPreferenceScreen().findPreference(Settings.PREFERENCE_MEDIA_CFG_AECM);
        DropDownPreference ns = getPreferenceScreen().findPreference(Settings.PREFERENCE_MEDIA_CFG_NS);
        SwitchPreference agc = getPreferenceScreen().findPreference(Settings.PREFERENCE_MEDIA_CFG_AGC);

        // The initial summary is set here, because the change listener only updates it on later
        // changes.
        ns.setSummary(ns.getEntry());
        ns.setOnPreferenceChangeListener((p, newValue) -> onNoiseSuppressionChanged(ns, p, newValue));

        aecnlp.setOnPreferenceChangeListener((p, newValue) -> enableAecmWithAecnlp(aecm, p, newValue));

        aecm.setOnPreferenceChangeListener((p, newValue) -> disableAecnlpWithAecm(aecnlp, p, newValue));
    }

    /**
     * Sets a network mode switch to the stored value. It is enabled only when its sibling
     * condition and MDM advanced network policy both allow it.
     */
    private void updateNetworkPreference(String key, boolean checked, boolean siblingMobileDataEnabled) {
        SwitchPreference pref = getPreferenceScreen().findPreference(key);
        if (pref != null) {
            boolean allowed = MDMManager.advancedNetworkSettingsEnabled(requireContext());
            pref.setChecked(checked);
            pref.setEnabled(siblingMobileDataEnabled && allowed);
        }
    }

    /**
     * Installs the push notification change listener, which looks up the switch inside
     * "category_more".
     */
    private void setupPushNotificationPreference() {
        PreferenceCategory pushCategory = ((PreferenceCategory) (getPreferenceScreen().findPreference("category_more")));
        SwitchPreference pushNotificationPreference = pushCategory.findPreference("key_sip_push_notifications");
        if (pushNotificationPreference != null) {
            pushNotificationPreference.setOnPreferenceChangeListener((pref, newValue) ->
                    onPushNotificationPreferenceChange(pushNotificationPreference, pref, newValue));
        }
    }

    /**
     * Sets up the root screen's application category. Media configuration is hidden unless the
     * saved state says it was visible.
     */
    private void setupApplicationCategory(boolean restoreMediaConfig) {
        PreferenceCategory applicationCategory = (PreferenceCategory) getPreferenceScreen().findPreference("category_application");
        mediaConfigPreference = applicationCategory.findPreference("media_cfg");
        // The entry is kept in mediaConfigPreference even after removal, so the long-press toggle
        // can bring it back.
        if (mediaConfigPreference != null && !restoreMediaConfig) {
            applicationCategory.removePreference(mediaConfigPreference);
        }
        setClickListenerForKey("permission_settings");
        setClickListenerForKey("key_about");
        setClickListenerForKey(PREFERENCE_USER_GUIDE);
    }

    /**
     * Refreshes the cell routing entry, then holds it disabled for 5000 ms after it becomes
     * enabled.
     */
    private void setupCellRouting() {
        Preference preference = getPreferenceScreen().findPreference(PREFERENCE_CELL_ROUTING);
        if (preference != null) {
            updateCellRoutingPreference();
            // The delayed task enables the entry again after 5000 ms, whatever its state is then.
            // Without a view nothing is posted, and the entry stays disabled until the next
            // refresh.
            if (preference.isEnabled()) {
                preference.setEnabled(false);
                if (getView() != null) {
                    getView().postDelayed(() -> enablePreference(preference), 5_000);
                }
            }

            Log.d("[Settings]", "setupRouteToCell() - ROUTE_TO_CELL is " + PreferenceManager.getDefaultSharedPreferences(requireActivity()).getBoolean(PREFERENCE_CELL_ROUTING, DEFAULT_CELL_ROUTING_VALUE));
        }
    }

    /**
     * The switch's enabled state follows the MDM push notification policy only; its checked state
     * is left as stored.
     */
    private void updatePushNotificationPreference() {
        SwitchPreference preference = getPreferenceScreen().findPreference("key_sip_push_notifications");
        if (preference == null) {
            return;
        }
        preference.setEnabled(MDMManager.sipPushNotificationsEnabled(getContext()));
    }

    /**
     * Applies MDM policy to the wifi-only switch and shows the stored value.
     */
    private void updateWifiOnlyPreference() {
        SwitchPreference preference = getPreferenceScreen().findPreference(PREFERENCE_USE_WIFI_ONLY);
        if (preference == null) {
            return;
        }
        preference.setEnabled(MDMManager.useWifiEnabled(getContext()));
        preference.setChecked(DefaultPrefs.getUseWifiOnly(requireContext()));
    }

    /**
     * Asks for confirmation before push support is turned on. Each button's handler sets the
     * switch, and each one calls OsmoFcm with the matching support value.
     */
    private void showPushNotificationDialog(SwitchPreference pushNotificationPreference) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireContext());

        alertDialogBuilder.setTitle(R.string.warning);
        alertDialogBuilder.setMessage(R.string.sip_push_notification_server_support_confirmation);
        alertDialogBuilder.setPositiveButton(R.string.menu_enable,
                (dialog, which) -> onPushEnableConfirmed(pushNotificationPreference, dialog, which));

        alertDialogBuilder.setNegativeButton(R.string.cancel,
                (dialog, which) -> onPushEnableCancelled(pushNotificationPreference, dialog, which));

        alertDialogBuilder.show();
    }

    private void setSummaryForKey(String key, String summary) {
        Preference pref = getPreferenceScreen().findPreference(key);
        if (pref != null) {
            pref.setSummary(summary);
        }
    }

    /**
     * Saves the network settings when wifi-only turns on, then notifies Wifi and refreshes direct
     * mode, which unchecks it and clears the network modes.
     */
    private void onUseWifiOnlyChanged() {

        boolean wifiOnly = DefaultPrefs.getUseWifiOnly(getActivity());
        Log.d("[Settings]", "onSharedPreferenceChanged() - USE_WIFI_ONLY changed. Now is " + wifiOnly);

        if (wifiOnly) {
            DefaultPrefs.saveNetworkSettings(getContext());
        }
        Wifi.useWifiOnlyChanged(requireActivity(), wifiOnly);
        updateDirectModePreference();
    }

    /**
     * A stored video quality of 4 shows a warning, and then the value is passed to the SIP engine.
     */
    private void onVideoQualityChanged() {
        // Display a warning when user is selecting BAD quality
        if (DefaultPrefs.getVideoQuality(getContext()) == 4) {
            MessageBox.instance().showAlert(getActivity(), getString(R.string.video_quality_warning),
                    getString(R.string.settings_video_quality_title));
        }
        // Pass the new video quality to the SIP engine
        String videoQuality = sharedPreferences.getString(PREFERENCE_VIDEO_QUALITY, String.valueOf(3));
        Log.v("[Settings]", "PREFERENCE_VIDEO_QUALITY changed = " + videoQuality);

        // The SIP engine only receives the new quality while the service is on; otherwise the
        // stored value stays as it is.
        if (OsmoService.isOn() && (videoQuality != null)) {
            // Only if we are logged in Osmo, setVideoQuality() of SipEngine is called.
            OsmoService.sip.setVideoQuality(Integer.parseInt(videoQuality));
        }
    }

    /**
     * Refreshes the SBC and address list summaries from stored values. It does nothing while the
     * fragment is hidden.
     */
    private void updateSummaries() {
        if (isHidden()) return;
        Log.d("[Settings]", "updateSummaries()");

        Preference sbcPreferenceDisplay = getPreferenceScreen().findPreference(PREFERENCE_SBC_DISPLAY);
        if (null != sbcPreferenceDisplay) {
            // Example: a TLS list of "" and a plain list of "a,b" give the summary "a,b". A
            // non-empty TLS list always takes priority.
            String displayValue = sharedPreferences.getString(PREFERENCE_SBC_TLS_LIST, DEFAULT_EMPTY_VALUE);
            if (TextUtils.isEmpty(displayValue)) {
                displayValue = sharedPreferences.getString(PREFERENCE_SBC_LIST, DEFAULT_EMPTY_VALUE);
            }
            sbcPreferenceDisplay.setSummary(displayValue);
        }

        Preference preference = getPreferenceScreen().findPreference(PREFERENCE_OSV_ADDR_LIST);
        if (null != preference) {
            preference.setSummary(sharedPreferences.getString(PREFERENCE_OSV_ADDR_LIST, DEFAULT_EMPTY_VALUE));
        }
    }

    /**
     * Mirror of removePreferenceFromGroup. It adds to the named group, or to the root when the key
     * is empty, and a null preference or missing group is ignored.
     */
    private void addPreferenceToGroup(Preference preferenceAdd, String groupKey) {
        if (null == preferenceAdd) {
            return;
        }
        PreferenceGroup targetScreen = getPreferenceScreen();
        if (!TextUtils.isEmpty(groupKey)) {
            targetScreen = getPreferenceScreen().findPreference(groupKey);
        }
        if (null != targetScreen) {
            targetScreen.addPreference(preferenceAdd);
        }
    }

    /**
     * Acts only when the key that changed is now true. It then sets the listed keys to false and
     * refreshes the network screen.
     */
    private void resetConflictingPreferences(String wentActiveKey, String... preferencesToDeactivate) {
        // Example: turning on cell with fallback clears wifi with fallback and cell-only. Their
        // own change callbacks then find them false and do nothing more.
        if (sharedPreferences.getBoolean(wentActiveKey, false)) {
            for (String key : preferencesToDeactivate) {
                DefaultPrefs.setBooleanPreference(requireContext(), key, false);
            }
            updateNetworkSettingsScreen();
        }
    }

    /**
     * Sets each given key to false through DefaultPrefs, which can fire a change callback for each
     * key.
     */
    private void clearBooleanPreferences(String... keys) {
        for (String key : keys) {
            DefaultPrefs.setBooleanPreference(requireContext(), key, false);
        }
    }

    /**
     * While the service is on and both engines exist, reinitialises them with the new routing
     * value, then refreshes the routing entry and its 5000 ms hold.
     */
    private void onCellRoutingChanged() {
        if (OsmoService.isOn() && (null != OsmoService.sip && null != OsmoService.csta)) {
            Log.d("[Settings]", "onSharedPreferenceChanged() - initConfigurationData PREFERENCE_CELL_ROUTING");
            OsmoService.csta.initialize();
            OsmoService.sip.initConfigurationData(getContext());
        }
        setupCellRouting();
    }

    /**
     * Clears the cell-data modes while "mobile data always on" is off, then updates the advanced
     * network subscreen's visibility, summary and switch states if that subscreen exists.
     */
    private void updateNetworkSettingsScreen() {
        boolean useMobileDataAlwaysOn = isMobileDataAlwaysOn();

        // If advanced settings would not be available anyway, disable them before displaying
        // "Advanced Network Settings" screen. This prevents the user to enter a screen with
        // disabled settings.
        //
        // If the user have the "Mobile data always on" option disabled, disable cell calls options.
        if (!useMobileDataAlwaysOn) {
            disableCellDataIfNotAlwaysOn(PREFER_CELL_WITH_FALLBACK);
            disableCellDataIfNotAlwaysOn(PREFER_CELL_ONLY);
        }

        PreferenceScreen advancedNetworkSettings = getPreferenceScreen().findPreference(PREFERENCE_ADVANCED_NETWORK_SETTINGS);
        if (null == advancedNetworkSettings) {
            return;
        }

        // Show or hide full tip for tip_mobile_data_always_on depending on the mobile_data_always_on situation
        Preference tipMobileDataAlwaysOn = getPreferenceScreen().findPreference("tip_mobile_data_always_on");
        // The tip that links to developer options is removed when the system option is already on.
        // Its click listener is set in both cases.
        if (tipMobileDataAlwaysOn != null) {
            if (useMobileDataAlwaysOn) {
                advancedNetworkSettings.removePreference(tipMobileDataAlwaysOn);
            }
            tipMobileDataAlwaysOn.setOnPreferenceClickListener(this);
        }

        boolean useWifiOnly = DefaultPrefs.getUseWifiOnly(getActivity());
        boolean cdnOn = DefaultPrefs.getDirectModeIsActive(getContext());
        boolean pushOn = OsmoFcm.getPushNotificationSupport(requireContext());
        // Example: wifi-only off, direct mode on and push off leave the screen disabled, with a
        // summary saying push notifications are required.
        advancedNetworkSettings.setEnabled(!useWifiOnly && cdnOn && pushOn);
        if (!pushOn) {
            advancedNetworkSettings.setSummary(R.string.required_push_notifications);
        } else {
            advancedNetworkSettings.setSummary(R.string.adv_network_settings_sum);
        }

        boolean optionWifiFallbackCell = DefaultPrefs.getUseWifiDataWithFallbackToCell(requireContext());
        boolean optionCellFallbackWifi = DefaultPrefs.getUseCellDataWithFallbackToWifi(requireContext());
        boolean optionCellOnly = DefaultPrefs.getCellDataOnly(requireContext());

        // The wifi fallback mode depends only on MDM. The two cell modes also need "mobile data
        // always on".
        updateNetworkPreference(PREFER_WIFI_WITH_FALLBACK, optionWifiFallbackCell, true);
        updateNetworkPreference(PREFER_CELL_WITH_FALLBACK, optionCellFallbackWifi, useMobileDataAlwaysOn);
        updateNetworkPreference(PREFER_CELL_ONLY, optionCellOnly, useMobileDataAlwaysOn);
    }

    /**
     * Shows the video quality entry only while the service is on and video is supported or forced.
     * Otherwise it is removed from "category_more".
     */
    void updateVideoQualityPreference() {
        PreferenceCategory screen = (PreferenceCategory) getPreferenceScreen().findPreference("category_more");
        Preference pref = screen == null ? null : screen.findPreference(PREFERENCE_VIDEO_QUALITY);

        if (pref != null) {
            if (OsmoService.isOn()
                    && (OsmoStateManager.isVideoSupported()
                    || DefaultPrefs.getForceVideo(getContext()))) {
                screen.addPreference(pref);
            } else {
                screen.removePreference(pref);
            }
        }

    }

    /**
     * Lets callers ignore screen navigation for the 1250 ms after the Advanced Settings long
     * press.
     */
    public boolean isScreenNavigationIntercepted() {
        return screenNavigationIntercepted;
    }

    /**
     * Declares that this fragment contributes to the options menu.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Inflates the subscreen named by rootKey, then runs only the setup for that subscreen. The
     * shared preferences field is assigned here, before onStart registers the listener on it.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Log.d("[Settings]", "onCreate() " + rootKey);
        currentRootKey = rootKey;
        setPreferencesFromResource(R.xml.preferences, rootKey);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireActivity());

        // A null root key or "preference_settings" selects the root screen. Every other subscreen
        // sets its own title instead.
        boolean rootPreferencesSelected = "preference_settings".equalsIgnoreCase(rootKey) || rootKey == null;
        if ((rootPreferencesSelected)) {
            // Restores the media configuration visibility recorded by onSaveInstanceState; on a
            // first start it is hidden.
            boolean restoreMediaConfig = savedInstanceState != null && savedInstanceState.getBoolean("is_media_configuration_visible");
            setupApplicationCategory(restoreMediaConfig);
        } else {
            setTitle(getPreferenceScreen().getTitle());
        }

        if (DIAGNOSTICS.equalsIgnoreCase(rootKey)) {
            setClickListenerForKey("recentEvents");

            Preference preferenceOldEvents = getPreferenceScreen().findPreference("olderEvents");
            ArrayList<File> files = new ArrayList<File>();
            int logFiles = LogService.getDiagnosticFileList(getContext(), files);

            if (preferenceOldEvents != null) {
                preferenceOldEvents.setOnPreferenceClickListener(this);
                // Older events are enabled only when the diagnostic file lookup returns exactly 2.
                preferenceOldEvents.setEnabled(logFiles == 2);
            }
        }

        // Advanced settings subscreen: video quality, push listener, certificate switch and link,
        // and cell routing are set up in this order.
        if ("advance_settings".equalsIgnoreCase(rootKey)) {
            updateVideoQualityPreference();
            setupPushNotificationPreference();
            updateInvalidCertificatesState();
            setupCertificateManagementClick();
            updateCellRoutingPreference();
        }

        if (Settings.PREFERENCE_AUDIO_CFG.equalsIgnoreCase(rootKey)) {
            setupMediaConfigPreferences();
        }

        if (PREFERENCE_ADVANCED_NETWORK_SETTINGS.equalsIgnoreCase(rootKey)) {
            updateNetworkSettingsScreen();
        }

        if (isAdded() && getActivity() != null) {
            updateSummaries();
        }
    }

    /**
     * Handles clicks on the entries wired to this fragment. It always returns false, so the
     * framework's own click handling still runs.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch (preference.getKey()) {
            case "certificate_management":
                Intent certIntent = new Intent(getActivity(), FragmentHostActivity.class);
                certIntent.putExtra("fragment_id", "certificate_management");
                startActivity(certIntent);
                break;
            case "key_about":
                AboutDialog.showDialog(getParentFragmentManager());
                break;
            case "permission_settings": {
                navigateToDialogFragment(FRAGMENT_ID, new PermissionsFragment());
                break;
            }
            case PREFERENCE_USER_GUIDE:
                IntentUtils.invokeWebBrowser(requireActivity(), Uri.parse(getString(R.string.quick_user_guide)));
                break;
            // The current and older log entries differ only in the boolean passed to
            // getCurrentLegibleLog.
            case "recentEvents": {
                Intent logIntent = new Intent(getActivity(), LogFileActivity.class);
                logIntent.putExtra("file", LogService.getCurrentLegibleLog(getContext(), true));
                startActivity(logIntent);
            }
            break;
            case "olderEvents": {
                Intent logIntent = new Intent(getActivity(), LogFileActivity.class);
                logIntent.putExtra("file", LogService.getCurrentLegibleLog(getContext(), false));
                startActivity(logIntent);
            }
            break;

            case "tip_mobile_data_always_on": {
                // Opening developer settings can fail with an exception; that failure is reported
                // with a toast instead of crashing.
                try {
                    startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                } catch (Exception e) {
                    Toast.makeText(requireContext(), R.string.developer_options_are_disabled, Toast.LENGTH_LONG).show();
                }

            }
            break;
        }
        return false;
    }

    /**
     * Re-applies the MDM and device dependent state each time the screen returns, because
     * preference changes made while stopped were not delivered to the listener.
     */
    @Override
    public void onResume() {
        Log.v("[Settings]", "onResume() - navigateToAccountSettings = " + navigateToAccountSettings);

        super.onResume();

        updateWifiOnlyPreference();
        updatePushNotificationPreference();
        processWifiDataCallPreferences();
        // Runs after processWifiDataCallPreferences, so a wifi-only value forced there is already
        // reflected in the direct mode switch.
        updateDirectModePreference();

        // When the current screen holds no entry with the root key, the screen's own title is
        // shown.
        if (getPreferenceScreen().findPreference("preference_settings") == null) {
            setTitle(getPreferenceScreen().getTitle());
        }
        if ("advance_settings".equalsIgnoreCase(currentRootKey)) { // Show/hide Call via Cell setting if
            updateCellRoutingPreference();  // UCM Mobile User/OSMO User
            updateCallQualityWarningPreference();
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireActivity());
        // A null ringtone or country means nothing was chosen, and the summaries keep their XML
        // text. Otherwise the summary becomes "<summary>: <name>".
        String selectedRingtone = prefs.getString(RINGTONE_TITLE, null);

        String currentCountry = prefs.getString(PREFERENCE_SELECTED_COUNTRY, null);

        if (selectedRingtone != null) {
            Log.d("[Settings]", "The user has selected the ringtone --> " + selectedRingtone);
            setSummaryForKey("Ringtone_Management", String.valueOf(getString(R.string.settings_ringtones_summary).concat(": ").concat(selectedRingtone)));
        }
        if (currentCountry != null) {
            Log.d("[Settings]", "The user has selected the country --> " + currentCountry);
            setSummaryForKey("Country_Specific_Tones_Management", String.valueOf(getString(R.string.settings_country_specific_tones_summary_mod).concat(": ").concat(currentCountry)));
        }

        // Only applies when the fragment is hosted by the tab activity.
        if (getActivity() instanceof OsmoTabActivity) {
            ((OsmoTabActivity) getActivity()).registerLocalBroadcastReceiver();
        }
    }

    /**
     * Records whether media configuration is currently shown, so onCreatePreferences can restore
     * the long-press toggle after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("is_media_configuration_visible", getPreferenceScreen().findPreference("media_cfg") != null);
        super.onSaveInstanceState(outState);
    }

    /**
     * Receives changes only between onStart and onStop. Keys are matched case-insensitively, at
     * most one branch runs, and summaries are refreshed afterwards in every case.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.i("[Settings]", "onSharedPreferenceChanged(), key (" + key + ")");

        if (key.equalsIgnoreCase(PREFERENCE_OSV_CELL_AUTO_ANSWER)) {
            Log.d("[Settings]", "onSharedPreferenceChanged() - CELL_AUTO_ANSWER is " + sharedPreferences.getBoolean(PREFERENCE_OSV_CELL_AUTO_ANSWER, false));
        } else if (key.equalsIgnoreCase(PREFERENCE_OSV_SCREEN_LOCK_DISABLE)) {
            Log.d("[Settings]", "onSharedPreferenceChanged() - SCREEN_LOCK_DISABLE is " + sharedPreferences.getBoolean(PREFERENCE_OSV_SCREEN_LOCK_DISABLE, false));
        } else if (key.equalsIgnoreCase(PREFERENCE_MEDIA_CFG_AECM)
                || key.equalsIgnoreCase(PREFERENCE_MEDIA_HAEC)
                || key.equalsIgnoreCase(PREFERENCE_MEDIA_CFG_AECNLP)
                || key.equalsIgnoreCase(PREFERENCE_MEDIA_CFG_NS)
                || key.equalsIgnoreCase(PREFERENCE_MEDIA_CFG_AGC)) {
            Log.d("[Settings]", "onSharedPreferenceChanged() - MEDIA_CFG changed");
            if (OsmoService.isOn() && (OsmoService.sip != null)) {
                // If we are logged in, send the new media CFG settings to the SIP client
                Log.d("[Settings]", "onSharedPreferenceChanged() - send MEDIA_CFG to sipUA");
                OsmoService.sip.updateMediaConfiguration();
            }
        } else if (key.equalsIgnoreCase(DIRECT_MODE_IS_ACTIVE)) {
            onDirectModeChanged(sharedPreferences);
        } else if (key.equalsIgnoreCase(PREFERENCE_INVALID_CERTIFICATES)) {
            onInvalidCertificatesChanged();
        } else if (key.equalsIgnoreCase(Settings.PREFERENCE_CELL_ROUTING)) {
            onCellRoutingChanged();
        } else if (key.equalsIgnoreCase(Settings.PREFERENCE_USE_WIFI_ONLY)) {
            onUseWifiOnlyChanged();
        } else if (key.equalsIgnoreCase(PREFERENCE_VIDEO_QUALITY)) {
            onVideoQualityChanged();
        } else if(key.equalsIgnoreCase(PREFERENCE_VIDEO_ENABLE_QOS) && OsmoService.isOn() && OsmoService.sip != null) {
            OsmoService.sip.setCustomVideoConfiguration(getContext());
        } else if (key.equalsIgnoreCase(PREFERENCE_FORCE_VIDEO)) {
            applyForceVideo();
        } else if (key.equalsIgnoreCase(PREFER_WIFI_WITH_FALLBACK)) {
            resetConflictingPreferences(PREFER_WIFI_WITH_FALLBACK, PREFER_CELL_WITH_FALLBACK, PREFER_CELL_ONLY);
        } else if (key.equalsIgnoreCase(PREFER_CELL_WITH_FALLBACK)) {
            resetConflictingPreferences(PREFER_CELL_WITH_FALLBACK, PREFER_WIFI_WITH_FALLBACK, PREFER_CELL_ONLY);
        } else if (key.equalsIgnoreCase(PREFER_CELL_ONLY)) {
            resetConflictingPreferences(PREFER_CELL_ONLY, PREFER_CELL_WITH_FALLBACK, PREFER_WIFI_WITH_FALLBACK);
        }

        // Summaries are only refreshed while the fragment is attached to an activity.
        if (isAdded() && getActivity() != null) {
            updateSummaries();
        }
    }

    /**
     * Registers the change listener for the visible period; onStop removes it, and onResume
     * re-syncs whatever changed meanwhile.
     */
    @Override
    public void onStart() {
        Log.v("[Settings]", "onStart()");
        super.onStart();
        // Register the onSharedPreferenceChanged listener to be notified on changes
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStop() {
        Log.v("[Settings]", "onStop()");
        super.onStop();
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Adds a long-press handler to the list when the application category contains Advanced
     * Settings, then registers the compose Back callback.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PreferenceCategory applicationCategory = (PreferenceCategory) getPreferenceScreen().findPreference("category_application");
        final Preference advancedSettingsPreference = applicationCategory == null ? null : applicationCategory.findPreference("advance_settings");
        if (advancedSettingsPreference != null) {
            // Short clicks are ignored here; only long presses on a row are handled.
            getListView().addOnItemTouchListener
                    (new RecyclerItemClickListener(getActivity(), getListView(),
                            new RecyclerItemClickListener.OnItemClickListener() {
                                @Override
                                public void onItemClick(View itemView, int position) {
                                }

                                @Override
                                public void onItemLongClick(View itemView, int position) {
                                    Log.d("[Settings]", "long clicked " + itemView + " | " + position);
                                    // Toggle on long clicks on the "Advanced Settings" name
                                    View titleView = itemView.findViewById(android.R.id.title);
                                    if (titleView instanceof TextView) {
                                        CharSequence title = ((TextView) titleView).getText();
                                        // The row is matched by its displayed title text, so only
                                        // the row showing the advanced settings string toggles
                                        // media configuration.
                                        if (getString(R.string.advanced_settings).contentEquals(title)) {
                                            Log.v("[Settings]", "onItemLongClick on advanced_settings, toggle Media Configuration preference");
                                            // The intercept window opens before the entry is added
                                            // or removed.
                                            interceptScreenNavigation();
                                            Preference preference = applicationCategory.findPreference("media_cfg");
                                            // Adds the stored entry back when it is absent, and
                                            // removes it when it is present.
                                            if (preference == null) {
                                                applicationCategory.addPreference(mediaConfigPreference);
                                            } else {
                                                applicationCategory.removePreference(preference);
                                            }
                                        }
                                    }
                                }
                            })
                    );
        }
        // Registered here because the callback is bound to the view lifecycle owner, which exists
        // only once the view has been created.
        registerBackPressedCallback();
    }


}
