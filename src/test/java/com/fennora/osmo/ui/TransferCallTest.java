package com.fennora.osmo.ui;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fennora.osmo.restservice.servlet.CallControl;
import com.fennora.osmo.ui.fragments.TransferMoveConsultFragment;
import com.torrovo.osmo.R;
import com.torrovo.osmo.ui.dialpad.DialpadFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;

/** Transfer an active call from the call screen's menu to a number typed on the dial pad picker: the call leaves this phone. */
@RunWith(RobolectricTestRunner.class)
public class TransferCallTest {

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
    public void anActiveCallIsTransferredToANumberFromTheDialPad() throws Exception {
        // Alice's call with bob, which the UC server monitors.
        CallActivity call = s.monitoredCall();

        // Transfer, from the call action screen's dial pad: 103 (carol), call.
        s.menu(call, R.string.transfer_call_title);
        s.dialFromCallAction(call, R.id.one, R.id.zero, R.id.three);

        // Bob's call now rings at carol; alice has no call left at the server.
        String carol = s.login("carol@system");
        s.await(() -> {
            try { return s.snapshot(carol).contains("ALERTING"); } catch (Exception e) { throw new AssertionError(e); }
        });
        s.await(() -> !CallControl.getInstance().hasActiveCall());
        // The PBX then releases alice's SIP leg; her call screen closes.
        Session.sipCallEnds();
        s.await(call::isFinishing);
        assertTrue(s.snapshot(s.login("alice@system")).contains("\"calls\":[]"));
    }
}
