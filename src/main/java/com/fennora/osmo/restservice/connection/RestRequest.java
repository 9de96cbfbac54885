/*
 * Collects the settings for one REST call through setters, then turns them into a Volley request
 * and queues it on ConnectionClient. buildRequest picks the request type from the message object:
 * a String gives PlainTextRequest, a BytesArray gives BytesRequest, and anything else is cast to
 * Schema for GsonRequest. The built request is cached, so repeated execute calls queue the same
 * object again, while executeAgain drops it so it is rebuilt. Setters must run before the first
 * execute, because later changes do not reach a cached request.
 */
package com.fennora.osmo.restservice.connection;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.fennora.osmo.OsmoApplication;
import com.fennora.osmo.restservice.RestConstants;
import com.fennora.osmo.restservice.servlet.RestUser;
import com.fennora.osmo.settings.SecurePrefs;

import io.protostuff.Schema;

import java.net.CookieHandler;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class RestRequest<U, T> {

    public static final String CONTENT_TYPE = "Content-Type";
    private int httpMethod = Request.Method.POST;
    private U messageData;
    private int methodId;
    private Class<T> responseClass;
    private RestResponseListener restResponseListener;
    /**
     * Query parameters are appended in HashMap iteration order, so their order in the URL is not
     * fixed.
     */
    private HashMap<String, String> parameters = new HashMap<>();
    private String contentType;
    private GenericRequest<T> request;
    private final Map<String, Object> dynamicUrlParts = new HashMap<>();

    /**
     * The first pair gets "?" unless the URL already contains one, and every other pair gets "&".
     * For example, "/x?a=1" with {b=2} becomes "/x?a=1&b=2". Only values pass through
     * encodeParameter; keys go in as given. An empty map returns the URL unchanged.
     */
    private String appendParameters(String url, HashMap<String, String> params) {
        StringBuilder sb = new StringBuilder(url);
        int counter = 0;
        for (String key : params.keySet()) {
            if (counter == 0 && !url.contains("?")) {
                sb.append("?");
            } else {
                sb.append("&");
            }
            sb.append(key);
            sb.append("=");
            sb.append(RestConstants.encodeParameter(params.get(key)));
            counter++;
        }
        return sb.toString();
    }

    /**
     * The base URL for the method id comes first, then placeholder formatting only when dynamic
     * parts exist, then the query string, so the parameters never pass through formatUrl.
     */
    @NonNull
    private String buildUrl() {
        String url = RestConstants.getRequestUrlForMethod(methodId, RestService.serverBaseUrl(getContext()));
        if (dynamicUrlParts.size() > 0) {
            url = RestConstants.formatUrl(url, dynamicUrlParts);
        }
        url = appendParameters(url, parameters);
        return url;
    }

    private GenericRequest<T> buildRequest() {
        // Returns the cached request; executeAgain clears it first.
        if (request != null) {
            return request;
        }
        String url = buildUrl();

        Map<String, String> headers = new HashMap<>();
        addHeaders(headers);
        RestResponse<T> restResponse = new RestResponse<>(methodId);
        if (messageData instanceof String) {
            request = new PlainTextRequest<>(httpMethod, url, messageData, restResponse, responseClass, headers, restResponseListener);
        } else if (messageData instanceof BytesArray) {
            request = new BytesRequest(httpMethod, url, ((BytesArray) messageData).getBytes(), restResponse, responseClass, headers, restResponseListener);
        } else {
            // A null message also lands in this branch.
            request = new GsonRequest<>(httpMethod, url, (Schema) messageData, restResponse, responseClass, headers, restResponseListener);
        }

        // Login ids 10 and 110 install the shared cookie manager as the process-wide default
        // CookieHandler and move ahead in the queue.
        if (methodId == 10 || methodId == 110) {
            CookieHandler.setDefault(OsmoCookieManager.getInstance());
            request.setPriority(Request.Priority.HIGH);
        }

        request.setTag(RestConstants.getMethodTextForMethodID(methodId));
        // 30-second timeout, zero retries and a backoff multiplier of 1, so each request is tried
        // once and a timeout surfaces as an error after about 30 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(30L),
                0,
                1.0F
        ));

        request.setDynamicUrlPartParam(dynamicUrlParts);
        // Links the response to its request and the request back to this builder, so code that
        // holds the RestResponse can reach the settings that produced it.
        restResponse.setRestRequest(request);
        request.restRequest = this;
        return request;

    }

    private Context getContext() {
        return OsmoApplication.getOsmoAppContext();
    }

    /**
     * Content-Type is added only when one was set, so BytesRequest's default applies only when it
     * is absent, and GsonRequest replaces it anyway. For methods that need auth, the user id is
     * read when the request is built.
     */
    private void addHeaders(Map<String, String> headers) {
        headers.put("User-Agent", RestService.buildUserAgent());
        headers.put("Proxy-Connection", "keep-alive");
        headers.put("Connection", "keep-alive");
        headers.put("Accept-Encoding", "gzip, deflate");
        headers.put("Accept", "*/*");

        if (contentType != null) {
            headers.put(CONTENT_TYPE, contentType);
        }

        if (RestConstants.isAuthRequiredForMethodID(methodId)) {
            String userId = RestUser.getInstance().getUserId();
            headers.put("OSC_USERID", userId);
        }
    }

    public void addDynamicUrlPartParam(String key, Object value) {
        this.dynamicUrlParts.put(key, value);
    }

    public void addParameterKeyValue(String key, String value) {
        this.parameters.put(key, value);
    }

    public void addParameterUserId() {
        boolean isRequired = RestService.getGeneralInformation() != null && RestService.getGeneralInformation().getVersion() != null && RestService.getGeneralInformation().getVersion().startsWith("V9.");
        if (isRequired) {
            String userId = RestUser.getInstance().getUserId();
            if (TextUtils.isEmpty(userId)) {
                userId = SecurePrefs.getUcSubscriberId(getContext());
                if (userId != null && !userId.endsWith("@system")) {
                    userId = null;
                }
            }
            if (!TextUtils.isEmpty(userId)) {
                this.parameters.put("userId", userId);
            }
        }

    }

    public void execute() {
        ConnectionClient.getInstance(getContext()).addRequest(buildRequest());
    }

    /**
     * Builds the request anew from these settings, with the headers of the current session, and
     * sends it.
     */
    void executeAgain() {
        // This also creates a new RestResponse, so the earlier response keeps its old state.
        request = null;
        execute();
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setHttpMethod(int httpMethod) {
        this.httpMethod = httpMethod;
    }

    public void setMessageData(U messageData) {
        this.messageData = messageData;
    }

    public void setMethodId(int methodId) {
        this.methodId = methodId;
    }

    /**
     * Replaces the whole map, dropping pairs added earlier by addParameterKeyValue or
     * addParameterUserId. The given map is used directly, not copied.
     */
    public void setParameterKeyValue(HashMap<String, String> parameters) {
        this.parameters = parameters;
    }

    public void setResponseClassType(Class<T> responseClass) {
        this.responseClass = responseClass;
    }

    public void setRestResponseListener(RestResponseListener restResponseListener) {
        this.restResponseListener = restResponseListener;
    }
}
