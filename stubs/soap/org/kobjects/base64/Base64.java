/*
 * Stand-in for org.kobjects.base64 (shipped with the outside SOAP library, which no registry
 * serves): only the two calls the app makes, done by the platform's android.util.Base64.
 */
package org.kobjects.base64;

public class Base64 {
    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String data) {
        return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
    }
}
