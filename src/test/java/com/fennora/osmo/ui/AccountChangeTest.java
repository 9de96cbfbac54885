package com.fennora.osmo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;

import com.fennora.osmo.restservice.connection.RestService;
import com.fennora.osmo.settings.SecurePrefs;
import com.fennora.osmo.util.GeneralUtils;
import com.fennora.osmo.util.UserLoginHandler;
import com.torrovo.osmo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;

/** Changing the account while signed in: the old session ends and the new user is signed in, with one session at the server. */
@RunWith(RobolectricTestRunner.class)
public class AccountChangeTest {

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

    /** The account settings take bob's account (no SIP) from the configuration file in the app's folder and save it. */
    @Test
    public void accountSettingsFromTheUserTabSignInTheNewUser() throws Exception {
        s.signedIn("alice");
        assertEquals(List.of("alice@system"), s.server.sessionUsers());
        // Alice is a SIP user: her OSMO data gave the app her OSMO number.
        assertEquals("100", SecurePrefs.getDecryptedOsmoDn(s.app));
        String password = Base64.getEncoder().encodeToString("secret".getBytes());
        Files.writeString(Path.of(GeneralUtils.getOsmoPublicPath(s.app), UserLoginHandler.CONFIGURATION_FILE),
                "bob," + s.server.baseUrl() + "," + password);

        // The User tab's "Account settings" row.
        s.tabs.findViewById(R.id.account_settings_relative).performClick();
        AccountSettingsActivity settings = Robolectric.buildActivity(AccountSettingsActivity.class, s.started(AccountSettingsActivity.class)).setup().get();
        // Bob is signed in (his websocket is open) and the server keeps his session alone.
        s.await(() -> settings.isFinishing() && RestService.isLoggedIn() && s.server.online("bob@system") && !s.server.online("alice@system"));
        s.settle(3);
        assertTrue(RestService.isLoggedIn());
        assertEquals(List.of("bob@system"), s.server.sessionUsers());
        // Bob has no SIP: the app holds no OSMO number, and his devices at the server got none of alice's.
        assertEquals("", SecurePrefs.getDecryptedOsmoDn(s.app));
        assertFalse(Session.read(s.request("GET", "/user/device", null, s.login("bob@system"))).contains("\"address\":\"100\""));
    }
}
