package com.fennora.osmo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fennora.osmo.restservice.itemdata.DataCall;
import com.fennora.osmo.restservice.servlet.CallControl;
import com.fennora.osmo.ui.fragments.CallFragment;
import com.fennora.osmo.ui.fragments.TransferMoveConsultFragment;
import com.torrovo.osmo.R;
import com.torrovo.osmo.ui.dialpad.DialpadFragment;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kotlin.coroutines.EmptyCoroutineContext;

/** A second call in an active one (a consultation from the call screen's menu), alternate between the two, merge them into a conference. */
@RunWith(RobolectricTestRunner.class)
public class SecondCallTest {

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
    public void aSecondCallAlternatesWithTheFirstAndBothMergeIntoAConference() {
        // Alice's call with bob, which the UC server monitors.
        CallActivity call = s.monitoredCall();

        // Consult, from the call action screen's dial pad: 555, call. The server holds bob's call and connects 555.
        s.menu(call, R.string.consult_call_title);
        s.dialFromCallAction(call, R.id.five, R.id.five, R.id.five);
        s.await(() -> "555".equals(number(CallControl.getInstance().getActiveCall())) && CallControl.getInstance().getHeldConnectionId() != null);
        assertEquals("102", CallControl.getInstance().getNumberFor(CallControl.getInstance().getHeldConnectionId()));

        // Alternate: bob's call is retrieved, 555 waits.
        s.await(() -> Session.shown(call, CallFragment.class) != null);
        s.menu(call, R.string.alternate_call_title);
        s.await(() -> "102".equals(number(CallControl.getInstance().getActiveCall())));
        assertEquals("555", CallControl.getInstance().getNumberFor(CallControl.getInstance().getHeldConnectionId()));

        // Conference: both merge; the call screen offers the conference's participant list.
        s.menu(call, R.string.conference_call_title);
        s.await(() -> call.findViewById(R.id.conference_participant_list).getVisibility() == View.VISIBLE);
        assertEquals(3, CallControl.getInstance().getExistingConference().getParticipantsList().size());
        assertFalse(CallControl.getInstance().hasActiveCall());
    }

    private static String number(DataCall c) {
        return c == null ? null : c.getIntDevB();
    }
}
