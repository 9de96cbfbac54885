/*
 * Writes credentials through OsmoCrypto's SharedPreferences, reads them back through SecurePrefs,
 * then opens the same file as raw preferences to check that no key or value holds them in plain
 * text. Finally the settings are cleared and the credentials must be gone.
 */
package com.fennora.osmo.securityutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.fennora.osmo.settings.SecurePrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The credentials that SecurePrefs hands out are kept encrypted in OsmoCrypto's preference file. */
@RunWith(RobolectricTestRunner.class)
public class SecurePrefsTest {

    @Before
    public void keyStore() throws Exception {
        // Each test gets a new Application, so the crypto instance is dropped and rebuilt for it.
        FreshOsmoCrypto.install();
    }

    @Test
    public void credentialsAreStoredEncrypted() {
        Context context = ApplicationProvider.getApplicationContext();
        // commit writes at once, so the reads below see the values.
        OsmoCrypto.Companion.getInstance(context).getSharedPreferences().edit()
                .putString("deskphone_dn", "alice@system")
                .putString("password", "s3cret-pass")
                .putString("server", "http://127.0.0.1:8080")
                .commit();

        assertEquals("alice@system", SecurePrefs.getUcSubscriberId(context));
        assertEquals("s3cret-pass", SecurePrefs.getUcPassword(context));
        assertTrue(SecurePrefs.hasCredentials(context));

        // The file itself holds neither the names nor the values in plain text.
        Map<String, ?> raw = context.getSharedPreferences(OsmoCrypto.ENCRYPTED_FILENAME, Context.MODE_PRIVATE).getAll();
        // Guards the loop below, which would pass on an empty file.
        assertFalse(raw.isEmpty());
        for (Map.Entry<String, ?> e : raw.entrySet()) {
            String text = e.getKey() + "=" + e.getValue();
            // Key and value are checked together, so the word "password" also catches a plain key
            // name; the entry is the failure message.
            assertFalse(text, text.contains("s3cret-pass") || text.contains("alice") || text.contains("password"));
        }

        SecurePrefs.clearUserSettings(context);
        // After clearing, the same check that passed above must now fail.
        assertFalse(SecurePrefs.hasCredentials(context));
    }
}
