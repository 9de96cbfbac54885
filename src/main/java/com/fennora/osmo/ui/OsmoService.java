/*
 * A foreground Android service that keeps the calling engines alive in the background and tracks
 * them in static fields, which static helpers read without needing an instance. onCreate and each
 * onStartCommand first post the foreground notification; only if that works do they run a one-time
 * setup. That setup loads the unique id, the dialing code and the engine singletons, then
 * initializes the user agent. With an intent and no start already in progress, ServiceStarterTask
 * then resolves the server address off the main thread. Back on the main thread it starts SIP
 * and/or UC login and broadcasts the on state. Without push support it also holds Wi-Fi and wake
 * locks and schedules a keep-alive timer; shutdownServices undoes all of this on destroy.
 */
package com.fennora.osmo.ui;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.fennora.osmo.CountryCodes;
import com.fennora.osmo.OsmoApplication;
import com.fennora.osmo.ServerAddress;
import com.fennora.osmo.cc.CstaAgent;
import com.fennora.osmo.cc.OsmoStateManager;
import com.fennora.osmo.cc.SipEngine;
import com.fennora.osmo.cc.SipUA;
import com.fennora.osmo.cc.UCEngine;
import com.fennora.osmo.log.Log;
import com.fennora.osmo.log.LogService;
import com.fennora.osmo.phone.BluetoothService;
import com.fennora.osmo.phone.DeviceHandler;
import com.fennora.osmo.phone.NotificationHandler;
import com.fennora.osmo.phone.Wifi;
import com.fennora.osmo.restservice.connection.RestService;
import com.fennora.osmo.restservice.servlet.RestUser;
import com.fennora.osmo.securityutils.OsmoCrypto;
import com.fennora.osmo.settings.DefaultPrefs;
import com.fennora.osmo.settings.SecurePrefs;
import com.fennora.osmo.util.GeneralUtils;
import com.torrovo.osmo.R;
import com.torrovo.osmo.homescreen.WidgetReceiver;
import com.torrovo.osmo.homescreen.WidgetUtils;
import com.torrovo.osmo.integration.Analytics;
import com.torrovo.osmo.login.my2fa.compose.login.login.LoginState;
import com.torrovo.osmo.login.my2fa.data.auth.TokenStorage;
import com.torrovo.osmo.network.NetworkManager;
import com.torrovo.osmo.network.monitor.DefaultNetworkCallback;
import com.torrovo.osmo.push.OsmoFcm;
import com.torrovo.osmo.service.OsmoServiceProcess;
import com.torrovo.osmo.util.IntentUtil;
import com.torrovo.osmo.util.RegisterReceiverUtil;
import com.torrovo.osmo.util.permission.PermissionManager;

import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Nearly all state is static, so it outlives any one service instance within the process and is
 * shared with callers that only use the static helpers.
 */
public class OsmoService extends Service {

    /**
     * Null until initializeService assigns the SipEngine singleton; every static helper
     * null-checks it before use because it may be read before setup or after a failed setup.
     */
    @Nullable
    public static SipEngine sip;
    @Nullable
    public static CstaAgent csta;
    @Nullable
    public static UCEngine uc;
    @Nullable
    public static DeviceHandler dh;
    /**
     * Both network singletons are started in initializeService and stopped or unregistered in
     * shutdownServices, so their lifetime follows the initialized flag.
     */
    private static final NetworkManager networkManager = NetworkManager.getInstance();
    private static final DefaultNetworkCallback networkCallback = DefaultNetworkCallback.getInstance();
    private final static String LOG_TAG = "[OsmoService]";
    /**
     * Created lazily by ServiceStarterTask only when push notifications are unsupported, and
     * released and nulled by shutdownServices in that same case.
     */
    private static PowerManager.WakeLock powerWakeLock = null;
    @VisibleForTesting
    public static boolean serviceIsOn = false;
    /**
     * Replaced with a fresh Timer each time ServiceStarterTask finishes without push support;
     * shutdownServices cancels and clears it.
     */
    private static Timer keepAliveTimer = null;
    private static boolean shuttingDown = false;
    /**
     * Set true when the keep-alive path or AutoLoginTask starts the SIP engine itself; reset to
     * false by processServiceStart, shutdownServices and a keep-alive run that takes no action.
     */
    public static boolean autoStartSipUA = false;
    /**
     * A single-thread executor, so submitted tasks run one at a time in submission order.
     */
    public static ExecutorService webSocketExecutor = Executors.newSingleThreadExecutor();
    private CountryCodes countryCodes;
    /**
     * Holds "1" until initializeService overwrites it; the resolved value can be an empty string
     * when the SIM country is unknown.
     */
    private static String intlDialingCode = "1";
    /**
     * Guards processServiceStart against overlapping starts; it is set there and cleared in
     * ServiceStarterTask's finally block, in initializeService and in shutdownServices.
     */
    private boolean startInProgress;
    /**
     * Only created when push notifications are unsupported, and only acquired later by
     * ServiceStarterTask.
     */
    private WifiManager.WifiLock wifiLock = null;
    private WidgetReceiver widgetReceiver;
    private static BluetoothService bluetoothService;
    /**
     * Makes initializeService run once per lifecycle even though both onCreate and every
     * onStartCommand reach it; shutdownServices clears it so a later start can initialize again.
     */
    private boolean initialized = false;

    static {
        try {
            System.loadLibrary("OsmoCpuFeat");
            if (isArm()) {
                Log.i(LOG_TAG, "Device cpu is ARM");
            }
            if (isArmV7()) {
                Log.i(LOG_TAG, "Device cpu is ArmV7");
            }
            if (isArm64()) {
                Log.i(LOG_TAG, "Device cpu is Arm64");
            }
            if (hasNeon()) {
                Log.i(LOG_TAG, "Device cpu support NEON");
            }

            System.loadLibrary("OsmoCsta");
            Log.i(LOG_TAG, "Loading arm library for OsmoCsta");
            if (!CstaAgent.initCstaAgent()) {
                throw new RuntimeException("CSTA native init failed");
            }

            Log.i(LOG_TAG, "Loading arm library for OsmoSipUA");
           System.loadLibrary("OsmoSipUA");

        } catch (ExceptionInInitializerError eiie) {
            Log.e(LOG_TAG, "ExceptionInInitializerError", eiie);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception", e);
        } catch (UnsatisfiedLinkError e) {
            Log.e(LOG_TAG, "loadLibrary", e);
        }
    }

    /**
     * Filled by computeUniqueId in initializeService before initUserAgent passes it to the native
     * user agent, so the order of those two calls matters.
     */
    String uniqueId = "";

    public static native boolean isArm();

    public static native boolean isArmV7();

    public static native boolean isArm64();

    public static native boolean hasNeon();

    /**
     * True only for ARMv7 or ARM64 with NEON; for example an ARM64 device without NEON gives
     * (false || true) && false = false.
     */
    public static boolean deviceSupportsVideo() {
        boolean has_neon = (isArmV7() || isArm64()) && hasNeon();
        return has_neon;
    }

    /**
     * Computes a unique id for this device and saves it to the default shared preferences.
     */
    @SuppressLint({"HardwareIds", "ApplySharedPref"})
    public static String computeUniqueId(Context mContext) {
        String sAndroidSecure = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.d(LOG_TAG, "Getting Unique Id from Settings Secure: " + (TextUtils.isEmpty(sAndroidSecure) ? "empty" : sAndroidSecure));

        if (TextUtils.isEmpty(sAndroidSecure)) {
            sAndroidSecure = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            Log.d(LOG_TAG, "Getting Unique Id from Hardware: " + (TextUtils.isEmpty(sAndroidSecure) ? "empty" : sAndroidSecure));
        }
        if (TextUtils.isEmpty(sAndroidSecure)) {
            // Masking with Long.MAX_VALUE clears the sign bit, so the base-36 text never starts
            // with '-'; for example -5 & Long.MAX_VALUE gives 9223372036854775803 before
            // conversion.
            sAndroidSecure = Long.toString(new Random().nextLong() & Long.MAX_VALUE, 36);
            Log.d(LOG_TAG, "Getting Unique Id from random generation: " + sAndroidSecure);
        }

        // Removes every character outside a-z, A-Z and 0-9; for example "ab-12_c" becomes "ab12c".
        // An input made only of such characters becomes empty, which initializeService checks for.
        sAndroidSecure = sAndroidSecure.replaceAll("[^a-zA-Z0-9]", "");

        Log.d(LOG_TAG, "Stripped Unique Id: " + sAndroidSecure);

        //Save macAddress to storage
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        editor.putString("saved_mac_address", sAndroidSecure);
        // commit() writes synchronously, so the stored id is on disk before the method returns.
        editor.commit();

        return sAndroidSecure;
    }

    @Nullable
    public static BluetoothService getBluetoothService() {
        return bluetoothService;
    }

    public static boolean isOn() {
        return serviceIsOn;
    }

    public static boolean isOsmoMode() {
        // A null engine counts as not in this mode; otherwise the engine's connection state must
        // reach at least 3.
        return sip != null && sip.getConnectionState() >= 3;
    }

    public static boolean isMixedMode() {
        return isOsmoMode() && isUCMode();
    }

    /**
     * Requires UC connection state 2 or more, while isUCInitialized below needs only 1, so UC mode
     * always implies UC initialized.
     */
    public static boolean isUCMode() {
        return uc != null && uc.getConnectionState() >= 2;
    }

    public static boolean isUCInitialized() {
        return uc != null && uc.getConnectionState() >= 1;
    }

    /**
     * Two checks must both pass: the static flag, and an ActivityManager entry for this class,
     * compared case-insensitively, that is marked started. Up to 1000 running services are
     * scanned, and the first matching started entry returns true.
     */
    public static boolean isOsmoServiceOn(Context mContext) {
        if (isOn()) {
            ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo runningServiceInfo : manager.getRunningServices(1000)) {
                if (runningServiceInfo.service.getClassName().equalsIgnoreCase(OsmoService.class.getName())) {
                    boolean isOsmoServiceRunning = runningServiceInfo.started;
                    if (isOsmoServiceRunning) {
                        Log.d(LOG_TAG, "isOsmoServiceOn() - true.");
                        return true;
                    }
                }
            }
        }
        Log.d(LOG_TAG, "isOsmoServiceOn() - false.");
        return false;
    }

    public static boolean isShuttingDown() {
        return shuttingDown;
    }

    /**
     * Prefers the decrypted SIP directory number. Only when that is empty and the REST session is
     * logged in does it fall back to the user's business phone, and a null result becomes "" so
     * callers never get null.
     */
    public static String getAccountString(Context context) {
        String sipDirectoryNumber = SecurePrefs.getDecryptedSipDN(context);

        if (TextUtils.isEmpty(sipDirectoryNumber)) {
            if (RestService.isLoggedIn()) {
                sipDirectoryNumber = RestUser.getInstance().getBusinessPhone();
            }
        }

        return sipDirectoryNumber == null ? "" : sipDirectoryNumber;
    }

    public static String getApplicationVersionName() {
        return "10.0.86";
    }

    /**
     * Returns the SIM's ISO country code, or "" when there is no context or no TelephonyManager.
     */
    public static String getCountryCode(Context context) {
        if (context != null) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                return telephonyManager.getSimCountryIso();
            }
        }
        return "";
    }

    public static String getIntlDialingCode() {
        return intlDialingCode;
    }

    /**
     * Counts any displayed server configuration that GeneralUtils does not recognize as an HTTP
     * address as SIP-only.
     */
    public static boolean isSipOnlyConfigured(Context ctx) {
        String serverString = DefaultPrefs.getDisplayedServerConfig(ctx);
        return !GeneralUtils.isHttpAddress(serverString);
    }

    /**
     * Because && binds tighter than ||, the final clause reads REST logged in OR (SIP-only AND SIP
     * mode), and both sides are gated by the two service-running checks.
     */
    public static boolean isLoggedInInAnyState(Context context) {
        return isOn() && isOsmoServiceOn(context) && (RestService.isLoggedIn() || isSipOnlyConfigured(context) && isOsmoMode());
    }

    public static boolean isTelephonyCapable(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * Cancels notifications 4, 1 and 3 and clears the stored tokens before any process lookup, so
     * those happen even if no process entry is found. It then looks for the process whose name
     * equals the package name, closes an open REST socket, stops logging and kills that process;
     * with no match it simply returns.
     */
    public static void killOsmoService(Context context) {
        NotificationHandler.cancelNotification(context, 4);
        NotificationHandler.cancelNotification(context, 1);
        NotificationHandler.cancelNotification(context, 3);
        List<ActivityManager.RunningAppProcessInfo> list = null;
        ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        if (manager != null)
            list = manager.getRunningAppProcesses();
        TokenStorage.Companion.getInstance(context).clearTokens();
        // Find and kill the app's own process
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                ActivityManager.RunningAppProcessInfo apinfo = list.get(i);

                if (apinfo.processName.equalsIgnoreCase(context.getPackageName())) {
                    Log.i(LOG_TAG, "GOODBYE");

                    if (RestService.getInstance().isSocketConnected()) {
                        Log.d(LOG_TAG, "Close session.");
                        RestService.getInstance().disconnectSocket();
                    }
                    LogService.stopLogging();
                    android.os.Process.killProcess(apinfo.pid);
                    return;
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Tears down in a fixed order: device handler, SIP, CSTA, then a UC logout paired with a REST
     * logout only when a UC engine exists. The Wi-Fi and wake locks are released only without push
     * support, since only that path acquires them. The receivers and network monitors go last, and
     * initialized is cleared so a later start sets everything up again.
     */
    private void shutdownServices(boolean pushNotificationSupported) {
        if (dh != null) {
            dh.shutdown(getApplicationContext());
        }
        if (sip != null) {
            sip.shutdown();
        }
        if (csta != null) {
            csta.shutdown();
        }

        if (uc != null) {
            uc.logout();
            RestService.getInstance().logout();
        }

        if (!pushNotificationSupported) {
            if (wifiLock != null && wifiLock.isHeld()) {
                Log.d(LOG_TAG, "OsmoService() Held: Release wifi lock");
                wifiLock.release();
            }
            wifiLock = null;
        }

        if (keepAliveTimer != null) {
            Log.d(LOG_TAG, "OsmoService - clear Keep-alive timer");
            keepAliveTimer.cancel();
            keepAliveTimer = null;
        }

        autoStartSipUA = false;

        shuttingDown = true;

        if (!pushNotificationSupported) {
            if (powerWakeLock != null && powerWakeLock.isHeld()) {
                Log.d(LOG_TAG, "OsmoService() Held: Release Power Lock");
                powerWakeLock.release();
            }
            powerWakeLock = null;
        }

        // When SIP mode is possible, a background thread waits for the SIP shutdown before
        // broadcasting SVC_OFF, so isOn stays true until that thread finishes; otherwise the off
        // state is broadcast at once.
        if (OsmoStateManager.isSipModePossible(getApplicationContext())) {
            // Wait for the SIP stack to shut down before reporting the service as off
            new Thread() {
                @Override
                public void run() {
                    if (sip != null) {
                        sip.checkShutdownStatus();
                    }
                    broadcastServiceState(false);

                }
            }.start();
        } else {
            broadcastServiceState(false);
        }
        NotificationHandler.destroy(getApplicationContext());
        FailureDetail.SvcStartStatus = null;
        startInProgress = false;

        // Unregistering only a receiver that was registered avoids the IllegalArgumentException
        // that unregisterReceiver throws for an unknown receiver.
        if (widgetReceiver != null) {
            unregisterReceiver(widgetReceiver);
            widgetReceiver = null;
        }

        // Unregister from listening to network state changes
        networkCallback.unregister(this);
        networkManager.stop();

        initialized = false;
    }

    /**
     * Missing permissions stop the service before any setup. Steps that feed later ones come
     * first: uniqueId before initUserAgent, and countryCodes before resolveIntlDialingCode. Any
     * exception is logged and initialized is still set true, so a partly failed setup is not
     * retried until shutdownServices clears the flag.
     */
    private void initializeService() {
        if (!PermissionManager.hasRequiredPermissions(this)) {
            Log.i(LOG_TAG, "onServiceCreationFunction no permissions");
            OsmoServiceProcess service = new OsmoServiceProcess();
            service.stopService(this);
            return;
        }
        if (initialized) {
            Log.v(LOG_TAG, "onServiceCreationFunction already initialized");
            return;
        }

        try {
            Log.d(LOG_TAG, "onServiceCreationFunction()");
            networkCallback.register(this);
            networkManager.start(getApplication());

            this.startInProgress = false;
            uniqueId = computeUniqueId(this);
            // An empty id only records failure bit 3 and a warning; setup continues with the empty
            // id.
            if (TextUtils.isEmpty(uniqueId)) {
                FailureDetail.setBit(3);
                Log.w(LOG_TAG, "No Unique Id available anywhere - cannot start application");
            }

            Wifi.instance().setManagers(getApplicationContext());
            MessageBox.instance();
            this.countryCodes = new CountryCodes();
            // Needs countryCodes from the previous line, because resolveIntlDialingCode reads its
            // map.
            intlDialingCode = resolveIntlDialingCode();

            dh = DeviceHandler.instance();
            csta = CstaAgent.instance(this);

            uc = UCEngine.instance(this);
            sip = SipEngine.instance(this);

            if (csta != null) {
                csta.initialize();
            }

            initUserAgent(getApplicationContext());

            // 60000 ms is one minute. startDelayedDisconnection posts the check only if isOn() is
            // already true at this point.
            if (OsmoFcm.getPushNotificationSupport(this)) {
                long timeout = 60000;
                startDelayedDisconnection(this, timeout, "on create service, auto-start trigger");
            } else {
                WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wm != null) {
                    // The lock is only created here; ServiceStarterTask acquires it after a
                    // successful start.
                    wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "osmowifilock");
                }
            }
            widgetReceiver = new WidgetReceiver();
            RegisterReceiverUtil.INSTANCE.registerContextReceiver(this, widgetReceiver, WidgetUtils.widgetBroadcastActions());
        } catch (Exception e) {
            android.util.Log.e(LOG_TAG, "Error during creation", e);
        }
        initialized = true;
    }

    /**
     * Lower-cases with Locale.US so the lookup key does not depend on the device locale; for
     * example a SIM code "US" becomes "us" and, if the map has that key, its dialing code is
     * returned. Unknown or empty codes give "".
     */
    private String resolveIntlDialingCode() {
        String countryCode = getCountryCode(this).toLowerCase(Locale.US);

        Log.d(LOG_TAG, "Country Code: " + countryCode);
        String intlDialingCode = "";
        if (!TextUtils.isEmpty(countryCode) && countryCodes.getCountryCodes().containsKey(countryCode)) {
            intlDialingCode = countryCodes.getCountryCodes().get(countryCode);
        }
        Log.d(LOG_TAG, "International dialing code: " + intlDialingCode);
        return intlDialingCode;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i(LOG_TAG, "onConfigurationChanged()");
        if (OsmoService.isUCMode()) {
            Intent intentUpdate = new Intent("com.torrovo.osmo.action.WIDGET_UPDATE");
            intentUpdate.putExtra("com.torrovo.osmo.extra.UC_PRESENCE_UPDATE", true);
            sendBroadcast(intentUpdate);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(LOG_TAG, "onCreate()");
        bluetoothService = new BluetoothService(this);
        startForegroundAndInit();//for first time on service start in the foreground
    }

    @Override
    public void onDestroy() {
        try {
            Log.d(LOG_TAG, "onDestroy()");
            boolean pushNotificationSupported = OsmoFcm.getPushNotificationSupport(getApplicationContext());
            shutdownServices(pushNotificationSupported);
        } catch (Exception e) {
            Log.e(LOG_TAG,"onDestroy: "+e.getMessage(),e);
        }
        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(LOG_TAG, "onStartCommand " + intent);

        if (PermissionManager.hasRequiredPermissions(this)) {
            if (intent == null) {//service was restarted by the system, launch it again
                Log.i(LOG_TAG, "Service killed by the system");
                OsmoServiceProcess process = new OsmoServiceProcess();
                process.setStartParameters(false, false);
                process.launchService(this);

            } else {
                Log.i(LOG_TAG, "initializing data");
                startForegroundAndInit();
                if (!startInProgress && sip != null) {
                    processServiceStart(intent);
                }
            }

            return START_STICKY;
        } else {
            Log.i(LOG_TAG, "Required permissions are missing");
            stopSelf();
            return START_NOT_STICKY;
        }

    }

    /**
     * Operations which can be done more than once after service is initialized;
     */
    private void processServiceStart(Intent intent) {
        startInProgress = true;
        autoStartSipUA = false;

        if (sip != null) {
            sip.connectionNotAuthenticated = false;
        }

        boolean initialStart = false;
        boolean manualStart = false;
        if (intent != null) {
            initialStart = intent.getBooleanExtra("com.torrovo.osmo.extra.INITIAL_SVC_START", false);
            manualStart = initialStart || intent.getBooleanExtra("com.torrovo.osmo.extra.MANUAL_SVC_START", false);
        }

        Log.d(LOG_TAG, "processServiceStart - initialStart = " + initialStart + " manualStart = " + manualStart);
        new ServiceStarterTask(this, initialStart, manualStart).execute();
    }

    /**
     * Called from the main thread and from the worker threads in ServiceStarterTask and
     * shutdownServices. The ON broadcast carries the account number, and each broadcast is also
     * forwarded to the widget.
     */
    private void broadcastServiceState(boolean status) {
        serviceIsOn = status;
        Intent notifyIntent = new Intent();
        if (status) {
            notifyIntent.setAction("com.torrovo.osmo.action.SVC_ON");
            //put OSMO DN in intent
            String account = OsmoService.getAccountString(this);
            notifyIntent.putExtra("com.torrovo.osmo.extra.OSMO_DN", account);
        } else {
            notifyIntent.setAction("com.torrovo.osmo.action.SVC_OFF");
        }
        sendBroadcast(notifyIntent);
        WidgetUtils.broadcastWidget(this, notifyIntent);
    }

    /**
     * Setup runs only after startForeground succeeded; if posting the notification failed,
     * initializeService is skipped and a later onStartCommand tries again.
     */
    private void startForegroundAndInit() {
        // Start this service as a foreground service.
        // At least a Notification must be displayed,with a unique ID
        if (startInForeground()) {
            initializeService();
        }
    }

    /**
     * Uses notification id 4, the same id killOsmoService and restartOsmoService cancel. Up to
     * TIRAMISU the two-argument startForeground is used, and newer releases pass the special-use
     * service type. Catching Throwable turns any failure, errors included, into a false return.
     */
    private boolean startInForeground() {
        boolean successful = false;
        Log.i(LOG_TAG, "startInForegroundWithNotification()");
        try {
            Intent sIntent = new Intent(this, OsmoTabActivity.class);
            NotificationHandler.refresh(this);
            PendingIntent contentIntent =
                    PendingIntent.getActivity(this, 0, sIntent, IntentUtil.INSTANCE.updateCurrentFlag());
            NotificationCompat.Builder builder =
                    NotificationHandler.createNotificationBuilder(this, "com.torrovo.osmo.service");

            builder.setSmallIcon(R.drawable.ic_status_notconnected).setContentIntent(contentIntent)
                    .setShowWhen(false).setSilent(true).setAutoCancel(false)
                    .setColor(ContextCompat.getColor(this, R.color.accent));
            NotificationHandler.setNotificationContentTitleText(this, builder, getResources().getString(R.string.Refresh));

            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
                startForeground(4, builder.build());
            } else {
                startForeground(4, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
            }
            successful = true;
        } catch (Throwable ex) {
            Log.e(LOG_TAG, "Error in notification", ex);
        }
        return successful;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Context context = getApplicationContext();
        if (!isLoggedInInAnyState(context)) {
            stopForeground(true);
            stopSelf();
        }
    }

    /**
     * With UC mode, the service on and a connected socket, it re-requests presence and preferred
     * device. Otherwise, if the service is on, the setup is not SIP-only and REST is not logged
     * in, it starts a UC login. In every other case it does nothing.
     */
    public static void refreshOsmoWidget(Context context) {

        if (OsmoService.isUCMode() && OsmoService.isOn() && RestService.getInstance().isSocketConnected()) {
            Log.i(LOG_TAG, "Refreshing Presence Status & Preferred Device Status...");
            RestUser.getInstance().getPresenceStatus();
            RestUser.getInstance().getPreferredDevice();
        } else if (OsmoService.isOn() && !OsmoService.isSipOnlyConfigured(context.getApplicationContext()) && !RestService.isLoggedIn()) {
            if (uc != null) {
                Log.i(LOG_TAG, "Triggering a UC login...");
                uc.login(context.getApplicationContext());
            }
        }
    }

    // Shuts down the SIP engine if the service is running and resets the login state.
    public static void restartOsmoService(Context context) {

        if (isOsmoServiceOn(context)) {
            NotificationHandler.cancelNotification(context, 4);
            NotificationHandler.cancelNotification(context, 1);
            NotificationHandler.cancelNotification(context, 3);
            Log.d(LOG_TAG, "Stopping OsmoService");
            if (sip != null) {
                Log.d(LOG_TAG, "OsmoService stopped");
                sip.shutdown();
            }
        } else {
            Log.d(LOG_TAG, "OsmoService not running, no need to stop");
        }
        // The login state is reset even when the service was not running.
        RestService.getInstance().loginState.postValue(LoginState.Empty.INSTANCE);
    }

    /**
     * Disconnect the WebSocket and the SIP connection after a delay if the application is then in the background
     *
     * @param context: context
     * @param delay:   long (milliseconds)
     */
    public static void startDelayedDisconnection(Context context, long delay, String source) {
        // The delayed check runs on the main looper. Its conditions are checked again when it
        // fires, so a return to the foreground within the delay cancels the disconnection; for
        // example a delay of 60000 runs disconnectIfInBackground one minute later.
        if (OsmoFcm.getPushNotificationSupport(context) && OsmoService.isOn()) {
            new Handler(Looper.getMainLooper()).postDelayed(() ->
                            disconnectIfInBackground(context, delay, source),
                    delay);
        }
    }

    private static void disconnectIfInBackground(Context context, long delay, String source) {
        // Both conditions are read when the posted task runs, not when it was scheduled.
        if (OsmoApplication.isInBackground && OsmoService.isOsmoServiceOn(context)) {
            Log.i(LOG_TAG, "Application isInBackground: Run disconnection triggered before " + delay + " due to " + source);
            RestService.getInstance().safeWebSocketDisconnection();
            if (OsmoService.sip != null) {
                sip.changeSipConnectionToDisconnected();
            }
        }
    }

    /**
     * Delegates to OsmoServiceProcess, which performs the actual service launch.
     */
    public static void startForegroundOsmoService(Context context) {
        OsmoServiceProcess service = new OsmoServiceProcess();
        service.launchService(context);
    }

    private static class KeepAliveTask extends TimerTask {

        Context context;

        private KeepAliveTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            // start the sip registration
            if (sip == null || sip.getConnectionState() != 0 || !OsmoStateManager.isSipModePossible(context)) {
                Log.i(LOG_TAG, "Keep-alive timer expired - no action to take now !");
                autoStartSipUA = false;
                return;
            }
            String remoteIP = SecurePrefs.getDecryptedSipServerIP(context);
            boolean noServerIP = "0.0.0.0".equalsIgnoreCase(remoteIP);

            if (!noServerIP) {
                Log.d(LOG_TAG, "Keep-alive timer expired - attempt OSMO Login with existing credentials !");
                startupSipEngine(context);
                autoStartSipUA = true;

            } else {
                Log.d(LOG_TAG, "Keep-alive timer expired - attempt OSMO Login with new address resolution");
                AutoLoginTask alj = new AutoLoginTask(context.getApplicationContext());
                alj.execute();
            }

        }
    }

    /**
     * Forwards mode initialization to whichever engines exist.
     */
    public static void initializeMode() {
        if (sip != null) {
            sip.initializeMode();
        }

        if (uc != null) {
            uc.initializeMode();
        }
    }

    /**
     * Synchronized on the class so calls from the keep-alive Timer thread and the main thread
     * cannot interleave. CSTA is initialized and SIP configuration loaded before the native user
     * agent starts, and network binding is updated last.
     */
    public static synchronized void startupSipEngine(Context context) {
        if (csta != null) {
            csta.initialize();
        }

        if (sip != null) {
            sip.initConfigurationData(context);
        }

        SipUA.startUserAgent();

        if (NetworkManager.isSupported) {
            Wifi.updateSipToConnect(Wifi.getBoundNetworkInterfaceName(context));
        }
    }

    /*
     * Initializes the SIP user agent with the device's video support and stack log level.
     */

    private void initUserAgent(Context context) {
        boolean device_supports_Video = deviceSupportsVideo();
        Log.d("[OsmoService]", "initUserAgent: Device supports video = " + device_supports_Video);
        OsmoStateManager.updateVideoSupport(device_supports_Video);
        int loglevel = 0;
        // Custom RTP ports are applied before SipUA.initUserAgent so the native agent starts with
        // them.
        SipEngine.sipCustomRtpPorts(context.getApplicationContext());
        loglevel = Log.initLog(context).getStackLogState();
        int initialize = SipUA.initUserAgent(context, getApplicationVersionName(), uniqueId, device_supports_Video, loglevel);
        if (initialize != 1) {
            FailureDetail.setBit(13);
            Log.w(LOG_TAG, "Could not init user agent !!!");
        } else {
            Analytics.reportPushNotifications(context);
        }
    }

    /**
     * Resolves the stored server address off the main thread for the keep-alive path. Only a SIP
     * result stores the IP, moves the server settings to SIP and starts the engine. A null result
     * makes isSIP() throw, and the catch only logs it.
     */
    private static class AutoLoginTask extends AsyncTask<Void, Void, ServerAddress> {


        private Context context;

        AutoLoginTask(Context context) {
            this.context = context;
        }

        /**
         * Resolves the configured server address.
         */
        @Override
        protected ServerAddress doInBackground(Void... params) {
            String serverAddress = SecurePrefs.getDecryptedServer(context);
            ServerAddress address = ServerAddress.getServerIP(serverAddress);
            return address;
        }

        //onPostExecute run on the UIThread

        @SuppressLint("ApplySharedPref")
        @Override
        protected void onPostExecute(ServerAddress sepServerObject) {
            super.onPostExecute(sepServerObject);

            try {
                if (sepServerObject.isSIP()) {
                    //Save Server IP
                    SharedPreferences.Editor editor = OsmoCrypto.Companion.getInstance(context).getSharedPreferences().edit();
                    // commit() writes synchronously, so startupSipEngine below reads the new IP.
                    editor.putString("server_ip", sepServerObject.getIpString());
                    editor.commit();
                    //Move server configurations to sip
                    SecurePrefs.moveServerSettingsToSip(context);
                    //start sip registration
                    OsmoService.startupSipEngine(context);
                    OsmoService.autoStartSipUA = true;
                } else {
                    Log.d(LOG_TAG, "Keep-alive timer expired - Server address is NOT SIP !");
                }
            } catch (Exception ex) {
                Log.e(LOG_TAG, "AutoLoginTask Exception: " + ex.getMessage(), ex);
            }
        }

    }

    /**
     * A non-static inner class because onPostExecute changes this service's wifiLock,
     * startInProgress and broadcast state. The address is resolved in doInBackground and
     * everything else runs in onPostExecute.
     */
    private class ServiceStarterTask extends AsyncTask<Void, Void, ServerAddress> {
        private Context context;

        private final boolean initialStart;
        private final boolean manualStart;

        ServiceStarterTask(Context context, boolean initialStart, boolean manualStart) {
            this.context = context;
            this.initialStart = initialStart;
            this.manualStart = manualStart;
        }

        /**
         * Applies media settings and Wi-Fi codecs only when the SIP engine exists.
         */
        private void applyMediaConfiguration() {
            if (sip != null) {
                sip.updateMediaConfiguration();
                sip.updateWifiCodecs();
            }
        }

        /**
         * Resolves the configured server address.
         */
        @Override
        protected ServerAddress doInBackground(Void... params) {
            String serverAddress = SecurePrefs.getDecryptedServer(context);
            ServerAddress address = ServerAddress.getServerIP(serverAddress);
            return address;
        }

        //onPostExecute run on the UIThread

        @SuppressLint({"WakelockTimeout", "ApplySharedPref"})
        @Override
        protected void onPostExecute(ServerAddress sepServerObject) {
            super.onPostExecute(sepServerObject);

            // Returning here skips the finally block below, so startInProgress stays true and no
            // keep-alive timer is scheduled.
            if (sepServerObject == null) {
                Log.e(LOG_TAG, "Cannot continue to start server not recognized returned null.");
                return;
            }

            try {
                String preServerIP = SecurePrefs.getDecryptedServerIP(context);
                // The resolved IP is written only when it differs from the stored one, and
                // commit() finishes before the SIP start below reads it.
                if (!sepServerObject.getIpString().equalsIgnoreCase(preServerIP)) {
                    Log.d(LOG_TAG, "Server IP has changed, old = " + preServerIP + ", new = " + sepServerObject.address);
                    //Save Server IP
                    SharedPreferences.Editor editor = OsmoCrypto.Companion.getInstance(context).getSharedPreferences().edit();
                    editor.putString("server_ip", sepServerObject.getIpString());
                    editor.commit();
                }

                if (sepServerObject.isSIP()) {
                    //Move server configurations to sip
                    SecurePrefs.moveServerSettingsToSip(context);
                    //start sip registration
                    OsmoService.startupSipEngine(context);
                } else if (sepServerObject.isHTTP()) {
                    Log.d(LOG_TAG, "ServiceStarter:onPostExecute - HTTP address found!!");
                }

                if (dh != null) {
                    dh.startup(context.getApplicationContext());
                }

                // When SIP mode is possible, a SIP address with all required parameters waits on a
                // worker thread for SIP startup before broadcasting on; any other case broadcasts
                // on at once. When SIP mode is not possible, the service still reports on, but
                // runs failure diagnosis and shows that result in notification 4.
                if (OsmoStateManager.isSipModePossible(context)) {
                    final boolean xxxSip = sepServerObject.isSIP();
                    if (xxxSip && sip != null && sip.requiredParametersPresent()) {
                        new Thread() {
                            @Override
                            public void run() {
                                sip.checkStartupStatus();
                                broadcastServiceState(true);
                                // A registration before the service was on showed as not connected:
                                // its status (and a SIP-only sign-in's login close) is posted now.
                                if (sip.isRegistered()) DeviceHandler.instance().setConnectionStateNotification(context);
                            }
                        }.start();
                    } else {
                        broadcastServiceState(true);
                    }
                } else {
                    broadcastServiceState(true);
                    FailureDetail.diagnoseOsmo(context, 0, 1);
                    NotificationHandler.setNotification(context, 4,
                            FailureDetail.setShortTextForNotification(context), R.drawable.ic_status_notconnected, 0L);
                }

                // An HTTP address starts the UC login, independently of the SIP branch above.
                if (sepServerObject.isHTTP() && uc != null) {
                    uc.login(context);
                }

                if (!OsmoFcm.getPushNotificationSupport(context)) {

                    // This prompts the user to turn off their WIFI sleep policy.
                    if (!initialStart && Settings.System.getInt(getContentResolver(),
                            Settings.Global.WIFI_SLEEP_POLICY,
                            999) !=
                            Settings.Global.WIFI_SLEEP_POLICY_NEVER) {
                        MessageBox.instance().showAlert(context, context.getString(R.string.wifi_policy_text), context.getString(R.string.app_name));
                    }

                    Log.d(LOG_TAG, "OsmoService() - acquire wifi lock");
                    // Wi-Fi locks are reference-counted by default, so a held lock is released
                    // before acquiring again to keep its count at one.
                    if (wifiLock != null && !wifiLock.isHeld()) {
                        Log.d(LOG_TAG, "OsmoService() -Not Held: acquire wifi lock");
                        wifiLock.acquire();
                    } else if (wifiLock != null) {
                        Log.d(LOG_TAG, "OsmoService() Held: acquire wifi lock");
                        if (wifiLock.isHeld()) {
                            wifiLock.release();
                        }
                        wifiLock.acquire();
                    }

                    // The wake lock is created once and, with no timeout, stays held until
                    // shutdownServices releases it. Media configuration is applied on that first
                    // path only; afterwards a released lock is simply acquired again.
                    if (powerWakeLock == null) {
                        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                        if (pm != null) {
                            powerWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                                    OsmoService.this.getPackageName() + ":osmowakelock");
                        }
                        Log.d(LOG_TAG, "OsmoService(): acquire Power Lock");
                        applyMediaConfiguration();
                        powerWakeLock.acquire();
                    } else if (!powerWakeLock.isHeld()) {
                        Log.d(LOG_TAG, "OsmoService() Not Held: acquire Wakeup Lock");
                        powerWakeLock.acquire();
                    }
                } else {
                    applyMediaConfiguration();
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "ServiceStarter Exception: " + e.getMessage(), e);
            } finally {
                // Clearing startInProgress here lets the next onStartCommand start again even
                // after an exception. Any previous timer is cancelled before a new one is made, so
                // only one keep-alive timer runs: 600000 ms gives a first run after ten minutes
                // and then one every ten minutes.
                startInProgress = false;
                // Without push support, a keep-alive timer retries the SIP registration periodically
                if (!OsmoFcm.getPushNotificationSupport(context)) {
                    if (keepAliveTimer != null) {
                        keepAliveTimer.cancel();
                    }
                    keepAliveTimer = new Timer();
                    keepAliveTimer.schedule(new KeepAliveTask(context), 600000, 600000);

                }
            }
        }
    }


}
