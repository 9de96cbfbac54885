package com.fennora.osmo.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.widget.Toolbar;
import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.recyclerview.widget.RecyclerView;

import com.fennora.osmo.ui.fragments.ChatFragment;
import com.fennora.osmo.ui.fragments.ChatInfoFragment;
import com.fennora.osmo.ui.fragments.ContactsGroupsFragment;
import com.google.android.material.tabs.TabLayout;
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

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import kotlin.coroutines.EmptyCoroutineContext;

/** Adding a participant: bob's group chat "Lunch" has alice and bob (carol left it); alice opens it from the chat tab and adds carol through the chat's add screen; the chat at the server has carol (the server tells alice and bob she entered), and when alice opens the chat again its info lists bob and carol. */
@RunWith(RobolectricTestRunner.class)
public class ChatAddParticipantTest {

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
    public void carolAddedToGroupChat() throws Exception {
        // The other parties: bob starts "Lunch" with alice and carol; carol leaves it for good.
        String bob = s.login("bob@system"), carol = s.login("carol@system");
        s.request("POST", "/imchat", json("{\"createChat\":{\"participants\":[\"alice@uc.test\",\"carol@uc.test\"],\"chatName\":\"Lunch\"}}"), bob).getResponseCode();
        String id = JsonParser.parseString(s.chatList(bob)).getAsJsonObject().getAsJsonArray("chatHistory").get(0).getAsJsonObject().get("groupChatId").getAsString();
        s.request("POST", "/imchat/leaveChatPermanently/" + id, null, carol).getResponseCode();
        assertTrue(s.chatList(bob).contains("\"participants\":[\"alice@uc.test\"]"));

        // Alice opens the chat from the chat tab.
        OsmoTabActivity tabs = s.signedIn("alice");
        TabLayout tabLayout = tabs.findViewById(R.id.sliding_tabs);
        s.await(() -> tabLayout.getTabCount() == 6);
        tabLayout.getTabAt(OsmoTabActivity.CHAT_HISTORY_TAB).select();
        RecyclerView chats = tabs.findViewById(R.id.list);
        s.await(() -> Session.chatRow(chats, "Lunch") != null);
        Session.tap(Session.chatRow(chats, "Lunch"));
        ChatContainerActivity chat = Robolectric.buildActivity(ChatContainerActivity.class, s.awaitStarted(ChatContainerActivity.class)).setup().get();

        // Add participants: the contact picker over the chat; she picks carol and is done.
        s.addToChat(chat, "Carol Clark");

        // The chat at the server has carol; it is on her list too.
        s.await(() -> s.chatList(bob).matches("(?s).*\"participants\":\\[\"(alice@uc.test\",\"carol@uc.test|carol@uc.test\",\"alice@uc.test)\"\\].*"));
        assertTrue(s.chatList(carol).contains("\"groupChatName\":\"Lunch\""));

        // She goes back to the chat tab and opens the chat again: its info lists bob and carol.
        s.await(() -> Session.fragment(chat, ContactsGroupsFragment.class) == null && Session.fragment(chat, ChatFragment.class) != null);
        chat.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(chat.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // a moment later (not a double tap)
        Session.tap(Session.chatRow(chats, "Lunch"));
        ChatContainerActivity again = Robolectric.buildActivity(ChatContainerActivity.class, s.awaitStarted(ChatContainerActivity.class)).setup().get();
        s.await(() -> Session.fragment(again, ChatFragment.class) != null);
        Toolbar back = Session.fragment(again, ChatFragment.class).requireView().findViewById(R.id.toolbar);
        s.await(() -> back.getMenu().findItem(androidx.media.R.id.info) != null && back.getMenu().findItem(androidx.media.R.id.info).isVisible());
        assertTrue(back.getMenu().performIdentifierAction(androidx.media.R.id.info, 0));
        s.await(() -> Session.fragment(again, ChatInfoFragment.class) != null);
        RecyclerView info = Session.fragment(again, ChatInfoFragment.class).requireView().findViewById(R.id.infoList);
        s.await(() -> Session.row(info, "Bob Baker") != null && Session.row(info, "Carol Clark") != null);
    }

    private static byte[] json(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
