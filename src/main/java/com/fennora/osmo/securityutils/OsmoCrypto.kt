/*
 * Encrypts and decrypts strings with AES/CBC, using a key derived by PBKDF2 from an internally
 * assembled password and a salt kept under "lsalt". encrypt creates and stores the salt on first
 * use and returns the Base64 IV and the cipher text joined by ']'. decrypt reads that format back
 * from the preferences passed to it. Both functions build the shared password lazily through
 * initPassword.
 */
package com.fennora.osmo.securityutils

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import android.util.Base64
import com.fennora.osmo.log.Log
import com.fennora.osmo.util.SingletonHolder
import java.security.InvalidKeyException
import java.security.Key
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.security.spec.InvalidKeySpecException
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

class OsmoCrypto private constructor(context: Context)
{

    //region Init and Teardown
    var sharedPreferences: SharedPreferences =
        LibEncryptedPrefs.initialize(context,
                                     ENCRYPTED_FILENAME)


    //endregion
    companion object : SingletonHolder<OsmoCrypto, Context>(::OsmoCrypto)
    {

        const val ENCRYPTED_FILENAME = "encrypted_data"

        // Shared by encrypt and decrypt; it is null until one of them first calls initPassword.
        private var password: String? = null

//region Class Functions
        private fun rot18(str: String): String
        {
            // Rotates ASCII letters by 13 within their case and digits by 5, so 'a' becomes 'n',
            // 'N' becomes 'A' and '0' becomes '5'; other characters are unchanged, and applying it
            // twice returns the input.
            if (TextUtils.isEmpty(str))
            {
                return str
            }
            val len = str.length
            var decStr = ""
            for (i in 0 until len)
            {
                var c = str[i].code
                when
                {
                    c in 97..109 ->
                    {
                        c += 13
                    }
                    c in 110..122 ->
                    {
                        c -= 13
                    }
                    c in 65..77 ->
                    {
                        c += 13
                    }
                    c in 78..90 ->
                    {
                        c -= 13
                    }
                    c in 48..52 ->
                    {
                        c += 5
                    }
                    c in 53..57 ->
                    {
                        c -= 5
                    }
                }
                decStr += c.toChar()
            }
            return decStr
        }

        private fun initPassword()
        {
             // Any exception is only logged, and password keeps its previous value.
             try {
                 password = "a" + rot18("op") + rot18("678")
             } catch (e: Exception)
             {
                 Log.e("[OsmoCrypto]", "Constructor Error ", e)
             }
        }

        // Intentionally does nothing
        private fun logMessage(s: String)
        {
        }

        /**
         * Decrypts the value stored under the given key
         *
         * @param prefs preferences holding the encrypted value and the salt
         * @param key key of the encrypted value
         * @param value default used when nothing is stored under the key
         * @return the plain text, or null if decryption fails
         */
        fun decrypt(prefs: SharedPreferences, key: String,
                    value: String?): String?
        {
            if (password == null || password?.isEmpty() == true)
            {
                initPassword()
            }

            // With nothing stored under the key, the caller's value (or "" for null or empty) is
            // what gets parsed as IV and cipher text.
            val secDat = prefs.getString(key, if (value == null || value.isEmpty()) "" else value)
                    ?: ""

            // This must be the same salt that encrypt used, or the derived key differs and
            // decryption ends in the catch.
            val salt = Base64.decode(prefs.getString("lsalt", ""), Base64.NO_WRAP)
            var base: ByteArray? = null
            try
            {

                // Same password, salt, 1979 iterations and 256-bit length as encrypt, so both
                // derive the same AES key.
                val spec = PBEKeySpec(password!!.toCharArray(), salt, 1979, 256)
                val tmp = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec)
                val secret: Key = SecretKeySpec(tmp.encoded, "AES")
                val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
                // The input must split into exactly two parts, such as "abc]def"; text with no ']'
                // gives a single part and is rejected.
                val vals = secDat.split("]".toRegex())
                if (vals.size != 2)
                {
                    throw IllegalArgumentException("Passed data is incorrect. There was no IV specified with it.")
                }

                val iv = Base64.decode(vals[0], Base64.NO_WRAP)
                val encPw = Base64.decode(vals[1], Base64.NO_WRAP)
                cipher.init(Cipher.DECRYPT_MODE, secret, IvParameterSpec(iv))
                base = cipher.doFinal(encPw)
            }
            catch (e: Exception)
            {
                // Any failure, including a wrong key, bad padding or malformed input, ends here
                // and makes the method return null.
                Log.e("[OsmoCrypto]", "decryption exception", e)
            }
            logMessage("decrypt ($key) -> (${if (base != null) String(base) else null})")
            return if (base != null) String(base) else null
        }

        @Throws(
                InvalidKeyException::class,
                NoSuchAlgorithmException::class,
                InvalidKeySpecException::class,
                BadPaddingException::class,
                IllegalBlockSizeException::class,
                NoSuchPaddingException::class
               )
        /**
         * Encrypts the given text, creating and storing a salt first if none exists
         *
         * @param prefs preferences holding the salt
         * @param str plain text to encrypt
         * @return String the Base64 IV and cipher text, separated by ']'
         */
        fun encrypt(prefs: SharedPreferences, str: String): String
        {
            // Unlike decrypt, this function catches nothing, so crypto exceptions reach the
            // caller.
            if (password == null || password?.isEmpty() == true)
            {
                initPassword()
            }

            val salt: ByteArray
            val stored_salt = prefs.getString("lsalt", "")
            // The salt is generated once and then reused for every later call on these
            // preferences; apply writes asynchronously, but this call uses the local salt
            // directly.
            if (stored_salt == null || stored_salt.isEmpty())
            {
                val random = SecureRandom()
                salt = ByteArray(256)
                random.nextBytes(salt)
                val local_salt = Base64.encodeToString(salt, Base64.NO_WRAP)
                val editor = prefs.edit()
                editor.putString("lsalt", local_salt)
                editor.apply()
            }
            else
            {
                salt = Base64.decode(stored_salt, Base64.NO_WRAP)
            }
            val spec = PBEKeySpec(password!!.toCharArray(), salt, 1979, 256)
            val tmp = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec)
            val secret: Key = SecretKeySpec(tmp.encoded, "AES")
            val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
            // No IV is passed in, so the cipher generates one; it is read back from cipher.iv and
            // stored ahead of the cipher text so that decrypt can use it.
            cipher.init(Cipher.ENCRYPT_MODE, secret)
            var res = Base64.encodeToString(cipher.iv, Base64.NO_WRAP) + "]"

            // toByteArray encodes UTF-8 and decrypt's String(base) decodes UTF-8, so text
            // round-trips.
            val ciphertext = cipher.doFinal(str.toByteArray())
            res += Base64.encodeToString(ciphertext, Base64.NO_WRAP)
            logMessage("encrypt ($str) -> ($res)")
            return res
        }
    } //companion


}
