package com.fennora.osmo;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;

import com.fennora.osmo.restservice.connection.RestService;
import com.fennora.osmo.ui.OsmoService;
import com.fennora.osmo.ui.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kotlin.coroutines.EmptyCoroutineContext;

/** Auto start: a signed-in user's device reboots; BOOT_COMPLETED starts the service, which signs in again. */
@RunWith(RobolectricTestRunner.class)
public class AutoStartTest {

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
    public void bootCompletedStartsServiceAndSignsInAgain() {
        s.signedIn("alice");
        // The device shuts down: the service ends, the session and registration with it.
        s.service.destroy();
        s.await(() -> !RestService.isLoggedIn() && !s.server.online("alice@system") && !OsmoService.sip.isRegistered());

        // Android delivers BOOT_COMPLETED to the receiver the manifest declares; the app asks for its service.
        s.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent[] start = new Intent[1];
        s.await(() -> (start[0] = shadowOf(s.app).getNextStartedService()) != null
                && OsmoService.class.getName().equals(start[0].getComponent().getClassName()));
        assertFalse(RestService.isLoggedIn());
        // Android starts it.
        Robolectric.buildService(OsmoService.class, start[0]).create().startCommand(0, 1);
        s.await(() -> RestService.isLoggedIn() && s.server.online("alice@system") && OsmoService.sip.isRegistered());
    }
}
