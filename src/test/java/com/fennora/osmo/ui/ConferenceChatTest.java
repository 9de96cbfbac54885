package com.fennora.osmo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Parcel;
import android.widget.EditText;
import android.widget.ListView;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.test.platform.app.InstrumentationRegistry;

import com.telderen.osmc.activities.ChatContainerActivity;
import com.torrovo.osmo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;

/**
 * From the Conferences tab's menu of "Weekly sync", alice chats with its participants: the app
 * finds alice and bob by their user ids at the server and opens a chat with them; what she writes
 * there reaches bob.
 */
@RunWith(RobolectricTestRunner.class)
public class ConferenceChatTest {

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
    public void chatWithParticipants() throws Exception {
        // Android takes each intent the app starts across to its system at once: a parcelled copy.
        List<Intent> sent = new ArrayList<>();
        InstrumentationRegistry.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
            @Override
            public Instrumentation.ActivityResult onStartActivity(Intent intent) {
                Parcel p = Parcel.obtain();
                intent.writeToParcel(p, 0);
                p.setDataPosition(0);
                sent.add(Intent.CREATOR.createFromParcel(p));
                p.recycle();
                return null;
            }
        });
        OsmoTabActivity tabs = s.signedIn("alice");
        s.conferences(tabs);
        s.await(() -> Session.conference(tabs, "Weekly sync") != null);

        Session.conference(tabs, "Weekly sync").findViewById(R.id.conferenceMore).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.chatGroup).performClick();

        s.awaitStarted(ChatContainerActivity.class);
        Intent open = sent.get(sent.size() - 1);
        List<String> participants = open.getStringArrayListExtra("com.torrovo.osmo.extra.CHAT_PARTICIPANTS");
        assertEquals(2, participants.size());
        assertTrue(participants.containsAll(List.of("alice@uc.test", "bob@uc.test")));
        ChatContainerActivity chat = Robolectric.buildActivity(ChatContainerActivity.class, open).setup().get();
        ListView messages = chat.findViewById(android.R.id.list);
        // She writes to them: it shows in the conversation and reaches bob's chat with her at the server.
        EditText box = chat.findViewById(R.id.etSendMessage);
        s.await(box::isEnabled);
        box.setText("Notes from the sync follow.");
        chat.findViewById(R.id.btSendMessage).performClick();
        s.await(() -> Session.row(messages, "Notes from the sync follow.") != null);
        String bob = s.login("bob@system");
        assertTrue(Session.read(s.request("POST", "/imchat/chatContents", "{\"participantId\":\"alice@uc.test\"}".getBytes(StandardCharsets.UTF_8), bob)).contains("Notes from the sync follow."));
    }
}
