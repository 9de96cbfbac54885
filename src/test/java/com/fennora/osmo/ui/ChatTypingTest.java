/*
 * Checks the chat typing indicator in both directions under Robolectric, with a fresh Session
 * built on the Compose rule for each test and closed after it. Alice's chat activity is driven
 * directly, while bob is a raw websocket client on the same server port whose reader thread turns
 * text frames into strings in a shared list. The test thread polls that list through await, so the
 * list must accept appends from the reader while being streamed. Bob's side is driven by POSTs
 * with his login cookie, and alice's llTyping view must follow them.
 */
package com.fennora.osmo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;

import com.telderen.osmc.activities.ChatContainerActivity;
import com.torrovo.osmo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.coroutines.EmptyCoroutineContext;

/** Typing: alice types in her chat with bob, and bob's client is told she types, then that she paused; bob types and alice's chat shows it until he pauses. */
@RunWith(RobolectricTestRunner.class)
public class ChatTypingTest {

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
    public void typingBothWays() throws Exception {
        ChatContainerActivity chat = s.firstChat(s.signedIn("alice"));
        ListView messages = chat.findViewById(android.R.id.list);
        // Waiting for an existing message row makes sure the chat has loaded before any typing
        // starts.
        s.await(() -> Session.row(messages, "Hi Alice, are you free later?") != null);

        // Bob's client listens to his events.
        String bob = s.login("bob@system");
        // The reader thread appends while await lambdas stream the list on the test thread, so a
        // copy-on-write list avoids concurrent modification failures.
        List<String> events = new CopyOnWriteArrayList<>();
        Socket socket = listen(bob, events);
        // The first CONNECTION_STATUS event shows bob's subscription is live, so the TYPING event
        // that follows cannot be sent before he listens.
        s.await(() -> events.stream().anyMatch(e -> e.contains("CONNECTION_STATUS")));

        // Alice types: bob is told she types, and five seconds after her last key that she paused.
        EditText box = chat.findViewById(R.id.etSendMessage);
        // There are two separate keystrokes, yet the count check below expects a single TYPING
        // event for both.
        box.append("S");
        box.append("o");
        s.await(() -> events.stream().anyMatch(e -> e.contains("\"TYPING\"") && e.contains("\"chatPartner\":\"alice@uc.test\"") && e.contains("\"status\":\"TYPING\"")));
        s.await(() -> events.stream().anyMatch(e -> e.contains("\"status\":\"PAUSED\"")));
        // Two keys give exactly one TYPING event, so repeated keys within the pause window must
        // not resend it.
        assertEquals(1, events.stream().filter(e -> e.contains("\"status\":\"TYPING\"")).count());

        // Bob types: alice's chat shows it; when he pauses it goes.
        View typing = chat.findViewById(R.id.llTyping);
        assertEquals(View.GONE, typing.getVisibility());
        // Reading the response code makes the POST complete before the wait starts.
        s.request("POST", "/imchat/id/chat1", "{\"indicateTyping\":{\"status\":\"TYPING\"}}".getBytes(StandardCharsets.UTF_8), bob).getResponseCode();
        s.await(() -> typing.getVisibility() == View.VISIBLE);
        assertEquals(chat.getString(R.string.chatTyping, "Bob"), ((TextView) chat.findViewById(R.id.tvTypingMessage)).getText().toString());
        s.request("POST", "/imchat/id/chat1", "{\"indicateTyping\":{\"status\":\"PAUSED\"}}".getBytes(StandardCharsets.UTF_8), bob).getResponseCode();
        s.await(() -> typing.getVisibility() == View.GONE);
        // Closing the socket makes the reader's blocking read throw IOException, which ends its
        // loop.
        socket.close();
    }

    /** Bob's client opens its event websocket (a plain client: handshake, then the server's text frames into events). */
    private Socket listen(String cookie, List<String> events) throws Exception {
        // Connects to the same loopback port the session's server listens on, so events for bob's
        // cookie come from the server under test.
        Socket socket = new Socket("127.0.0.1", s.server.port());
        // This is a minimal RFC 6455 upgrade request, and the Cookie header carries bob's login so
        // the server sends his events.
        socket.getOutputStream().write(("GET /ws?topic=InstantMessaging HTTP/1.1\r\nHost: 127.0.0.1\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                + "Sec-WebSocket-Key: dGhlIHNhbXBsZSBub25jZQ==\r\nSec-WebSocket-Version: 13\r\nCookie: " + cookie + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        DataInputStream in = new DataInputStream(socket.getInputStream());
        StringBuilder head = new StringBuilder();
        while (!head.toString().endsWith("\r\n\r\n")) head.append((char) in.readUnsignedByte());
        assertTrue(head.toString(), head.toString().startsWith("HTTP/1.1 101"));
        Thread reader = new Thread(() -> {
            try {
                while (true) {
                    // The low four bits of the first byte are the opcode and the low seven of the
                    // second are the length. Server frames are unmasked, so no mask key follows.
                    int op = in.readUnsignedByte() & 0x0f, len = in.readUnsignedByte() & 0x7f;
                    // A length of 126 means a 16-bit length follows and 127 means a 64-bit one.
                    // For example, a 300-byte payload arrives as 126 followed by 0x012C.
                    long n = len == 126 ? in.readUnsignedShort() : len == 127 ? in.readLong() : len;
                    byte[] payload = new byte[(int) n];
                    in.readFully(payload);
                    // Only text frames (opcode 1) are kept. Other frames are still read fully so
                    // the stream stays aligned.
                    if (op == 1) events.add(new String(payload, StandardCharsets.UTF_8));
                }
            } catch (IOException closed) {
                // the test closed it
            }
        });
        // As a daemon, the reader still blocked on a read cannot keep the JVM alive after the
        // test.
        reader.setDaemon(true);
        reader.start();
        return socket;
    }
}
