/*
 * Turns on the outgoing-device prompt, dials 102 and picks the desk phone from the prompt. The
 * test checks that the prompt lists three devices, that no call screen starts, and that the server
 * then places the call from the desk phone's number, which the User tab shows as an in-call
 * summary. The Wi-Fi hand-in and the preference must both come before dialing, since they decide
 * whether the prompt appears and what it lists.
 */
package com.fennora.osmo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.preference.PreferenceManager;

import com.fennora.osmo.restservice.servlet.CallControl;
import com.google.android.material.tabs.TabLayout;
import com.torrovo.osmo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;

/** The outgoing-device prompt: with it on, a call from the dial pad asks for the device to call from; the desk phone places it through the server. */
@RunWith(RobolectricTestRunner.class)
public class OutgoingDevicePromptTest {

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
    public void choosingTheDeskPhoneCallsFromIt() {
        OsmoTabActivity tabs = s.signedIn("alice");
        // Wi-Fi is handed in so that SIP calling is possible and this phone appears in the
        // prompt's list.
        s.handInWifi();
        // commit writes synchronously, so the dial below already sees the prompt turned on.
        PreferenceManager.getDefaultSharedPreferences(s.app).edit().putBoolean("prompt_originating_device", true).commit();

        // 102, call: the prompt lists alice's devices (this phone too, SIP being possible).
        s.dial(tabs, "102", R.id.call);
        // The prompt is the newest dialog after the call button is pressed.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = prompt.getListView();
        String[] names = new String[list.getAdapter().getCount()];
        // Each row view is built straight from the adapter, one per position, and its label is
        // read from R.id.textElement.
        for (int i = 0; i < names.length; i++) {
            names[i] = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.textElement)).getText().toString();
        }
        // Three entries, with the desk phone last at index 2.
        assertEquals(3, names.length);
        assertEquals("Desk phone", names[2]);
        // No call screen has started, because the prompt holds the call until a device is chosen.
        assertNull(s.started(CallActivity.class));

        // The desk phone: the server calls bob from it and the User tab shows the call.
        list.performItemClick(null, 2, 2);
        s.await(() -> !prompt.isShowing());
        ((TabLayout) tabs.findViewById(R.id.sliding_tabs)).getTabAt(OsmoTabActivity.UC_TAB).select();
        s.await(() -> tabs.findViewById(R.id.in_call_features_relative) != null
                && tabs.findViewById(R.id.in_call_features_relative).getVisibility() == View.VISIBLE);
        // The server's call devices for alice hold only the desk phone's number.
        assertEquals(List.of("+15550100101"), s.server.callDevices("alice@system"));
        assertEquals("+15550100101", CallControl.getInstance().getActiveCall().getDevice());
        // The summary is the app's string, then the callee's name and number in parentheses,
        // ending with a period.
        assertEquals(s.app.getString(R.string.in_call_features_summary) + ": Bob Baker (102).",
                ((TextView) tabs.findViewById(R.id.incall_features_summary)).getText().toString());
        // The call runs on the desk phone, so no call screen starts on this device.
        assertNull(s.started(CallActivity.class));
    }
}
