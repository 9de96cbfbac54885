/*
 * Signs a user in on the test session, has a second account post a chat message through the
 * session server's REST API, then feeds two FCM data messages into the app's messaging service and
 * polls the NotificationManager shadow until the chat notification appears. The post() helper
 * builds JSON POST requests whose replies the caller reads on demand, so it relies on the Session
 * made in setUp, which tearDown closes.
 */
package com.torrovo.osmo.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;

import com.fennora.osmo.ui.Session;
import com.google.firebase.messaging.RemoteMessage;
import com.telderen.osmc.activities.ChatContainerActivity;
import com.torrovo.osmo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import kotlin.coroutines.EmptyCoroutineContext;

/** Push: a chat push for signed-in alice fetches the chat from the server and shows the app's chat notification. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Rule
    public ComposeTestRule compose = AndroidComposeTestRule_androidKt.createEmptyComposeRule(EmptyCoroutineContext.INSTANCE);

    private Session s;

    @Before
    public void setUp() throws Exception {
        s = new Session(compose);
    }

    @After
    public void tearDown() throws Exception {
        s.close();
    }

    @Test
    public void chatPushShowsNotification() throws Exception {
        s.signedIn("alice");
        NotificationManager nm = s.app.getSystemService(NotificationManager.class);

        // Bob writes to alice; the server pushes to her device.
        String bob = post("/login", "{\"userId\":\"bob@system\",\"password\":\"c2VjcmV0\"}", null).getHeaderField("Set-Cookie").split(";")[0];
        // The sender's session is only the name=value part of Set-Cookie (split at the first ';',
        // dropping attributes such as Path), sent back as the Cookie header; getResponseCode sends
        // the request and waits, and 200 confirms the message was accepted before either push is
        // handed in.
        assertEquals(200, post("/imchat/id/chat1/msg", "{\"sendMessage\":{\"message\":\"Running late.\"}}", bob).getResponseCode());

        // FCM hands in a push from carol, with whom alice has no chat (its history comes back empty), then bob's chat push.
        MyFirebaseMessagingService fcm = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // The push with no chat comes first, so the final null check shows that a sender without
        // history yields no notification even though the same service instance handles both
        // pushes.
        fcm.onMessageReceived(new RemoteMessage.Builder("uc@fcm").setData(Map.of("sender", "carol@uc.test")).build());
        fcm.onMessageReceived(new RemoteMessage.Builder("uc@fcm").setData(Map.of("sender", "bob@uc.test")).build());

        // The expected title joins two string resources as "<incoming_chat> (<new_message>)", so
        // the check holds whatever text those resources carry.
        String title = s.app.getString(R.string.incoming_chat) + " (" + s.app.getString(R.string.new_message) + ")";
        // Polled rather than checked once, since the notification comes only after the chat is
        // fetched; it is looked up by tag (the sender address) and id 1042, and one with another
        // title keeps the wait going.
        s.await(() -> {
            Notification n = shadowOf(nm).getNotification("bob@uc.test", 1042);
            return n != null && title.equals(n.extras.getString(Notification.EXTRA_TITLE));
        });
        Notification n = shadowOf(nm).getNotification("bob@uc.test", 1042);
        assertEquals("Bob Baker:Running late.", n.extras.getString(Notification.EXTRA_TEXT));
        // getNotificationChannel gives null for a channel the app never created.
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        // The PendingIntent's saved Intent shows that tapping the notification opens the chat
        // screen for this sender.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ChatContainerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("bob@uc.test", open.getStringExtra("com.torrovo.osmo.extra.CHAT_ID"));
        assertNull(shadowOf(nm).getNotification("carol@uc.test", 1042));
    }

    /**
     * Writes the JSON body but never reads the reply: the exchange completes when the caller asks
     * for a header or the response code. A null cookie sends no Cookie header, as for the login
     * call.
     */
    private HttpURLConnection post(String path, String json, String cookie) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(s.server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        return c;
    }
}
