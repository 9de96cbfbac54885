package com.fennora.osmo.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.preference.PreferenceManager;

import com.torrovo.osmo.R;
import com.torrovo.osmo.login.my2fa.ComposeLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import kotlin.coroutines.EmptyCoroutineContext;

/**
 * The SIP callback route: a SIP-only account on mobile data with cellular VoIP calls off asks the
 * SIP stack for a callback to the cell phone (makeCall3G) instead of a VoIP call.
 */
@RunWith(RobolectricTestRunner.class)
public class SipCallbackTest {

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
    public void callOverMobileDataAsksForACallback() {
        // The SBC list a UC configuration left, cellular VoIP calls off, the cell number.
        PreferenceManager.getDefaultSharedPreferences(s.app).edit().putString("sbcList", "127.0.0.1:5060")
                .putBoolean("direct_mode_is_active", false).putString("cell_override", "+15550200100").commit();
        // A SIP-only account, registered on Wi-Fi; then the phone leaves Wi-Fi for mobile data.
        ComposeLoginActivity login = s.startToLogin();
        s.enterServer("127.0.0.1:5060");
        s.signIn("100", "secret");
        s.await(() -> login.isFinishing() && OsmoService.isOn() && OsmoService.sip != null && OsmoService.sip.isRegistered());
        // The login screen has closed: Android brings the tabs, stopped behind it, back to the front.
        s.tabsController.pause().stop().restart().start().resume();
        s.handInWifi();
        s.leaveWifi(true);

        // 102, call: no VoIP call; the SIP stack takes the callback request and answers it.
        s.dial(s.tabs, "102", R.id.call);
        s.await(() -> logged("[SipEngine] onUaStatus action 13 status 0"));
        assertTrue(logged("[CallManager] Call to 102 successful! (SIP_CALLBACK)"));
        assertNull(s.started(CallActivity.class));
        assertFalse(OsmoService.sip.inCall());
    }

    private static boolean logged(String line) {
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(line));
    }
}
