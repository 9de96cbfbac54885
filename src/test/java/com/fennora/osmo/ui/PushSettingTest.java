/*
 * Switches SIP push on from the sign-in screen's advanced settings, confirms it in the dialog,
 * then signs in and checks what the SIP stack was handed. The preference has to be stored before
 * the sign-in starts, since the final assertions expect the sign-in to carry it into the stack's
 * configuration.
 */
package com.fennora.osmo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.compose.ui.test.ActionsKt;
import androidx.compose.ui.test.FindersKt;
import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import com.fennora.osmo.cc.SipUaGiven;
import com.fennora.osmo.restservice.connection.RestService;
import com.fennora.osmo.ui.fragments.Settings;
import com.torrovo.osmo.login.my2fa.ComposeLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import kotlin.coroutines.EmptyCoroutineContext;

/** SIP push notifications, switched on from the sign-in's settings and confirmed, are stored and given to the SIP stack at sign-in. */
@RunWith(RobolectricTestRunner.class)
public class PushSettingTest {

    @Rule
    public ComposeTestRule compose = AndroidComposeTestRule_androidKt.createEmptyComposeRule(EmptyCoroutineContext.INSTANCE);

    /**
     * A fresh Session for each test, made in setUp and closed in tearDown.
     */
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
    public void pushSwitchedOnIsStoredAndGivenToTheStack() {
        ComposeLoginActivity login = s.startToLogin();
        // The three false arguments are the Kotlin defaults of onNodeWithContentDescription, given
        // explicitly from Java: substring, ignoreCase and useUnmergedTree.
        ActionsKt.performClick(FindersKt.onNodeWithContentDescription(compose, "Settings", false, false, false));
        Settings advanced = s.settingsScreen(s.settingsHost().findPreference("advance_settings"));

        // On asks first; the user enables.
        SwitchPreference push = advanced.findPreference("key_sip_push_notifications");
        assertFalse(push.isChecked());
        push.performClick();
        s.await(() -> ShadowDialog.getLatestDialog() != null);
        // Still off while the dialog is open: the switch may only turn on after the user confirms.
        assertFalse(push.isChecked());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        s.await(() -> true);
        assertTrue(push.isChecked());
        // The default of false makes a missing entry fail this check, so it proves the value was
        // actually written.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(s.app).getBoolean("key_sip_push_notifications", false));

        // Signed in, the SIP stack is told to register with push (always-on networking).
        s.enterServer(s.server.baseUrl());
        s.signIn("alice", "secret");
        // All four conditions are awaited together, because finishing the login screen, starting
        // the service and registering SIP happen asynchronously after the sign-in.
        s.await(() -> login.isFinishing() && OsmoService.sip != null && OsmoService.sip.isRegistered() && RestService.isLoggedIn());
        // SipUaGiven is looked up by the name of the setter, and its value is compared as the
        // exact string the stack received.
        assertEquals("1", SipUaGiven.get("setPushNotificationSupport"));
        assertEquals("localhost:5060,UDP,1", SipUaGiven.get("setConfigParams"));
    }
}
