/*
 * Signs alice in, hands in Wi-Fi and taps the User tab's voicemail row. It then checks that a SIP
 * call becomes active and that the call screen shows the mailbox number "+15550100999", the
 * vmSwitch value in the stub server configuration.
 */
package com.fennora.osmo.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;

import com.fennora.osmo.cc.CallStateKeeper;
import com.fennora.osmo.cc.SipEngine;
import com.torrovo.osmo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kotlin.coroutines.EmptyCoroutineContext;

/** The User tab's voicemail row calls the mailbox number the configuration gives, over SIP. */
@RunWith(RobolectricTestRunner.class)
public class VoiceMailCallTest {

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
    public void voicemailRowCallsTheMailbox() {
        OsmoTabActivity tabs = s.signedIn("alice");
        s.handInWifi();

        tabs.findViewById(R.id.voice_mail_relative).performClick();

        // The call goes out over SIP to the mailbox number of the configuration (vmSwitch).
        Intent screen = s.awaitStarted(CallActivity.class);
        // Both conditions must hold: the state keeper reports ACTIVE, and the SIP stack itself
        // reports a call in progress.
        s.await(() -> CallStateKeeper.getNewCallState() == SipEngine.CallState.ACTIVE && OsmoService.sip.inCall());
        // The call screen is built from the intent the row started; the always-true wait that
        // follows lets it fill its number view before the view is read.
        CallActivity call = s.callScreen(screen);
        s.await(() -> true);
        assertEquals("+15550100999", ((TextView) call.findViewById(R.id.number)).getText().toString());
    }
}
