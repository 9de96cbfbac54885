package com.fennora.osmo.ui;

import android.view.View;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fennora.osmo.cc.SipEngine;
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

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;

/** Deflect a ringing incoming call from the call screen to a number typed on the dial pad picker. */
@RunWith(RobolectricTestRunner.class)
public class DeflectCallTest {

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
    public void anIncomingCallIsDeflectedToANumberFromTheDialPad() throws Exception {
        s.signedIn("alice");
        s.handInWifi();
        CallActivity screen = s.ring("200", "Bob");
        // The PBX reports the call ringing at alice's mobile client to the UC server, which monitors it.
        s.server.deviceIncoming("alice@system", "200");
        s.await(() -> CallControl.getInstance().getActiveConnectionId() != null);

        // The PBX reports the ringing call deflectable: the call screen offers Deflect. From the call action screen's dial pad: 103, call.
        s.await(() -> screen.findViewById(R.id.deflect).isShown());
        screen.findViewById(R.id.deflect).performClick();
        s.dialFromCallAction(screen, R.id.one, R.id.zero, R.id.three);

        // The server deflects the ringing call to carol; the PBX then ends it on this phone and the call screen closes.
        String carol = s.login("carol@system");
        s.await(() -> {
            try { return s.snapshot(carol).contains("ALERTING"); }
            catch (Exception e) { throw new AssertionError(e); }
        });
        Session.sipCallEnds();
        s.await(() -> OsmoService.sip.getCallState() == SipEngine.CallState.IDLE && screen.isFinishing());
    }
}
