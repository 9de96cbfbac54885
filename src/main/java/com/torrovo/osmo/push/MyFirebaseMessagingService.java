/*
 * Receives Firebase Cloud Messaging pushes and turns each one into either SIP call handling or a
 * chat notification. onMessageReceived sends payloads that carry a call id to handleIncomingPush.
 * That method wakes the device, stores the payload in OsmoFcm and, depending on whether the
 * service runs and the app is in background, starts the service, reconnects SIP or sends SIP
 * options through handleCallPush. Any other data payload goes to handleChatPayload, which requests
 * chat history with this service as listener. onResponse then passes the history to
 * handleChatHistory, which builds title and sender text for showChatNotification. The contactNames
 * map, filled from contact responses, is shared by onResponse and handleChatHistory as a fallback
 * for sender names.
 */
package com.torrovo.osmo.push;

import static com.torrovo.osmo.push.OsmoFcm.LOG_TAG;
import static com.torrovo.osmo.push.OsmoFcm.PUSH_CALL_ID;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.telderen.osmc.activities.ChatContainerActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fennora.osmo.OsmoApplication;
import com.fennora.osmo.cc.CstaAgent;
import com.fennora.osmo.log.Log;
import com.fennora.osmo.phone.NotificationHandler;
import com.fennora.osmo.restservice.RestConstants;
import com.fennora.osmo.restservice.connection.RestResponse;
import com.fennora.osmo.restservice.connection.RestResponseListener;
import com.fennora.osmo.restservice.connection.RestService;
import com.fennora.osmo.restservice.responsedata.ContactResult;
import com.fennora.osmo.restservice.servlet.Contacts;
import com.fennora.osmo.restservice.servlet.InstantMessaging;
import com.fennora.osmo.ui.OsmoService;
import com.torrovo.osmo.R;
import com.torrovo.osmo.integration.Analytics;
import com.torrovo.osmo.integration.CrashReporting;
import com.torrovo.osmo.util.IntentUtil;

import java.util.HashMap;
import java.util.Map;

import net.norrilio.webclient.protobuf.contact.Contact;
import net.norrilio.webclient.protobuf.im.ChatContent;
import net.norrilio.webclient.protobuf.im.ChatHistoryListResponse;

/** Handles incoming FCM push messages for calls and chats. */
public class MyFirebaseMessagingService extends FirebaseMessagingService implements RestResponseListener {
    /**
     * Created once by acquireWakeLock and reused by later call pushes.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Display names keyed by IM address, filled from contact responses (method 500) in onResponse
     * and read by handleChatHistory when the Contacts lookup finds nobody; created lazily by
     * handleChatPayload.
     */
    private HashMap<String, String> contactNames;

    public MyFirebaseMessagingService(){
    }

    @Override
    public void onDeletedMessages(){
        super.onDeletedMessages();
        Log.d(LOG_TAG, "onDeletedMessages");
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d(LOG_TAG, "From: " + remoteMessage.getFrom() + " Priority: " + remoteMessage.getPriority()
                + " Original Priority: " + remoteMessage.getOriginalPriority());
        Analytics.logEventOccurrence("push_notification_received");
        CrashReporting.log("Push Notification: P: " + remoteMessage.getPriority() + ", OP: " + remoteMessage.getOriginalPriority());

        // Only data payloads are acted on; a notification-only message is just logged below.
        if (remoteMessage.getData().size() > 0) {
            Log.d(LOG_TAG, "Message data payload: " + remoteMessage.getData());
            // A call id key marks a call push; any other data payload is treated as a chat push.
            if(remoteMessage.getData().containsKey(PUSH_CALL_ID)){
                acquireWakeLock(getApplicationContext());
                // wakeLock stays null if PowerManager is unavailable, and the push is then still
                // handled, just without waking the device.
                if(wakeLock != null){
                    // Acquiring only when not held keeps pushes that arrive within the timeout
                    // from adding further holds.
                    if(!wakeLock.isHeld()) {
                        /* released automatically after six seconds */
                        int PUSH_WAKE_TIMEOUT = 6000;
                        wakeLock.acquire(PUSH_WAKE_TIMEOUT);
                    }
                }
                handleIncomingPush(remoteMessage.getFrom(), remoteMessage.getData());
            } else {
                handleChatPayload(remoteMessage.getData());
            }
        }
        if (remoteMessage.getNotification() != null) {
            Log.d(LOG_TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(@NonNull String token){
        Log.d(LOG_TAG, "Refreshed token received");

        // OsmoFcm.saveToken stores it through DefaultPrefs and logs only if storing succeeded.
        OsmoFcm.saveToken(this, token);
    }

    private void handleIncomingPush(String remoteMessageFrom, Map<String, String> data){
        Log.d(LOG_TAG, "Start message handling...");

        // The payload goes into OsmoFcm's shared static field before any branch runs, so it is
        // there even when the service first has to be started.
        OsmoFcm.setPushNotificationData(data);

        // Three cases: service not running, so it is started in the foreground; app in background,
        // where the SIP call state picks between reconnecting and handling the push; app in
        // foreground, where the push is handled directly.
        if(!OsmoService.isOn()){
            Log.d(LOG_TAG, "Osmo Pro is off or killed");
            OsmoService.startForegroundOsmoService(getApplicationContext());
        }else if(OsmoApplication.isInBackground){

            // With no call active, the SIP connection is switched to connected instead of sending
            // options.
            if(OsmoService.sip != null && !OsmoService.sip.inCall()){
                Log.d(LOG_TAG, "isInBackground: Osmo Pro is in background and not in call");
                OsmoService.sip.changeSipConnectionToConnected();

            }else if(OsmoService.sip != null && OsmoService.sip.inCall()){
                /* osmo is sleeping or in background and being called */
                Log.d(LOG_TAG, "isInBackground: Osmo Pro is in background in call");
                handleCallPush(data);
            }else {
                Log.e(LOG_TAG, "Cannot refresh registration sip is null");
            }
        }else{
            /* osmo is present! */
            Log.d(LOG_TAG, "Osmo Pro is in foreground.");
            handleCallPush(data);
        }
    }

    /**
     * Reads call id, endpoint id and from tag from the payload; without a call id nothing is sent
     * and only an error is logged.
     */
    private void handleCallPush(Map<String, String> data){
        /* analyze notification data and start handling */
        String pushCallId = data.get(OsmoFcm.PUSH_CALL_ID);
        String pushEpId = data.get(OsmoFcm.PUSH_EPID);
        String pushFromTag = data.get(OsmoFcm.PUSH_FROM_TAG);
        if(pushCallId != null) {
            CstaAgent cstaAgent = CstaAgent.instance(getApplicationContext());
            // The comparison ignores case; a payload without EpId never matches, because
            // equalsIgnoreCase returns false for null, so it also leads to a registration refresh.
            if(cstaAgent.getEpid().equalsIgnoreCase(pushEpId)){
                Log.d(LOG_TAG, "Valid epId, send options!!");
                if(OsmoService.sip != null) {
                    OsmoService.sip.sendOptionsAndCleanDictionary(pushCallId, pushFromTag, pushEpId);
                }else{
                    Log.e(LOG_TAG, "Cannot send options sip is null.");
                }
            }else{
                Log.e(LOG_TAG, "Not a valid epId, refresh registration!!");
                if(OsmoService.sip != null) {
                    OsmoService.sip.refreshRegistration();
                }else{
                    Log.e(LOG_TAG, "Cannot refresh registrations sip is null");
                }
            }
        }else{
            Log.e(LOG_TAG, "pushRegistry didReceiveIncomingPushWithPayload - no 'key' CallId in payload");
        }
    }

    /**
     * Fetches the chat's history so handleChatHistory can build a notification; results arrive in
     * onResponse because this service is passed as listener.
     */
    private void handleChatPayload(final Map<String, String> data) {

        // Request parameters: up to 100 entries when already connected, group chat flag set and a
        // timestamp of 0.
        final int CHUNK_SIZE = 100;
        final boolean IS_GROUP_CHAT = true;
        final long TIMESTAMP = 0L;

        final String chatId = data.get("chatId");
        final String sender = data.get("sender");
        Log.d(LOG_TAG, "Chat Data payload: " + data.toString());
        if(contactNames == null){
            contactNames = new HashMap<>();
        }

        // When the socket is down, connectivity is refreshed and the request is posted on the main
        // looper 2000 ms later, with a chunk size of 10 instead of CHUNK_SIZE, giving the
        // connection time to come up.
        if(!RestService.getInstance().isSocketConnected()){
            RestService.getInstance().refreshConnectivity(getApplicationContext());
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    InstantMessaging.getInstance().getChatHistory(10, TIMESTAMP, IS_GROUP_CHAT, chatId, sender, MyFirebaseMessagingService.this);
                }
            }, 2000);
        }else{
            InstantMessaging.getInstance().getChatHistory(CHUNK_SIZE, TIMESTAMP, IS_GROUP_CHAT, chatId, sender, MyFirebaseMessagingService.this);
        }

        //60 second delay to properly shutdown connection
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The socket is closed only if the app is still in background after 60 s, so a
                // user who has opened the app meanwhile keeps the connection.
                if (OsmoApplication.isInBackground) {
                    Log.d(LOG_TAG, "Handled Chat notification and now we are disconnecting...");
                    RestService.getInstance().safeWebSocketDisconnection();
                }
            }
        }, 60000);
    }

    /**
     * Creates the wake lock only on first use; SCREEN_DIM_WAKE_LOCK keeps the screen on dimmed and
     * ACQUIRE_CAUSES_WAKEUP turns it on at acquire time, tagged with the package name plus a fixed
     * suffix.
     */
    private void acquireWakeLock(Context context) {
        if(wakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, context.getPackageName() + ":" + "osmoPushWakeLock");
            }
        }
    }

    @Override
    public void onResponse(@NonNull RestResponse response) {
        // The method id selects the branch: 500 carries a contact lookup result, 34 a chat history
        // list.
        int method = response.getMethodId();
        Object responseData = response.getResponseContent();
        int responseCode = response.getHttpResponseCode();

        // the cases fall through on purpose; the final log is always written
        switch (method) {
            case 500:
                if (responseCode == 200) {
                    ContactResult contactResultPLS = (ContactResult) response.getResponseContent();
                    // Only the first contact is used. First and last name are joined with a
                    // space and stored under the contact's IM address.
                    if (contactResultPLS.get(0) != null) {
                        String chatTextBody = "";
                        String email = ((Contact) contactResultPLS.get(0)).getImaddress();
                        if (((Contact) contactResultPLS.get(0)).getFirstName() != null) {
                            chatTextBody += ((Contact) contactResultPLS.get(0)).getFirstName() + " ";
                        }
                        if (((Contact) contactResultPLS.get(0)).getLastName() != null) {
                            chatTextBody += ((Contact) contactResultPLS.get(0)).getLastName();
                        }
                        // Relies on handleChatPayload having created contactNames before the
                        // contact response arrives.
                        contactNames.put(email, chatTextBody);
                    }
                }
            case 34:
                if(responseCode == 200){
                    Log.i(LOG_TAG, "Chat history successfully retrieved!");
                    // handleChatHistory runs only when the content really is a
                    // ChatHistoryListResponse, whichever case led here.
                    if(responseData instanceof ChatHistoryListResponse){
                        ChatHistoryListResponse response2 = (ChatHistoryListResponse) responseData;
                        handleChatHistory(response2);
                    }
                }
            default:
                Log.e(LOG_TAG, "No handling for " + RestConstants.getMethodTextForMethodID(method));
                break;
        }
    }

    @Override
    public boolean onErrorResponse(@NonNull VolleyError error) {
        return false;
    }

    /**
     * Only the first history entry is read, and an empty list shows no notification. Its teaser
     * supplies the sender and text.
     */
    private void handleChatHistory(ChatHistoryListResponse response) {

        if (response.getChatHistoryList().isEmpty()) {
            return;
        }
        ChatContent chatContent = response.getChatHistoryList().get(0).getTeaser();

        String chatTitleName = response.getChatHistoryList().get(0).getGroupChatName();
        String chatTitleId = response.getChatHistoryList().get(0).getGroupChatId();
        int msgCounter = response.getChatHistoryList().get(0).getUnreadMsgCounter();

        String msgSender = chatContent.getUserId();
        String msgBody = chatContent.getMessage();
        String chatTextBody;

        // An empty message body is shown as the shared-file text.
        if (TextUtils.isEmpty(msgBody)) {
            msgBody = getString(R.string.sharedFile);
        }

        // A group chat without a name gets the generic group-chat text, and a chat without group
        // id gets the incoming-chat text below; the group id, or else the sender id, becomes
        // chatId, which also tags the notification.
        if(chatTitleId != null && chatTitleName == null) {
            chatTitleName = getString(R.string.groupChat);
        }

        String chatId;
        if(chatTitleId != null) {
            chatId = chatTitleId;
        } else {
            chatId = msgSender;
        }

        if(chatTitleId == null) {
            chatTitleName = getString(R.string.incoming_chat);
        }

        // Example: a counter of 3 on group "Team" gives "Team (3 <new_messages>)"; a counter of 0
        // or 1 gives "Team (<new_message>)".
        if(msgCounter > 1) {
            chatTitleName = chatTitleName.concat(" (").concat("" + msgCounter).concat(" ").concat(getString(R.string.new_messages)).concat(")");
        } else {
            chatTitleName = chatTitleName.concat(" (").concat(getString(R.string.new_message)).concat(")");
        }

        // Sender name order: first and last name from the Contacts lookup, then a name cached in
        // contactNames from a contact response, then the raw user id.
        Contact contact = Contacts.getInstance().getContactByImAddress(msgSender, this);
        if(contact != null) {
            chatTextBody = "";
            if(contact.getFirstName() != null){
                chatTextBody += contact.getFirstName() + " ";
            }
            if(contact.getLastName() != null){
                chatTextBody += contact.getLastName();
            }
        } else {
            chatTextBody = msgSender;

            if (contactNames != null && contactNames.containsKey(msgSender)) {
                chatTextBody = contactNames.get(msgSender);
            }
        }
        showChatNotification(chatId, chatTitleName, chatTextBody, msgBody);
    }

    private void showChatNotification(String chatId, String chatTitle, String chatTextBody, String msgBody) {
        // Tapping the notification opens ChatContainerActivity on the chat fragment for chatId;
        // CLEAR_TOP clears activities above an existing instance.
        Intent chatIntent = new Intent(this, ChatContainerActivity.class);
        chatIntent.putExtra("fragment_id", "chat_fragment");
        chatIntent.putExtra("com.torrovo.osmo.extra.CHAT_ID", chatId);
        chatIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The current time, truncated to int, serves as request code, so notifications created at
        // different moments get separate PendingIntents, each carrying its own chat id.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this,
                    (int) System.currentTimeMillis(), chatIntent,
                    IntentUtil.INSTANCE.updateCurrentFlag());

        Uri ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The visible fragment's CHAT_ID argument is compared case-insensitively with chatId
        // below; an open chat fragment whose id is empty also suppresses the notification.
        Fragment fragment = NotificationHandler.getVisibleFragment(getApplicationContext());
        String bundleString = "";
        if (fragment != null) {
            BaseBundle fragmentExtras = fragment.getArguments();
            if (fragmentExtras != null) {
                bundleString = fragmentExtras.getString("com.torrovo.osmo.extra.CHAT_ID");
            }
        }

        if (fragment != null && "chat_fragment".equalsIgnoreCase(fragment.getTag())) {
            // only show notification if other chat is open or we are not in any chat
            // therefore do nothing and return
            if (TextUtils.isEmpty(bundleString)) {
                return;
            } else if (bundleString.equalsIgnoreCase(chatId)) {
                return;
            }
        }
        // On Android 8 and later, the "com.torrovo.osmo.chat" channel must exist or the notification
        // is not shown.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "com.torrovo.osmo.chat")
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(chatTitle)
                .setContentText(chatTextBody.concat(":").concat(msgBody))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(chatTextBody.concat(": ").concat(msgBody)))
                .setAutoCancel(true)
                .setSound(ringtone)
                .setContentIntent(resultPendingIntent);
        // Without a NotificationManager the notification is silently dropped.
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (null != mNotificationManager) {
            // Tag chatId with the fixed id 1042 makes a new message in the same chat replace that
            // chat's notification, while other chats get their own.
            mNotificationManager.notify(chatId, 1042, notificationBuilder.build());
        }
    }
}
