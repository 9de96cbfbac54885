package com.fennora.osmo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.preference.Preference;

import com.fennora.osmo.cc.SipUaGiven;
import com.fennora.osmo.ui.fragments.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;

import kotlin.coroutines.EmptyCoroutineContext;
import ucserver.UcServer;

/**
 * The SBC and OSV address lists come with the user's switch configuration (the app offers no way to
 * edit them): Settings, advanced, shows them, and the first TLS SBC is the SIP stack's registrar, over TLS.
 */
@RunWith(RobolectricTestRunner.class)
public class SbcAddressListTest {

    @Rule
    public ComposeTestRule compose = AndroidComposeTestRule_androidKt.createEmptyComposeRule(EmptyCoroutineContext.INSTANCE);
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private Session s;

    @Before
    public void setUp() throws Exception {
        // alice's switch configuration lists two TLS SBCs and another OSV.
        Path data = dir.newFile("data.json").toPath();
        Files.writeString(data, Files.readString(Path.of("stubs/server/data.json"))
                .replace("sbcTlsList=\\n", "sbcTlsList=127.0.0.1:5061,localhost:5061\\n").replace("osvList=localhost:5060", "osvList=127.0.0.2:5060"));
        s = new Session(compose, new UcServer(0, data));
    }

    @After
    public void tearDown() throws Exception {
        s.close();
    }

    @Test
    public void addressListsAreShownAndUsed() {
        OsmoTabActivity tabs = s.signedIn("alice");
        assertEquals("127.0.0.1:5061,TLS,0", SipUaGiven.get("setConfigParams"));

        Settings advanced = s.settingsScreen(s.settings(tabs).findPreference("advance_settings"));
        Preference sbc = advanced.findPreference("sbcPreferenceDisplay");
        assertEquals("127.0.0.1:5061,localhost:5061", sbc.getSummary().toString());
        assertFalse(sbc.isSelectable());
        assertEquals("127.0.0.2:5060", advanced.findPreference("osvAddressList").getSummary().toString());
    }
}
