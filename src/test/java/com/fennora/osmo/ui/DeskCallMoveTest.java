package com.fennora.osmo.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.TextView;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;

import com.fennora.osmo.cc.SipEngine;
import com.torrovo.osmo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kotlin.coroutines.EmptyCoroutineContext;

/** A desk-phone call moved to the mobile from its in-call features: their transfer opens the call screen's handover (HANDOVER) and sends the call to the user's own number 100, which rings at the mobile client; the user answers there and the call screen shows it; its end hides the in-call features row. */
@RunWith(RobolectricTestRunner.class)
public class DeskCallMoveTest {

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
    public void deskCallMovesToTheMobile() throws Exception {
        OsmoTabActivity tabs = s.signedIn("alice");
        s.handInWifi();
        View row = tabs.findViewById(R.id.in_call_features_relative);

        // The PBX reports alice's desk phone call with Bob to the UC server, which monitors it.
        s.server.deskCall("alice@system", "+15550100102");
        s.await(() -> row.getVisibility() == View.VISIBLE);
        row.performClick();
        InCallFeatures features = Robolectric.buildActivity(InCallFeatures.class, s.awaitStarted(InCallFeatures.class)).setup().get();
        PreferenceScreen items = features.getPreferenceScreen();
        s.await(() -> items.findPreference("incall_features_transfer") != null);

        // The in-call features open the call screen's handover; its dial pad: 100, alice's own number, which rings at her mobile.
        DeskCallHoldTest.tap(features, "incall_features_transfer");
        Intent handover = s.awaitStarted(CallActivity.class);
        assertEquals("com.torrovo.osmo.action.HANDOVER", handover.getAction());
        CallActivity move = Robolectric.buildActivity(CallActivity.class, handover).setup().get();
        s.dialFromCallAction(move, R.id.one, R.id.zero, R.id.zero);
        // The server transfers Bob's call to 100: it rings at alice's mobile client (her inbound device), no longer at her desk phone.
        String alice = s.login("alice@system");
        s.await(() -> {
            try { return s.snapshot(alice).contains("\"state\":\"ALERTING\"") && !s.snapshot(alice).contains("+15550100101"); }
            catch (Exception e) { throw new AssertionError(e); }
        });
        s.await(move::isFinishing);

        // The PBX rings the mobile client with Bob's call; the user answers, and the call screen shows it.
        CallActivity screen = s.ring("+15550100102", "Bob Baker");
        screen.findViewById(R.id.answer_call).performClick();
        s.await(() -> OsmoService.sip.getCallState() == SipEngine.CallState.ACTIVE
                && screen.findViewById(R.id.answer_call).getVisibility() != View.VISIBLE);
        assertEquals("+15550100102", ((TextView) screen.findViewById(R.id.number)).getText().toString());

        // The user hangs up: the call ends at the server too, the in-call features close and their row goes.
        screen.findViewById(R.id.end_call).performClick();
        s.await(() -> screen.isFinishing() && features.isFinishing() && row.getVisibility() == View.GONE);
    }
}
