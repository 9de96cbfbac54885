package com.fennora.osmo.ui;

import static org.junit.Assert.assertTrue;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.recyclerview.widget.RecyclerView;

import com.fennora.osmo.restservice.servlet.CallControl;
import com.fennora.osmo.ui.fragments.ContactsGroupsFragment;
import com.fennora.osmo.ui.fragments.TransferMoveConsultFragment;
import com.torrovo.osmo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import kotlin.coroutines.EmptyCoroutineContext;

/** Transfer an active call from the call screen's menu to another user picked from the contacts. */
@RunWith(RobolectricTestRunner.class)
public class TransferToContactTest {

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
    public void anActiveCallIsTransferredToAContact() throws Exception {
        // Alice's call with bob, which the UC server monitors.
        CallActivity call = s.monitoredCall();

        // Transfer, from the call action screen's contacts (the second option): Carol Clark.
        s.menu(call, R.string.transfer_call_title);
        s.await(() -> Session.shown(call, TransferMoveConsultFragment.class) != null);
        RecyclerView options = Session.shown(call, TransferMoveConsultFragment.class).requireView().findViewById(R.id.moveOptionsList);
        s.await(() -> options.getChildCount() == 3);
        options.getChildAt(1).performClick();
        s.await(() -> Session.shown(call, ContactsGroupsFragment.class) != null);
        RecyclerView contacts = Session.shown(call, ContactsGroupsFragment.class).requireView().findViewById(R.id.contactList);
        s.await(() -> Session.row(contacts, "Carol Clark") != null);
        Session.tap(Session.row(contacts, "Carol Clark"));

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
