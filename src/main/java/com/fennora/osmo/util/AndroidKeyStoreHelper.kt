/*
 * Uses the Android Keystore provider to delete an entry by alias, to fetch or create an AES secret
 * key under a fixed alias, and to move key entries from a BKS file in app storage into the Android
 * Keystore. Every method opens the store through getKeyStore, which loads a fresh instance on each
 * call. Migration acts only while the BKS file exists and deletes it after a full copy, so later
 * calls return at once.
 */
package com.fennora.osmo.util

import android.annotation.SuppressLint
import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import com.fennora.osmo.log.Log
import java.io.File
import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableEntryException
import java.security.cert.Certificate
import java.security.cert.CertificateException
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import java.security.cert.X509Certificate

object AndroidKeyStoreHelper {


    @JvmStatic
    fun deleteCertificate(alias: String) {
        try {
            val keyStore =  getKeyStore()
            if (keyStore.containsAlias(alias)) {
                keyStore.deleteEntry(alias)
                Log.d("AndroidKeyStoreHelper", "Certificate with alias '$alias' deleted from Android Keystore.")
            } else {
                Log.d("AndroidKeyStoreHelper", "Certificate with alias '$alias' not found in Android Keystore.")
            }

        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("AndroidKeyStoreHelper", "Certificate delete exception" + e.message)
        }
    }

    @JvmStatic
    @Throws(InvalidAlgorithmParameterException::class, NoSuchAlgorithmException::class, NoSuchProviderException::class)
    fun generateKey(): SecretKey {

        val keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore")
        val keyGenSpecs = KeyGenParameterSpec.Builder("my_key_alias", KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
        ).setBlockModes(KeyProperties.BLOCK_MODE_CBC).setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
            .setRandomizedEncryptionRequired(false).build()
        keyGenerator.init(keyGenSpecs)

       return keyGenerator.generateKey()
    }

    @JvmStatic
    @Throws(InvalidAlgorithmParameterException::class, KeyStoreException::class, NoSuchAlgorithmException::class,
        NoSuchProviderException::class, UnrecoverableEntryException::class, CertificateException::class)
    /**
     * The first call finds no alias and generates the key; later calls return the stored one.
     * Returns null when the entry under the alias is not a SecretKeyEntry.
     */
    fun getKey(): SecretKey? {
        val keyStore = getKeyStore()
        return if (!keyStore.containsAlias("my_key_alias")) generateKey() else (keyStore.getEntry(
            "my_key_alias", null) as? KeyStore.SecretKeyEntry)?.secretKey
    }

    @Throws(KeyStoreException::class, NoSuchAlgorithmException::class, CertificateException::class)
    @JvmStatic
    fun getKeyStore(): KeyStore {
        // load(null) opens the Android Keystore without a stream or password; an IOException is
        // printed and the store is still returned.
        val keyStore = KeyStore.getInstance("AndroidKeyStore")

        try {
            keyStore.load(null)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        Log.d("AndroidKeyStoreHelper", "Certificates keystore size: ${keyStore.size()}")

        return keyStore;
    }

    @SuppressLint("NewApi")
    @JvmStatic
    fun migrateCertificatesFromBksToAndroidKeystore(context: Context) {
        val bksFile = File(context.filesDir, "mykeystore.bks")
        if (!bksFile.exists()) {
            return
        }
        Log.d("AndroidKeyStoreHelper","migrateCertificatesFromBksToAndroidKeystore");


        val bksKeyStore = CertificateUtil.getKeyBKSStore(context)
        val aliases = bksKeyStore.aliases()
        try {
            while (aliases.hasMoreElements()) {
                val alias = aliases.nextElement() as String
                var privateKey: Key? = null
                var certificateChain: Array<Certificate>? = null

                // Only key entries are read; for a certificate-only alias privateKey stays null
                // and nothing is stored.
                if (bksKeyStore.isKeyEntry(alias)) {
                    // An entry protected by a different password throws here; the outer catch then
                    // ends the whole migration before the file is deleted.
                    val keyPassword = "changeit".toCharArray()
                    privateKey = bksKeyStore.getKey(alias, keyPassword)
                    certificateChain = bksKeyStore.getCertificateChain(alias)


                    // Falls back to a one-element chain built from the entry's own certificate
                    // when no chain is stored.
                    if (certificateChain == null) {
                        bksKeyStore.getCertificate(alias)?.let { certificate ->
                            certificateChain = arrayOf<Certificate>(certificate)
                        }
                    }
                    if(certificateChain != null) {
                        // An expired or not-yet-valid certificate throws a CertificateException
                        // that is only printed, so it is still migrated.
                        for (cert in certificateChain!!) {
                                    if( cert is X509Certificate){
                                        try {
                                            (cert as X509Certificate).checkValidity()
                                            } catch (e: CertificateException) {
                                                e.printStackTrace()
                                            }
                                    }

                            }
                        }
                }

                Log.d("AndroidKeyStoreHelper", "storingToAndroidKeystore");
                if(privateKey != null )
                // The Android Keystore takes no entry password, so null is passed; each call opens
                // the store again through getKeyStore.
                getKeyStore().setKeyEntry(alias, privateKey, null, certificateChain)
            }
            Log.d("AndroidKeyStoreHelper new size", "${getKeyStore().size()}");

            // Reached only when every alias was processed without an exception; otherwise the file
            // stays and the next call processes all aliases again, overwriting entries already
            // copied.
            if(bksFile.exists())
                bksFile.delete();

        }catch (e: Exception){
            e.printStackTrace()
            }
    }
}
