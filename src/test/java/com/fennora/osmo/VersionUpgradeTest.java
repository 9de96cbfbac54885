/*
 * Checks that VersionUpgrade.checkVersionUpgrade moves credentials out of the default preferences
 * into the ones SecurePrefs reads. Each test seeds a saved version and values encrypted the way
 * that version stored them, runs the upgrade, and reads the values back decrypted through
 * SecurePrefs. simpleCryptoEncrypt rebuilds the older hex format, so that path can be seeded
 * without old app code.
 */
package com.fennora.osmo;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.test.core.app.ApplicationProvider;

import com.fennora.osmo.securityutils.FreshOsmoCrypto;
import com.fennora.osmo.securityutils.OsmoCrypto;
import com.fennora.osmo.settings.SecurePrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * An upgrade moves the stored credentials of older versions out of the default preferences into
 * the encrypted ones, decrypting them with the scheme the saved version used.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionUpgradeTest {

    private Context context;
    private SharedPreferences defaults;

    @Before
    public void setUp() throws Exception {
        FreshOsmoCrypto.install();
        context = ApplicationProvider.getApplicationContext();
        defaults = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Test
    public void versionsFrom64MigrateTheOsmoCryptoScheme() throws Exception {
        // A saved version of 70 puts the stored values on the OsmoCrypto path. The version is
        // committed before the credentials are encrypted against the same default preferences.
        defaults.edit().putInt("application_saved_version", 70).commit();
        defaults.edit()
                .putString("deskphone_dn", OsmoCrypto.Companion.encrypt(defaults, "alice@system"))
                .putString("password", OsmoCrypto.Companion.encrypt(defaults, "secret"))
                .commit();

        // The upgrade returns the version that was saved before it ran. The stored version is then
        // overwritten, as the last assertion checks.
        assertEquals(70, VersionUpgrade.checkVersionUpgrade(context));

        assertEquals("alice@system", SecurePrefs.getDecryptedDN(context));
        assertEquals("secret", SecurePrefs.getDecryptedPassword(context));
        assertEquals(100086, defaults.getInt("application_saved_version", 0));
    }

    @Test
    public void olderVersionsMigrateTheSimpleCryptoScheme() throws Exception {
        // A saved version of 12 takes the older SimpleCrypto path, so the password and server are
        // seeded in that format.
        defaults.edit()
                .putInt("application_saved_version", 12)
                .putString("password", simpleCryptoEncrypt("secret"))
                .putString("server", simpleCryptoEncrypt("http://127.0.0.1:8080"))
                .commit();

        VersionUpgrade.checkVersionUpgrade(context);

        assertEquals("secret", SecurePrefs.getDecryptedPassword(context));
        assertEquals("http://127.0.0.1:8080", SecurePrefs.getDecryptedServer(context));
        // Without a stored server IP the default one is taken along.
        assertEquals("0.0.0.0", SecurePrefs.getDecryptedServerIP(context));
    }

    /** What versions before 64 stored: hex of AES/ECB under SimpleCrypto's key. */
    private static String simpleCryptoEncrypt(String text) throws Exception {
        // The key is the first 16 bytes of a SHA-256 digest of a fixed phrase, which gives
        // AES-128.
        byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest("OsmoSimpleCrypto".getBytes()), 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        StringBuilder hex = new StringBuilder();
        // Each cipher byte becomes two uppercase hex digits. For example, the 6 bytes of "secret"
        // pad to one 16-byte block, giving 32 hex characters.
        for (byte b : cipher.doFinal(text.getBytes())) hex.append(String.format("%02X", b));
        return hex.toString();
    }
}
