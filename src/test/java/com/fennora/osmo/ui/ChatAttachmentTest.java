package com.fennora.osmo.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;

import com.fennora.osmo.ui.fragments.FullScreenImageFragment;
import com.telderen.osmc.activities.ChatContainerActivity;
import com.torrovo.osmo.R;
import com.torrovo.osmo.workers.DownloadAttachmentWorker;
import com.torrovo.osmo.workers.UploadAttachmentWorker;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import kotlin.coroutines.EmptyCoroutineContext;

/** Chat attachments: alice picks an image in her chat with bob and sends it; it reaches the server and shows. Bob sends her one; a tap downloads it, the next opens it full screen. */
@RunWith(RobolectricTestRunner.class)
public class ChatAttachmentTest {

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
    public void imageUpAndDown() throws Exception {
        s.workers();
        ChatContainerActivity chat = s.firstChat(s.signedIn("alice"));
        ListView messages = chat.findViewById(android.R.id.list);
        s.await(() -> Session.row(messages, "Hi Alice, are you free later?") != null);

        // Alice picks an image from the device; the chat shows it as the attachment to send.
        File photo = Session.image(s.app.getCacheDir(), "photo.png");
        chat.findViewById(R.id.attachFile).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        View attachment = chat.findViewById(R.id.chatAttachmentLayout);
        s.await(() -> attachment.getVisibility() == View.VISIBLE);
        assertEquals("photo.png", ((TextView) attachment.findViewById(R.id.filename)).getText().toString());

        // Send: the upload worker takes the file to the slot the server gave; the message shows with it.
        ((TextView) chat.findViewById(R.id.etSendMessage)).setText("The view from here.");
        chat.findViewById(R.id.btSendMessage).performClick();
        s.runWork(UploadAttachmentWorker.class);
        s.await(() -> Session.row(messages, "The view from here.") != null
                && Session.row(messages, "The view from here.").findViewById(R.id.chatAttachment).getVisibility() == View.VISIBLE);

        // Bob's chat with alice at the server holds the message with the image.
        String bob = s.login("bob@system");
        String contents = Session.read(s.request("POST", "/imchat/chatContents", "{\"participantId\":\"alice@uc.test\"}".getBytes(StandardCharsets.UTF_8), bob));
        assertTrue(contents, contents.contains("\"fileName\":\"photo.png\"") && contents.contains("\"contentType\":\"image/png\""));
        String url = contents.replaceAll("(?s).*\"url\":\"([^\"]+)\".*", "$1");
        assertArrayEquals(Files.readAllBytes(photo.toPath()), s.request("GET", "/imchat/file/" + url, null, bob).getInputStream().readAllBytes());

        // Bob sends alice an image: a slot, then the upload; the websocket brings the message.
        byte[] sunset = Files.readAllBytes(Session.image(s.app.getCacheDir(), "sunset.png").toPath());
        String slot = Session.read(s.request("POST", "/imchat/file/", ("{\"participantId\":\"alice@uc.test\",\"fileName\":\"sunset.png\",\"fileSize\":" + sunset.length
                + ",\"contentType\":\"image/png\",\"message\":\"Sunset.\"}").getBytes(StandardCharsets.UTF_8), bob));
        String uploadUrl = slot.replaceAll("(?s).*\"uploadUrl\":\"([^\"]+)\".*", "$1");
        assertEquals(200, s.request("POST", "/imchat/file/" + uploadUrl, sunset, bob).getResponseCode());
        s.await(() -> Session.row(messages, "Sunset.") != null);

        // A tap downloads it; the next opens it full screen.
        Session.row(messages, "Sunset.").findViewById(R.id.tlChat).performClick();
        s.runWork(DownloadAttachmentWorker.class);
        s.await(() -> Session.row(messages, "Sunset.").findViewById(R.id.downloadDone).getVisibility() == View.VISIBLE);
        Session.row(messages, "Sunset.").findViewById(R.id.tlChat).performClick();
        s.await(() -> Session.fragment(chat, FullScreenImageFragment.class) != null);
        // It shows the downloaded picture (4 by 3), not the broken-image placeholder (a vector).
        ImageView full = Session.fragment(chat, FullScreenImageFragment.class).requireView().findViewById(R.id.fullScreenImageView);
        s.await(() -> full.getDrawable() instanceof BitmapDrawable && full.getDrawable().getIntrinsicWidth() * 3 == full.getDrawable().getIntrinsicHeight() * 4);
    }
}
