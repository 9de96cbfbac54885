/*
 * Signs a user in, opens Settings, and checks About twice: its dialog shows the installed version
 * name, and the licence entry starts AboutActivity, built here from that intent, which shows the
 * bundled EULA page without buttons.
 */
package com.fennora.osmo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;

import com.fennora.osmo.AboutActivity;
import com.fennora.osmo.ui.fragments.Settings;
import com.torrovo.osmo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import kotlin.coroutines.EmptyCoroutineContext;

/** About in Settings: the app's version, and the licence agreement in its own screen. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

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
    public void versionAndLicence() throws Exception {
        OsmoTabActivity tabs = s.signedIn("alice");
        // The Settings fragment inside the signed-in tabs, whose preferences the test clicks by
        // key.
        Settings settings = s.settings(tabs);

        // About shows the installed version.
        settings.findPreference("key_about").performClick();
        // The dialog may appear later; waiting for the version view tells it apart from any
        // earlier dialog.
        s.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.aboutVersionTextViewId) != null);
        Dialog about = ShadowDialog.getLatestDialog();
        String version = s.app.getPackageManager().getPackageInfo(s.app.getPackageName(), 0).versionName;
        String shown = ((TextView) about.findViewById(R.id.aboutVersionTextViewId)).getText().toString();
        // The label, a colon, a space and a newline precede the version name; contains leaves room
        // for other text.
        assertTrue(shown, shown.contains(s.app.getString(R.string.version) + ": \n" + version));
        // Dismissed so it no longer shows before the next screen is opened.
        about.dismiss();

        // The licence agreement opens in its own screen.
        settings.findPreference("EULA").performClick();
        Intent open = s.started(AboutActivity.class);
        assertNotNull(open);
        // Robolectric does not launch started activities, so the test builds one from the recorded
        // intent.
        AboutActivity eula = Robolectric.buildActivity(AboutActivity.class, open).setup().get();
        assertEquals(s.app.getString(R.string.eula_label), eula.getTitle().toString());
        // The buttons row is hidden on this screen.
        assertEquals(View.GONE, eula.findViewById(R.id.buttonsLayout).getVisibility());
        // The WebView shadow records the last URL given to it; this one names a raw resource of
        // the app.
        assertEquals("file:///android_res/raw/eula.html", shadowOf((WebView) eula.findViewById(R.id.eulaWebView)).getLastLoadedUrl());
    }
}
