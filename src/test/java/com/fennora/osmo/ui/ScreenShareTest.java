/*
 * Runs a Robolectric scenario in which bob's screen share appears on alice's conference call
 * screen. A Session signs alice into a conference call. Bob's client is played by plain HTTP
 * requests that carry its own session cookie. The test then taps the call screen's share button
 * and checks the address its web view loaded.
 */
package com.fennora.osmo.ui;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;

import com.torrovo.osmo.R;

import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kotlin.coroutines.EmptyCoroutineContext;

/**
 * J14: in alice's conference call bob presents his screen (his client asks the server for a
 * screen-share WebRTC account in the conference); the server's ScreenSharing event lets alice show
 * the share on the call screen, whose web view opens the share's viewer address.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenShareTest {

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
    public void sharedScreenOpensInTheCallScreen() throws Exception {
        CallActivity call = s.conferenceCall();
        String bob = s.login("bob@system");
        // Reading the response makes the request go out and waits for the server's answer, so bob
        // has joined conf1 before he asks for the screen-share account.
        Session.read(s.request("POST", "/callcontrol/control", "{\"joinConference\":{\"conferenceId\":\"conf1\"}}".getBytes(UTF_8), bob));
        Session.read(s.request("POST", "/callcontrol/webrtc/account",
                "{\"screenShare\":true,\"firstName\":\"Bob\",\"lastName\":\"Baker\",\"conferenceId\":\"conf1\"}".getBytes(UTF_8), bob));

        TextView show = call.findViewById(R.id.display_screen_share);
        // The share arrives asynchronously, so await idles the main looper until the button is
        // visible and enabled, failing after 30 s.
        s.await(() -> show.getVisibility() == View.VISIBLE && show.isEnabled());
        show.performClick();
        s.await(() -> call.findViewById(R.id.webViewShare) != null && shadowOf((WebView) call.findViewById(R.id.webViewShare)).getLastLoadedUrl() != null);
        String url = shadowOf((WebView) call.findViewById(R.id.webViewShare)).getLastLoadedUrl();
        // The base URL is quoted so its dots match literally; the id is "share" plus digits (e.g.
        // share1), and the names are alice's, the viewer.
        assertTrue(url, url.matches(Pattern.quote(s.server.baseUrl()) + "/screenshare/\\?id=share\\d+&first=Alice&last=Archer&role=viewer"));
    }
}
