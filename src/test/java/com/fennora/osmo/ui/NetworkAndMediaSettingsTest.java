/*
 * Signs alice in, moves the device onto cell data, then turns Wi-Fi only on and automatic gain
 * control off through Settings. After each change the test checks the stored preference, the
 * switch states and what SipUaGiven recorded as handed to the SIP stack. The network change must
 * come before the Wi-Fi-only click, because with Wi-Fi only on, the cell network is what makes SIP
 * unregister.
 */
package com.fennora.osmo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.NetworkCapabilities;
import android.preference.PreferenceManager;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.preference.SwitchPreference;

import com.fennora.osmo.cc.SipUaGiven;
import com.fennora.osmo.ui.fragments.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import kotlin.coroutines.EmptyCoroutineContext;

/** Settings, advanced and media: Wi-Fi only on cell data, and automatic gain control off, are stored and handed to the SIP stack. */
@RunWith(RobolectricTestRunner.class)
public class NetworkAndMediaSettingsTest {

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
    public void networkAndMediaSettingsAreTaken() {
        OsmoTabActivity tabs = s.signedIn("alice");
        Settings settings = s.settings(tabs);
        // The device moves to cell data.
        ConnectivityManager cm = s.app.getSystemService(ConnectivityManager.class);
        // A capabilities object whose only transport is cellular, attached to the active network,
        // so the app sees cell data.
        NetworkCapabilities cell = ShadowNetworkCapabilities.newInstance();
        shadowOf(cell).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), cell);
        // The same active network gets link properties with an interface name of its own, to go
        // with the cell transport.
        LinkProperties link = new LinkProperties();
        link.setInterfaceName("rmnet0");
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), link);

        // Wi-Fi only: stored, direct mode greys out, and SIP leaves the cell data network.
        Settings advanced = s.settingsScreen(settings.findPreference("advance_settings"));
        SwitchPreference wifiOnly = advanced.findPreference("use_wifi_only");
        // It is off after a fresh sign-in, so the click turns it on.
        assertFalse(wifiOnly.isChecked());
        wifiOnly.performClick();
        s.await(() -> true);
        // The read falls back to false, so only a stored true passes.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(s.app).getBoolean("use_wifi_only", false));
        SwitchPreference direct = advanced.findPreference("direct_mode_is_active");
        // Direct mode follows Wi-Fi only: it is disabled and unchecked together.
        assertFalse(direct.isEnabled());
        assertFalse(direct.isChecked());
        // SipUaGiven holds the arguments of the named stack call as one comma-joined string; this
        // is the value expected after the move to cell data with Wi-Fi only.
        assertEquals("2,N/A", SipUaGiven.get("updateNetworkStatus"));
        // With Wi-Fi only on and only cell data present, SIP must not stay registered.
        assertFalse(OsmoService.sip.isRegistered());

        // Automatic gain control off: stored and given to the stack (aec, agc, noise suppression, warnings, hardware aec).
        Settings audio = s.settingsScreen(s.settingsScreen(s.mediaConfiguration(settings)).findPreference("audio_cfg"));
        SwitchPreference agc = audio.findPreference("media_cfg_agc");
        // On by default, so the click turns it off.
        assertTrue(agc.isChecked());
        agc.performClick();
        s.await(() -> true);
        // The read falls back to true, so only a stored false passes.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(s.app).getBoolean("media_cfg_agc", true));
        // The second of the five values is the gain-control flag, now 0; the other four are the
        // values expected to be passed on unchanged.
        assertEquals("1,0,3,1,1", SipUaGiven.get("setMediaConfigParams"));
    }
}
