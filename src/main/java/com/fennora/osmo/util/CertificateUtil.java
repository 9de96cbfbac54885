/*
 * Manages client certificates in two places: key-store entries reached through
 * AndroidKeyStoreHelper, and a separate PKCS#12 file, mtls_sip.p12, in the app files directory
 * whose password is kept through SecurePrefs. readCertificates lists the X.509 certificates of
 * key-store aliases that hold private keys and finds the selected client alias; deleteCertificate
 * relies on that list to pick which subject to remove. The SIP file is written from raw bytes or
 * from a content Uri, tested for non-empty existence and deleted by path. getKeyBKSStore
 * separately loads a BKS store file from the same directory.
 */
package com.fennora.osmo.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.telderen.osmc.LocalUser;
import com.telderen.osmc.WebService;
import com.fennora.osmo.log.Log;
import com.fennora.osmo.restservice.connection.security.MyKeyManager;
import com.fennora.osmo.settings.SecurePrefs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;
import javax.security.cert.CertificateException;

public class CertificateUtil {

    /**
     * Name of the BKS file under getFilesDir() and its password, both used by getKeyBKSStore.
     */
    public static final String MY_KEY_STORE          = "mykeystore.bks";
    public static final String MY_KEY_STORE_PASSWORD = "changeit";
    public static final String MY_KEY_ALIAS          = "my_key_alias";

    /**
     * Deletes every key-store entry whose X.509 subject equals that of the i-th certificate found
     * by readCertificates; i must be a valid index into that list, which holds only aliases with a
     * private key. Exceptions of the listed types are logged, and the method returns true unless
     * the key store is null.
     */
    public static boolean deleteCertificate(Context context, int i) {
        try {
            if (false) {
                throw (IOException) null;
            }
            if (false) {
                throw (CertificateException) null;
            }
            KeyStore ks = getKeyStore(context);
            if (ks == null) return false;

            Vector<X509Certificate> certs = new Vector<>(5);
            readCertificates(context, certs);

            String  alias;
            Certificate cert;
            X500Principal   principal;
            Enumeration<String> e = ks.aliases();
            while (e.hasMoreElements()) {
                alias = (String) e.nextElement();
                cert = ks.getCertificate(alias);
                principal = null;
                // Entries that are not an X509Certificate keep a null principal, which never
                // equals the chosen subject, so they are kept.
                if(cert instanceof X509Certificate) principal = ((X509Certificate) cert).getSubjectX500Principal();
                if (certs.get(i).getSubjectX500Principal().equals(principal)) {
                    // Matching is by subject only, so several aliases sharing that subject are all
                    // deleted.
                    AndroidKeyStoreHelper.deleteCertificate(alias);
                    Log.v("CertificateUtil", "deleted " + alias);
                }
            }

        } catch (KeyStoreException | IOException | Resources.NotFoundException | java.security.cert.CertificateException | NoSuchAlgorithmException | CertificateException e) {
            Log.e("CertificateUtil", "deleteCertificate", e);
        }

        return true;
    }

    /**
     * Returns null for a null context. When the BKS file does not exist the stream stays null, and
     * load then initializes an empty store instead of failing.
     */
    public static KeyStore getKeyBKSStore(Context context) throws IOException, KeyStoreException, NoSuchAlgorithmException, java.security.cert.CertificateException {
        if (context == null) {
            Log.e("CertificateUtil", "getKeyStore context is null");
            return null;
        }

        KeyStore ks = KeyStore.getInstance("bks");
        InputStream is = null;
        File store = new File(context.getFilesDir(), MY_KEY_STORE);
        if (store.exists()) {
            is = new FileInputStream(store);
        }
        try {
            ks.load(is, MY_KEY_STORE_PASSWORD.toCharArray());
        } finally {
            if (is != null) is.close();
        }

        return ks;
    }

    /**
     * The context is not used; the store always comes from AndroidKeyStoreHelper, which both
     * deleteCertificate and readCertificates depend on.
     */
    public static KeyStore getKeyStore(Context context)
            throws KeyStoreException, NoSuchAlgorithmException, java.security.cert.CertificateException{
        return AndroidKeyStoreHelper.getKeyStore();
    }

    public static void deleteSipCertificate(Context context) {
        if(sipCertificateExists(context)) {
            boolean result = new File(getSipCertificatePath(context)).delete();
            Log.d("CertificateUtil", "SIP certificate deleted " + result);
        }
    }

    /**
     * A zero-length file counts as absent, so a copy that wrote nothing is not reported as an
     * installed certificate.
     */
    public static boolean sipCertificateExists(Context context) {
        File cert = new File(getSipCertificatePath(context));
        return cert.exists() && cert.length() > 0;
    }

    @NonNull
    public static String getSipCertificatePath(Context context) {
        return context.getFilesDir() + File.separator + "mtls_sip.p12";
    }

    /**
     * Adds to certificates the X.509 certificate of each alias that holds a private key, in
     * enumeration order, and returns the position of the alias matching
     * MyKeyManager.selectedClientAlias case-insensitively. The position counts every alias, not
     * only those added. It is set only while a user is logged in and the base URL starts with
     * https; otherwise the result is -1. Example: aliases a, B, c with selection "b" give 1.
     */
    public static int readCertificates(Context context, Vector<X509Certificate> certificates) {
        int number = -1;
        String selectedCert = MyKeyManager.selectedClientAlias;

        try {
            if (false) {
                throw (CertificateException) null;
            }
            if (false) {
                throw (IOException) null;
            }
            String  alias;
            Certificate cert;
            KeyStore keyStore = getKeyStore(context);
            if (keyStore == null) return number;

            Enumeration<String> e = keyStore.aliases();
            int i = 0;
            while (e.hasMoreElements()) {
                alias = e.nextElement();
                if (LocalUser.getLoggedInUser() != null
                        && (WebService.getBaseURL().toLowerCase().startsWith("https"))
                        && selectedCert != null
                        && selectedCert.equalsIgnoreCase(alias))
                {
                    number = i;
                }
                // getKey is called with a null password; an entry whose key is not a PrivateKey,
                // or is null, adds no certificate but still advances i.
                Key key = keyStore.getKey(alias, null);
                if (key instanceof PrivateKey) {
                    cert = keyStore.getCertificate(alias);
                    if (cert != null && cert instanceof  X509Certificate) certificates.add((X509Certificate) cert);
                }
                i++;
            }
        }catch (KeyStoreException|UnrecoverableKeyException|NoSuchAlgorithmException|CertificateException e) {
            // On failure the error is logged, anything added before it stays in the vector, and
            // number keeps its last value.
            Log.e("CertificateUtil", "readCertificates failed", e);
        } catch (IOException | Resources.NotFoundException | java.security.cert.CertificateException e) {
            Log.e("CertificateUtil", "readCertificates io failed", e);
        }

        return number;
    }

    /**
     * Rejects null or empty bytes and an empty password before touching the file. Otherwise the
     * bytes overwrite mtls_sip.p12, and the password is stored only after the write completes. Any
     * exception returns false, possibly after the file has already been written.
     */
    public static boolean saveSipCertificateFromMDM(Context context, byte[] certificate, String pwd) {
        try {
            if (certificate == null || TextUtils.isEmpty(pwd) || certificate.length <= 0) {
                Log.e("CertificateUtil", "saveSipCertificate input is null");
                return false;
            }
            InputStream inputStream = new ByteArrayInputStream(certificate);
            File file = new File(getSipCertificatePath(context));
            try (OutputStream output = new FileOutputStream(file)) {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = inputStream.read(buffer)) > 0) {
                    output.write(buffer, 0, length);
                }
                inputStream.close();
                output.flush();
            }
            SecurePrefs.saveCertificatePassword(context, pwd);
        } catch (Exception e) {
            Log.e("CertificateUtil", "Failed to save certificate for MTLS", e);
            return false;
        }
        Log.i("CertificateUtil", "MDM. SIP certificate saved");
        return true;
    }

    /**
     * Copies the content behind the Uri into mtls_sip.p12, then stores pwd. If the resolver
     * returns a null stream, FileOutputStream has already created or truncated the file to zero
     * length, which sipCertificateExists treats as absent.
     */
    public static boolean saveSipCertificate(Context context, Uri certificate, String pwd) {
        try {
            ContentResolver content = context.getContentResolver();
            InputStream is = content.openInputStream(certificate);
            File file = new File(getSipCertificatePath(context));
            OutputStream output = new FileOutputStream(file);
            try {
                if (is == null) {
                    Log.e("CertificateUtil", "saveSipCertificate input is null");
                    return false;
                }
                byte[] buffer = new byte[1024];
                int length;
                while ((length = is.read(buffer)) > 0) {
                    output.write(buffer, 0, length);
                }
                output.flush();
            } finally {
                // Both streams are closed here, including on the early return for a null stream.
                if (is != null) is.close();
                output.close();
            }
            SecurePrefs.saveCertificatePassword(context, pwd);
        } catch (Exception e) {
            Log.e("CertificateUtil", "Failed to save certificate for MTLS", e);
            return false;
        }
        Log.i("CertificateUtil", "SIP certificate saved");
        return true;
    }

}
