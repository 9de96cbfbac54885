package com.fennora.osmo.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Process;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;

import com.torrovo.osmo.R;
import com.torrovo.osmo.login.my2fa.ComposeLoginActivity;
import com.torrovo.osmo.login.my2fa.data.auth.TokenStorage;
import com.torrovo.osmo.util.DialogSignOutFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.nio.file.Path;

import kotlin.coroutines.EmptyCoroutineContext;
import ucserver.UcServer;

/**
 * Sign-in through Keycloak (OpenID Connect via AppAuth) against the stand-in over https, then the
 * session expires: the token refresh is refused, and the app signs out at Keycloak and asks for a
 * new sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class KeycloakExpiryTest {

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
    public void refusedRefreshBringsTheLoginScreenBack() throws Exception {
        // The REST session and the websocket with the bearer token (the stand-in checks it), SIP, the tabs.
        OsmoTabActivity tabs = browser.signedIn("alice");
        assertTrue(s.server.online("alice@system") && s.server.keycloak.signedIn("alice@system"));

        // The tokens expire while the app is in the background; back in front, the tabs' requests are refused and
        // so is the token refresh: the app says that the session has expired.
        s.tabsController.pause();
        s.server.keycloak.expire("alice@system");
        s.tabsController.resume();
        s.await(() -> Session.fragment(tabs, DialogSignOutFragment.class) != null);

        // The user agrees: Keycloak's logout page ends the session, and the app signs out and ends.
        Session.fragment(tabs, DialogSignOutFragment.class).requireView().findViewById(R.id.button_dialog_confirm).performClick();
        browser.open(tabs, null);
        assertFalse(s.server.keycloak.signedIn("alice@system"));
        assertNull(TokenStorage.Companion.getInstance(s.app).getAccessToken());
        s.await(() -> shadowOf(s.app).getNextStoppedService() != null);
        s.service.destroy();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // The next start opens the login screen.
        while (shadowOf(s.app).getNextStartedActivity() != null) { }
        Robolectric.buildActivity(OsmoTabActivity.class).setup();
        assertNotNull(s.started(ComposeLoginActivity.class));
    }
}
