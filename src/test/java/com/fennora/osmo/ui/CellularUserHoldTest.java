/*
 * Holds an active VoIP call with the hold button, runs the phone state through ringing, off-hook
 * and idle, then checks that the call is still holding and the button still activated. Session
 * sets up the signed-in call and is closed after the test.
 */
package com.fennora.osmo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.telephony.TelephonyManager;
import android.view.View;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;

import com.fennora.osmo.cc.CallStateKeeper;
import com.fennora.osmo.cc.SipEngine.CallState;
import com.torrovo.osmo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kotlin.coroutines.EmptyCoroutineContext;

/** A VoIP call the user held stays held through a cellular call: only the hold the cellular call made is resumed. */
@RunWith(RobolectricTestRunner.class)
public class CellularUserHoldTest {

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
    public void callHeldByTheUserStaysHeld() {
        CallActivity call = s.activeCall("alice", R.id.one, R.id.zero, R.id.two);
        View hold = call.findViewById(R.id.hold);
        hold.performClick();
        // The keeper's state and the button must both show the hold before the cellular call
        // starts, so this hold is the user's and not one the cellular call made.
        s.await(() -> CallStateKeeper.getNewCallState() == CallState.HOLDING && hold.isActivated());

        // The three states go in without a wait between them, as ringing, answering and hanging
        // up.
        s.cell(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
        s.cell(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK);
        s.cell(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
        // The stack answers a hold or resume within 50 ms: half a second shows none came.
        long until = System.currentTimeMillis() + 500;
        // Waits on the wall clock rather than on a state, so the test always lasts at least half a
        // second after idle.
        s.await(() -> System.currentTimeMillis() > until);
        assertEquals(CallState.HOLDING, CallStateKeeper.getNewCallState());
        assertTrue(hold.isActivated());
    }
}
