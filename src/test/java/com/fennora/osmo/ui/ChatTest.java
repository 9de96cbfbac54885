package com.fennora.osmo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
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

import kotlin.coroutines.EmptyCoroutineContext;

/** Chat: alice opens her chat with bob from the chat tab, sees its messages, taps Send on an empty message (nothing is sent, the box comes back), sends one that reaches the server, and bob's answer arrives by websocket. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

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
    public void openChatFromHistoryAndSend() throws Exception {
        // Android stops the tabs while the login screen is in front and starts them again after it.
        s.startToLogin();
        s.tabsController.pause().stop();
        s.enterServer(s.server.baseUrl());
        s.signIn("alice", "secret");
        s.await(() -> s.login.get().isFinishing() && OsmoService.sip != null && OsmoService.sip.isRegistered());
        s.tabsController.restart().start().resume();
        OsmoTabActivity tabs = s.tabs;
        TabLayout tabLayout = tabs.findViewById(R.id.sliding_tabs);
        s.await(() -> tabLayout.getTabCount() == 6);
        tabLayout.getTabAt(OsmoTabActivity.CHAT_HISTORY_TAB).select();

        // The chat tab lists the chat with bob; a tap opens it.
        RecyclerView list = tabs.findViewById(R.id.list);
        s.await(() -> list.getChildCount() > 0 && text(list.getChildAt(0), R.id.etLastMessage).endsWith("Yes, after three."));
        tap(list.getChildAt(0));
        Intent open = s.started(ChatContainerActivity.class);
        assertNotNull(open);
        ChatContainerActivity chat = Robolectric.buildActivity(ChatContainerActivity.class, open).setup().get();

        // The conversation shows the messages; alice sends one.
        ListView messages = chat.findViewById(android.R.id.list);
        s.await(() -> shows(messages, "Hi Alice, are you free later?"));
        // Send on an empty message sends nothing and gives the message box back.
        EditText box = chat.findViewById(R.id.etSendMessage);
        int count = messages.getAdapter().getCount();
        chat.findViewById(R.id.btSendMessage).performClick();
        s.await(() -> box.isEnabled() && chat.findViewById(R.id.contentProgress).getVisibility() == View.GONE);
        assertEquals(count, messages.getAdapter().getCount());
        box.setText("See you at three.");
        chat.findViewById(R.id.btSendMessage).performClick();

        // It shows in the conversation and reaches bob's chat with alice at the server.
        s.await(() -> shows(messages, "See you at three."));
        String bob = post("/login", "{\"userId\":\"bob@system\",\"password\":\"c2VjcmV0\"}", null).getHeaderField("Set-Cookie").split(";")[0];
        assertTrue(read(post("/imchat/chatContents", "{\"participantId\":\"alice@uc.test\"}", bob)).contains("See you at three."));

        // Bob answers; the websocket brings it into the conversation.
        post("/imchat/id/chat1/msg", "{\"sendMessage\":{\"message\":\"Great, see you.\"}}", bob).getResponseCode();
        s.await(() -> shows(messages, "Great, see you."));
    }

    private HttpURLConnection post(String path, String json, String cookie) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(s.server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        return c;
    }

    private static String read(HttpURLConnection c) throws Exception {
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static boolean shows(ListView list, String message) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.etTextMessage);
            if (t != null && message.contentEquals(t.getText())) return true;
        }
        return false;
    }

    private static void tap(View item) {
        RecyclerView parent = (RecyclerView) item.getParent();
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
