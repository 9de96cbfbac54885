package com.fennora.osmo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

import kotlin.coroutines.EmptyCoroutineContext;

/** A cellular call during a VoIP call: ringing mutes it, off hook holds it, no new VoIP call meanwhile; back to idle it resumes. */
@RunWith(RobolectricTestRunner.class)
public class CellularCallTest {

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
    public void cellularCallHoldsThenResumesTheVoipCall() {
        CallActivity call = s.activeCall("alice", R.id.one, R.id.zero, R.id.two);
        View pad = Session.dialpad(s.tabs).requireView();
        View hold = call.findViewById(R.id.hold);

        // A cellular call rings: the VoIP call is muted.
        s.cell(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING);
        s.await(() -> OsmoService.sip.call.isMute());
        assertEquals(CallState.ACTIVE, OsmoService.sip.getCallState());

        // The user answers it: the SIP stack holds the VoIP call and the call screen shows it held.
        s.cell(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK);
        s.await(() -> CallStateKeeper.getNewCallState() == CallState.HOLDING && hold.isActivated());
        assertEquals(call.getString(R.string.holding), ((TextView) call.findViewById(R.id.calling)).getText().toString());

        // Dialling during the cellular call is refused.
        Session.dial(pad, R.id.one, R.id.zero, R.id.three);
        s.await(() -> call.getString(R.string.CallCouldNotBeStarted).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(s.started(CallActivity.class));

        // The cellular call ends: the VoIP call resumes, unmuted.
        s.cell(TelephonyManager.CALL_STATE_IDLE, TelephonyManager.EXTRA_STATE_IDLE);
        s.await(() -> CallStateKeeper.getNewCallState() == CallState.ACTIVE && !hold.isActivated());
        assertFalse(OsmoService.sip.call.isMute());
        assertTrue(OsmoService.sip.inCall());
    }
}
