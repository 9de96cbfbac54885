package com.fennora.osmo.ui;

import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.recyclerview.widget.RecyclerView;

import com.fennora.osmo.ui.fragments.ChatFragment;
import com.fennora.osmo.ui.fragments.ChatInfoFragment;
import com.google.android.material.tabs.TabLayout;
import com.telderen.osmc.activities.ChatContainerActivity;
import com.telderen.osmc.activities.base.FragmentHostActivity;
import com.telderen.osmc.dialogs.ChatNameDialog;
import com.torrovo.osmo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kotlin.coroutines.EmptyCoroutineContext;

/** Group chat: alice starts a new chat from the chat tab, picks bob and carol, names it in the dialog; the chat is at the server with both; on the same screen she adds Dan through the chat's add screen and sends a message, both reach the server, and its info lists the three; she leaves it and it goes from her list. */
@RunWith(RobolectricTestRunner.class)
public class ChatGroupTest {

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
    public void groupChatNamedThenLeft() throws Exception {
        OsmoTabActivity tabs = s.signedIn("alice");
        TabLayout tabLayout = tabs.findViewById(R.id.sliding_tabs);
        s.await(() -> tabLayout.getTabCount() == 6);
        tabLayout.getTabAt(OsmoTabActivity.CHAT_HISTORY_TAB).select();
        RecyclerView chats = tabs.findViewById(R.id.list);
        s.await(() -> chats.getChildCount() > 0);

        // New chat: the contact picker; she picks bob and carol and is done.
        tabs.findViewById(R.id.startNewChat).performClick();
        FragmentHostActivity picker = Robolectric.buildActivity(FragmentHostActivity.class, s.awaitStarted(FragmentHostActivity.class)).setup().get();
        RecyclerView contacts = picker.findViewById(R.id.contactList);
        s.await(() -> Session.row(contacts, "Bob Baker") != null && Session.row(contacts, "Carol Clark") != null);
        Session.tap(Session.row(contacts, "Bob Baker"));
        Session.tap(Session.row(contacts, "Carol Clark"));
        Toolbar bar = picker.findViewById(R.id.toolbar);
        s.await(() -> bar.getMenu().findItem(R.id.done) != null && bar.getMenu().findItem(R.id.done).isVisible());
        bar.getMenu().performIdentifierAction(R.id.done, 0);

        // The dialog asks for the chat's name.
        s.await(() -> ChatNameDialog.isShowing(picker.getSupportFragmentManager()));
        AlertDialog dialog = (AlertDialog) ((ChatNameDialog) picker.getSupportFragmentManager().findFragmentByTag("chat_name_dialog")).getDialog();
        ((EditText) dialog.findViewById(R.id.EditText01)).setText("Lunch");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ChatContainerActivity chat = Robolectric.buildActivity(ChatContainerActivity.class, s.awaitStarted(ChatContainerActivity.class)).setup().get();

        // The chat is at the server with alice, bob and carol; it is on her list.
        String bob = s.login("bob@system");
        s.await(() -> s.chatList(bob).contains("\"groupChatName\":\"Lunch\""));
        assertTrue(s.chatList(bob).matches("(?s).*\"participants\":\\[\"(alice@uc.test\",\"carol@uc.test|carol@uc.test\",\"alice@uc.test)\"\\].*"));
        s.await(() -> Session.chatRow(chats, "Lunch") != null);

        // She adds Dan through the chat's add screen; the server's chat has him.
        s.addToChat(chat, "Dan Dawson");
        s.await(() -> s.chatList(bob).contains("dan@partner.test"));

        // Back on the same chat screen, she sends a message: it reaches the server.
        s.sendInChat(chat, "Agenda at ten.");
        s.await(() -> s.chatList(bob).contains("Agenda at ten."));

        // Its info lists bob, carol and Dan.
        Toolbar chatBar = chat.findViewById(R.id.toolbar);
        s.await(() -> chatBar.getMenu().findItem(androidx.media.R.id.info) != null && chatBar.getMenu().findItem(androidx.media.R.id.info).isVisible());
        assertTrue(chatBar.getMenu().performIdentifierAction(androidx.media.R.id.info, 0));
        s.await(() -> Session.fragment(chat, ChatInfoFragment.class) != null);
        RecyclerView info = Session.fragment(chat, ChatInfoFragment.class).requireView().findViewById(R.id.infoList);
        s.await(() -> Session.row(info, "Bob Baker") != null && Session.row(info, "Carol Clark") != null && Session.row(info, "Dan Dawson") != null);
        Session.fragment(chat, ChatInfoFragment.class).closeDialog();

        // Back in the chat, she leaves it: bob's chat no longer has her, and it goes from her list.
        s.await(() -> Session.fragment(chat, ChatInfoFragment.class) == null && Session.fragment(chat, ChatFragment.class) != null);
        Toolbar back = Session.fragment(chat, ChatFragment.class).requireView().findViewById(R.id.toolbar);
        s.await(() -> back.getMenu().findItem(R.id.closeChatSession) != null && back.getMenu().findItem(R.id.closeChatSession).isVisible());
        assertTrue(back.getMenu().performIdentifierAction(R.id.closeChatSession, 0));
        assertTrue(chat.isFinishing());
        s.await(() -> !s.chatList(bob).contains("alice@uc.test\",\"carol") && !s.chatList(bob).contains("carol@uc.test\",\"alice"));
        s.await(() -> Session.chatRow(chats, "Lunch") == null && chats.getChildCount() > 0);
    }
}
