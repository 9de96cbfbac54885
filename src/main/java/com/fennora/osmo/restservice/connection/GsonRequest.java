/*
 * Sends a protostuff Schema message as a UTF-8 JSON body and reads the reply either as a parsed
 * Schema object or as raw text. The public constructor serializes the message with
 * JsonParser.createJson before chaining to the private one, which forces the JSON Content-Type
 * header over any caller value. The message object and a reparsed copy of the sent body stay
 * available through getMessageData and getBodyContent.
 */
package com.fennora.osmo.restservice.connection;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.toolbox.HttpHeaderParser;
import com.fennora.osmo.log.Log;
import com.fennora.osmo.restservice.JsonParser;

import io.protostuff.Schema;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONException;

@SuppressWarnings("all")
public class GsonRequest<U extends Schema<U>, T extends Object> extends GenericRequest<T> {

    private static final String TAG = "[RestService]: GsonRequest";
    private final static String jsonContentType = String.format("application/json; charset=%s", "UTF-8");
    /**
     * Kept only for getMessageData; the bytes that are sent come from getBody.
     */
    private Schema<U> messageData;

    GsonRequest(int method, String url, U messageData, RestResponse<T> restResponse, Class<T> responseClass,
                Map<String, String> headers, RestResponseListener restResponseListener) {
        this(method, url, toJsonBytes(messageData), restResponse, responseClass, headers, restResponseListener);
        this.messageData = messageData;

    }

    @Nullable
    private String getBodyString() {
        byte[] body = getBody();
        return body != null ? new String(body, StandardCharsets.UTF_8) : null;
    }

    /**
     * A JSONException is logged and leaves the empty string, so the request then carries a
     * zero-length body rather than failing.
     */
    private static <U extends Schema<U>> byte[] toJsonBytes(U data) {
        String jsonString = "";
        try {
            jsonString = JsonParser.createJson(data);
        } catch (JSONException e) {
            Log.e(TAG, "Schema to JSON", e);
        }
        return stringToBytes(jsonString);
    }

    /**
     * Null input gives a null body. Every Java platform supports UTF-8, so the catch branch is not
     * expected to run.
     */
    @Nullable
    private static byte[] stringToBytes(String s) {
        if (s != null) {
            try {
                return s.getBytes("UTF-8");
            } catch (UnsupportedEncodingException uee) {
                Log.e(TAG, String.format("Unsupported Encoding while trying to get the bytes of %s using %s", s, "UTF-8"), uee);
                return null;
            }
        }
        return null;
    }

    /**
     * Reparses the sent bytes on each call and returns a new object each time. A JSONException is
     * logged and gives null, the same as a missing body.
     */
    @Nullable
    public Schema<U> getBodyContent(Class<U> aClass) {
        String body = getBodyString();
        if (body != null) {
            try {
                return JsonParser.parseJson(aClass, body);
            } catch (JSONException e) {
                Log.e(TAG, "getBodyContent", e);
            }
        }
        return null;
    }

    @Override
    public String getBodyContentType() {
        return jsonContentType;
    }

    public Schema<U> getMessageData() {
        return messageData;
    }

    /**
     * Decodes the bytes with the charset from Content-Type, which Volley's HttpHeaderParser
     * defaults to ISO-8859-1. A response class that does not directly implement Schema, such as
     * String.class, gets the text itself through cast. A non-String class there throws
     * ClassCastException, which parseNetworkResponse turns into a RestError.
     */
    @Override
    public T parseNetworkData(Class<T> dataClass, Map<String, String> headers, byte[] compressedData) throws UnsupportedEncodingException, JSONException {
        String jsonString = compressedData != null ? new String(compressedData, HttpHeaderParser.parseCharset(headers)) : "";

        if (dataClass != null && !Arrays.asList(dataClass.getInterfaces()).contains(Schema.class)) {
            return dataClass.cast(jsonString);
        }

        return JsonParser.parseJson(dataClass, jsonString);
    }

    @Override
    @NonNull
    public String toString() {
        return restResponse == null ? "" : restResponse.logString() + super.toString();
    }

    private GsonRequest(int method, String url, byte[] body, RestResponse<T> restResponse, Class<T> responseClass,
                        Map<String, String> headers, RestResponseListener restResponseListener) {
        super(method, url, body, restResponse, responseClass, headers, restResponseListener);
        // Runs after super, so it overrides any Content-Type that RestRequest.setContentType put
        // into the shared headers map.
        this.headers.put("Content-Type", jsonContentType);
    }
}
