/*
 * Checks that a managed policy, set before sign-in, leaves the advanced settings' direct-mode
 * switch off and disabled. The restriction bundle goes into Robolectric's RestrictionsManager
 * shadow first, then alice signs in, then Settings is opened down to its advanced screen and the
 * switch is read.
 */
package com.fennora.osmo.ui;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.RestrictionsManager;
import android.os.Bundle;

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

/** A managed "allow direct calls: false", there on a fresh install, shows direct mode off and locked in Settings. */
@RunWith(RobolectricTestRunner.class)
public class ManagedDirectModeTest {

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
    public void noDirectCallsShowsDirectModeOffAndLocked() {
        // The device's policy, there before the app starts: no direct calls, locked.
        Bundle config = new Bundle();
        // The value key and its companion key are both false; in ManagedSettingsLockTest a false
        // companion key is what shows the setting as locked.
        config.putBoolean("allow_cdn_calls", false);
        config.putBoolean("allowCdnCallsEnabled", false);
        // Set before signedIn so that the policy is already in place when the app starts and
        // builds its Settings.
        shadowOf(s.app.getSystemService(RestrictionsManager.class)).setApplicationRestrictions(config);
        OsmoTabActivity tabs = s.signedIn("alice");

        Settings advanced = s.settingsScreen(s.settings(tabs).findPreference("advance_settings"));
        SwitchPreference direct = advanced.findPreference(Settings.DIRECT_MODE_IS_ACTIVE);
        // Unchecked comes from the policy's value, and disabled comes from the lock.
        assertFalse(direct.isChecked());
        assertFalse(direct.isEnabled());
    }
}
