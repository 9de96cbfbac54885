package com.fennora.osmo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.recyclerview.widget.RecyclerView;

import com.fennora.osmo.cc.CallStateKeeper;
import com.fennora.osmo.cc.SipEngine;
import com.google.android.material.tabs.TabLayout;
import com.torrovo.osmo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import kotlin.coroutines.EmptyCoroutineContext;

/** Place a call: the dial pad of the call history, a SIP call through the native stand-in, the call screen, hang up; then a second one from the call history. */
@RunWith(RobolectricTestRunner.class)
public class PlaceCallTest {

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
    public void dialFromCallHistoryToCallScreenThenHangUp() {
        OsmoTabActivity tabs = s.signedIn("alice");
        // Android reports the Wi-Fi network to the network callback the app registered.
        s.handInWifi();

        // The call history's dial pad button, 1 0 2, call.
        s.await(() -> ((TabLayout) tabs.findViewById(R.id.sliding_tabs)).getTabCount() == 6);
        ((TabLayout) tabs.findViewById(R.id.sliding_tabs)).getTabAt(OsmoTabActivity.JOURNAL_TAB).select();
        tabs.findViewById(R.id.phoneButton).performClick();
        s.await(() -> Session.dialpad(tabs) != null);
        View pad = Session.dialpad(tabs).requireView();
        for (int key : new int[]{R.id.one, R.id.zero, R.id.two}) pad.findViewById(key).performClick();
        assertEquals("102", ((TextView) pad.findViewById(R.id.digits)).getText().toString());
        pad.findViewById(R.id.call).performClick();

        // The app opens the call screen; the stand-in answers ringing, accepted, established.
        Intent[] screen = new Intent[1];
        s.await(() -> (screen[0] = s.started(CallActivity.class)) != null);
        assertEquals("com.torrovo.osmo.action.NEW_CALL", screen[0].getAction());
        s.await(() -> CallStateKeeper.getNewCallState() == SipEngine.CallState.ACTIVE);
        // Android runs the call service the app started and binds the call screen to it.
        CallActivity call = s.callScreen(screen[0]);
        s.await(() -> true);
        assertEquals("102", ((TextView) call.findViewById(R.id.number)).getText().toString());

        // Hang up: the call ends and the call screen closes.
        call.findViewById(R.id.end_call).performClick();
        s.await(call::isFinishing);
        assertFalse(OsmoService.sip.inCall());
        assertEquals(SipEngine.CallState.DISCONNECTED, CallStateKeeper.getNewCallState());

        // SIP stays registered in the foreground: a second call, from bob's call history entry, goes out over SIP too.
        s.await(() -> OsmoService.sip.isRegistered());
        RecyclerView list = tabs.findViewById(R.id.callhistoryListRecycler);
        s.await(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.rellayout).performClick();
        s.await(() -> (screen[0] = s.started(CallActivity.class)) != null);
        s.await(() -> CallStateKeeper.getNewCallState() == SipEngine.CallState.ACTIVE && OsmoService.sip.inCall());
    }
}
