package com.fennora.osmo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.preference.PreferenceManager;

import com.fennora.osmo.restservice.itemdata.DataCall;
import com.fennora.osmo.restservice.servlet.CallControl;
import com.google.android.material.tabs.TabLayout;
import com.torrovo.osmo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;

/**
 * The UC callback route: on mobile data with cellular VoIP calls off, a call from the dial pad goes
 * to the server's call control from the phone's cell number; the server connects it and its call
 * events show the call on the User tab.
 */
@RunWith(RobolectricTestRunner.class)
public class UcCallbackTest {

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
    public void callOverMobileDataGoesThroughTheServerFromTheCellNumber() {
        // A phone (its cell number setting is the user's own), signed in on Wi-Fi.
        shadowOf(s.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        OsmoTabActivity tabs = s.signedIn("alice");
        s.handInWifi();
        // Settings: cellular VoIP calls off, the cell number; then the phone leaves Wi-Fi for mobile data.
        PreferenceManager.getDefaultSharedPreferences(s.app).edit()
                .putBoolean("direct_mode_is_active", false).putString("cell_override", "+15550200100").commit();
        s.leaveWifi(true);

        // 102, call: no VoIP call; the app asks the server to call from the cell number.
        s.dial(tabs, "102", R.id.call);
        assertEquals(s.app.getString(R.string.MakeCallStatusMessageCallRequested), ShadowToast.getTextOfLatestToast());
        assertNull(s.started(CallActivity.class));
        assertFalse(OsmoService.sip.inCall());

        // The server rings bob from alice's cell phone; its call event shows the call on the User tab.
        TabLayout tabLayout = tabs.findViewById(R.id.sliding_tabs);
        tabLayout.getTabAt(OsmoTabActivity.UC_TAB).select();
        s.await(() -> tabs.findViewById(R.id.in_call_features_relative) != null
                && tabs.findViewById(R.id.in_call_features_relative).getVisibility() == View.VISIBLE);
        assertEquals(List.of("+15550200100"), s.server.callDevices("alice@system"));
        assertEquals(List.of("+15550100102"), s.server.callDevices("bob@system"));
        DataCall call = CallControl.getInstance().getActiveCall();
        assertEquals("+15550200100", call.getDevice());
        assertEquals("DELIVERED", call.getState());
        String summary = ((TextView) tabs.findViewById(R.id.incall_features_summary)).getText().toString();
        assertEquals(s.app.getString(R.string.in_call_features_summary) + ": Bob Baker (102).", summary);
    }
}
