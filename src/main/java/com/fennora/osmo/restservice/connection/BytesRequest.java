/*
 * Sends a raw byte body and defaults its Content-Type to JPEG with a UTF-8 charset unless the
 * caller's headers already set one. The content type reported to Volley is read back from the
 * headers map, so the header and the reported type always agree.
 */
package com.fennora.osmo.restservice.connection;

import androidx.annotation.NonNull;

import io.protostuff.Schema;

import java.util.Map;

public class BytesRequest<T extends Schema<T>> extends GenericRequest<T> {

    private final static String imageContentType = String.format("image/jpeg; charset=%s", "UTF-8");

    BytesRequest(int method, String url, byte[] messageData, RestResponse<T> restResponse, Class<T> responseClass,
                 Map<String, String> headers, RestResponseListener restResponseListener) {
        super(method, url, messageData, restResponse, responseClass, headers, restResponseListener);
        // The map checked here is the caller's map from RestRequest.addHeaders, so a value set
        // through setContentType wins over the JPEG default.
        if (!this.headers.containsKey("Content-Type")) {
            this.headers.put("Content-Type", imageContentType);
        }

    }

    @Override
    public String getBodyContentType() {
        // Returns whichever Content-Type ended up in the map, either the JPEG default or the
        // caller's value.
        return headers.get("Content-Type");
    }

    @Override
    public T parseNetworkData(Class<T> responseClass, Map<String, String> headers, byte[] data) {
        return null;
    }

    @Override
    @NonNull
    public String toString() {
        return restResponse == null ? "" : restResponse.logString() + super.toString();
    }
}
