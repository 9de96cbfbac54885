package com.torrovo.osmo.push;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;
import com.fennora.osmo.log.Log;
import com.fennora.osmo.settings.DefaultPrefs;

import java.util.HashMap;
import java.util.Map;

/** Firebase helper class reachable by contexts and encapsulating firebase magic */
public class OsmoFcm {
    public static final boolean DEBUG_PUSH = false;
    public static final String PREFERENCE_PUSH_TOKEN = "key_push_token";
    public static final boolean DEFAULT_SIP_PUSH_NOTIFICATIONS_VALUE = false;

    /**
     * Holds the last call push payload. setPushNotificationData stores the given map itself, so
     * clearPushNotificationData empties that same map.
     */
    private static Map<String, String> pushNotificationData = new HashMap<>();

    /**
     * Success is logged only when the preference store reports the token as saved.
     */
    static void saveToken(Context ctx, String token){
        if(DefaultPrefs.setTokenPreference(ctx, token)) {
            Log.i(LOG_TAG, "Push token saved to preferences.");
        }
    }

    /** Clears payload data of push notification data */
    public static void clearPushNotificationData() {
        pushNotificationData.clear();
    }

    /** @return Map with push notification data */
    public static Map<String, String> getPushNotificationData() {
        return pushNotificationData;
    }

    /** @return User's preference to refuse or allow receiving push notifications */
    public static boolean getPushNotificationSupport(Context context) {
        return DefaultPrefs.getPushNotificationSupport(context);
    }

    /** Registering device to firebase */
    public static void registerForPushNotifications(Context ctx){
        // Auto-init is switched on before the token is requested. The result is saved later by
        // TokenCompletion on completion.
        FirebaseMessaging.getInstance().setAutoInitEnabled(true);

        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new TokenCompletion(ctx));
    }

    /** Sets Push Notification data given from Firebase Messaging Service*/
    public static void setPushNotificationData(Map<String, String> data) {
        // The whole payload is replaced, and nothing from the previous push is kept.
        OsmoFcm.pushNotificationData = data;
    }

    /**
     * Sets User's preference to refuse or allow receiving push notifications
     * @param bSupport User's choice to refuse or allow receiving push notifications
     */
    public static void setPushNotificationSupport(Context context, boolean bSupport) {
        Log.i(LOG_TAG, "Changed Push Notification Support to " + (bSupport ? "ENABLED" : "DISABLED"));
        DefaultPrefs.setBooleanPreference(context, PREFERENCE_SIP_PUSH_NOTIFICATIONS, bSupport);
    }

    public static final String LOG_TAG = "[PushNotifications]";
    // payload key of the call id, passed on to the sip options
    public static final String PUSH_CALL_ID = "CallId";

    // used to check if push notification epid is related to the current client
    public static final String PUSH_EPID = "EpId";
    //used to set from tag from incoming notification to use it as from tag on options
    public static final String PUSH_FROM_TAG = "FromTag";

    // user preference
    public static final String PREFERENCE_SIP_PUSH_NOTIFICATIONS = "key_sip_push_notifications";
}
