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
        CallActivity call = s.activeCall("alice", R.id.one, R.id.zero, R.id.two);
        // The PBX reports alice's SIP call with bob to the UC server, which monitors it.
        s.server.deviceCall("alice@system", "102");
        s.await(() -> CallControl.getInstance().hasActiveCall());

        // Consult, from the call action screen's dial pad: 555, call. The server holds bob's call and connects 555.
        menu(call, R.string.consult_call_title);
        s.await(() -> shown(call, TransferMoveConsultFragment.class) != null);
        RecyclerView options = shown(call, TransferMoveConsultFragment.class).requireView().findViewById(R.id.moveOptionsList);
        s.await(() -> options.getChildCount() == 3);
        options.getChildAt(2).performClick();   // the dial pad, the last option
        s.await(() -> shown(call, DialpadFragment.class) != null);
        View pad = shown(call, DialpadFragment.class).requireView();
        for (int key : new int[]{R.id.five, R.id.five, R.id.five}) pad.findViewById(key).performClick();
        pad.findViewById(R.id.call).performClick();
        s.await(() -> "555".equals(number(CallControl.getInstance().getActiveCall())) && CallControl.getInstance().getHeldConnectionId() != null);
        assertEquals("102", CallControl.getInstance().getNumberFor(CallControl.getInstance().getHeldConnectionId()));

        // Alternate: bob's call is retrieved, 555 waits.
        s.await(() -> shown(call, CallFragment.class) != null);
        menu(call, R.string.alternate_call_title);
        s.await(() -> "102".equals(number(CallControl.getInstance().getActiveCall())));
        assertEquals("555", CallControl.getInstance().getNumberFor(CallControl.getInstance().getHeldConnectionId()));

        // Conference: both merge; the call screen offers the conference's participant list.
        menu(call, R.string.conference_call_title);
        s.await(() -> call.findViewById(R.id.conference_participant_list).getVisibility() == View.VISIBLE);
        assertEquals(3, CallControl.getInstance().getExistingConference().getParticipantsList().size());
        assertFalse(CallControl.getInstance().hasActiveCall());
    }

    /** The call screen's more button opens its menu; the item with this title is chosen. */
    private void menu(CallActivity call, int title) {
        ShadowDialog.reset();
        call.findViewById(R.id.move_options).performClick();
        s.await(() -> ShadowDialog.getLatestDialog() != null);
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (call.getString(title).contentEquals(((MenuItem) items.getItemAtPosition(i)).getTitle())) {
                items.performItemClick(null, i, i);
                s.await(() -> true);
                return;
            }
        }
        throw new AssertionError("no menu item " + call.getString(title));
    }

    private static String number(DataCall c) {
        return c == null ? null : c.getIntDevB();
    }

    /** The fragment of this class that the call screen shows, once its view is made. */
    private static <T extends Fragment> T shown(CallActivity call, Class<T> type) {
        List<Fragment> all = new ArrayList<>(call.getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            Fragment f = all.get(i);
            if (type.isInstance(f) && f.getView() != null && f.isResumed()) return type.cast(f);
            all.addAll(f.getChildFragmentManager().getFragments());
        }
        return null;
    }
}
