package com.fennora.osmo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;

import com.fennora.osmo.restservice.connection.RestService;
import com.fennora.osmo.restservice.connection.security.MyKeyManager;
import com.fennora.osmo.ui.fragments.Settings;
import com.fennora.osmo.util.AndroidKeyStoreHelper;
import com.fennora.osmo.util.CertificateUtil;
import com.google.android.material.tabs.TabLayout;
import com.telderen.osmc.activities.base.FragmentHostActivity;
import com.telderen.osmc.dialogs.CertificateInstallationDialog;
import com.torrovo.osmo.R;
import com.torrovo.osmo.login.my2fa.ComposeLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;

import kotlin.coroutines.EmptyCoroutineContext;

/**
 * Client certificates: another app views a *.osmc file (PKCS#12); the app installs it with the right
 * password, offers it to a UC server that requires it, lists it in Settings' certificate
 * management and removes it there.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientCertificateTest {

    @Rule
    public ComposeTestRule compose = AndroidComposeTestRule_androidKt.createEmptyComposeRule(EmptyCoroutineContext.INSTANCE);

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private Session s;
    private SSLServerSocket tls;

    @Before
    public void setUp() throws Exception {
        s = new Session(compose);
    }

    @After
    public void tearDown() throws Exception {
        if (tls != null) tls.close();
        s.close();
    }

    @Test
    public void installOfferListAndRemoveAClientCertificate() throws Exception {
        // The administrator's certificate file for alice, and the UC server's own key, made with the JDK.
        File osmc = Session.keyStore(dir.getRoot(), "alice.osmc", "OU=Alice phone, O=Example, CN=alice", "osmc-pass");
        File serverKey = Session.keyStore(dir.getRoot(), "server.p12", "CN=127.0.0.1", "server-pass", "-ext", "SAN=ip:127.0.0.1");
        // The UC server behind TLS that requires alice's certificate; the device trusts the server's certificate.
        String https = tlsInFrontOfServer(serverKey, "server-pass", osmc, "osmc-pass");
        System.setProperty("javax.net.ssl.trustStore", serverKey.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "server-pass");

        ComposeLoginActivity login = s.startToLogin();

        // Another app views the file; Android resolves the manifest's filter to the tabs, which open the installation.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(osmc), "application/octet-stream");
        view.setComponent(s.app.getPackageManager().resolveActivity(view, 0).activityInfo.getComponentName());
        OsmoTabActivity viewed = Robolectric.buildActivity(OsmoTabActivity.class, view).setup().get();
        assertTrue(viewed.isFinishing());
        Robolectric.buildActivity(CertificateInstallationDialog.class, s.started(CertificateInstallationDialog.class)).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();

        // A wrong password: the dialog tells so and nothing is installed.
        ((EditText) dialog.findViewById(R.id.EditText01)).setText("wrong");
        dialog.findViewById(R.id.ButtonOK).performClick();
        s.await(() -> dialog.findViewById(R.id.TextView02).getVisibility() == View.VISIBLE);
        assertEquals(s.app.getString(R.string.Certificate_incorrect_password), text(dialog.findViewById(R.id.TextView02)));
        assertNull(AndroidKeyStoreHelper.getKeyStore().getCertificateChain("phone"));
        assertFalse(CertificateUtil.sipCertificateExists(s.app));

        // The right one installs it (key store, and the file and password the SIP stack is given) and opens the management.
        ((EditText) dialog.findViewById(R.id.EditText01)).setText("osmc-pass");
        dialog.findViewById(R.id.ButtonOK).performClick();
        assertNotNull(AndroidKeyStoreHelper.getKeyStore().getCertificateChain("phone"));
        assertTrue(CertificateUtil.sipCertificateExists(s.app));
        assertEquals("certificate_management", s.started(FragmentHostActivity.class).getStringExtra("fragment_id"));

        // alice signs in to the server that requires her certificate.
        s.enterServer(https);
        s.signIn("alice", "secret");
        s.await(() -> login.isFinishing() && OsmoService.sip != null && OsmoService.sip.isRegistered() && RestService.isLoggedIn());
        assertEquals("phone", MyKeyManager.selectedClientAlias);

        // Settings > Advanced settings > Certificate management lists it by its name and its issuer's organization.
        TabLayout tabLayout = s.tabs.findViewById(R.id.sliding_tabs);
        s.await(() -> tabLayout.getTabCount() == 6);
        tabLayout.getTabAt(OsmoTabActivity.SETTINGS_TAB).select();
        s.await(() -> settings(s.tabs) != null);
        settings(s.tabs).findPreference("advance_settings").performClick();
        FragmentHostActivity advanced = Robolectric.buildActivity(FragmentHostActivity.class, s.started(FragmentHostActivity.class)).setup().get();
        ((PreferenceFragmentCompat) advanced.getSupportFragmentManager().findFragmentByTag("settings_fragment"))
                .findPreference("certificate_management").performClick();
        FragmentHostActivity management = Robolectric.buildActivity(FragmentHostActivity.class, s.started(FragmentHostActivity.class)).setup().get();
        ListView list = management.findViewById(android.R.id.list);
        s.await(() -> list.getChildCount() == 1);
        assertTrue(text(list.getChildAt(0).findViewById(R.id.certificates_list)).startsWith("Alice phone\n"));
        assertTrue(text(list.getChildAt(0).findViewById(R.id.certificates_list)).contains(s.app.getString(R.string.Issuer) + " Example\n"));

        // A long press offers Delete; once confirmed, the list is empty and the key is gone.
        list.getChildAt(0).performLongClick();
        ListView menu = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        s.await(() -> list.getAdapter().getCount() == 0);
        assertNull(AndroidKeyStoreHelper.getKeyStore().getCertificateChain("phone"));
        assertFalse(CertificateUtil.sipCertificateExists(s.app));
    }

    private static PreferenceFragmentCompat settings(OsmoTabActivity tabs) {
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (f instanceof Settings && f.getView() != null) return (PreferenceFragmentCompat) f;
        }
        return null;
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** TLS on a free loopback port in front of the server stand-in; it requires a client certificate that the given store holds. */
    private String tlsInFrontOfServer(File key, String keyPassword, File clients, String clientsPassword) throws Exception {
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(KeyStore.getInstance(key, keyPassword.toCharArray()), keyPassword.toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX");
        trust.init(KeyStore.getInstance(clients, clientsPassword.toCharArray()));
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        tls = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0, 50, InetAddress.getLoopbackAddress());
        tls.setNeedClientAuth(true);
        new Thread(() -> {
            try {
                while (true) {
                    Socket in = tls.accept();
                    Socket out = new Socket(InetAddress.getLoopbackAddress(), s.server.port());
                    pipe(in, out);
                    pipe(out, in);
                }
            } catch (IOException closed) {
            }
        }).start();
        return "https://127.0.0.1:" + tls.getLocalPort();
    }

    private static void pipe(Socket from, Socket to) {
        new Thread(() -> {
            try (from; to) {
                from.getInputStream().transferTo(to.getOutputStream());
            } catch (IOException closed) {
            }
        }).start();
    }
}
