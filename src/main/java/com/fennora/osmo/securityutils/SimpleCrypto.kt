package com.fennora.osmo.securityutils

import com.fennora.osmo.log.Log
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * The oldest scheme for stored credentials (app versions below 64), which VersionUpgrade migrates
 * from: the value is the hex text of AES/ECB/PKCS5 cipher text, under a 128-bit key taken from the
 * SHA-256 of a fixed seed.
 */
object SimpleCrypto
{
    private const val SEED = "OsmoSimpleCrypto"

    private fun rawKey(): ByteArray =
        MessageDigest.getInstance("SHA-256").digest(SEED.toByteArray()).copyOf(16)

    /**
     * @param encrypted hex text, two digits per byte
     * @return the plain text, or null if the value is not in this form
     */
    @JvmStatic
    fun decrypt(encrypted: String): String?
    {
        return try
        {
            val bytes = ByteArray(encrypted.length / 2) { i ->
                encrypted.substring(2 * i, 2 * i + 2).toInt(16).toByte()
            }
            val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(rawKey(), "AES"))
            String(cipher.doFinal(bytes))
        }
        catch (e: Exception)
        {
            Log.e("[SimpleCrypto]", "decryption exception", e)
            null
        }
    }
}
