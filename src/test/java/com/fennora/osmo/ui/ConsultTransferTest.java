package com.fennora.osmo.ui;

import static org.junit.Assert.assertTrue;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;

import com.fennora.osmo.restservice.servlet.CallControl;
import com.fennora.osmo.ui.fragments.CallFragment;
import com.torrovo.osmo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import kotlin.coroutines.EmptyCoroutineContext;

/** Consult another number from the call screen's menu, then complete the transfer: the held caller and the consulted party are joined. */
@RunWith(RobolectricTestRunner.class)
public class ConsultTransferTest {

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
    public void aConsultedCallIsTransferred() throws Exception {
        // Alice's call with bob, which the UC server monitors.
        CallActivity call = s.monitoredCall();

        // Consult, from the call action screen's dial pad: 555, call. The server holds bob's call and connects 555.
        s.menu(call, R.string.consult_call_title);
        s.dialFromCallAction(call, R.id.five, R.id.five, R.id.five);
        s.await(() -> CallControl.getInstance().getHeldConnectionId() != null && CallControl.getInstance().getActiveCall() != null
                && "555".equals(CallControl.getInstance().getActiveCall().getIntDevB()));

        // Complete the transfer: bob now talks with 555; alice has no call left at the server.
        s.await(() -> Session.shown(call, CallFragment.class) != null);
        s.menu(call, R.string.consult_transfer_title);
        String bob = s.login("bob@system");
        s.await(() -> {
            try { return s.snapshot(bob).matches(".*\"state\":\"CONNECTED\".*\"devB\":\"555\".*"); } catch (Exception e) { throw new AssertionError(e); }
        });
        s.await(() -> !CallControl.getInstance().hasActiveCall() && CallControl.getInstance().getHeldConnectionId() == null);
        // The PBX then releases alice's SIP leg; her call screen closes.
        Session.sipCallEnds();
        s.await(call::isFinishing);
        assertTrue(s.snapshot(s.login("alice@system")).contains("\"calls\":[]"));
    }
}
