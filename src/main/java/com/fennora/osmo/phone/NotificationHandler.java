/*
 * Static helper that builds, posts and cancels the app's status-bar notifications: registration
 * status, a move-call (handover) prompt, missed calls and incoming chat messages, while the
 * in-call display is handed to CallNotification or CallServiceProcess. Each notification uses its
 * NotificationType value as its ID, so posting the same type again replaces the earlier one. Chat
 * notifications also carry the chat ID as a tag, and imChatIds records those tags so destroy can
 * clear them. Every builder comes from createNotificationBuilder, which first registers the
 * channels on Android 8 and later. Registration updates flow refresh →
 * setRegisterStatusNotification → setNotification → setPhoneNotification.
 */
package com.fennora.osmo.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.telderen.osmc.activities.ChatContainerActivity;
import com.telderen.osmc.activities.base.AppActivity;
import com.fennora.osmo.Constants;
import com.fennora.osmo.OsmoApplication;
import com.fennora.osmo.cc.Call;
import com.fennora.osmo.cc.SipEngine;
import com.fennora.osmo.log.Log;
import com.fennora.osmo.restservice.servlet.CallControl;
import com.fennora.osmo.settings.DefaultPrefs;
import com.fennora.osmo.ui.CallActivity;
import com.fennora.osmo.ui.FailureDetail;
import com.fennora.osmo.ui.OsmoService;
import com.fennora.osmo.ui.OsmoTabActivity;
import com.torrovo.osmo.R;
import com.torrovo.osmo.call.service.CallNotification;
import com.torrovo.osmo.call.service.CallServiceProcess;
import com.torrovo.osmo.network.NetStatus;
import com.torrovo.osmo.network.monitor.NetworkType;
import com.torrovo.osmo.util.IntentUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class NotificationHandler {
    private static final String TAG = "[NotificationHandler]";

    /**
     * Source-only int constants for the type argument of setInCallNotification; only REMOVE is
     * treated differently there.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface InCallNotificationType {
        int MUTE = 4;
        int BLEUTOOTH = 3;
        int HOLD = 2;
        int SPEAKER = 1;
        int NORMAL = 0;
        int REMOVE = -1;
    }

    /**
     * These values double as the notification IDs passed to NotificationManager.notify and cancel,
     * and they select the channel in channelIdFor.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface NotificationType {
        int IN_CALL = 1;
        int MISSED_CALL = 2;
        int MOVE_CALL = 3;
        int REGISTER = 4;
        int IM_INCOMING_MESSAGE = 1042;
    }

    /**
     * Register states accepted by setRegisterStatusNotification, which matches them by literal
     * value: 0 and 1 give the not-connected icon, 2 and 3 the connected icon, and -1 is ignored.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface NotificationTypeRegister {
        int R_NOTIFICATION_NOT_REGISTERED = 0;
        int R_NOTIFICATION_CONNECTING = 1;
        int R_NOTIFICATION_CALLBACK = 2;
        int R_NOTIFICATION_SIP = 3;
        int R_NOTIFICATION_UNDEFINED = -1;
    }

    public static volatile int type;

    public static final String NOTIFICATION_CHANNEL_ID_SERVICE = "com.torrovo.osmo.service";
    public static final String NOTIFICATION_CHANNEL_ID_CHAT = "com.torrovo.osmo.chat";

    private NotificationHandler() {
    }

    /**
     * Removes every notification this app has posted, tagged ones included.
     */
    private static void cancelAllNotifications(@NonNull Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    /**
     * MOVE_CALL, REGISTER and any unknown type fall through to the low-importance service channel;
     * for example, REGISTER (4) posts on NOTIFICATION_CHANNEL_ID_SERVICE.
     */
    private static String channelIdFor(int notificationType) {
        switch (notificationType) {
            case NotificationType.IN_CALL:
                return "com.torrovo.osmo.call";
            case NotificationType.IM_INCOMING_MESSAGE:
                return NOTIFICATION_CHANNEL_ID_CHAT;
            case NotificationType.MISSED_CALL:
                return "com.torrovo.osmo.missed";
            default:
                return NOTIFICATION_CHANNEL_ID_SERVICE;
        }
    }

    /**
     * Returns the Wi-Fi or cellular registration acknowledgement text. It returns an empty string
     * when no network is reported or its type is neither.
     */
    static String getNetworkStatusText(@NonNull Context context) {

        String statusText = "";
        NetworkType networkType = NetStatus.INSTANCE.possibleConnectedNetwork(context);

        if (null != networkType) {
            switch (networkType) {
                case WIFI:
                    statusText = context.getString(R.string.registration_ack_wifi);
                    break;
                case CELLULAR:
                    statusText = context.getString(R.string.registration_ack_cell);
                    break;
                default:
                    break;
            }
        }
        return statusText;

    }

    /**
     * REMOVE always takes the stop-service path, after which any in-call and move-call
     * notifications still showing are cancelled.
     */
    public static void callEnded(@NonNull Context context) {
        setInCallNotification(context, InCallNotificationType.REMOVE);
        cancelNotification(context, NotificationType.IN_CALL);
        cancelNotification(context, NotificationType.MOVE_CALL);
    }

    /**
     * type is used directly as the notification ID, matching the IDs passed to notify elsewhere.
     * Tagged chat notifications are not affected by this and need removeIMNotification.
     */
    public static void cancelNotification(Context context, int type) {
        Log.i(TAG, "cancelNotification -- type = " + type);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(type);
        }
    }

    @NonNull
    public static NotificationCompat.Builder createNotificationBuilder(Context context, String channelId) {
        createNotificationChannels(context);
        return new NotificationCompat.Builder(context, channelId);
    }

    /**
     * Below Android 8 there are no channels, so nothing is done. Creating a channel whose ID
     * already exists only updates its name, so calling this before each notification adds no
     * channels. The service channel has minimum importance with no badge or vibration; the chat
     * and missed-call channels have high importance.
     */
    private static void createNotificationChannels(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            NotificationChannel channel = new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID_SERVICE,
                    context.getString(R.string.voip_service),
                    NotificationManager.IMPORTANCE_MIN);
            channel.setShowBadge(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
            notificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID_CHAT, context.getString(R.string.chat), NotificationManager.IMPORTANCE_HIGH));
            notificationManager.createNotificationChannel(new NotificationChannel(channelIdFor(NotificationType.MISSED_CALL), context.getString(R.string.Call), NotificationManager.IMPORTANCE_HIGH));
        }
    }

    /**
     * Tags of posted chat notifications, guarded by synchronizing on the list itself; a tag is
     * added only if not already present.
     */
    private static final ArrayList<String> imChatIds = new ArrayList<>();

    /**
     * After cancelAll, the loop cancels each tracked chat tag and empties the list. If no
     * NotificationManager is available, the list is left as it is.
     */
    public static void destroy(Context context) {
        Log.i(TAG, "destroy");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        cancelAllNotifications(context);
        if (notificationManager == null) return;
        synchronized (imChatIds) {
            for (String chatId : imChatIds) {
                notificationManager.cancel(chatId, NotificationType.IM_INCOMING_MESSAGE);
            }
            imChatIds.clear();
        }
    }

    /**
     * Posts an ongoing notification that opens CallActivity with the HANDOVER action. Caller
     * details are copied from the incoming intent's extras onto the new intent and joined for the
     * text: name and number become "name, number", and a number alone appears on its own. With no
     * extras the text is empty and only the fixed extras are sent.
     */
    static void setMoveCallNotification(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = createNotificationBuilder(context, channelIdFor(NotificationType.MOVE_CALL));
        builder.setSmallIcon(R.drawable.stat_sys_move_call)
                .setLights(0xff009dae, 125, 2875)
                .setColor(ContextCompat.getColor(context, R.color.accent))
                .setOngoing(true);

        Intent moveCallIntent = new Intent(context, CallActivity.class);
        moveCallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        moveCallIntent.putExtra("com.torrovo.osmo.extra.MOVE_CALL", true);
        moveCallIntent.putExtra("ccOutgoingAction", 1);
        moveCallIntent.setAction("com.torrovo.osmo.action.HANDOVER");
        String notificationText = "";
        // Becomes true only when callAvailableType is MOBILE. It is used only as the default when
        // the source extras have no localOsmoCall entry of their own.
        boolean localOsmoCall = false;
        // Extras from intent
        BaseBundle extras = intent.getExtras();
        if (extras != null) {
            Object extra = extras.get("callAvailableType");
            if (extra instanceof Constants.Position) {
                moveCallIntent.putExtra("callAvailableType", (Constants.Position) extra);
                localOsmoCall = (extra == Constants.Position.MOBILE);
            }
            String name = extras.getString("callAvailableName");
            if (!TextUtils.isEmpty(name)) {
                moveCallIntent.putExtra("callAvailableName", name);
                notificationText += name;
            }
            String number = extras.getString("callAvailableNumber");
            if (!TextUtils.isEmpty(number)) {
                moveCallIntent.putExtra("callAvailableNumber", number);
                if (notificationText.length() > 0) notificationText += ", ";
                notificationText += number;
            }
            // In UC-only mode the handover is always marked seamless and carries the active
            // connection's call ID. In other modes both flags are copied from the source extras,
            // defaulting to false and to localOsmoCall.
            if (OsmoService.isUCMode() && !OsmoService.isOsmoMode()) {
                Log.i(TAG, "setMoveCallNotification for UC-only mode.");
                // if UC-only call, seamless can be used, set to become default logic for UC-only
                // mode
                String callId = CallControl.getInstance().getActiveConnectionId();
                moveCallIntent.putExtra("com.torrovo.osmo.extra.SEAMLESSHANDOVERABLE", true);
                moveCallIntent.putExtra("com.torrovo.osmo.extra.CALL_ID", callId);
            } else {
                moveCallIntent.putExtra("com.torrovo.osmo.extra.SEAMLESSHANDOVERABLE", extras.getBoolean("com.torrovo.osmo.extra.SEAMLESSHANDOVERABLE", false));
                moveCallIntent.putExtra("localOsmoCall", extras.getBoolean("localOsmoCall", localOsmoCall));
            }
        }
        Log.i(TAG, "setMoveCallNotification -- " + notificationText);
        // Casting the millisecond clock to int gives a request code that differs between calls, so
        // each post gets its own PendingIntent instead of updating an earlier one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), moveCallIntent, IntentUtil.INSTANCE.updateCurrentFlag());
        builder.setContentIntent(pendingIntent);
        builder.setContentTitle(context.getString(R.string.ds_move));
        builder.setContentText(notificationText).setStyle(new NotificationCompat.BigTextStyle().bigText(notificationText));
        builder.setShowWhen(false);
        if (notificationManager != null) {
            notificationManager.notify(NotificationType.MOVE_CALL, builder.build());
        }
    }

    /**
     * Handles only REGISTER; any other type is logged and dropped. level is a drawable resource ID
     * used as the small icon and to tell the not-connected state apart. When called through
     * setNotification, text holds the caller's long text and longText is null, so no long_text
     * extra is added on that path.
     */
    @SuppressLint("SwitchIntDef")
    static void setPhoneNotification(Context context, int type, String text, String longText, int level, long hangupTime) {
        boolean registerBackground = false;

        NotificationCompat.Builder builder = createNotificationBuilder(context, channelIdFor(type));

        if (type == NotificationType.REGISTER) {
            Log.i(TAG, " setNotification for Phone");
            Intent registrationIntent;
            // When logged in, a tap opens OsmoTabActivity and the notification is ongoing;
            // otherwise it carries an empty intent and can be dismissed.
            if (OsmoService.isLoggedInInAnyState(context)) {
                registrationIntent = new Intent(context, OsmoTabActivity.class);
                registerBackground = true;
            } else {
                registrationIntent = new Intent();
            }
            // In the not-connected state, the detail text goes to the opened screen with the
            // [HIDE_EXCEPTION] marker stripped; any other state clears the recorded service start
            // failures.
            if (level == R.drawable.ic_status_notconnected) {
                if (!TextUtils.isEmpty(longText)) {
                    registrationIntent.putExtra("long_text", longText.contains("[HIDE_EXCEPTION]") ? longText.replace("[HIDE_EXCEPTION]", "").trim() : longText);
                }
            } else {
                if (null != FailureDetail.SvcStartStatus)
                    FailureDetail.SvcStartStatus.clear();
            }
            // Request code 0 means every registration post reuses and updates the same
            // PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, registrationIntent, IntentUtil.INSTANCE.updateCurrentFlag());
            builder.setContentIntent(pendingIntent);
            if (!TextUtils.isEmpty(text) && text.contains("[HIDE_EXCEPTION]")) {
                text = text.replace("[HIDE_EXCEPTION]", "").trim();
            }
            Log.i(TAG, "setNotification -- type = " + type + " text = " + text);
            builder.setSmallIcon(level)
                    .setOngoing(registerBackground)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                    .setColor(ContextCompat.getColor(context, R.color.accent));
            setNotificationContentTitleText(context, builder, text);
            if (hangupTime != 0) {
                // hangupTime is on the elapsedRealtime clock, and shifting it by the gap between
                // the two clocks gives the wall-clock time the chronometer needs. For example,
                // hangupTime 10,000 with elapsedRealtime 15,000 and currentTimeMillis 1,000,000
                // gives 996,000, so the chronometer starts at 0:05.
                long stamp = hangupTime - SystemClock.elapsedRealtime() + System.currentTimeMillis();
                builder.setUsesChronometer(true).setWhen(stamp);
            } else {
                builder.setShowWhen(false);
            }
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.notify(type, builder.build());
            }
        } else {
            Log.w(TAG, "'" + type + "' is not handled at this case.");
        }
    }

    /**
     * Maps a NotificationTypeRegister value to a status icon and posts it as the REGISTER
     * notification without a chronometer. UNDEFINED and unknown values return without touching the
     * current notification.
     */
    static void setRegisterStatusNotification(Context context, int networkType, String longText) {
        Log.v(TAG, "setRegisterStatusNotification: '" + networkType + "' " + longText);
        int level;
        switch (networkType) {
            case 0:
            case 1: {
                // "Not Connected" state
                level = R.drawable.ic_status_notconnected;
                break;
            }
            case -1: {
                // for R_NOTIFICATION_UNDEFINED type register status just do nothing
                return;
            }
            case 3:
            case 2: {
                // "Connected" state
                level = R.drawable.ic_status_connected;
                break;
            }
            default: {
                Log.w(TAG, "'" + networkType + "' is not accepted REGISTER type of notification.");
                return;
            }
        }
        setNotification(context, NotificationType.REGISTER, longText, level, 0);
    }

    /**
     * context must be the OsmoApplication instance, or the cast throws ClassCastException. Returns
     * the first non-null visible fragment of the active AppActivity, or null when the active
     * activity is of another kind or no fragment is visible.
     */
    public static Fragment getVisibleFragment(Context context) {
        Activity activeActivity = ((OsmoApplication) context).getActiveActivity();
        if (activeActivity instanceof AppActivity) {
            List<Fragment> fragments = ((AppActivity) activeActivity).getSupportFragmentManager().getFragments();
            if (fragments.size() > 0) {
                for (Fragment fragment : fragments) {
                    if (fragment != null && fragment.isVisible())
                        return fragment;
                }
            }
        }
        return null;
    }

    /**
     * Mixed and Osmo modes are checked before UC mode, so a mixed setup reports SIP with the
     * current network text. If no mode matches, networkType stays UNDEFINED and the current
     * notification is left unchanged.
     */
    public static void refresh(Context context) {
        Log.i(TAG, "refreshNotification");
        int networkType = -1;
        String statusText = "";
        if (OsmoService.isMixedMode() || OsmoService.isOsmoMode()) {
            Log.i(TAG, "OsmoService.isMixedMode() = " + OsmoService.isMixedMode() + "OsmoService.isOsmoMode() = " + OsmoService.isOsmoMode());
            networkType = NotificationTypeRegister.R_NOTIFICATION_SIP;
            statusText = getNetworkStatusText(context);
        } else if (OsmoService.isUCMode()) {
            Log.i(TAG, "OsmoService.isUCMode() = " + OsmoService.isUCMode());
            networkType = NotificationTypeRegister.R_NOTIFICATION_CALLBACK;
            statusText = context.getString(R.string.uc_mode_ack);
        }

        if (networkType != NotificationTypeRegister.R_NOTIFICATION_UNDEFINED) {
            setRegisterStatusNotification(context, networkType, statusText);
        }
    }


    /**
     * Null or empty conversation IDs are ignored. Otherwise the tagged chat notification is
     * cancelled and its tag is removed from imChatIds.
     */
    public static void removeIMNotification(Context context, String conversationId) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (null != notificationManager && !TextUtils.isEmpty(conversationId)) {
            notificationManager.cancel(conversationId, NotificationType.IM_INCOMING_MESSAGE);
            synchronized (imChatIds) {
                imChatIds.remove(conversationId);
            }
        }
    }


    /**
     * The call notification is shown only while a SIP engine exists, its call state is not IDLE
     * and type is not REMOVE; MUTE, HOLD, SPEAKER and the rest all take that path. Any other case
     * stops the call service.
     */
    public static void setInCallNotification(Context context, int type) {
        SipEngine sip = OsmoService.sip;
        if (sip != null && sip.getCallState() != SipEngine.CallState.IDLE && type != InCallNotificationType.REMOVE) {
            CallNotification callNotification = new CallNotification();
            callNotification.showIncomingCallNotification(context);
        } else {
            Log.d(TAG, "setInCallNotification: Stopping Notification Service");
            CallServiceProcess serviceProcess = new CallServiceProcess();
            serviceProcess.stopService(context);
        }
    }

    /**
     * Builds and posts a chat notification unless the chat the message belongs to is already on
     * screen.
     */
    public static void setIncomingIMNotification(Context context, String message, String sender, String chatId) {
        Fragment fragment = getVisibleFragment(context);
        String conversationId = "";
        if (null != fragment) {
            BaseBundle bundle = fragment.getArguments();
            if (null != bundle) {
                conversationId = bundle.getString("com.torrovo.osmo.extra.CHAT_ID");
            }
        }
        // Posts unless a fragment tagged chat_fragment is visible and its chat ID is empty or
        // equals chatId, ignoring case. For example, viewing chat "a" when a message for "b"
        // arrives still posts.
        if (null == fragment ||
                (!"chat_fragment".equalsIgnoreCase(fragment.getTag())) ||
                (!TextUtils.isEmpty(conversationId) && !conversationId.equalsIgnoreCase(chatId))) {
            NotificationCompat.Builder builder = createNotificationBuilder(context, channelIdFor(NotificationType.IM_INCOMING_MESSAGE));
            builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                    .setContentTitle(context.getString(R.string.incoming_chat))
                    .setContentText(sender + ": " + message)
                    .setAutoCancel(true);
            Intent notificationIntent = new Intent(context, OsmoTabActivity.class);
            // With a chat ID, the tap opens that chat and the tag is tracked for destroy. Without
            // one, the tap opens OsmoTabActivity and the notification is posted under that empty
            // or null tag without being tracked.
            if (!TextUtils.isEmpty(chatId)) {
                notificationIntent = new Intent(context, ChatContainerActivity.class);
                synchronized (imChatIds) {
                    if (!imChatIds.contains(chatId)) {
                        imChatIds.add(chatId);
                    }
                }
            }
            notificationIntent.putExtra("com.torrovo.osmo.extra.CHAT_ID", chatId);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), notificationIntent, IntentUtil.INSTANCE.updateCurrentFlag());
            builder.setContentIntent(pendingIntent);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // Tagging by chatId keeps one notification per chat, and each new message replaces
                // that chat's earlier one.
                notificationManager.notify(chatId, NotificationType.IM_INCOMING_MESSAGE, builder.build());
            }
        }

    }


    /**
     * call.contactData must be non-null. The text is the display name and number joined by a
     * comma, either one alone if the other is empty, or the unknown-caller string when both are
     * empty. It is posted under the fixed MISSED_CALL ID, so a newer missed call replaces the
     * previous notification.
     */
    public static void setMissedCallNotification(Context context, Call call) {
        String notificationText = "";
        if (!TextUtils.isEmpty(call.contactData.displayName)) {
            notificationText = call.contactData.displayName;
        }
        if (!TextUtils.isEmpty(call.contactData.phoneNumber)) {
            if (TextUtils.isEmpty(notificationText)) {
                notificationText = call.contactData.phoneNumber;
            } else {
                notificationText += ", " + call.contactData.phoneNumber;
            }
        }
        if (TextUtils.isEmpty(notificationText)) {
            notificationText = context.getString(R.string.missed_call_unknown_caller);
        }
        Log.i(TAG, "setMissedCallNotification -- text = " + notificationText);
        Intent notificationIntent = new Intent(context, OsmoTabActivity.class);
        notificationIntent.putExtra("SET_TAB", 0);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), notificationIntent, IntentUtil.INSTANCE.updateCurrentFlag());
        NotificationCompat.Builder builder = createNotificationBuilder(context, channelIdFor(NotificationType.MISSED_CALL));
        builder.setSmallIcon(android.R.drawable.stat_notify_missed_call)
                .setAutoCancel(true)
                .setColor(ContextCompat.getColor(context, R.color.accent))
                .setLights(0xffff0000, 125, 2875)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationText))
                .setContentIntent(pendingIntent);
        setNotificationContentTitleText(context, builder, notificationText);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(NotificationType.MISSED_CALL, builder.build());
        }
    }

    /**
     * Passes longText as the displayed text and null as the long-text extra.
     */
    public static void setNotification(Context context, int type, String longText, int level, long hangupTime) {
        setPhoneNotification(context, type, longText, null, level, hangupTime);
    }

    /**
     * Sets the given text as the title and the displayed subscriber from preferences as the body
     * text.
     */
    public static void setNotificationContentTitleText(Context context, NotificationCompat.Builder builder, String text) {
        String subscriber = DefaultPrefs.getDisplayedSubscriber(context);
        builder
                .setContentTitle(text)
                .setContentText(subscriber);
    }
}
