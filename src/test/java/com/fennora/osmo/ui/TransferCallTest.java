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

import com.fennora.osmo.cc.SipUA;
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

import java.lang.reflect.Method;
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
        CallActivity call = s.activeCall("alice", R.id.one, R.id.zero, R.id.two);
        // The PBX reports alice's SIP call with bob to the UC server, which monitors it.
        s.server.deviceCall("alice@system", "102");
        s.await(() -> CallControl.getInstance().hasActiveCall());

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
        Method ended = SipUA.class.getDeclaredMethod("onCallEnded");
        ended.setAccessible(true);
        ended.invoke(null);
        s.await(call::isFinishing);
        assertTrue(s.snapshot(s.login("alice@system")).contains("\"calls\":[]"));
    }
}
