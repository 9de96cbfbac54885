package com.fennora.osmo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.compose.ui.test.ActionsKt;
import androidx.compose.ui.test.AssertionsKt;
import androidx.compose.ui.test.FindersKt;
import androidx.compose.ui.test.SemanticsNodeInteraction;
import androidx.compose.ui.test.TextActionsKt;
import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.test.core.app.ApplicationProvider;

import com.fennora.osmo.securityutils.FreshOsmoCrypto;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowProcess;

import java.nio.file.Path;
import java.util.List;
import kotlin.coroutines.EmptyCoroutineContext;
import java.util.function.BooleanSupplier;

import ucserver.UcServer;

/** Sign-in from the start against the UC server stand-in: server screen, login screen, tabs; a wrong password; sign out. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Rule
    public ComposeTestRule compose = AndroidComposeTestRule_androidKt.createEmptyComposeRule(EmptyCoroutineContext.INSTANCE);

    private UcServer server;
    private Application app;
    private OsmoTabActivity tabs;
    private ServiceController<OsmoService> service;

    @Before
    public void setUp() throws Exception {
        FreshOsmoCrypto.install();
        server = new UcServer(0, Path.of("stubs/server/data.json"));
        app = ApplicationProvider.getApplicationContext();
        // The device is on Wi-Fi.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        // The user grants what the permission screen asks for.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** The app keeps its sign-in state in singletons, so the job runs as one user's session. */
    @Test
    public void signInFromTheStartThenSignOut() {
        ComposeLoginActivity login = startToLogin();
        enterServer();

        // An empty password: the sign-in button is off.
        TextActionsKt.performTextReplacement(node("EmailInput"), "alice");
        AssertionsKt.assertIsNotEnabled(node("SubmitButton"));

        // A wrong password: the app's error, and the login screen stays.
        signIn("alice", "wrong");
        String error = app.getString(R.string.LoginFailed) + ":\n" + app.getString(R.string.wrong_password);
        await(() -> {
            Intent box = started(MessageBoxActivity.class);
            return box != null && error.equals(box.getStringExtra("MSG"));
        });
        assertFalse(login.isFinishing());
        assertFalse(RestService.isLoggedIn());
        assertTrue(shown("EmailInput"));

        // The right one: REST session, websocket, configuration, SIP registration, then the tabs.
        signIn("alice", "secret");
        await(() -> login.isFinishing() && OsmoService.sip != null && OsmoService.sip.isRegistered());
        assertTrue(RestService.isLoggedIn());
        // The tabs of a signed-in user; the user tab shows the account's number.
        await(() -> ((TabLayout) tabs.findViewById(R.id.sliding_tabs)).getTabCount() == 6);
        assertEquals("15550100100", ((TextView) tabs.findViewById(R.id.addressNumber)).getText().toString());

        // Sign out: the service stops and the session is logged off at the server.
        tabs.findViewById(R.id.sign_out_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(app).getNextStoppedService() != null);
        service.destroy();
        await(() -> !RestService.isLoggedIn());
        // The app ends its process; the next start opens the login screen.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        Robolectric.buildActivity(OsmoTabActivity.class).setup();
        assertTrue(started(ComposeLoginActivity.class) != null);
    }

    /** A server address without http(s) is a SIP server: the app registers SIP alone, without the UC server. */
    @Test
    public void sipOnlySignInRegisters() {
        startToLogin();
        TextActionsKt.performTextInput(node("ServerAddressInput"), "127.0.0.1:5060");
        ActionsKt.performClick(node("SubmitButton"));
        await(() -> shown("EmailInput"));
        signIn("100", "secret");
        await(() -> OsmoService.sip != null && OsmoService.sip.isRegistered());
        assertTrue(OsmoService.isSipOnlyConfigured(app));
        assertFalse(RestService.isLoggedIn());
    }

    /** Agree twice; the tabs open the sign-in. */
    private ComposeLoginActivity startToLogin() {
        Disclaimer eula = Robolectric.buildActivity(Disclaimer.class).setup().get();
        eula.findViewById(R.id.AgreeButton).performClick();
        Disclaimer disclaimer = Robolectric.buildActivity(Disclaimer.class, shadowOf(eula).getNextStartedActivity()).setup().get();
        disclaimer.findViewById(R.id.AgreeButton).performClick();
        tabs = Robolectric.buildActivity(OsmoTabActivity.class, shadowOf(disclaimer).getNextStartedActivity()).setup().get();
        Intent next = shadowOf(tabs).getNextStartedActivity();
        return Robolectric.buildActivity(ComposeLoginActivity.class, next).setup().get();
    }

    private void enterServer() {
        TextActionsKt.performTextInput(node("ServerAddressInput"), server.baseUrl());
        ActionsKt.performClick(node("SubmitButton"));
        await(() -> shown("EmailInput"));
    }

    private void signIn(String user, String password) {
        TextActionsKt.performTextReplacement(node("EmailInput"), user);
        TextActionsKt.performTextReplacement(node("PasswordInput"), password);
        ActionsKt.performClick(node("SubmitButton"));
        // Android starts the service the app asked for.
        await(() -> true);
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (OsmoService.class.getName().equals(i.getComponent().getClassName())) {
                if (service == null) service = Robolectric.buildService(OsmoService.class, i).create();
                service.withIntent(i).startCommand(0, 1);
                ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
                running.service = i.getComponent();
                running.started = true;
                shadowOf(app.getSystemService(ActivityManager.class)).setServices(List.of(running));
            }
        }
    }

    /** The next activity the app started of this class, if any. */
    private Intent started(Class<?> activity) {
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (activity.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    private SemanticsNodeInteraction node(String tag) {
        return FindersKt.onNodeWithTag(compose, tag, false);
    }

    private boolean shown(String tag) {
        return !FindersKt.onAllNodesWithTag(compose, tag, false).fetchSemanticsNodes(false, "").isEmpty();
    }

    /** Runs the main looper until the condition holds (background threads answer meanwhile). */
    private void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            compose.waitForIdle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }
}
