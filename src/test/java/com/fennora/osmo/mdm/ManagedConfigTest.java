package com.fennora.osmo.mdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.startup.InitializationProvider;
import androidx.test.core.app.ApplicationProvider;

import com.fennora.osmo.securityutils.FreshOsmoCrypto;
import com.fennora.osmo.settings.SecurePrefs;
import com.fennora.osmo.ui.Disclaimer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An administrator's managed configuration reaches the app's settings when the app comes to the foreground. */
@RunWith(RobolectricTestRunner.class)
public class ManagedConfigTest {

    @Test
    public void restrictionsApplyOnForeground() throws Exception {
        FreshOsmoCrypto.install();
        Application app = ApplicationProvider.getApplicationContext();
        // The device's policy pushes a server address that the user may not edit.
        Bundle config = new Bundle();
        config.putString("serverUrl", "https://uc.example.test");
        config.putBoolean("serverUrlEnabled", false);
        shadowOf(app.getSystemService(RestrictionsManager.class)).setApplicationRestrictions(config);
        // Android starts the app's startup provider, then the launcher.
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        Robolectric.buildActivity(Disclaimer.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("https://uc.example.test", SecurePrefs.getDecryptedServer(app));
        assertFalse(MDMManager.serverUrlEnabled(app));
    }
}
