/*
 * Builds a request whose body is the UTF-8 bytes of any object's toString and whose content type
 * is "text/plain; charset=UTF-8". The body is encoded once, in the constructor, before the
 * superclass receives the bytes.
 */
package com.fennora.osmo.restservice.connection;

import androidx.annotation.Nullable;

import com.fennora.osmo.log.Log;

import java.util.Map;

class PlainTextRequest<U,T> extends GenericRequest<T> {
    private static final String contentType = String.format("text/plain; charset=%s", "UTF-8");

    public PlainTextRequest(int method, String url, U body, RestResponse<T> restResponse, Class<T> clazz, Map<String, String> headers, RestResponseListener listener){
        // encodeBody is static because it must run before the superclass constructor is called.
        super(method, url, encodeBody(body), restResponse, clazz, headers, listener);
    }

    /**
     * Encodes the string form of the body as UTF-8 bytes.
     *
     * @param body request body
     * @return encoded body or null
     */
    @Nullable
    private static <U> byte[] encodeBody(U body ) {
        // A null body stays null, so the superclass gets no bytes at all rather than an empty
        // array.
        byte[] result = null;
        if (body != null) {
            try {
                result = body.toString().getBytes("UTF-8");
            } catch (Exception e) {
                // If encoding fails, the failure is logged and null is returned, so the request
                // goes out without a body instead of throwing.
                Log.e("[RestService]: PlainRequest",
                        String.format("Unsupported Encoding while trying to get the bytes of %s using %s", body,
                                "UTF-8"), e);
                return null;
            }
        }
        return result;
    }

    @Override
    public String getBodyContentType() {
        return contentType;
    }

    @Override
    public T parseNetworkData(Class<T> clazz, Map<String, String> headers, byte[] response) {
        return null;
    }
}
