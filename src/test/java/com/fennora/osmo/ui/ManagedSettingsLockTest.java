/*
 * Checks that a Wi-Fi-only setting locked by managed configuration shows on and disabled, and that
 * a click changes neither the switch nor the stored value. The restrictions are set in the
 * RestrictionsManager shadow before sign-in, Settings is opened to its advanced screen, and the
 * switch and shared preferences are read before and after the click.
 */
package com.fennora.osmo.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.RestrictionsManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.preference.SwitchPreference;

import com.fennora.osmo.ui.fragments.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kotlin.coroutines.EmptyCoroutineContext;

/** A setting that the device's managed configuration locks shows locked in Settings and can't be changed. */
@RunWith(RobolectricTestRunner.class)
public class ManagedSettingsLockTest {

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
    public void lockedSettingCannotChange() {
        // The device's policy, there before the app starts: Wi-Fi only, on and locked.
        Bundle config = new Bundle();
        // The restriction keys differ from the preference key: "useWifiOnly" carries the value and
        // "useWifiEnabled" false carries the lock, while the switch is stored as "use_wifi_only".
        config.putBoolean("useWifiOnly", true);
        config.putBoolean("useWifiEnabled", false);
        shadowOf(s.app.getSystemService(RestrictionsManager.class)).setApplicationRestrictions(config);
        OsmoTabActivity tabs = s.signedIn("alice");

        Settings advanced = s.settingsScreen(s.settings(tabs).findPreference("advance_settings"));
        SwitchPreference wifiOnly = advanced.findPreference("use_wifi_only");
        assertTrue(wifiOnly.isChecked());
        assertFalse(wifiOnly.isEnabled());
        // A click on a disabled preference, to show that the lock holds against the user.
        wifiOnly.performClick();
        // The condition is always true; the wait serves as a pause after the click, before the
        // results are read.
        s.await(() -> true);
        assertTrue(wifiOnly.isChecked());
        // The read falls back to false, so it passes only if true was stored from the policy and
        // the click left it in place.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(s.app).getBoolean("use_wifi_only", false));
    }
}
