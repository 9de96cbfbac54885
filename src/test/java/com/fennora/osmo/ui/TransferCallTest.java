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
        menu(call, R.string.transfer_call_title);
        s.await(() -> shown(call, TransferMoveConsultFragment.class) != null);
        RecyclerView options = shown(call, TransferMoveConsultFragment.class).requireView().findViewById(R.id.moveOptionsList);
        s.await(() -> options.getChildCount() == 3);
        options.getChildAt(2).performClick();   // the dial pad, the last option
        s.await(() -> shown(call, DialpadFragment.class) != null);
        View pad = shown(call, DialpadFragment.class).requireView();
        for (int key : new int[]{R.id.one, R.id.zero, R.id.three}) pad.findViewById(key).performClick();
        pad.findViewById(R.id.call).performClick();

        // Bob's call now rings at carol; alice has no call left at the server.
        String carol = s.login("carol@system");
        s.await(() -> {
            try { return snapshot(carol).contains("ALERTING"); } catch (Exception e) { throw new AssertionError(e); }
        });
        s.await(() -> !CallControl.getInstance().hasActiveCall());
        // The PBX then releases alice's SIP leg; her call screen closes.
        Method ended = SipUA.class.getDeclaredMethod("onCallEnded");
        ended.setAccessible(true);
        ended.invoke(null);
        s.await(call::isFinishing);
        assertTrue(snapshot(s.login("alice@system")).contains("\"calls\":[]"));
    }

    private String snapshot(String cookie) throws Exception {
        return Session.read(s.request("POST", "/callcontrol/control", "{\"snapshotCallInfo\":{}}".getBytes(StandardCharsets.UTF_8), cookie));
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
