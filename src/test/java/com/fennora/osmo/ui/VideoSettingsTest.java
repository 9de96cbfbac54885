package com.fennora.osmo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;
import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.preference.ListPreference;
import androidx.preference.SwitchPreference;

import com.fennora.osmo.cc.SipUaGiven;
import com.fennora.osmo.ui.fragments.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import kotlin.coroutines.EmptyCoroutineContext;

/** Settings: force video (media configuration) and video quality (advanced settings) are stored and handed to the SIP stack. */
@RunWith(RobolectricTestRunner.class)
public class VideoSettingsTest {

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
    public void forcedVideoAndVideoQualityAreTaken() {
        OsmoTabActivity tabs = s.signedIn("alice");
        Settings settings = s.settings(tabs);

        // Force enable video (this machine's CPU gives no video of its own): the codecs and video go to the stack.
        SwitchPreference force = s.settingsScreen(s.mediaConfiguration(settings)).findPreference("force_enable_video");
        force.performClick();
        s.await(() -> true);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(s.app).getBoolean("force_enable_video", false));
        assertEquals("H264,VP8", SipUaGiven.get("setVideoCodecs"));
        assertEquals("1", SipUaGiven.get("setVideoEnable"));

        // A moment later (the long press holds the tab's navigation briefly), advanced settings offer the video
        // quality: High is stored, warned about and given to the stack.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ListPreference quality = s.settingsScreen(settings.findPreference("advance_settings")).findPreference("pref_video_quality");
        quality.performClick();
        s.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        s.await(() -> true);
        assertEquals("4", PreferenceManager.getDefaultSharedPreferences(s.app).getString("pref_video_quality", null));
        assertEquals("4,640000", SipUaGiven.get("setVideoConfig"));
        assertNotNull(s.started(MessageBoxActivity.class));
    }
}
