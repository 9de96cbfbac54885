/*
 * Checks that a user without a SIP account who calls back from the call history is asked which
 * device to call from. The server must then place the call on the chosen device. The test signs in
 * through the login screen rather than the shortcut helper, opens the journal tab and taps the
 * single history entry. It picks the only device in the dialog and waits until the server records
 * a call device for both the caller and the called user.
 */
package com.fennora.osmo.ui;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.recyclerview.widget.RecyclerView;

import com.fennora.osmo.restservice.connection.RestService;
import com.google.android.material.tabs.TabLayout;
import com.torrovo.osmo.R;
import com.torrovo.osmo.login.my2fa.ComposeLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;

/** A user without SIP calls from the call history: the app asks which device to call from, and the server places the call there. */
@RunWith(RobolectricTestRunner.class)
public class DeviceChoiceCallTest {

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
    public void callHistoryEntryFromThePickedDevice() {
        // bob has a desk phone and no SIP account.
        ComposeLoginActivity login = s.startToLogin();
        s.enterServer(s.server.baseUrl());
        s.signIn("bob", "secret");
        // Sign-in is complete only when the login screen is finishing and the REST layer reports a
        // login; the tabs are read only after this.
        s.await(() -> login.isFinishing() && RestService.isLoggedIn());
        s.handInWifi();
        TabLayout tabLayout = s.tabs.findViewById(R.id.sliding_tabs);
        // Six tabs means the tab bar is fully built before JOURNAL_TAB is selected by index.
        s.await(() -> tabLayout.getTabCount() == 6);
        tabLayout.getTabAt(OsmoTabActivity.JOURNAL_TAB).select();

        // carol's call in bob's history: call her back, from the desk phone.
        RecyclerView list = s.tabs.findViewById(R.id.callhistoryListRecycler);
        // Exactly one history entry is expected, so child 0 is that entry.
        s.await(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.rellayout).performClick();
        s.await(() -> ShadowDialog.getLatestDialog() != null);
        ListView devices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The user has one device, so the dialog lists exactly one choice.
        assertEquals(1, devices.getCount());
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        // The caller's call devices must equal exactly the desk number, and the called user must
        // have one call device, which shows that the server placed the call.
        s.await(() -> s.server.callDevices("bob@system").equals(List.of("+15550100102"))
                && s.server.callDevices("carol@system").size() == 1);
    }
}
