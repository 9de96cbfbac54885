package com.fennora.osmo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.Menu;
import android.widget.TextView;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.preference.PreferenceFragmentCompat;

import com.fennora.osmo.ui.fragments.Settings;
import com.telderen.osmc.activities.base.FragmentHostActivity;
import com.torrovo.osmo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kotlin.coroutines.EmptyCoroutineContext;

/** Diagnostics (J29): Settings shows the events the app logged, and the log files go out zipped in a mail. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {

    @Rule
    public ComposeTestRule compose = AndroidComposeTestRule_androidKt.createEmptyComposeRule(EmptyCoroutineContext.INSTANCE);

    private Session s;

    @Before
    public void setUp() throws Exception {
        s = new Session(compose);
        // The device's shared storage is there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() throws Exception {
        s.close();
    }

    @Test
    public void recentEventsAndMailedLogs() throws Exception {
        OsmoTabActivity tabs = s.signedIn("alice");
        Settings settings = s.settings(tabs);

        // Settings > Diagnostics opens in its own screen.
        settings.findPreference("diagnostics").performClick();
        Intent open = s.started(FragmentHostActivity.class);
        assertNotNull(open);
        FragmentHostActivity host = Robolectric.buildActivity(FragmentHostActivity.class, open).setup().get();
        PreferenceFragmentCompat diagnostics = (PreferenceFragmentCompat) host.getSupportFragmentManager().findFragmentByTag("settings_fragment");

        // Recent events show what the app logged at sign-in.
        diagnostics.findPreference("recentEvents").performClick();
        LogFileActivity events = Robolectric.buildActivity(LogFileActivity.class, s.started(LogFileActivity.class)).setup().get();
        TextView text = events.findViewById(R.id.display_text);
        s.await(() -> text.getText().toString().contains("User turned OSMO ON"));
        assertTrue(text.getText().toString().contains("WebSocket connection OPENED"));

        // The log files screen sends them: a mail with a zip of the log files.
        diagnostics.findPreference("sip_log_mgmt").performClick();
        LogActivity logs = Robolectric.buildActivity(LogActivity.class, s.started(LogActivity.class)).setup().get();
        shadowOf(logs).clickMenuItem(Menu.FIRST + 2);
        Intent[] chooser = new Intent[1];
        s.await(() -> (chooser[0] = shadowOf(logs).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent mail = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("application/zip", mail.getType());
        Uri zip = mail.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("com.torrovo.osmo.provider", zip.getAuthority());

        // The mail app reads the attachment: it holds the events and the app's log file.
        Map<String, String> entries = new HashMap<>();
        // (Left open: Robolectric can't close a provider's descriptor on JDK 17 unless java.io is opened to it.)
        ZipInputStream z = new ZipInputStream(new ByteArrayInputStream(s.app.getContentResolver().openInputStream(zip).readAllBytes()));
        for (ZipEntry e; (e = z.getNextEntry()) != null; ) entries.put(e.getName(), new String(z.readAllBytes(), StandardCharsets.UTF_8));
        assertTrue(entries.toString(), entries.entrySet().stream().anyMatch(e -> e.getKey().endsWith("quickDiagnostics.txt") && e.getValue().contains("WebSocket connection OPENED")));
        assertTrue(entries.toString(), entries.entrySet().stream().anyMatch(e -> e.getKey().matches("OSMO\\d{10}\\.log") && e.getValue().contains("OSMO Version Name: 10.0.86")));
    }
}
