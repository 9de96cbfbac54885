package com.fennora.osmo.ui;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;

import com.telderen.osmc.activities.PresenceActivity;
import com.torrovo.osmo.R;
import com.torrovo.osmo.login.my2fa.data.auth.TokenStorage;
import com.torrovo.osmo.util.DialogSignOutFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Path;

import kotlin.coroutines.EmptyCoroutineContext;
import ucserver.UcServer;

/**
 * Sign-in through Keycloak against the stand-in over https, then the access token expires: a request
 * that the server refuses is sent again with a refreshed token, and the session goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class KeycloakRefreshTest {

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
    public void expiredAccessTokenIsRefreshed() throws Exception {
        OsmoTabActivity tabs = browser.signedIn("alice");
        String first = TokenStorage.Companion.getInstance(s.app).getAccessToken();
        tabs.findViewById(R.id.presence_settings_relative).performClick();
        PresenceActivity presence = Robolectric.buildActivity(PresenceActivity.class, s.started(PresenceActivity.class)).setup().get();
        s.await(() -> presence.findViewById(R.id.ImageView11).getVisibility() == View.VISIBLE);

        // The access token expires. The user sets Do not disturb: the server refuses the request, which is sent again
        // with a refreshed token; the server's answer shows the state, and no sign-out is asked for.
        s.server.keycloak.expireAccess("alice@system");
        presence.findViewById(R.id.TableRow03).performClick();
        ImageView icon = tabs.findViewById(R.id.presence_settings_icon);
        s.await(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.ic_presence_donotdisturb);
        assertNotEquals(first, TokenStorage.Companion.getInstance(s.app).getAccessToken());
        assertNull(Session.fragment(tabs, DialogSignOutFragment.class));
    }
}
