package com.fennora.osmo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.recyclerview.widget.RecyclerView;

import com.telderen.osmc.activities.ChatContainerActivity;
import com.telderen.osmc.activities.base.FragmentHostActivity;
import com.torrovo.osmo.R;
import com.torrovo.osmo.workers.UploadAttachmentWorker;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;

import kotlin.coroutines.EmptyCoroutineContext;

/** Share: another app sends alice's app a picture; the chat list opens for her to pick a chat, she picks the one with bob and sends it there. */
@RunWith(RobolectricTestRunner.class)
public class ShareToChatTest {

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
    public void sharedPictureLandsInPickedChat() throws Exception {
        s.workers();
        s.signedIn("alice");
        s.handInWifi();

        // The gallery shares a picture: Android starts the app's share target with it.
        File picture = Session.image(s.app.getExternalFilesDir(null), "beach.png");
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture))
                .setClassName(s.app, OsmoTabActivity.class.getName());
        Robolectric.buildActivity(OsmoTabActivity.class, send).setup();

        // The chat list opens to pick a chat; she picks the one with bob.
        Intent pick = s.awaitStarted(FragmentHostActivity.class);
        assertEquals("chat_history_fragment", pick.getStringExtra("fragment_id"));
        FragmentHostActivity host = Robolectric.buildActivity(FragmentHostActivity.class, pick).setup().get();
        RecyclerView chats = host.findViewById(R.id.list);
        s.await(() -> chats.getChildCount() > 0);
        Session.tap(chats.getChildAt(0));
        ChatContainerActivity chat = Robolectric.buildActivity(ChatContainerActivity.class, s.awaitStarted(ChatContainerActivity.class)).setup().get();

        // The picture waits in the chat as the attachment; Send takes it to bob.
        View attachment = chat.findViewById(R.id.chatAttachmentLayout);
        s.await(() -> attachment.getVisibility() == View.VISIBLE);
        assertEquals("beach.png", ((TextView) attachment.findViewById(R.id.filename)).getText().toString());
        ((TextView) chat.findViewById(R.id.etSendMessage)).setText("From the beach.");
        chat.findViewById(R.id.btSendMessage).performClick();
        s.runWork(UploadAttachmentWorker.class);
        ListView messages = chat.findViewById(android.R.id.list);
        s.await(() -> Session.row(messages, "From the beach.") != null);
        String contents = Session.read(s.request("POST", "/imchat/chatContents", "{\"participantId\":\"alice@uc.test\"}".getBytes(StandardCharsets.UTF_8), s.login("bob@system")));
        assertTrue(contents, contents.contains("\"message\":\"From the beach.\"") && contents.contains("\"fileName\":\"beach.png\""));
    }
}
