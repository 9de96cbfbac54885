package com.fennora.osmo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.preference.PreferenceFragmentCompat;

import com.fennora.osmo.restservice.connection.RestService;
import com.fennora.osmo.settings.SecurePrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;

/** Provisioning by file: another app views a *configurationfile*.txt; the account settings show its values, store them and sign that user in. */
@RunWith(RobolectricTestRunner.class)
public class ConfigFileTest {

    @Rule
    public ComposeTestRule compose = AndroidComposeTestRule_androidKt.createEmptyComposeRule(EmptyCoroutineContext.INSTANCE);

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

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
    public void configurationFileFromOtherAppStoresTheAccountAndSignsItIn() throws Exception {
        s.signedIn("alice");
        while (shadowOf(s.app).getNextStartedActivity() != null) { }

        // The file holds "user,server,Base64(password)".
        File file = new File(dir.getRoot(), "osmo_configurationfile.txt");
        String password = Base64.getEncoder().encodeToString("secret".getBytes());
        Files.writeString(file.toPath(), "bob," + s.server.baseUrl() + "," + password);

        // Another app views it; Android resolves the manifest's filter to the tabs.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/plain");
        view.setComponent(s.app.getPackageManager().resolveActivity(view, 0).activityInfo.getComponentName());
        Robolectric.buildActivity(OsmoTabActivity.class, view).setup();

        // The account settings open with the file's values and store them (bob@system, HTTP server).
        Intent open = s.started(AccountSettingsActivity.class);
        assertNotNull(open);
        AccountSettingsActivity settings = Robolectric.buildActivity(AccountSettingsActivity.class, open).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentByTag("account_settings_fragment");
        assertEquals("bob", fragment.findPreference("deskphone_dn_config").getSummary());
        assertEquals(s.server.baseUrl(), fragment.findPreference("server_config").getSummary());
        s.await(settings::isFinishing);
        assertEquals("bob@system", SecurePrefs.getDecryptedDN(s.app));
        assertEquals(s.server.baseUrl(), SecurePrefs.getDecryptedServer(s.app));
        assertEquals("secret", SecurePrefs.getDecryptedPassword(s.app));

        // Saved while alice was signed in: bob is signed in, and the server keeps his session alone.
        s.await(() -> RestService.isLoggedIn() && s.server.online("bob@system") && !s.server.online("alice@system"));
        s.settle(3);
        assertTrue(RestService.isLoggedIn());
        assertEquals(List.of("bob@system"), s.server.sessionUsers());
    }
}
