/*
 * Runs the UC login for the app as a lazily created singleton and tracks a four-value connection
 * state. login sets INITIALIZED, gathers platform info, closes any existing SOAP and REST
 * sessions, and starts a REST login. SOAP results arrive in onServiceCallFinished, which maps
 * server errors to localized texts and passes them to loginResponse. restLoginFailure and
 * osmoDataResponse are separate entry points that set the state themselves. On success, non-empty
 * OSMO config data goes to the CSTA service; empty data clears the SIP settings and starts device
 * creation. loginResponse, osmoDataResponse and restLoginFailure each end by scheduling a widget
 * presence broadcast four seconds later.
 */
package com.fennora.osmo.cc;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.telderen.osmc.LocalUser;
import com.telderen.osmc.OsmoEngine;
import com.telderen.osmc.UCToOsmoInterface;
import com.telderen.osmc.WebService;
import com.telderen.osmc.WebServiceError;
import com.telderen.osmc.webservice.OSMCService;
import com.fennora.osmo.ServerAddress;
import com.fennora.osmo.log.Log;
import com.fennora.osmo.phone.DeviceHandler;
import com.fennora.osmo.phone.NotificationHandler;
import com.fennora.osmo.phone.Wifi;
import com.fennora.osmo.restservice.connection.RestService;
import com.fennora.osmo.restservice.connection.security.Security;
import com.fennora.osmo.settings.DefaultPrefs;
import com.fennora.osmo.settings.SecurePrefs;
import com.fennora.osmo.ui.MessageBox;
import com.fennora.osmo.ui.OsmoService;
import com.fennora.osmo.util.VersionUtil;
import com.jalnoren.Helpers;
import com.jalnoren.osmc.webservice.osmc.ExtendedLoginInfo;
import com.jalnoren.osmc.webservice.osmc.LoginInfo;
import com.jalnoren.osmc.webservice.user.NamedDeviceList;
import com.torrovo.osmo.R;

import java.util.Timer;
import java.util.TimerTask;

import net.norrilio.webclient.protobuf.general.GeneralInformation;

/**
 * Implements both the web service listener and the UC-to-OSMO interface, so the one instance
 * receives SOAP results and also sends widget update broadcasts.
 */
public class UCEngine implements WebService.Listener, UCToOsmoInterface {

    private static final String TAG = "[UCEngine]";
    /**
     * Values held in connectionState: login moves to INITIALIZED, osmoDataResponse and
     * setUcConnected move to REGISTERED, and connectivity changes toggle between REGISTERED and
     * REGISTERED_NO_CONN.
     */
    public static final int CONN_STATE_NO_CONNECTION = 0;
    public static final int CONN_STATE_INITIALIZED = 1;
    public static final int CONN_STATE_REGISTERED_NO_CONN = 2;
    public static final int CONN_STATE_REGISTERED = 3;
    /**
     * Marker text: a title, message or error containing it skips logging, the connection-state
     * notification and the failure toast, so errors can be reported silently.
     */
    public static final String HIDE_EXCEPTION = "[HIDE_EXCEPTION]";
    /**
     * Static and shared by all callers; it is cleared in the constructor and at the start of every
     * onServiceCallFinished, and set only from an ExtendedLoginInfo that carries a token.
     */
    public static String facadeVersion;
    /**
     * Last service ID passed to createUCOSMODevices; it is null when processOSMOUCOnly starts
     * device creation.
     */
    public static String serviceID;
    private static UCEngine sharedInstance;
    private final DeviceHandler deviceHandler;
    /**
     * Always an application context; login(Context) replaces it, so later callbacks use the
     * context from the most recent login.
     */
    private Context appContext;
    /**
     * Credentials built by startLogin; onServiceCallFinished treats null as no pending login and
     * reuses its user ID and password when it records a successful session.
     */
    private LocalUser localUser;
    private int connectionState;

    /**
     * Registers this engine with OsmoEngine first, so engine callbacks can reach it; the
     * constructor is private so that only instance(Context) creates one.
     */
    private UCEngine(Context context) {
        this.appContext = context.getApplicationContext();
        Log.d(TAG, "Constructor: CONN_STATE_NO_CONNECTION");
        OsmoEngine.initialize(this);
        this.connectionState = CONN_STATE_NO_CONNECTION;
        this.deviceHandler = DeviceHandler.instance();
        facadeVersion = null;
    }

    /**
     * Turns the state into a label for logs; a value outside the four constants, for example 7, is
     * printed as its number.
     */
    private String describeConnectionState() {
        switch (this.connectionState) {
            case CONN_STATE_NO_CONNECTION:
                return "NO_CONNECTION";
            case CONN_STATE_INITIALIZED:
                return "INITIALIZED";
            case CONN_STATE_REGISTERED_NO_CONN:
                return "REGISTERED_NO_CONN";
            case CONN_STATE_REGISTERED:
                return "REGISTERED";
            default:
                return String.valueOf(this.connectionState);

        }

    }

    /**
     * Runs broadcastPresenceStatusUpdate once, 4000 ms later, on a new Timer thread; each call
     * makes its own timer, so three outcomes in a row produce three broadcasts.
     */
    private void schedulePresenceBroadcast() {

        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                broadcastPresenceStatusUpdate();
            }
        }, 4000);
    }

    /**
     * Reads the stored credentials and server, configures the web service with the base URL
     * derived from that server, and logs out any current SOAP and REST users before the REST login
     * starts.
     */
    private void startLogin() {
        Log.i(TAG, "loggingIn entered");

        Security.setAllowInvalidSsl(this.appContext);
        String userId = SecurePrefs.getUcSubscriberId(this.appContext);
        String password = SecurePrefs.getUcPassword(this.appContext);
        String serverAddress = SecurePrefs.getDecryptedServer(this.appContext);
        Log.i(TAG, "loggingIn - serverAddress: " + serverAddress);
        ServerAddress ip = ServerAddress.getServerIP(serverAddress);
        String url = ServerAddress.getUrlAddress(ip);

        localUser = new LocalUser(userId, userId, password);
        // The web service is reset and initialized before its base URL, engine and version string
        // are set, so the setters apply to the fresh state.
        WebService.setRequestWorkerThread(null);
        WebService.Initialize();
        WebService.setBaseURL(url);
        WebService.setUcEngine(this);
        WebService.setVersionstring("10.0.86");

        Log.i(TAG, "loggingIn - Full Base URL: " + url);

        // Existing sessions are closed first, so the new login does not reuse a previous user's
        // session.
        if (LocalUser.getLoggedInUser() != null) {
            Log.i(TAG, "loggingIn - Log out current user");
            LocalUser.logout(LocalUser.getLoggedInUser());
        }
        if (RestService.isLoggedIn()) {
            Log.i(TAG, "loggingIn - REST Log out current user");
            RestService.getInstance().logout();
        }

        Log.i(TAG, "loggingIn - Username = " + userId + " PlatformInfodata device = " + OsmoEngine.platformInfo.getDevice());

        RestService.getInstance().login();

    }

    /**
     * Non-empty config data is sent to the CSTA service; null or empty data falls back to
     * processOSMOUCOnly.
     */
    private void handleConfigData(String osmoData) {
        if (!TextUtils.isEmpty(osmoData)) {
            Log.d(TAG, "Here's the Data ===>>> " + osmoData);

            OsmoService.csta.sendConfigData(osmoData);
        } else {
            processOSMOUCOnly();
        }
    }

    /**
     * Starts a SOAP login with the stored subscriber ID and password plus the engine's platform
     * info and cellular number, passing the shared singleton rather than a new engine.
     */
    public void loginSOAP() {
        OSMCService.login(instance(this.appContext.getApplicationContext()), SecurePrefs.getUcSubscriberId(this.appContext.getApplicationContext()),
                SecurePrefs.getUcPassword(this.appContext), OsmoEngine.platformInfo, OsmoEngine.cellularDN);
    }

    /**
     * Collects the carrier name, the installed version code and the phone number for OsmoEngine;
     * carrier and version stay "unknown" when there is no context, no telephony service or the
     * package lookup fails.
     */
    private void setPlatformInfo() {
        String deviceCarrier = "unknown";
        String deviceVersion = "unknown";

        if (null != this.appContext) {
            final TelephonyManager telephonyManager = (TelephonyManager) this.appContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null)
                deviceCarrier = telephonyManager.getNetworkOperatorName();

            try {
                PackageManager pm = this.appContext.getPackageManager();
                PackageInfo info;
                info = pm.getPackageInfo("com.torrovo.osmo", PackageManager.GET_META_DATA);
                deviceVersion = Integer.toString(info.versionCode);
            } catch (PackageManager.NameNotFoundException ex) {
                Log.e(TAG, "setPlatformInfo ", ex);
            }
        }
        String phoneNumber = DeviceHandler.getCellNumberGNF(this.appContext);

        OsmoEngine.setStaticPlatformInfo(deviceCarrier, deviceVersion, phoneNumber);
    }

    /**
     * Updates the notification only when the title lacks the hide marker; a null title, as on the
     * success paths, still updates it.
     */
    private void notifyConnectionState(String title, String exception) {
        boolean dontShow = (null != title && title.contains(HIDE_EXCEPTION));

        if (!dontShow) {
            Log.d(TAG, "setResponseNotification: " + title);
            this.deviceHandler.setConnectionStateNotification(this.appContext, title, exception);
        }
    }

    /**
     * Shows a long toast of the "login failed" text, a line break and the message; nothing is
     * shown for a null, empty or marked message.
     */
    private void showLoginFailure(String exception) {
        if (!TextUtils.isEmpty(exception)) {
            if (!exception.contains(HIDE_EXCEPTION)) {
                MessageBox.instance().showToast(this.appContext, this.appContext.getString(R.string.LoginFailed) + ":\n"
                        + exception, Toast.LENGTH_LONG);
            }
        }

    }

    /*
     * Returns the singleton instance of the UCEngine
     */
    public static UCEngine instance(Context context) {
        // Later calls ignore their context argument and return the instance made by the first
        // call.
        if (sharedInstance == null) {
            sharedInstance = new UCEngine(context);
        }
        return sharedInstance;
    }

    @Override
    public void broadcastActiveCallUpdate() {
        Log.d(TAG, "broadcastActiveCallUpdate");

        // Both broadcasts use the same widget update action and differ only in their extras.
        Intent ucCall = new Intent("com.torrovo.osmo.action.WIDGET_UPDATE");
        ucCall.putExtra("com.torrovo.osmo.extra.UC_CALL_UPDATE", true);

        this.appContext.sendBroadcast(ucCall);
    }

    @Override
    public void broadcastPresenceStatusUpdate() {
        Log.d(TAG, "broadcastPresenceStatusUpdate");

        Intent presenceIntent = new Intent("com.torrovo.osmo.action.WIDGET_UPDATE");
        presenceIntent.putExtra("com.torrovo.osmo.extra.UC_PRESENCE_UPDATE", true);
        presenceIntent.putExtra("com.torrovo.osmo.extra.OSMO_DN_CHG", true);
        // The account string travels with the change flag, so receivers get the current value in
        // the same intent.
        presenceIntent.putExtra("com.torrovo.osmo.extra.OSMO_DN", OsmoService.getAccountString(this.appContext));

        this.appContext.sendBroadcast(presenceIntent);
    }

    /**
     * Stores the service ID and picks a path: when the server's general information version
     * supports UC device validation, OsmoEngine creates the devices; otherwise SOAP devices are
     * validated if a SOAP user is logged in, or a SOAP login is started instead.
     */
    public void createUCOSMODevices(String serviceId) {
        serviceID = serviceId;
        Log.d(TAG, "createUCOSMODevices service ID = " + serviceID);
        final GeneralInformation generalInformation = RestService.getInstance().getGeneralInformation();
        if (generalInformation != null && VersionUtil.featureSupported(generalInformation.getVersion(), VersionUtil.INSTANCE.getUcDevicesValidationVersion())) {
            OsmoEngine.createUCOSMODevices(this.appContext, serviceID);
        } else {
            if (LocalUser.loggedInUser != null) {
                OsmoEngine.validateSoapDevices(this.appContext, serviceId);
            } else {
                OSMCService.login(instance(this.appContext.getApplicationContext()), SecurePrefs
                                .getUcSubscriberId(this.appContext.getApplicationContext()),
                        SecurePrefs.getUcPassword(this.appContext), OsmoEngine.platformInfo, OsmoEngine.cellularDN);
            }
        }
    }

    @Override
    public void errorResponse(String message) {
        Log.d(TAG, "errorResponse from UC: " + message);
        if (TextUtils.isEmpty(message)) {
            return;
        }
        MessageBox.instance().showToast(this.appContext, message, Toast.LENGTH_LONG);
    }

    public int getConnectionState() {
        return this.connectionState;
    }

    /**
     * The named device list that the logged-in SOAP user prefers; null without one.
     */
    public NamedDeviceList getPreferredDeviceList() {
        LocalUser user = LocalUser.getLoggedInUser();
        return user != null ? user.getPreferredDeviceList() : null;
    }

    public int getPresenceState() {
        int state = OsmoEngine.getPresenceState();
        Log.v(TAG, "getPresenceState - state = " + state);
        return state;
    }

    /*
     * Called when the data connection has changed to update the UC connection
     * state accordingly.
     */
    public void handleNetworkConnectivityEvent() {
        // Only the two registered states change here: REGISTERED drops to REGISTERED_NO_CONN when
        // there is no data path and returns once there is one; NO_CONNECTION and INITIALIZED stay
        // as they are, and SIP-only setups are skipped entirely.
        try {
            boolean isConnected = Wifi.isDataPathAvailable(this.appContext);
            Log.d(TAG, "handleNetworkConnectivityEvent - connected = " + isConnected + " [" + describeConnectionState() + "]");

            if (!OsmoService.isSipOnlyConfigured(this.appContext)) {

                if ((this.connectionState == CONN_STATE_REGISTERED) && !isConnected) {
                    Log.d(TAG, "handleNetworkConnectivityEvent: Setting CONN_STATE_REGISTERED_NO_CONN ");
                    this.connectionState = CONN_STATE_REGISTERED_NO_CONN;
                } else if ((this.connectionState == CONN_STATE_REGISTERED_NO_CONN) && isConnected) {
                    Log.d(TAG, "handleNetworkConnectivityEvent: Setting CONN_STATE_REGISTERED ");
                    this.connectionState = CONN_STATE_REGISTERED;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "handleNetworkConnectivityEvent - Exception: " + e.getMessage());
        }
    }

    /**
     * Resets only the state value; no session is logged out and no notification changes.
     */
    public void initializeMode() {
        this.connectionState = CONN_STATE_NO_CONNECTION;
    }

    // runs the given runnable immediately on the calling thread
    public void invokeLater(Runnable runnable) {
        runnable.run();
    }

    /**
     * The state becomes INITIALIZED and the context is replaced before setPlatformInfo and
     * startLogin read them; the notification is refreshed after the login request has started.
     */
    public void login(Context context) {
        Log.d(TAG, "login to UC: Setting CONN_STATE_INITIALIZED");
        this.connectionState = CONN_STATE_INITIALIZED;
        this.appContext = context.getApplicationContext();
        setPlatformInfo();
        startLogin();
        this.deviceHandler.setConnectionStateNotification(this.appContext);
    }

    @Override
    public void loginResponse(String message, String osmoData, String exception) {
        boolean invalidCredentials = false;

        if (null != message && !message.contains(HIDE_EXCEPTION)) {
            Log.d(TAG, "loginResponse: " + message);
        }

        if (TextUtils.isEmpty(message)) {
            // UC -login OK, set up connection for sip server now
            Log.d(TAG, "loginResponse: NOT setting CONN_STATE_REGISTERED ");

            if (OsmoService.sip != null) {
                OsmoService.sip.connectionNotAuthenticated = DefaultPrefs.getAllowInvalidSSLCertificates(this.appContext);
            }

            notifyConnectionState(null, null);
            Log.d(TAG, "loginResponse: invoking processOSMOConfigData");

            handleConfigData(osmoData);

        } else {

            // UC failed to login
            Log.d(TAG, "loginResponse: UC login failed ");

            String strInvalidCredential = this.appContext.getString(R.string.InvalidCredentials);

            // Invalid credentials are detected only by the message containing the localized
            // InvalidCredentials text, which onServiceCallFinished passes for an [EC1] response.
            if (null != message && message.contains(strInvalidCredential)) {
                invalidCredentials = true;
            }

            Log.d(TAG, "loginResponse: NOT setting CONN_STATE_NO_CONNECTION ");
            notifyConnectionState(message, exception);

            if (OsmoService.isOn() && !invalidCredentials && !"0.0.0.0".equalsIgnoreCase(SecurePrefs.getDecryptedSipServerIP(this.appContext))) {

                showLoginFailure(message);
                // the configdata may not have been ready; OSMO is already ON,
                // so we attempt to connect using the old data.
                Log.d(TAG, "Attempt OSMO Login with OLD credentials !");
                OsmoService.startupSipEngine(this.appContext);

            } else {

                // A certificate failure while invalid SSL is allowed only refreshes the widget;
                // every other failure gets an alert, even one that carries the hide marker.
                if (message != null && message.contains(this.appContext.getString(R.string.unable_validate_certificate)) && Security.isAllowInvalidSsl()) {

                    OsmoService.refreshOsmoWidget(this.appContext.getApplicationContext());
                } else {

                    MessageBox.instance().showAlert(this.appContext, this.appContext.getString(R.string.LoginFailed) + ":\n" + message,
                            this.appContext.getString(R.string.app_name));
                }
            }
        }
        // Runs on both the success and the failure path.
        schedulePresenceBroadcast();
    }

    /**
     * Acts only in UC mode: it resets the state, logs out of OsmoEngine and cancels notification
     * 4.
     */
    public void logout() {
        if (OsmoService.isUCMode()) {
            Log.d(TAG, "logout: Setting CONN_STATE_NO_CONNECTION ");
            this.connectionState = CONN_STATE_NO_CONNECTION;
            OsmoEngine.logout();
            NotificationHandler.cancelNotification(this.appContext, 4);
        } else {
            Log.d(TAG, "logout: Not connected to logout");
        }
    }

    // from WebService.Listener
    @Override
    public void onServiceCallFinished(int functionID, Object result, Object userdata) {
        ExtendedLoginInfo loginInfo = null;
        String errorMessage = null;
        String oSMOConfig = null;
        String loginMessage = null;
        // reset to null on every service call result
        facadeVersion = null;

        Log.d(TAG, "onServiceCallFinished entered");
        // login request
        if (functionID == 1537) {

            // With no pending login the result is replaced by an error, so the failure path below
            // runs.
            if (localUser == null) {

                result = new WebServiceError(this.appContext.getString(R.string.InternalError_NoPendingLogin));
            }

            try {

                if (result instanceof WebServiceError) {

                    WebServiceError wse = (WebServiceError) result;
                    errorMessage = wse.getMessage();
                    if (null != errorMessage && !errorMessage.contains(HIDE_EXCEPTION)) {
                        Log.w(TAG, "Server connection failed: " + errorMessage);
                    }

                    // Map well known login failure responses to some extra info for the user
                    String strErrorResponse = this.appContext.getString(R.string.Error_ConnectionFailed);

                    if (errorMessage != null) {
                        if (errorMessage.contains("PassphraseMustBeChanged")) {

                            strErrorResponse = this.appContext.getString(R.string.PassphraseMustBeChanged);
                        } else if (errorMessage.contains("UserLockedOut")) {
                            strErrorResponse = this.appContext.getString(R.string.UserLockedOut);
                        } else if (errorMessage.contains("Deserializer")) {

                            strErrorResponse = this.appContext.getString(R.string.fail_server_version);
                        } else if (errorMessage.contains("CertPathValidatorException") || errorMessage.contains("was not verified")) {

                            strErrorResponse = this.appContext.getString(R.string.unable_validate_certificate);
                        } else if (errorMessage.contains("Timeout")) {

                            strErrorResponse = this.appContext.getString(R.string.request_timeout_message);
                        } else if (errorMessage.contains("DataPathNotAvailable")) {

                            strErrorResponse = this.appContext.getString(R.string.uc_call_without_wifi);
                        }

                        // The marker is added again to the mapped text, so notifyConnectionState
                        // and showLoginFailure still suppress their output for it.
                        if (errorMessage.contains(HIDE_EXCEPTION)) {
                            strErrorResponse = strErrorResponse + " " + HIDE_EXCEPTION;
                        }
                    }

                    loginResponse(strErrorResponse, oSMOConfig, errorMessage);
                    return;
                }

                // A plain LoginInfo, in binary form or not, is treated as an unsupported server
                // version; only an ExtendedLoginInfo continues.
                if (result instanceof LoginInfo.Binary || result instanceof LoginInfo) {
                    String strErrorResponse = this.appContext.getString(R.string.fail_server_version);
                    loginResponse(strErrorResponse, null, null);
                    return;
                }

                // A binary form is decoded into the object, so the check below handles both forms.
                if (result instanceof ExtendedLoginInfo.Binary) {
                    ExtendedLoginInfo.Binary loginInfoBinary = (ExtendedLoginInfo.Binary) result;
                    result = loginInfoBinary.createObject();
                }

                if (result instanceof ExtendedLoginInfo) {
                    loginInfo = (ExtendedLoginInfo) result;
                    // An empty token marks a failed login: a server message with [EC1], [EC15] or
                    // [EC2] maps to a specific localized text, which becomes the message, while
                    // the raw server message becomes the exception and the config becomes empty.
                    if (Helpers.isStringNullOrEmpty(loginInfo.getToken())) {
                        // No token => failed login
                        oSMOConfig = "";

                        String strLoginError = this.appContext.getString(R.string.Error_ConnectionFailed);
                        loginMessage = loginInfo.getMessage();
                        Log.w(TAG, "ExtendedLoginInfo - Message: " + loginMessage);

                        if (loginMessage.contains("[EC1]")) {

                            strLoginError = this.appContext.getString(R.string.InvalidCredentials);
                        } else if (loginMessage.contains("[EC15]")) {

                            strLoginError = this.appContext.getString(R.string.UserLockedOut);
                        } else if (loginMessage.contains("[EC2]")) {

                            strLoginError = this.appContext.getString(R.string.error_code_invalid_license);
                        }

                        errorMessage = loginMessage;
                        loginMessage = strLoginError;
                    } else {
                        // On success the message stays null, so loginResponse takes its success
                        // branch and hands the OSMO data on.
                        facadeVersion = loginInfo.getFacadeVersion();
                        oSMOConfig = loginInfo.getOSMOData();
                        // uses the result of the login to create the session which
                        // is used in future requests
                        LocalUser.login(localUser.getLoginUserId(), loginInfo.getSymphoniaUserId(), localUser.getPassword(), loginInfo);
                    }
                }

                // A result that matches none of the handled types leaves every value null, which
                // loginResponse treats as success with no config data, leading to
                // processOSMOUCOnly.
                loginResponse(loginMessage, oSMOConfig, errorMessage);
                return;
            } catch (Exception e) {
                Log.e(TAG, "onServiceCallFinished - Exception: ", e);
                loginMessage = this.appContext.getString(R.string.Error_ConnectionFailed);
            }
            loginResponse(loginMessage, oSMOConfig, errorMessage);

        } else {

            if (result instanceof WebServiceError) {

                WebServiceError wse = (WebServiceError) result;
                loginResponse(wse.getMessage(), null, null);
            }
        }

    }

    /**
     * Takes the same success steps as loginResponse, but first marks the state REGISTERED.
     */
    public void osmoDataResponse(String osmoData) {
        Log.d(TAG, "osmoDataResponse: Setting CONN_STATE_REGISTERED " + osmoData);
        this.connectionState = CONN_STATE_REGISTERED;

        if (OsmoService.sip != null) {
            OsmoService.sip.connectionNotAuthenticated = DefaultPrefs.getAllowInvalidSSLCertificates(this.appContext);
        }

        notifyConnectionState(null, null);
        Log.d(TAG, "loginResponse: invoking processOSMOConfigData");
        handleConfigData(osmoData);
        schedulePresenceBroadcast();
    }

    /**
     * Runs when no config data came back: the stored SIP server settings are cleared, then device
     * creation starts through OsmoService.uc with a null service ID.
     */
    public void processOSMOUCOnly() {
        Log.d(TAG, "NO OSMO Config Data returned from UC");

        SecurePrefs.clearSipServerSettings(this.appContext);

        // Trigger the OSMO device creation
        OsmoService.uc.createUCOSMODevices(null);
    }

    /**
     * Shows a toast only when serverAddress is non-empty and unmarked, then broadcasts presence at
     * once instead of after the timer delay.
     */
    @Override
    public void reloginResponse(String serverAddress, String message) {
        // only shows a message if there is an error
        Log.d(TAG, "reloginResponse: " + serverAddress);
        showLoginFailure(serverAddress);
        broadcastPresenceStatusUpdate();
    }

    /**
     * HTTP 401 counts as invalid credentials, which rules out the SIP engine restart; unlike
     * loginResponse this sets NO_CONNECTION and passes an empty exception to the notification.
     */
    public void restLoginFailure(String message, int errorCode) {

        boolean invalidCredentials = false;
        // UC failed to login
        Log.d(TAG, "loginResponse: UC login failed ");

        if (401 == errorCode) {
            invalidCredentials = true;
        }

        Log.i(TAG, "restLoginFailure: Setting CONN_STATE_NO_CONNECTION ");
        this.connectionState = CONN_STATE_NO_CONNECTION;

        notifyConnectionState(message, "");

        if (OsmoService.isOn() && !invalidCredentials && !"0.0.0.0".equalsIgnoreCase(SecurePrefs.getDecryptedSipServerIP(this.appContext))) {

            showLoginFailure(message);
            // the configdata may not have been ready; OSMO is already ON, so we
            // attempt to connect using the old data.
            Log.d(TAG, "Attempt OSMO Login with OLD credentials !");
            OsmoService.startupSipEngine(this.appContext);

        } else {

            if (message.contains(this.appContext.getString(R.string.unable_validate_certificate)) && Security.isAllowInvalidSsl()) {

                OsmoService.refreshOsmoWidget(this.appContext.getApplicationContext());
            } else {

                MessageBox.instance().showAlert(this.appContext, this.appContext.getString(R.string.LoginFailed) + ":\n" + message,
                        this.appContext.getString(R.string.app_name));
            }

        }
        schedulePresenceBroadcast();
    }

    /**
     * Marks the state registered and refreshes the notification, without handling config data or
     * scheduling a broadcast.
     */
    public void setUcConnected() {
        Log.i(TAG, "setUcConnected: Setting CONN_STATE_REGISTERED ");
        this.connectionState = CONN_STATE_REGISTERED;

        notifyConnectionState(null, null);
    }

}
