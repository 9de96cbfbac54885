package com.fennora.osmo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Process;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;

import com.fennora.osmo.restservice.connection.RestService;
import com.torrovo.osmo.R;
import com.torrovo.osmo.login.my2fa.data.auth.TokenStorage;
import com.torrovo.osmo.util.DialogSignOutFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.nio.file.Path;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import ucserver.UcServer;

/** Signed in through Keycloak, the user signs out: Keycloak's logout page ends the session, then the app's. */
@RunWith(RobolectricTestRunner.class)
public class KeycloakSignOutTest {

    @Rule
    public ComposeTestRule compose = AndroidComposeTestRule_androidKt.createEmptyComposeRule(EmptyCoroutineContext.INSTANCE);

    private Session s;
    private Browser browser;

    @Before
    public void setUp() throws Exception {
        s = new Session(compose, new UcServer(0, Path.of("stubs/server/data.json"), "https", "keycloak"));
        browser = new Browser(s);
    }

    @After
    public void tearDown() throws Exception {
        s.close();
    }

    @Test
    public void signOutEndsTheKeycloakSession() throws Exception {
        OsmoTabActivity tabs = browser.signedIn("alice");
        tabs.findViewById(R.id.sign_out_button).performClick();
        s.await(() -> Session.fragment(tabs, DialogSignOutFragment.class) != null);
        Session.fragment(tabs, DialogSignOutFragment.class).requireView().findViewById(R.id.button_dialog_confirm).performClick();
        browser.open(tabs, null);
        // The logout page's answer: the tokens go, the service stops and the app's session ends.
        s.await(() -> !s.server.keycloak.signedIn("alice@system") && shadowOf(s.app).getNextStoppedService() != null);
        assertNull(TokenStorage.Companion.getInstance(s.app).getAccessToken());
        s.service.destroy();
        // The app ends its process once the SIP stack is down.
        s.await(() -> !RestService.isLoggedIn() && !s.server.online("alice@system") && ShadowProcess.wasKilled(Process.myPid()));
        // The server keeps no REST session of alice's.
        assertEquals(List.of(), s.server.sessionUsers());
    }
}
