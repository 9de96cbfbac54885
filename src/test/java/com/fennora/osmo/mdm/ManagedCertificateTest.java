package com.fennora.osmo.mdm;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.startup.InitializationProvider;
import androidx.test.core.app.ApplicationProvider;

import com.fennora.osmo.securityutils.FreshOsmoCrypto;
import com.fennora.osmo.ui.Disclaimer;
import com.fennora.osmo.ui.Session;
import com.fennora.osmo.util.AndroidKeyStoreHelper;
import com.fennora.osmo.util.CertificateUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

/** A client certificate that an administrator's managed configuration hands in is installed when the app comes to the foreground. */
@RunWith(RobolectricTestRunner.class)
public class ManagedCertificateTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void managedCertificateIsInstalledOnForeground() throws Exception {
        FreshOsmoCrypto.install();
        Application app = ApplicationProvider.getApplicationContext();
        // The device's policy pushes a PKCS#12 client certificate and its password, both in Base64.
        File osmc = Session.keyStore(dir.getRoot(), "alice.osmc", "OU=Alice phone, CN=alice", "osmc-pass");
        Bundle config = new Bundle();
        config.putString("base64Cert", Base64.getEncoder().encodeToString(Files.readAllBytes(osmc.toPath())));
        config.putString("base64CertPassword", Base64.getEncoder().encodeToString("osmc-pass".getBytes()));
        shadowOf(app.getSystemService(RestrictionsManager.class)).setApplicationRestrictions(config);
        // Android starts the app's startup provider, then the launcher.
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        Robolectric.buildActivity(Disclaimer.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // The key is in the key store with its certificate, and the file the SIP stack is given is saved.
        assertTrue(AndroidKeyStoreHelper.getKeyStore().isKeyEntry("phone"));
        assertNotNull(AndroidKeyStoreHelper.getKeyStore().getCertificateChain("phone"));
        assertTrue(CertificateUtil.sipCertificateExists(app));
    }
}
