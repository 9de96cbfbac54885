package com.fennora.osmo.ui;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import androidx.compose.ui.test.ActionsKt;
import androidx.compose.ui.test.FindersKt;
import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telderen.osmc.activities.ChatContainerActivity;
import com.torrovo.osmo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kotlin.coroutines.EmptyCoroutineContext;

/**
 * J14: in alice's conference call (her Weekly sync, which bob joins from his client) the call
 * screen's participant list shows both from the server. Her mute reaches the server and the list
 * shows her muted until she unmutes; bob's row offers a chat with him, which opens their chat;
 * as moderator she removes bob: the server drops him and the list no longer shows him.
 */
@RunWith(RobolectricTestRunner.class)
public class ConferenceParticipantsTest {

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
    public void participantsListFollowsTheServer() throws Exception {
        CallActivity call = s.conferenceCall();
        String bob = s.login("bob@system");
        Session.read(s.request("POST", "/callcontrol/control", "{\"joinConference\":{\"conferenceId\":\"conf1\"}}".getBytes(UTF_8), bob));

        call.findViewById(R.id.conference_participant_list).performClick();
        s.await(() -> shown("Alice Archer") && shown("Bob Baker"));

        // Mute on the call screen: the server mutes her in the conference, the list shows it; unmute.
        call.findViewById(R.id.mute).performClick();
        s.await(() -> muted() && "MUTED".equals(state(bob, "alice")));
        call.findViewById(R.id.mute).performClick();
        s.await(() -> !muted() && "CONFERENCED".equals(state(bob, "alice")));

        // Bob's row: his contact's menu offers a chat, which opens their chat.
        ActionsKt.performClick(FindersKt.onNodeWithText(compose, "Bob Baker", false, false, false));
        s.await(() -> shown("Chat"));
        ActionsKt.performClick(FindersKt.onNodeWithText(compose, "Chat", false, false, false));
        ChatContainerActivity chat = Robolectric.buildActivity(ChatContainerActivity.class, s.awaitStarted(ChatContainerActivity.class)).setup().get();
        ListView messages = chat.findViewById(android.R.id.list);
        s.await(() -> Session.row(messages, "Hi Alice, are you free later?") != null);

        // She moderates: bob's actions remove him; the server drops him and the list follows.
        ActionsKt.performClick(FindersKt.onNodeWithContentDescription(compose, "Participant actions icon", false, false, true));
        s.await(() -> shown("Remove from conference"));
        ActionsKt.performClick(FindersKt.onNodeWithText(compose, "Remove from conference", false, false, false));
        s.await(() -> !shown("Bob Baker") && shown("Alice Archer"));
        assertEquals("DISCONNECTED", state(bob, "bob"));
    }

    private boolean shown(String text) {
        return !FindersKt.onAllNodesWithText(compose, text, false, false, true).fetchSemanticsNodes(false, "").isEmpty();
    }

    private boolean muted() {
        return !FindersKt.onAllNodesWithContentDescription(compose, "Muted participant icon", false, false, true).fetchSemanticsNodes(false, "").isEmpty();
    }

    /** The state of the user's participant in the conference as the server keeps it, read by bob's client. */
    private String state(String bob, String user) {
        try {
            JsonObject conf = JsonParser.parseString(Session.read(s.request("GET", "/callcontrol/conf/conf1", null, bob))).getAsJsonObject();
            for (JsonElement p : conf.getAsJsonArray("participants"))
                if (p.getAsJsonObject().getAsJsonObject("user").get("userId").getAsString().equals(user + "@system")) return p.getAsJsonObject().get("state").getAsString();
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
