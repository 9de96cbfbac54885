/*
 * Runs as an activity that shows a custom dialog for importing a PKCS#12 file, named by the
 * launching intent's data URI, into the key store returned by CertificateUtil. onCreate reads the
 * URI, builds the dialog and, when five or more private-key entries with X.509 certificates are
 * already stored, switches the dialog to an error state in which only the management button is
 * offered. OK runs installCertificate, which loads the file with the typed password, checks each
 * X.509 certificate in each key entry's chain for validity and duplicates, copies the key entries
 * and then asks CertificateUtil to save the file. installCertificateFromMDM follows the same steps
 * for Base64 text without any UI. Both paths assign the static keyStore field that
 * checkExistingCertificate, checkExistingCertificateMdm and hasDuplicateChain read, so those
 * helpers only work after one of the install methods has set it.
 */
package com.telderen.osmc.dialogs;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telderen.osmc.activities.base.AppActivity;
import com.telderen.osmc.activities.base.FragmentHostActivity;
import com.fennora.osmo.ui.OsmoTabActivity;
import com.fennora.osmo.util.CertificateUtil;
import com.torrovo.osmo.R;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Enumeration;

import javax.security.cert.CertificateException;

public class CertificateInstallationDialog extends AppActivity {
    private Dialog dialog;
    /**
     * Holds the activity itself, which is used as the context for the Dialog.
     */
    private final Context context = this;
    /**
     * Status line inside the dialog, shown after a failed install.
     */
    TextView statusView;
    private static final String TAG = "CertificateInDialog";
    /**
     * Store that the entries are written into and that the duplicate checks read. It is static, so
     * the MDM path and the dialog path share it, and the last install call decides what it holds.
     */
    private static KeyStore keyStore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing URI ends the activity before the dialog is created, which is why onDestroy
        // checks dialog for null.
        Uri certificateUri = getCertificateUriFromIntent();
        if (certificateUri == null) {
            Toast.makeText(getApplicationContext(), R.string.certificate_accessible, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.cert_intallation);
        TextView extractCertPassTextView = (TextView) dialog.findViewById(R.id.TextView01);
        extractCertPassTextView.setText(R.string.extract_cert_pass);
        Button manageCertMngntBtn = (Button) dialog.findViewById(R.id.ButtonCertificateMngnt);
        Button okBtn = (Button) dialog.findViewById(R.id.ButtonOK);
        Button cancelBtn = (Button) dialog.findViewById(R.id.ButtonCANCEL);
        EditText passwordEd = (EditText) dialog.findViewById(R.id.EditText01);
        statusView = (TextView) dialog.findViewById(R.id.TextView02);
        // The limit check runs before any listener is attached. countInstalledCertificates can
        // also delete the saved SIP certificate when it finds no entries.
        if (countInstalledCertificates() >= 5) {
            showAlertIcon(dialog);
            extractCertPassTextView.setVisibility(View.GONE);
            statusView.setVisibility(View.GONE);
            passwordEd.setVisibility(View.GONE);
            okBtn.setVisibility(View.GONE);
            cancelBtn.setVisibility(View.GONE);
            TextView errorText = (TextView) dialog.findViewById(R.id.TextView03);
            errorText.setVisibility(View.VISIBLE);
            manageCertMngntBtn.setVisibility(View.VISIBLE);
            Log.e(TAG, "Maximum number of certificates exceeded.");
        }

        manageCertMngntBtn.setOnClickListener(this::onManageCertificatesClick);
        // The lambda captures the password field and the URI, so the password is read only when OK
        // is pressed.
        okBtn.setOnClickListener(v -> onInstallClick(passwordEd, certificateUri, v)
        );
        // Both Cancel and the back button end the whole app process by killing its own pid, not
        // just this activity.
        cancelBtn.setOnClickListener(CertificateInstallationDialog::exitProcessOnCancelClick);
        Button backToMailBtn = (Button) dialog.findViewById(R.id.ButtonOK_backtomail);
        backToMailBtn.setOnClickListener(CertificateInstallationDialog::exitProcessOnBackToMailClick);

        dialog.show();
    }

    @Override
    protected void onDestroy() {
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    private void onManageCertificatesClick(View v) {
        dialog.dismiss();
        openCertificateManagement();
    }

    private void showStatusView() {
        statusView.setVisibility(View.VISIBLE);
    }

    /**
     * The result comes only from installCertificate, which has already written any error text into
     * the status view. On failure the status view is made visible again after 500 ms.
     */
    private void onInstallClick(EditText passwordEd, Uri certificateUri, View v) {
        String mPassword = passwordEd.getText().toString();
        if (installCertificate(mPassword, dialog, certificateUri)) {
            dialog.dismiss();
            openCertificateManagement();
            Log.i(TAG, "Certificate added successfully to NorriLio Mobile keychain.");
        } else {
            // error already logged by method
            Log.e(TAG, "An error occurred during certificate installation");
            statusView.postDelayed(() -> CertificateInstallationDialog.this.showStatusView(), 500);
        }
    }

    private static void exitProcessOnBackToMailClick(View v) {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private static void exitProcessOnCancelClick(View v) {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * The tab activity is started first, reordered to the front, and the fragment host second, so
     * that the certificate management screen ends up above it. This activity then finishes.
     */
    private void openCertificateManagement() {
        //to load the home screen first, then open the Certificate Mngnt screen
        Intent intent = new Intent(this, OsmoTabActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("com.torrovo.osmo.extra.INITIAL_SVC_START", true);
        startActivity(intent);

        Intent openCertInstallationIntent = new Intent(this, FragmentHostActivity.class);
        openCertInstallationIntent.putExtra("fragment_id", "certificate_management");
        startActivity(openCertInstallationIntent);
        finish();

    }

    private void handleCertificateUri(Uri certificatePath) {
    }

    /**
     * Walks every alias in the stored keyStore and reports a clash in one of two ways. A stored
     * private-key entry whose X.509 certificate equals installCert counts as the same certificate.
     * Separately, for every alias, including ones with no private key, hasDuplicateChain compares
     * chain subjects. The first clash writes an error into the dialog and returns true. A null
     * password is passed to getKey when reading the stored entries.
     */
    private boolean checkExistingCertificate(Dialog dialog, KeyStore installKeyStore, String installKeyStoreAlias, Certificate installCert)
            throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        final Enumeration<String> aliases = keyStore.aliases();
        while (aliases.hasMoreElements()) {
            final String alias = aliases.nextElement();
            final Key key = keyStore.getKey(alias, null);
            final Certificate cert = keyStore.getCertificate(alias);
            //Check if we already have the same certificate in NorriLio Mobile keychain.
            if (key instanceof PrivateKey && cert != null && cert instanceof X509Certificate) {
                if (installCert.equals((X509Certificate) cert)) {
                    if (dialog != null) {
                        showErrorWithMessageId(dialog, R.string.Certificate_already_exists);
                    }
                    Log.e(TAG, "Certificate already in NorriLio Mobile keychain.");
                    return true;
                }
            }
            // Example: a stored chain [leaf A, CA X] and an incoming chain [leaf B, CA X] share
            // the subject of CA X, so this returns true even though the leaves differ.
            if (hasDuplicateChain(installKeyStore, alias, installKeyStoreAlias)) {
                showErrorWithMessageId(dialog, R.string.Certificate_chain_duplicate);
                Log.e(TAG, "Duplicate found in certificate chain.");
                return true;
            }
        }
        return false;
    }

    /**
     * Same two checks as checkExistingCertificate, but it only logs, so it can run without a
     * dialog.
     */
    private static boolean checkExistingCertificateMdm(KeyStore installKeyStore, String installKeyStoreAlias, Certificate installCert)
            throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        final Enumeration<String> aliases = keyStore.aliases();
        while (aliases.hasMoreElements()) {
            final String alias = aliases.nextElement();
            final Key key = keyStore.getKey(alias, null);
            final Certificate cert = keyStore.getCertificate(alias);
            //Check if we already have the same certificate in NorriLio Mobile keychain.
            if (key instanceof PrivateKey && cert != null && cert instanceof X509Certificate) {
                if (installCert.equals((X509Certificate) cert)) {
                    Log.e(TAG, "MDM. Certificate already in NorriLio Mobile keychain.");
                    return true;
                }
            }
            if (hasDuplicateChain(installKeyStore, alias, installKeyStoreAlias)) {
                Log.e(TAG, "MDM. Duplicate found in certificate chain.");
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the URI through the content resolver and loads it as PKCS#12 with the given password,
     * or with a null char array when the password is null. A wrong password normally makes load
     * throw IOException. The finally block closes the stream whether or not load succeeds.
     */
    @NonNull
    private KeyStore loadKeyStoreFromUri(String keyStorePassword, Uri certificateUri) throws IOException, KeyStoreException, NoSuchAlgorithmException, java.security.cert.CertificateException {
        ContentResolver contentResolver = getContentResolver();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        KeyStore.PasswordProtection keyStorePP = new KeyStore.PasswordProtection(keyStorePassword != null ? keyStorePassword.toCharArray() : null);
        Log.i(TAG, "Certificate path: " + certificateUri);
        InputStream inputStream = contentResolver.openInputStream(certificateUri);
        try {
            // If the resolver returned null, load receives a null stream, which KeyStore treats as
            // a request for a new empty store with no aliases.
            keyStore.load(inputStream, keyStorePP.getPassword());
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
        return keyStore;
    }

    /**
     * Returns true only when every key entry has passed the checks and CertificateUtil has saved
     * the file. Each failure writes a message into the dialog and returns false.
     */
    private boolean installCertificate(String keyStorePassword, Dialog dialog, Uri certificatePath) {
        try {
            if (false) {
                throw (InvalidAlgorithmParameterException) null;
            }
            if (false) {
                throw (NoSuchProviderException) null;
            }
            if (false) {
                throw (CertificateException) null;
            }
            keyStore = CertificateUtil.getKeyStore(getApplicationContext());
            if (null == keyStore) {
                return false;
            }
            // getKey gets an empty array for a null password, while loadKeyStoreFromUri passes
            // null to load.
            final char[] keyAndCertificatePassword = keyStorePassword != null ? keyStorePassword.toCharArray() : new char[0];
            final KeyStore installKeyStore = loadKeyStoreFromUri(keyStorePassword, certificatePath);
            final Enumeration<String> installKeyStoreAliases = installKeyStore.aliases();
            while (installKeyStoreAliases.hasMoreElements()) {
                final String alias = installKeyStoreAliases.nextElement();
                Key privateKey = null;
                Certificate[] chain = null;
                // Entries that hold only trusted certificates are skipped and keep privateKey
                // null, so the copy step below leaves them out.
                if (installKeyStore.isKeyEntry(alias)) {
                    privateKey = installKeyStore.getKey(alias, keyAndCertificatePassword);
                    chain = installKeyStore.getCertificateChain(alias);
                    // If an entry has no chain, its single certificate is used as a one-element
                    // chain.
                    if (chain == null) {
                        Certificate singleCertificate = installKeyStore.getCertificate(alias);
                        if (singleCertificate != null) {
                            chain = new Certificate[]{singleCertificate};
                        }
                    }

                    if (chain != null) {
                        for (Certificate chainCert : chain) {
                            if (chainCert instanceof X509Certificate x509Cert) {
                                // An expired or not-yet-valid certificate throws a subclass of
                                // java.security.cert.CertificateException, which is caught below
                                // and shown as the expired message.
                                x509Cert.checkValidity();
                                // The first duplicate in any chain stops the whole install and
                                // returns false.
                                if (checkExistingCertificate(dialog, installKeyStore, alias, chainCert)) {
                                    return false;
                                }
                            }
                        }
                    }
                }
                if (keyStore != null && privateKey != null) {
                    // The entry is stored under the alias it had in the file, with a null entry
                    // password.
                    keyStore.setKeyEntry(alias, privateKey, null, chain);
                }
            }

            if (CertificateUtil.saveSipCertificate(getApplicationContext(), certificatePath, keyStorePassword)) {
                return true;
            } else {
                Log.e(TAG, "Cannot continue to save the KeyStore");
                return false;
            }
        } catch (final KeyStoreException e) {
            showErrorMessage(dialog, "KeyStoreException" + e.getMessage());
            Log.e(TAG, "KeyStoreException", e);
        } catch (final NoSuchAlgorithmException e) {
            showErrorMessage(dialog, "NoSuchAlgorithmException" + e.getMessage());
            Log.e(TAG, "NoSuchAlgorithmException", e);
        } catch (final java.security.cert.CertificateException e) {
            showErrorWithMessageId(dialog, R.string.Certificate_has_expired);
            Log.e(TAG, "Try to install an expired certificate.", e);
        } catch (final FileNotFoundException e) {
            showErrorMessage(dialog, "FileNotFoundException: " + e.getMessage());
            Log.e(TAG, "FileNotFoundException", e);
        } catch (final IOException e) {
            showAlertIcon(dialog);
            showErrorMessage(dialog, getString(R.string.Certificate_incorrect_password));
            Log.e(TAG, "Incorrect password entered during certificate installation.", e);
        } catch (final UnrecoverableEntryException | InvalidAlgorithmParameterException | NoSuchProviderException | CertificateException e) {
            showErrorMessage(dialog, "UnrecoverableKeyException: " + e.getMessage());
            Log.e(TAG, "Install certificate UnrecoverableKeyException", e);
        }
        return false;
    }

    /**
     * Returns true when any certificate in the stored chain for alias has the same subject
     * principal as any certificate in the incoming chain for installKeyStoreAlias. If either chain
     * is null the result is false. Every element of both chains must be an X509Certificate,
     * because the casts are unchecked.
     */
    private static boolean hasDuplicateChain(KeyStore installKeyStore, String alias, String installKeyStoreAlias) throws KeyStoreException {


        final Certificate[] certificates = keyStore.getCertificateChain(alias);
        final Certificate[] installedCertificates = installKeyStore.getCertificateChain(installKeyStoreAlias);

        boolean exist = false;
        if (certificates != null && installedCertificates != null) {
            exist = certificates != null && installedCertificates != null &&
                    Arrays.stream(certificates).anyMatch(certificate -> Arrays.stream(installedCertificates).
                            anyMatch(installedCertificate -> {
                                X509Certificate x509Certificate = (X509Certificate) certificate;
                                X509Certificate x509InstalledCertificate = (X509Certificate) installedCertificate;
                                return x509InstalledCertificate.getSubjectX500Principal().equals(x509Certificate.getSubjectX500Principal());
                            }));
        }
        return exist;
    }

    /**
     * Counts stored aliases that have both a private key and an X.509 certificate. If a listed
     * exception occurs, it logs and keeps the count reached so far. A null store returns 0 at once
     * without running the delete below.
     */
    private int countInstalledCertificates() {
        int countCertificates = 0;
        try {
            if (false) {
                throw (IOException) null;
            }
            if (false) {
                throw (CertificateException) null;
            }
            KeyStore localKeyStore = CertificateUtil.getKeyStore(getApplicationContext());
            if (null == localKeyStore) {
                return countCertificates;
            }
            Log.d(TAG, "Certificates size: " + localKeyStore.size());
            final Enumeration<String> aliases = localKeyStore.aliases();
            while (aliases.hasMoreElements()) {
                final String alias = aliases.nextElement();
                final Key key = localKeyStore.getKey(alias, null);
                if (key instanceof PrivateKey) {
                    final Certificate cert = localKeyStore.getCertificate(alias);
                    if (cert != null && cert instanceof X509Certificate) {
                        countCertificates++;
                    }
                }
            }
        } catch (final KeyStoreException
                       | NoSuchAlgorithmException
                       | java.security.cert.CertificateException
                       | IOException
                       | UnrecoverableEntryException
                       | CertificateException e) {
            Log.e(TAG, "Check number of installed certificates failed", e);
        }
        // When the count is zero, which includes an exception hit before the first match, the
        // saved SIP certificate is deleted through CertificateUtil.
        if (countCertificates == 0) {
            CertificateUtil.deleteSipCertificate(getApplicationContext());
        }
        return countCertificates;
    }

    /**
     * Returns the intent's data URI, or null when there is no intent or no data, and logs
     * whichever is missing.
     */
    private @Nullable
    Uri getCertificateUriFromIntent() {
        Uri certificatePath = null;
        Intent intent = this.getIntent();
        if (intent != null) {
            certificatePath = intent.getData();
            if (certificatePath != null) {
                handleCertificateUri(certificatePath);
            } else {
                Log.e(TAG, "Certificate path not provided in intent");
            }
        } else {
            Log.e(TAG, "Certificate intent is null");
        }
        return certificatePath;
    }

    /**
     * Looks up the status view in the given dialog each time instead of using the statusView
     * field.
     */
    private void showErrorMessage(Dialog dialog, String msg) {
        TextView statusView = (TextView) dialog.findViewById(R.id.TextView02);
        statusView.setVisibility(View.VISIBLE);
        statusView.setText(msg);
    }

    private void showAlertIcon(Dialog dialog) {
        ImageView iv = (ImageView) dialog.findViewById(R.id.imageView_alert);
        iv.setVisibility(View.VISIBLE);
    }

    /**
     * Switches the dialog to its error layout. The prompt, password field, OK and Cancel are
     * hidden, and only the back button and the message stay visible.
     */
    private void showErrorWithMessageId(Dialog dialog, int errorMessageId) {
        showAlertIcon(dialog);
        TextView extractCertPassTextView = (TextView) dialog.findViewById(R.id.TextView01);
        extractCertPassTextView.setVisibility(View.GONE);
        EditText passwordEd = (EditText) dialog.findViewById(R.id.EditText01);
        passwordEd.setVisibility(View.GONE);
        Button okBtn = (Button) dialog.findViewById(R.id.ButtonOK);
        okBtn.setVisibility(View.GONE);
        Button cancelBtn = (Button) dialog.findViewById(R.id.ButtonCANCEL);
        cancelBtn.setVisibility(View.GONE);
        Button backToMailBtn = (Button) dialog.findViewById(R.id.ButtonOK_backtomail);
        backToMailBtn.setVisibility(View.VISIBLE);
        showErrorMessage(dialog, getString(errorMessageId));
    }

    /**
     * The certificatePath argument holds Base64 text of the PKCS#12 data, not a path. Empty or
     * null text returns false straight away. success starts as true, and each caught failure that
     * sets it to false makes the method return false.
     */
    public static boolean installCertificateFromMDM(String keyStorePassword, String certificatePath, Context context) {
        // Get certificate from MDM
        if (TextUtils.isEmpty(certificatePath)) {
            return false;
        }
        boolean success = true;
        try {
            if (false) {
                throw (InvalidAlgorithmParameterException) null;
            }
            if (false) {
                throw (NoSuchProviderException) null;
            }
            if (false) {
                throw (CertificateException) null;
            }
            keyStore = CertificateUtil.getKeyStore(context);
            if (null == keyStore) {
                return false;
            }
            final char[] keyAndCertificatePassword = keyStorePassword != null ? keyStorePassword.toCharArray() : new char[0];
            // Newlines are removed before decoding. Text that is not valid Base64 makes decode
            // throw IllegalArgumentException, which is caught below.
            byte[] decodedCredential = Base64.decode(certificatePath.replaceAll("\n", "").getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
            final KeyStore installKeyStore = loadKeyStoreFromBytes(keyStorePassword, decodedCredential);
            final Enumeration<String> installKeyStoreAliases = installKeyStore.aliases();
            while (installKeyStoreAliases.hasMoreElements()) {
                final String alias = installKeyStoreAliases.nextElement();
                Key privateKey = null;
                Certificate[] chain = null;
                if (installKeyStore.isKeyEntry(alias)) {
                    privateKey = installKeyStore.getKey(alias, keyAndCertificatePassword);
                    chain = installKeyStore.getCertificateChain(alias);
                    if (chain == null) {
                        Certificate singleCertificate = installKeyStore.getCertificate(alias);
                        if (singleCertificate != null) {
                            chain = new Certificate[]{singleCertificate};
                        }
                    }

                    if (chain != null) {
                        for (Certificate chainCert : chain) {
                            if (chainCert instanceof X509Certificate) {
                                X509Certificate x509Cert = (X509Certificate) chainCert;
                                x509Cert.checkValidity();
                                if (checkExistingCertificateMdm(installKeyStore, alias, chainCert)) {
                                    return false;
                                }
                            }
                        }
                    }
                }
                // Unlike the dialog path, this calls setKeyEntry for every alias whenever the
                // store is present, without checking privateKey.
                if (keyStore != null) {
                    keyStore.setKeyEntry(alias, privateKey, null, chain);
                }
            }

            // The decoded bytes, not a URI, are handed to CertificateUtil for saving.
            if (CertificateUtil.saveSipCertificateFromMDM(context, decodedCredential, keyStorePassword)) {
                success = true;
            } else {
                Log.e(TAG, "Cannot continue to save the KeyStore");
                success = false;
            }
        } catch (final KeyStoreException e) {
            Log.e(TAG, "KeyStoreException", e);
            success = false;
        } catch (final NoSuchAlgorithmException e) {
            Log.e(TAG, "NoSuchAlgorithmException", e);
            success = false;
        } catch (final java.security.cert.CertificateException e) {
            Log.e(TAG, "Try to install an expired certificate.", e);
            success = false;
        } catch (final FileNotFoundException e) {
            Log.e(TAG, "FileNotFoundException", e);
            success = false;
        } catch (final IOException e) {
            Log.e(TAG, "Incorrect password entered during certificate installation.", e);
            success = false;
        } catch (final UnrecoverableEntryException | InvalidAlgorithmParameterException | NoSuchProviderException e) {
            Log.e(TAG, "Install certificate UnrecoverableKeyException", e);
            success = false;
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Install certificate IllegalArgumentException", e);
            success = false;
        } catch (final CertificateException e) {
            Log.i(TAG, "CertificateException");
        }
        Log.i(TAG, "MDM. Install certificate");
        return success;
    }

    /**
     * Same PKCS#12 load as loadKeyStoreFromUri, but from memory. A ByteArrayInputStream holds no
     * system resource.
     */
    @NonNull
    private static KeyStore loadKeyStoreFromBytes(String keyStorePassword, byte[] decodedCredential) throws IOException, KeyStoreException, NoSuchAlgorithmException, java.security.cert.CertificateException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        KeyStore.PasswordProtection keyStorePP = new KeyStore.PasswordProtection(keyStorePassword != null ? keyStorePassword.toCharArray() : null);
        InputStream inStream = new ByteArrayInputStream(decodedCredential);
        keyStore.load(inStream, keyStorePP.getPassword());
        inStream.close();
        return keyStore;
    }
}
