package com.fennora.osmo.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fennora.osmo.phone.NotificationHandler;
import com.fennora.osmo.ui.fragments.TransferMoveConsultFragment;
import com.torrovo.osmo.R;

import net.norrilio.webclient.protobuf.user.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
        s.monitoredCall();

        // The app offers the move in its notification; the user taps it and Android opens the call screen's move.
        NotificationManager shade = s.app.getSystemService(NotificationManager.class);
        s.await(() -> shadowOf(shade).getNotification(NotificationHandler.NotificationType.MOVE_CALL) != null);
        Intent open = shadowOf(shadowOf(shade).getNotification(NotificationHandler.NotificationType.MOVE_CALL).contentIntent).getSavedIntent();
        CallActivity move = Robolectric.buildActivity(CallActivity.class, open).setup().get();
        s.await(() -> Session.shown(move, TransferMoveConsultFragment.class) != null);
        RecyclerView options = Session.shown(move, TransferMoveConsultFragment.class).requireView().findViewById(R.id.moveOptionsList);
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
        s.await(move::isFinishing);
    }
}
