/*
 * Places a managed configuration that fixes the server address and user name before the app
 * starts, then drives the Compose login screen through Session. The server field shows the pushed
 * address locked; after submit, the user field shows the pushed name locked, and only the password
 * is typed. The test passes once the login screen finishes, SIP is registered and REST reports a
 * login.
 */
package com.fennora.osmo.mdm;

import static org.robolectric.Shadows.shadowOf;

import android.content.RestrictionsManager;
import android.os.Bundle;

import androidx.compose.ui.test.ActionsKt;
import androidx.compose.ui.test.AssertionsKt;
import androidx.compose.ui.test.TextActionsKt;
import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;

import com.fennora.osmo.restservice.connection.RestService;
import com.fennora.osmo.ui.OsmoService;
import com.fennora.osmo.ui.Session;
import com.torrovo.osmo.login.my2fa.ComposeLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kotlin.coroutines.EmptyCoroutineContext;

/** Sign-in under a managed configuration (a class of its own: the process-wide lifecycle sees one start). */
@RunWith(RobolectricTestRunner.class)
public class ManagedSignInTest {

    /**
     * The empty rule launches no activity itself; Session uses it to find and act on Compose nodes
     * of the screens it starts.
     */
    @Rule
    public ComposeTestRule compose = AndroidComposeTestRule_androidKt.createEmptyComposeRule(EmptyCoroutineContext.INSTANCE);

    private Session s;

    @Before
    public void setUp() throws Exception {
        s = new Session(compose);
    }

    @After
    public void tearDown() throws Exception {
        // JUnit runs this after each test, pass or fail, so each Session is closed before the
        // next.
        s.close();
    }

    /** A managed configuration pushes the server and the user name, both locked: the login shows them and the user types the password. */
    @Test
    public void managedServerAndUserSignIn() {
        Bundle config = new Bundle();
        config.putString("serverUrl", s.server.baseUrl());
        // Each Enabled flag set to false is what the later not-enabled assertions expect for that
        // field.
        config.putBoolean("serverUrlEnabled", false);
        config.putString("serverUserName", "alice");
        config.putBoolean("serverUserNameEnabled", false);
        // The device's policy, there before the app starts.
        shadowOf(s.app.getSystemService(RestrictionsManager.class)).setApplicationRestrictions(config);
        ComposeLoginActivity login = s.startToLogin();

        s.await(() -> s.shown("ServerAddressInput"));
        // With substring false and ignoreCase false, the field text must equal the address
        // exactly, case included.
        AssertionsKt.assertTextContains(s.node("ServerAddressInput"), s.server.baseUrl(), false, false);
        AssertionsKt.assertIsNotEnabled(s.node("ServerAddressInput"));
        ActionsKt.performClick(s.node("SubmitButton"));
        s.await(() -> s.shown("EmailInput"));
        // Here substring is true: the field need only contain the name, case-sensitively.
        AssertionsKt.assertTextContains(s.node("EmailInput"), "alice", true, false);
        AssertionsKt.assertIsNotEnabled(s.node("EmailInput"));

        TextActionsKt.performTextReplacement(s.node("PasswordInput"), "secret");
        ActionsKt.performClick(s.node("SubmitButton"));
        // Robolectric records a started service but does not run it, so the test starts the
        // service that signs in and registers SIP.
        s.startService();
        s.await(() -> login.isFinishing() && OsmoService.sip != null && OsmoService.sip.isRegistered() && RestService.isLoggedIn());
    }
}
