/*
 * Collects start-up failure reasons for the service as bits in the shared static SvcStartStatus
 * and turns them into text. diagnoseOsmo clears the set and refills it from a SIP result code, an
 * auth result code and the device's MAC, network, Wi-Fi, location-permission and airplane-mode
 * state; setBit adds single bits. setShortTextForNotification picks one short message for the
 * first set bit in a fixed priority order, while setTextForNotification lists a message for every
 * set bit. The activity shows either a passed-in long text or that bit list, followed by Wi-Fi
 * history, version and connection notes from appendWiFiAndVersionInfo, and closes on its button.
 */
package com.fennora.osmo.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.telderen.osmc.activities.base.AppActivity;
import com.fennora.osmo.ServerAddress;
import com.fennora.osmo.cc.SipEngine;
import com.fennora.osmo.cc.UCEngine;
import com.fennora.osmo.log.Log;
import com.fennora.osmo.phone.DeviceHandler;
import com.fennora.osmo.phone.Wifi;
import com.fennora.osmo.restservice.connection.RestService;
import com.fennora.osmo.settings.SecurePrefs;
import com.fennora.osmo.util.Versions;
import com.torrovo.osmo.R;
import com.torrovo.osmo.util.permission.PermissionManager;

import java.util.BitSet;
import java.util.List;

public class FailureDetail extends AppActivity implements Button.OnClickListener {

    private static final String TAG = "[FailureDetail]";
    /**
     * Intent extra key read in onCreate. When it holds non-empty text, that text replaces the
     * bit-based list.
     */
    public static final String EXTRA_LONG_TEXT = "long_text";
    /**
     * Shared by every static method here and by the activity. It is created lazily, so null means
     * nothing has set a bit yet; bit positions are the START_STATUS_ constants below.
     */
    public static BitSet SvcStartStatus;
    /**
     * No method here uses zero as a bit position; an empty set is what means no failure to
     * onCreate and to the short text.
     */
    public static final int START_STATUS_OK = 0;
    public static final String EXTRA_SVC_START_STATUS = "SVC_START_STATUS";

    /** Start status indications used as SvcStartStatus bits */
    public static final int START_STATUS_WIFI_NOT_ENABLED = 1;
    public static final int START_STATUS_AIRPLANE_MODE_ENABLED = 2;
    public static final int START_STATUS_NO_MAC_ADDR = 3;
    public static final int START_STATUS_NO_CONFIG = 4;
    public static final int START_STATUS_WIFI_NOT_CONNECTED = 5;
    public static final int START_STATUS_NO_WIFI_AVAIL = 6;
    public static final int START_STATUS_CANNOT_RESOLVE_FQDN = 7;
    public static final int START_STATUS_TLS_FAILURE = 8;
    public static final int START_STATUS_AUTHORIZATION_FAILURE = 9;
    public static final int START_STATUS_MDA_FAILURE = 10;
    public static final int START_STATUS_DN_FAILURE = 11;
    public static final int START_STATUS_REGISTRATION_FAILURE = 12;
    public static final int START_STATUS_UA_INIT_FAIL = 13;
    public static final int START_STATUS_STARTUP_FAILURE = 14;
    public static final int START_STATUS_INITIALIZATION_FAILURE = 15;
    public static final int START_STATUS_UC_LOGIN_FAILURE = 16;
    public static final int START_STATUS_NO_DATA_CONNECTION = 17;

    private Button okButton;
    private TextView failureText;

    /**
     * Builds the diagnostic tail in a fixed order: current Wi-Fi state and SSID, last
     * disconnection time and SSID, last connection time with the current SSID, the formatted
     * version code, then optional notes. Empty getter results produce the Unavailable string. The
     * Wifi getters must return empty strings rather than null, since equalsIgnoreCase is called on
     * their results directly.
     */
    public static String appendWiFiAndVersionInfo(String existingText, final Context context) {
        Wifi wifi = Wifi.instance();

        String text = existingText;

        if (wifi.isConnected()) {
            text = text + context.getString(R.string.conf_wifi_state);
        } else {
            text = text + context.getString(R.string.conf_wifi_state_disconnected);
        }

        String ssid = wifi.getCurrentSSID();
        if (!ssid.equalsIgnoreCase("")) {
            // Double quotes are stripped before display, so an SSID wrapped in quotes is shown
            // without them.
            text = text + " - " + ssid.replace("\"", "");
        }

        text = text + "\n\n";
        text = text + context.getString(R.string.conf_last_wifi_disconnection) + ": ";
        String lastDownTime = wifi.getLastDownTime();
        if (lastDownTime.equalsIgnoreCase("")) {
            text = text + context.getString(R.string.Unavailable);
        } else {
            text = text + "\n\t\t\t";
            text = text + wifi.getLastDownTime();
            ssid = wifi.getLastSSID();
            if (!ssid.equalsIgnoreCase("")) {
                text = text + "\n\t\t\t";
                text = text + wifi.getLastSSID().replace("\"", "");
            }
        }
        text = text + "\n\n";
        text = text + context.getString(R.string.conf_last_wifi_connection) + ": ";
        // The variable is reused here to hold the last connection time.
        lastDownTime = wifi.getLastUpTime();
        if (lastDownTime.equalsIgnoreCase("")) {
            text = text + context.getString(R.string.Unavailable);
        } else {
            text = text + "\n\t\t\t";
            text = text + wifi.getLastUpTime();
            ssid = wifi.getCurrentSSID();
            if (!ssid.equalsIgnoreCase("")) {
                text = text + "\n\t\t\t";
                text = text + wifi.getCurrentSSID().replace("\"", "");
            }
        }
        text = text + "\n\n";

        text = text + Versions.getVersionCodeFormatted(context, true);

        // Note an unauthenticated SIP connection while SIP or UC is in connection state 3.
        SipEngine sip = OsmoService.sip;
        if (sip != null) {
            UCEngine uc = OsmoService.uc;
            // && binds tighter than ||, so this reads as SIP in state 3, or UC present and in
            // state 3; sip itself is already known to be non-null.
            if (sip.getConnectionState() == 3 || uc != null && uc.getConnectionState() == 3) {
                if (sip.connectionNotAuthenticated){
                    //Append terminal authenticate failure.
                    text = text + "\n\n" + context.getString(R.string.UnauthenticatedConnection);
                }
            }
        }

        // Added only while RestService reports its socket as connected.
        if (RestService.getInstance().isSocketConnected()) {
            text = text + "\n\n" + context.getString(R.string.connected_to_socket);
        }
        text = text + "\n";

        return text;
    }

    /**
     * Adds one bit without clearing the others, creating the set on first use.
     */
    public static void setBit(int position) {
        if (SvcStartStatus == null) {
            SvcStartStatus = new BitSet();
        }
        SvcStartStatus.set(position);
    }


    /**
     * Rebuilds SvcStartStatus on each call: old bits are cleared first, so only the reasons found
     * now remain. For example, authResultCode 3 with sipResultCode 401 sets bits 9 and 12, plus
     * any device-state bits found below.
     */
    public static void diagnoseOsmo(Context context, int authResultCode, int sipResultCode) {

        Log.i(TAG, "diagnoseOsmo(" + authResultCode + ", " + sipResultCode + ")");

        if (SvcStartStatus == null) {
            SvcStartStatus = new BitSet();
        } else {
            SvcStartStatus.clear();
        }


        // At most one SIP bit is set. 907 and 908 both map to the MDA bit, and codes not listed
        // add nothing.
        if (sipResultCode == 401) {
            SvcStartStatus.set(START_STATUS_AUTHORIZATION_FAILURE);
        } else if (sipResultCode == 403) {
            SvcStartStatus.set(START_STATUS_DN_FAILURE);
        } else if (sipResultCode == 907) {
            SvcStartStatus.set(START_STATUS_MDA_FAILURE);
        } else if (sipResultCode == 908) {
            SvcStartStatus.set(START_STATUS_MDA_FAILURE);
        } else if (sipResultCode == 909) {
            SvcStartStatus.set(START_STATUS_TLS_FAILURE);
        }

        // Auth result codes 1 to 3 each add one bit; any other value, including 0, adds none.
        if (authResultCode == 1) {
            setBit(START_STATUS_STARTUP_FAILURE);
        } else if (authResultCode == 2) {
            setBit(START_STATUS_INITIALIZATION_FAILURE);
        } else if (authResultCode == 3) {
            setBit(START_STATUS_REGISTRATION_FAILURE);
        }


        final WifiManager wman = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = null;
        final ConnectivityManager connectivityManager;
        NetworkInfo activeNetwork = null;


        if (wman != null) {
            info = wman.getConnectionInfo();
        }
        // When the device reports no MAC address, the one saved under saved_mac_address in
        // preferences is used instead, and NO_MAC_ADDR is set only if both are empty.
        String mac = Wifi.getMacAddress(context);

        if (TextUtils.isEmpty(mac)) {

            if (TextUtils.isEmpty(mac)) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                mac = prefs.getString("saved_mac_address", "");
            }
        }

        if (TextUtils.isEmpty(mac)) {
            setBit(START_STATUS_NO_MAC_ADDR);
        }

        // The network checks run only when a WifiManager exists and returned connection info;
        // otherwise only the airplane-mode check follows.
        if (info != null) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                activeNetwork = connectivityManager.getActiveNetworkInfo();
            }
            // With no active network the Wi-Fi checks are skipped, so this method never sets
            // NO_DATA_CONNECTION together with the Wi-Fi bits.
            if (connectivityManager == null || activeNetwork == null) {
                setBit(START_STATUS_NO_DATA_CONNECTION);
            } else {

                    // A disabled Wi-Fi radio ends the checks with WIFI_NOT_ENABLED. The
                    // scan-result check runs whenever Wi-Fi is enabled, whether or not it is
                    // connected.
                    if (!wman.isWifiEnabled()) {
                        setBit(START_STATUS_WIFI_NOT_ENABLED);
                    } else {
                        Wifi wifi = Wifi.instance();
                        // A null Wifi instance takes the else branch, the same as a connected one.
                        if (wifi != null && !wifi.isConnected()) {
                            setBit(START_STATUS_WIFI_NOT_CONNECTED);
                        } else {
                            String config = SecurePrefs.getDecryptedServer(context);
                            ServerAddress.getServerIP(config);
                        }


                        try {
                            // Android returns scan results only to apps holding location
                            // permission, so a missing permission counts as no Wi-Fi networks
                            // available.
                            if (!PermissionManager.hasLocationPermissions(context)) {
                                setBit(START_STATUS_NO_WIFI_AVAIL);
                            } else {
                                List<ScanResult> scanResults = wman.getScanResults();

                                if (scanResults.isEmpty()) {
                                    setBit(START_STATUS_NO_WIFI_AVAIL);
                                }
                            }
                        }

                        catch ( NullPointerException ex ) {
                            // A null scan list fails at isEmpty, lands here, and is treated the
                            // same as an empty list.
                            Log.e(TAG, "WifiManager.getScanResults() failed");
                            setBit(START_STATUS_NO_WIFI_AVAIL);
                        }


                    }
            }
        }
        // Airplane mode is checked last and apart from every branch above, so its bit can be set
        // alongside any other.
        if (DeviceHandler.isAirplaneModeOn(context)) {
            setBit(START_STATUS_AIRPLANE_MODE_ENABLED);
        }

    }

    /**
     * Every view routed here closes the screen; the OK button and any other id behave the same.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.OkButton) {
            finish();
        } else {
            finish();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before any content view is set, which is why this
        // call comes before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.failuredetail);

            failureText = (TextView) findViewById(R.id.FailureText);

            String text = "";
            // Creating an empty set here keeps the log line and isEmpty check below working when
            // no bit has been set yet.
            if (SvcStartStatus == null) {
                SvcStartStatus = new BitSet();
            }

            Log.d(TAG, "Bits are:" + SvcStartStatus);

            // A non-empty long_text extra wins over the bits, and the bit list is used only when
            // that produced no text. If both are empty, the screen shows only the appended Wi-Fi
            // and version details.
            if (getIntent().getExtras() != null) {
                String longText = getIntent().getExtras().getString(EXTRA_LONG_TEXT);

                if (!TextUtils.isEmpty(longText)) {
                    text = setTextForNotification(longText, this);
                }
            }
            if (TextUtils.isEmpty(text)) {
                if (!SvcStartStatus.isEmpty()) {
                    text = setTextForNotification(SvcStartStatus, this);
                }
            }

            text = appendWiFiAndVersionInfo(text, this);

            failureText.setText(text);


            okButton = (Button) findViewById(R.id.OkButton);
            okButton.setOnClickListener(this);

        } catch (Exception ex) {
            // Any failure while building the text or views is logged with its class name, and the
            // screen closes.
            Log.e(TAG, ex.getClass().getSimpleName(), ex);
            finish();
        }
    }

    /**
     * Puts the startup failure heading and the same bullet marker that the bit list uses in front
     * of a free-form reason.
     */
    public static String setTextForNotification(String longText, Context context) {
        Log.i(TAG, "setTextForNotification:  " + longText);

        return context.getString(R.string.startup_failure) + "* " + longText;
    }

    /**
     * Returns the message for the first set bit only, checked in this order, which is not the
     * numeric order of the constants: bits 2 and 9 give short_fail_airplane. Authorization and DN
     * failures share one message. Returns an empty string when the set is null or has none of
     * these bits.
     */
    public static String setShortTextForNotification(Context context) {

        if (SvcStartStatus != null) {
            if (SvcStartStatus.get(START_STATUS_WIFI_NOT_ENABLED)) {
                return context.getString(R.string.short_fail_wifi);
            } else if (SvcStartStatus.get(START_STATUS_AIRPLANE_MODE_ENABLED)) {
                return context.getString(R.string.short_fail_airplane);
            } else if (SvcStartStatus.get(START_STATUS_NO_MAC_ADDR)) {
                return context.getString(R.string.short_fail_mac);
            } else if (SvcStartStatus.get(START_STATUS_NO_CONFIG)) {
                return context.getString(R.string.short_fail_config);
            } else if (SvcStartStatus.get(START_STATUS_WIFI_NOT_CONNECTED)) {
                return context.getString(R.string.short_fail_no_conn);
            } else if (SvcStartStatus.get(START_STATUS_NO_DATA_CONNECTION)) {
                return context.getString(R.string.short_fail_no_data_conn);
            } else if (SvcStartStatus.get(START_STATUS_NO_WIFI_AVAIL)) {
                return context.getString(R.string.short_fail_no_nws);
            } else if (SvcStartStatus.get(START_STATUS_CANNOT_RESOLVE_FQDN)) {
                return context.getString(R.string.short_fail_fqdn);
            } else if (SvcStartStatus.get(START_STATUS_TLS_FAILURE)) {
                return context.getString(R.string.short_fail_tls);
            } else if (SvcStartStatus.get(START_STATUS_REGISTRATION_FAILURE)) {
                return context.getString(R.string.short_fail_registration);
            } else if (SvcStartStatus.get(START_STATUS_AUTHORIZATION_FAILURE)) {
                return context.getString(R.string.short_fail_authorization);
            } else if (SvcStartStatus.get(START_STATUS_MDA_FAILURE)) {
                return context.getString(R.string.short_fail_mda);
            } else if (SvcStartStatus.get(START_STATUS_DN_FAILURE)) {
                return context.getString(R.string.short_fail_authorization);
            } else if (SvcStartStatus.get(START_STATUS_UA_INIT_FAIL)) {
                return context.getString(R.string.short_fail_ua_init);
            } else if (SvcStartStatus.get(START_STATUS_STARTUP_FAILURE)) {
                return context.getString(R.string.short_fail_startup);
            } else if (SvcStartStatus.get(START_STATUS_INITIALIZATION_FAILURE)) {
                return context.getString(R.string.short_fail_initialization);
            } else if (SvcStartStatus.get(FailureDetail.START_STATUS_UC_LOGIN_FAILURE)) {
                return context.getString(R.string.short_fail_uc_login);
            }
        }
        return "";
    }

    /**
     * Appends one bullet entry per set bit after the heading, in a fixed order; bits 1 and 2 give
     * the heading, then the marker plus fail_wifi, then the marker plus fail_airplane. For MDA, DN
     * and registration failures the wording switches to the mixed variants when the service is in
     * UC mode.
     */
    public static String setTextForNotification(BitSet bSAuthStatus, Context context) {
        Log.i(TAG, "setTextForNotification:  bits are " + bSAuthStatus.toString());

        String text = context.getString(R.string.startup_failure);

        if (bSAuthStatus.get(START_STATUS_WIFI_NOT_ENABLED)) {
            text = text + "* " + context.getString(R.string.fail_wifi);
        }
        if (bSAuthStatus.get(START_STATUS_AIRPLANE_MODE_ENABLED)) {
            text = text + "* " + context.getString(R.string.fail_airplane);
        }
        if (bSAuthStatus.get(START_STATUS_NO_MAC_ADDR)) {
            text = text + "* " + context.getString(R.string.fail_mac);
        }

        if (bSAuthStatus.get(START_STATUS_NO_CONFIG)) {
            text = text + "* " + context.getString(R.string.fail_config);
        }
        if (bSAuthStatus.get(START_STATUS_WIFI_NOT_CONNECTED)) {
            text = text + "* " + context.getString(R.string.fail_no_conn);
        }
        if (bSAuthStatus.get(START_STATUS_NO_DATA_CONNECTION)) {
            text = text + "* " + context.getString(R.string.fail_no_data_conn);
        }
        if (bSAuthStatus.get(START_STATUS_NO_WIFI_AVAIL)) {
            text = text + "* " + context.getString(R.string.fail_no_nws);
        }
        if (bSAuthStatus.get(START_STATUS_CANNOT_RESOLVE_FQDN)) {
            text = text + "* " + context.getString(R.string.fail_fqdn);
        }
        if (bSAuthStatus.get(START_STATUS_TLS_FAILURE)) {
            text = text + "* " + context.getString(R.string.secure_conn_failed);
        }
        if (bSAuthStatus.get(START_STATUS_AUTHORIZATION_FAILURE)) {
            text = text + "* " + context.getString(R.string.sip_401_initialization);
        }
        if (bSAuthStatus.get(START_STATUS_MDA_FAILURE)) {
            if (OsmoService.isUCMode()) {
                text = text + "* " + context.getString(R.string.fail_authorization_mixed);
            } else {
                text = text + "* " + context.getString(R.string.fail_mda);
            }

        }
        if (bSAuthStatus.get(START_STATUS_DN_FAILURE)) {
            if (OsmoService.isUCMode()) {
                text = text + "* " + context.getString(R.string.fail_authorization_mixed);
            } else {
                text = text + "* " + context.getString(R.string.fail_dn);
            }
        }
        if (bSAuthStatus.get(START_STATUS_REGISTRATION_FAILURE)) {
            if (OsmoService.isUCMode()) {
                text = text + "* " + context.getString(R.string.fail_registration_mixed);
            } else {
                text = text + "* " + context.getString(R.string.fail_registration);
            }

        }
        if (bSAuthStatus.get(START_STATUS_UA_INIT_FAIL)) {
            text = text + "* " + context.getString(R.string.fail_ua_init);
        }
        if (bSAuthStatus.get(START_STATUS_STARTUP_FAILURE)) {
            text = text + "* " + context.getString(R.string.fail_startup);
        }
        if (bSAuthStatus.get(START_STATUS_INITIALIZATION_FAILURE)) {
            text = text + "* " + context.getString(R.string.fail_initialization);
        }
        if (bSAuthStatus.get(START_STATUS_UC_LOGIN_FAILURE)) {
            text = text + "* " + context.getString(R.string.fail_uc_login);
        }

        return text;
    }

}
