/*
 * Static helpers with no shared state. They resolve display names and file paths for content URIs,
 * guess MIME types from URL extensions, format byte counts, inflate deflate and gzip payloads, and
 * add a SIP prefix to addresses. They also build a screen-share viewer URL from a conference URL.
 * For that URL, getWebViewUrl reads the user's names through getUserFirstName and getUserLastName,
 * which fall back to fixed defaults when the RestUser singleton has none, and then URL-encodes
 * each name with encodeParam.
 */
package com.fennora.osmo.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.annotation.Nullable;

import com.fennora.osmo.log.Log;
import com.fennora.osmo.restservice.servlet.RestUser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.zip.DataFormatException;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;

public class GeneralUtils {

    /**
     * Used as the prefix of the fallback first name in getUserFirstName.
     */
    public static final String OSMO_DIRECTORY = "NorriLio";

    /**
     * Method extracts first element from comma delimited string
     */
    public static String firstElementIn(String source) {
        // Null input gives an empty string, and input without a comma is returned whole, so "abc"
        // gives "abc" and "a,b" gives "a".
        String firstElement = "";
        if (source != null) {
            if (!source.contains(",")) {
                firstElement = source;
            } else {
                String[] elements = source.split(",");
                // The length check covers input made only of commas: "," splits to zero elements
                // and yields "". For ",b" the first element is "", so the result is also "".
                if (elements.length > 0) {
                    firstElement = elements[0];
                }
            }
        }
        return firstElement;
    }

    @Nullable
    public static String getFileName(Context context, @Nullable Uri uri){
        // The provider's display-name column is tried first. If it gives nothing, the last segment
        // of the URI path is used, so a path ending in "/docs/a.pdf" gives "a.pdf".
        String result = null;

        if (uri != null &&  ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    final int colIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    // getColumnIndex returns -1 when the provider has no display-name column,
                    // which leaves result null for the path fallback.
                    if (colIndex >= 0) {
                        result = cursor.getString(colIndex);
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        if (result == null && uri != null) {
            result = uri.getPath();
            // A path with no slash is kept whole, and a null path leaves the result null.
            final int cut = result != null ? result.lastIndexOf('/') : -1;
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    /**
     * Method gets full Path of the file on respective storage using it content URI
     */
    public static String getFilePath(Context context, Uri uri) {

        String filePath = "";
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // Get uri related document id
            String documentId = DocumentsContract.getDocumentId(uri);

            // Document ids have the form "type:id", so "image:42" looks up row _id 42. Ids that do
            // not split into exactly two parts return "".
            String idArray[] = documentId.split(":");
            if (idArray.length == 2) {
                String realDocId = idArray[1];

                String[] columns = {"_data"};
                // Only the MediaStore image collection is searched, so an id that matches no image
                // row leaves filePath as "".
                Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, "_id=?", new String[]{realDocId}, null);
                final int column_index = cursor.getColumnIndex(columns[0]);
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(column_index);
                }
                cursor.close();
            }
        } else {
            // URIs that are not document URIs return their raw path.
            filePath = uri.getPath();
        }
        return filePath;
    }

    /**
     * Method tries to get MimeType from URL by retrieving URLs file extension.
     * It will be successful in most cases, in other cases we will obtain null.
     */
    public static String getMimeType(String url) {
        String type = null;
        try {
            // Reserved characters are percent-escaped. URLEncoder writes a space as "+", which is
            // replaced by "%20", so "my file.pdf" becomes "my%20file.pdf" and the text after the
            // last dot stays the extension.
            url = URLEncoder.encode(url, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, the URL is used unencoded.
            Log.e("[GeneralUtils]", "UnsupportedEncodingException while trying encode file URL: ", e);
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(url).toLowerCase();
        if (extension != null) {
            // Unknown extensions give null.
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }

        return type;
    }

    /**
     * Converts Bitmap to Byte array
     */
    public static byte[] convertBitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The bitmap is encoded as JPEG at maximum quality. JPEG has no alpha channel, so
        // transparency is not kept.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Converts value in bytes to human readable format.
     */
    public static String getBytesToHumanReadSizeString(Double bytes) {
        DecimalFormat df = new DecimalFormat("0.0");
        // The thresholds are 1000 but the divisor is 1024. So 1010 bytes becomes 0.986 and prints
        // "1.0 KB", and 2,000,000 bytes becomes 1953.1 KB, then prints "1.9 MB". Larger values
        // stay in MB. A null argument throws NullPointerException on unboxing.
        if (bytes > 1000) {
            Double kBytes = bytes / 1024;
            if (kBytes > 1000) {
                kBytes = kBytes / 1024;
                return df.format(kBytes).concat(" MB");
            } else {
                return df.format(kBytes).concat(" KB");
            }
        } else {
            return df.format(bytes).concat(" B");
        }

    }

    public static String getOsmoPublicPath(Context context) {
        // This is the app-specific external downloads directory, which is null when external
        // storage is unavailable. In that case pathSDCard stays "" and the subfolder is resolved
        // without that parent.
        File directoryPublicDownloads = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        String pathSDCard = "";
        if (directoryPublicDownloads != null) {
            pathSDCard = directoryPublicDownloads.getPath();
        }
        File osmoDirectory = new File(pathSDCard, "NorriLioMobile");
        if (!osmoDirectory.exists()) {
            // The subfolder and any missing parents are created on first use.
            osmoDirectory.mkdirs();
        }
        return osmoDirectory.getPath();
    }

    public static String getPathAlter(Context context, Uri uri){
        String result = null;
        Log.d("[GeneralUtils]", "URI = " + uri);
        // Content URIs are read through the MediaStore DATA column. Other URIs return their raw
        // path, and a null URI returns null.
        if (uri != null  && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                // Index 0 is the only projected column, DATA.
                int column_index = 0;
                if (cursor.moveToFirst()) {
                    result = cursor.getString(column_index);
                }
                cursor.close();
            }
        } else if (uri != null) {
            result = uri.getPath();
        }
        return result;
    }

    public static boolean isNumber(String address) {
        // Any address that Utils.INSTANCE.isSipUri rejects counts as a number.
        return !Utils.INSTANCE.isSipUri(address);
    }

    public static String normalizeUri(String number) {
        // The "sip:" prefix is added only when isSipUri accepts the input and it lacks the prefix.
        if (Utils.INSTANCE.isSipUri(number) && !number.startsWith("sip:")) {
            number = "sip:" + number;
        }
        return number;
    }

    /**
     * Uncompresses deflate encoded data.
     *
     * @param compressedData compressed data
     * @return byte array of uncompressed data
     */
    public static byte[] uncompressDeflateData(byte[] compressedData) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The default Inflater expects zlib-wrapped deflate data.
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(compressedData);
            byte[] buf = new byte[2048];
            // Output is inflated in 2048-byte chunks until the end of the stream.
            while (!inflater.finished()) {
                int count = inflater.inflate(buf);
                // A zero count with needsInput means the input ran out before the stream ended,
                // and needsDictionary means a preset dictionary is required. Breaking here stops
                // an endless loop and returns what was inflated so far.
                if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                bos.write(buf, 0, count);
            }
        } catch (DataFormatException e) {
            // Malformed input is logged, and any bytes inflated before the error are still
            // returned.
            Log.e("[GeneralUtils]", "uncompressDeflateData exception", e);
        } finally {
            // end() releases the Inflater's native memory, so it runs even after an exception.
            inflater.end();
        }
        return bos.toByteArray();
    }

    public static byte[] uncompressGzipData(byte[] compressedData) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(compressedData);
        try {
            // The constructor reads the gzip header, so input that is not gzip throws IOException
            // here and the method returns an empty array.
            GZIPInputStream is = new GZIPInputStream(in);
            byte[] buf = new byte[2048];
            int size;
            while ((size = is.read(buf)) >= 0) {
                out.write(buf, 0, size);
            }
            is.close();
        } catch (IOException e) {
            // A read failure partway through still returns the bytes decoded so far.
            Log.e("[GeneralUtils]", "uncompressGzipData exception", e);
        } finally {
            try {
                // Closing a ByteArrayOutputStream has no effect, so toByteArray below still
                // returns the data.
                out.close();
            } catch (Exception e) {
                Log.e("[GeneralUtils]", "uncompressGzipData: close out exception", e);
            }
            try {
                in.close();
            } catch (Exception e) {
                Log.e("[GeneralUtils]", "uncompressGzipData: close in exception", e);
            }
        }
        return out.toByteArray();
    }

    public static String getUserFirstName() {
        String userFirstName = RestUser.getInstance().getUserFirstName();
        if (TextUtils.isEmpty(userFirstName)) {
            // Fallback first name is "NorriLioMobile". The last name falls back to "User".
            return OSMO_DIRECTORY+"Mobile";
        }
        return userFirstName;
    }

    public static String getUserLastName() {
        String userLastName = RestUser.getInstance().getUserLastName();
        if (TextUtils.isEmpty(userLastName)) {
            return "User";
        }
        return userLastName;
    }

    public static String getWebViewUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            String from = "/conference/";
            String to = "/screenshare/?id=";
            url = url.replaceFirst(from, to);
            url += "&first=" + encodeParam(getUserFirstName());
            url += "&last=" + encodeParam(getUserLastName());
            url += "&role=viewer";
            return url;
        }
        // Null or empty input gives "".
        return "";
    }

    private static String encodeParam(String value) {
        try {
            // Spaces become "+", so "Ann Lee" is sent as "Ann+Lee". If the encoding is
            // unsupported, the raw value is returned.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    public static boolean isHttpAddress(String address) {
        return (!TextUtils.isEmpty(address))
                && (address.toLowerCase().startsWith("http://") || address.toLowerCase().startsWith("https://"));
    }

    public static boolean isUri(String s) {
        // The whole string may contain only letters, digits, '*', '@', '.' and ':'. So
        // "sip:bob@host" is true, "bob host" is false, and "" is true. A null argument throws
        // NullPointerException.
        return s.matches("^[*a-zA-Z0-9@.:]*$");
    }
}
