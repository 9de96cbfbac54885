/*
 * Base Volley request behind every REST call. Subclasses supply the body content type and turn the
 * response bytes into T. This class handles headers, decompression, cookie capture and error
 * mapping. On success Volley calls parseNetworkResponse on its network thread, which stores
 * cookies, un-gzips or inflates the body, lets parseNetworkData build T and fills the shared
 * RestResponse; deliverResponse then passes that RestResponse to the handler. On failure
 * parseNetworkError logs and wraps the error, and for a 401 on most methods it asks RestService to
 * renew the login instead.
 */
package com.fennora.osmo.restservice.connection;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fennora.osmo.log.Log;
import com.fennora.osmo.restservice.RestConstants;
import com.fennora.osmo.restservice.connection.error.GenericRequestError;
import com.fennora.osmo.restservice.connection.error.RestError;
import com.fennora.osmo.util.GeneralUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Base for all REST calls: fills a shared RestResponse, keeps NorriLioUC auth cookies up to date,
 * and maps 401 replies to logout or re-login.
 */
public abstract class GenericRequest<T> extends Request<RestResponse<T>> {

    /**
     * Set-Cookie header values are matched against these names by substring, not by exact cookie
     * name.
     */
    public static final String COOKIE_NAME_NORRILIO_UC = "NorriLioUC";
    public static final String COOKIE_NAME_JSESSIONID = "JSESSIONID";
    private static final String TAG = "[RestService]: GenericRequest";

    /**
     * Shared with the RestResponse built by RestRequest. parseNetworkResponse writes content and
     * status into it, and deliverResponse passes this same object on.
     */
    RestResponse<T> restResponse;
    /**
     * The builder of this request. A renewed login has it build the request anew, because one that
     * was cancelled cannot be sent again.
     */
    RestRequest<?, T> restRequest;
    /**
     * Replaced by the caller's map in the package constructor, so the Content-Type puts made by
     * subclasses land in the map that RestRequest built.
     */
    Map<String, String> headers;
    /**
     * Stays NORMAL unless RestRequest raises it, which it does to HIGH for method ids 10 and 110.
     */
    private Priority priority = Priority.NORMAL;
    private final RestResponseHandler<T> responseListener;
    private final byte[] body;
    private Class<T> responseClass;
    private Map<String, Object> dynamicUrlPartParams;

    /**
     * Chains to the private constructor so that the success handler and the error listener both
     * wrap the same RestResponseListener. It then enables retry on server errors and records the
     * URL in the response. restResponse must be non-null, because setUrl is called on it.
     */
    GenericRequest(int method, String url, byte[] messageData, RestResponse<T> restResponse, Class<T> responseClass,
                   Map<String, String> headers, RestResponseListener restResponseListener) {
        this(method, url, messageData,
                new RestResponseHandler<T>(restResponseListener), new RestErrorListener(restResponseListener));
        this.setShouldRetryServerErrors(true);
        this.restResponse = restResponse;
        this.responseClass = responseClass;
        this.headers = headers;
        restResponse.setUrl(url);
    }

    /**
     * Applies each listed coding in header order. For example, "Content-Encoding: gzip, deflate"
     * first un-gzips and then inflates the result. Tokens other than gzip and deflate are skipped
     * and leave the bytes as they are, and with no headers the raw data is returned unchanged.
     */
    private byte[] decodeResponseData(@NonNull NetworkResponse response, List<Header> headers) {
        byte[] compressedData = response.data;

        if (headers != null && headers.size() > 0) {
            for (Header header : headers) {
                if (header != null && "Content-Encoding".equalsIgnoreCase(header.getName())) {
                    String valueToDecode = header.getValue();
                    String[] valueToDecodeSplit = valueToDecode.split(",");

                    for (String valueToDecodeSplitUnit : valueToDecodeSplit) {
                        String val = valueToDecodeSplitUnit.trim();
                        if ("gzip".equalsIgnoreCase(val)) {
                            compressedData = GeneralUtils.uncompressGzipData(compressedData);
                        } else if ("deflate".equalsIgnoreCase(val)) {
                            compressedData = GeneralUtils.uncompressDeflateData(compressedData);
                        }
                    }
                }
            }
        }
        return compressedData;

    }


    /**
     * Collects Set-Cookie values that mention either auth cookie name, keyed by that name, so a
     * later header for the same name overwrites an earlier one. A value that contains both names
     * is stored under the JSESSIONID key only, because that test runs first.
     */
    private void handleCookies(List<Header> headers) {
        HashMap<String, String> cookiesStrings = new HashMap<>();
        if (headers != null && headers.size() > 0) {
            for (Header header : headers) {

                if (!TextUtils.isEmpty(header.getName()) && !TextUtils.isEmpty(header.getValue())) {
                    if (header.getName().equalsIgnoreCase("Set-Cookie") && (header.getValue().contains(COOKIE_NAME_NORRILIO_UC) || header.getValue().contains(COOKIE_NAME_JSESSIONID))) {
                        String cookieDetails;
                        if (header.getValue().contains(COOKIE_NAME_JSESSIONID)) {
                            cookieDetails = COOKIE_NAME_JSESSIONID;
                        } else if (header.getValue().contains(COOKIE_NAME_NORRILIO_UC)) {
                            cookieDetails = COOKIE_NAME_NORRILIO_UC;
                        } else {
                            cookieDetails = "-unknown-";
                        }

                        Log.i(TAG, "Read Set-Cookie for " + cookieDetails);
                        cookiesStrings.put(cookieDetails, header.getValue());
                    }
                }
            }
            // Auth cookies are only replaced when an NorriLioUC cookie came back; the map passed
            // on then also holds any JSESSIONID value.
            if (cookiesStrings.containsKey(COOKIE_NAME_NORRILIO_UC)) {
                Log.i(TAG, "Auth-Cookie updated");
                RestService.updateAuthCookies(cookiesStrings);
            }

        } else {
            // Logged for any response that has no headers at all, not only for responses that lack
            // cookies.
            Log.e(TAG, "No cookie found!");
        }

    }


    @Override
    public abstract String getBodyContentType();

    @Override
    public byte[] getBody() {
        return body;
    }

    /**
     * Looks up a value in the same map that RestRequest used to fill the URL placeholders.
     */
    public Object getDynamicUrlPartParam(String key) {
        return dynamicUrlPartParams.get(key);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Falls back to Volley's default empty map only when the caller passed null headers.
        return headers == null ? super.getHeaders() : headers;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    /**
     * Builds a status line of the form "(method text) [code] url" for logging, and chooses the
     * error to hand on based on the status code.
     */
    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        NetworkResponse networkResponse = volleyError == null ? null : volleyError.networkResponse;
        if (networkResponse != null) {
            int methodId = restResponse.getMethodId();
            String logMsg = "(" + RestConstants.getMethodTextForMethodID(methodId) + ") [" + networkResponse.statusCode + "] " + restResponse.getUrl();
            boolean doLongLog = true;
            // A 401 skips the verbose log and is logged as a warning instead.
            if (networkResponse.statusCode == 401) {
                doLongLog = false;
                Log.w(TAG, "Authorization issue [401] " + logMsg);
                // Method ids 10, 11 and 110 are not retried through a renewed login. Only id 10
                // also clears the stored auth cookies and logs out, and all three still fall
                // through to a RestError.
                if (methodId == 10 || methodId == 11 || methodId == 110) {
                    if (methodId == 10) {
                        Log.w(TAG, "Login failed with [401] clear auth cookies");
                        RestService.updateAuthCookies(null);
                        RestService.getInstance().logout();
                    }
                } else {
                    Log.d(TAG, "Attempt to re-login to UC and retry the request");
                    // Every other 401 starts a renewed login and yields null instead of an error
                    // object.
                    RestService.getInstance().renewLogin();
                    return null;
                }
            }
            if (doLongLog) {
                Log.v(TAG, "parseNetworkError: " + logMsg);
            }
            // Non-401 HTTP errors, and 401s on the three excluded ids, become a RestError that
            // carries the server response.
            return new RestError(networkResponse, methodId, restResponse.getUrl(), volleyError);
        }
        // Reached when there is no network response at all, for example a timeout or a connection
        // failure. The error is wrapped together with this request.
        Log.e(TAG, "parseNetworkError", volleyError);
        return new GenericRequestError(this, volleyError);
    }

    /**
     * Cookies are stored before the body is parsed, so a parse failure still keeps new session
     * cookies. Any exception in decoding or parsing becomes a RestError with the response status
     * instead of escaping the dispatcher. The null cache entry means Volley does not cache the
     * result.
     */
    @Override
    protected Response<RestResponse<T>> parseNetworkResponse(NetworkResponse response) {
        try {
            List<Header> headers = response.allHeaders;
            handleCookies(headers);

            byte[] compressedData = decodeResponseData(response, headers);
            // Parsing uses the header map, which keeps one value per name, while cookies used the
            // full list so that every Set-Cookie line is seen.
            T responseData = parseNetworkData(responseClass, response.headers, compressedData);
            restResponse.setResponseContent(responseData);
            restResponse.setHttpResponseCode(response.statusCode);
            return Response.success(restResponse, null);
        } catch (Exception e) {
            return Response.error(new RestError(response, restResponse.getMethodId(), restResponse.getUrl(), e));
        }
    }

    public abstract T parseNetworkData(Class<T> responseClass, Map<String, String> map, byte[] bArr) throws UnsupportedEncodingException, JSONException;

    public void setDynamicUrlPartParam(Map<String, Object> dynamicUrlParts) {
        this.dynamicUrlPartParams = dynamicUrlParts;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    @Override
    @NonNull
    public String toString() {
        return restResponse == null ? "" : restResponse.logString() + super.toString();
    }

    /**
     * Runs on Volley's delivery thread, by default the main thread, and passes the filled
     * RestResponse to the handler built from the listener.
     */
    @Override
    @SuppressWarnings("rawtypes")
    protected void deliverResponse(RestResponse response) {
        responseListener.onResponse(response);
    }

    /**
     * Volley keeps the error listener, while the success handler is kept here for deliverResponse.
     * The body array is stored as given.
     */
    private GenericRequest(int method, String url, byte[] body, RestResponseHandler<T> listener,
                           Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        headers = new HashMap<>();
        this.responseListener = listener;
        this.body = body;
        if (body != null) {
            headers.put("Content-Length", String.valueOf(body.length));
        }
    }
}
