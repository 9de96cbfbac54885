package com.fennora.osmo.ui;

import android.view.View;
import android.widget.ListView;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fennora.osmo.ui.fragments.TransferMoveConsultFragment;
import com.torrovo.osmo.R;

import net.norrilio.webclient.protobuf.user.Device;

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

/** Move (hand over) an active call from the call screen's menu to one of the user's devices, the desk phone. */
@RunWith(RobolectricTestRunner.class)
public class MoveCallTest {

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
    public void anActiveCallMovesToTheDeskPhone() throws Exception {
        // Alice's call with bob, which the UC server monitors.
        CallActivity call = s.monitoredCall();

        // The PBX reports the active call to be handed over: the call screen's menu offers Move.
        s.menu(call, R.string.ds_move);
        s.await(() -> Session.shown(call, TransferMoveConsultFragment.class) != null);
        RecyclerView options = Session.shown(call, TransferMoveConsultFragment.class).requireView().findViewById(R.id.moveOptionsList);
        s.await(() -> options.getChildCount() == 4);
        ShadowDialog.reset();
        options.getChildAt(1).performClick();   // the devices, after the call history
        s.await(() -> ShadowDialog.getLatestDialog() != null);
        ListView devices = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int desk = -1;
        for (int i = 0; i < devices.getCount(); i++) {
            if ("BUSINESS_PHONE".equals(((Device) devices.getItemAtPosition(i)).getType())) desk = i;
        }
        devices.performItemClick(null, desk, desk);

        // The server hands alice's call over to the desk phone.
        String alice = s.login("alice@system");
        s.await(() -> {
            try { return s.snapshot(alice).contains("\"device\":\"+15550100101\""); } catch (Exception e) { throw new AssertionError(e); }
        });
        // The PBX then releases the SIP leg on this phone; the call screen closes.
        Session.sipCallEnds();
        s.await(call::isFinishing);
    }
}
