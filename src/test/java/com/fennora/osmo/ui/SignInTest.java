package com.fennora.osmo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.compose.ui.test.AssertionsKt;
import androidx.compose.ui.test.TextActionsKt;
import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;

import com.fennora.osmo.restservice.connection.RestService;
import com.google.android.material.tabs.TabLayout;
import com.torrovo.osmo.R;
import com.torrovo.osmo.login.my2fa.ComposeLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import kotlin.coroutines.EmptyCoroutineContext;

/** Sign-in from the start against the UC server stand-in: server screen, login screen, tabs; a wrong password; sign out. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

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

    /** The app keeps its sign-in state in singletons, so the job runs as one user's session. */
    @Test
    public void signInFromTheStartThenSignOut() {
        ComposeLoginActivity login = s.startToLogin();
        s.enterServer(s.server.baseUrl());

        // An empty password: the sign-in button is off.
        TextActionsKt.performTextReplacement(s.node("EmailInput"), "alice");
        AssertionsKt.assertIsNotEnabled(s.node("SubmitButton"));

        // A wrong password: the app's error, and the login screen stays.
        s.signIn("alice", "wrong");
        String error = s.app.getString(R.string.LoginFailed) + ":\n" + s.app.getString(R.string.wrong_password);
        s.await(() -> {
            Intent box = s.started(MessageBoxActivity.class);
            return box != null && error.equals(box.getStringExtra("MSG"));
        });
        assertFalse(login.isFinishing());
        assertFalse(RestService.isLoggedIn());
        assertTrue(s.shown("EmailInput"));

        // The right one: REST session, websocket, configuration, SIP registration, then the tabs.
        s.signIn("alice", "secret");
        s.await(() -> login.isFinishing() && OsmoService.sip != null && OsmoService.sip.isRegistered());
        assertTrue(RestService.isLoggedIn());
        // The tabs of a signed-in user; the user tab shows the account's number.
        OsmoTabActivity tabs = s.tabs;
        s.await(() -> ((TabLayout) tabs.findViewById(R.id.sliding_tabs)).getTabCount() == 6);
        assertEquals("15550100100", ((TextView) tabs.findViewById(R.id.addressNumber)).getText().toString());

        // Sign out: the service stops and the session is logged off at the server.
        tabs.findViewById(R.id.sign_out_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        s.await(() -> shadowOf(s.app).getNextStoppedService() != null);
        s.service.destroy();
        // The app ends its process once the SIP stack is down; the next start opens the login screen.
        s.await(() -> !RestService.isLoggedIn() && ShadowProcess.wasKilled(Process.myPid()));
        Robolectric.buildActivity(OsmoTabActivity.class).setup();
        assertNotNull(s.started(ComposeLoginActivity.class));
    }

    /** A server address without http(s) is a SIP server: the app registers SIP alone, without the UC server, and the registration closes the login screen. */
    @Test
    public void sipOnlySignInRegisters() {
        ComposeLoginActivity login = s.startToLogin();

        // A SIP server at 0.0.0.0 (no server): the service is on once the SIP stack answers, the
        // registration has failed, the notification shows not connected and the login screen stays.
        s.enterServer("0.0.0.0");
        s.signIn("100", "secret");
        NotificationManager nm = s.app.getSystemService(NotificationManager.class);
        s.await(() -> OsmoService.isOn() && shadowOf(nm).getNotification(4) != null
                && shadowOf(nm).getNotification(4).getSmallIcon().getResId() == R.drawable.ic_status_notconnected);
        assertFalse(OsmoService.sip.isRegistered());
        assertFalse(login.isFinishing());

        // Back to the server screen for the right server: the running service registers SIP with the
        // account, the login screen closes and the tabs show the user's number.
        login.getOnBackPressedDispatcher().onBackPressed();
        s.enterServer("127.0.0.1:5060");
        s.await(() -> login.isFinishing() && OsmoService.sip != null && OsmoService.sip.isRegistered());
        assertTrue(OsmoService.isSipOnlyConfigured(s.app));
        assertFalse(RestService.isLoggedIn());
        TextView number = s.tabs.findViewById(R.id.addressNumber);
        s.await(() -> "100".contentEquals(number.getText()));
    }
}
