/*
 * Holds the outcome of one REST call: method id, URL, HTTP status and parsed content.
 * GenericRequest fills it in and listeners read it. Log text is built on demand: with logging on,
 * Schema content is shown as JSON or in a compact form chosen by method id; otherwise toString is
 * used.
 */
package com.fennora.osmo.restservice.connection;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import com.fennora.osmo.log.Log;
import com.fennora.osmo.restservice.JsonParser;
import com.fennora.osmo.restservice.RestConstants;

import io.protostuff.Schema;

import org.json.JSONException;

public class RestResponse<T> {

    private T responseContent;
    private int methodId;
    /**
     * Back-reference set by RestRequest.buildRequest, which lets listeners reach the request that
     * filled this response.
     */
    private GenericRequest<T> restRequest;
    /**
     * Stays 0 until a successful parse sets it; the error paths never write it.
     */
    private int httpResponseCode;
    private String url;

    public RestResponse(int mid) {
        this.methodId = mid;
    }

    /**
     * The detailed form is used only when Log.log_state is positive and response logging is on.
     */
    private String getLogContent() {

        if (responseContent == null) {
            return "empty content";
        }
        if (Log.log_state > 0 && RestConstants.RESPONSE_LOGGING) {
            return getContentForLog();
        }
        return responseContent.toString();
    }

    /**
     * Ids 34 and 35 use JsonParser.toLog, id 40 logs only the length of the toString text, and
     * other ids log the full JSON. A JSONException falls back to toString, and content that is not
     * a Schema always uses toString.
     */
    @SuppressLint("SwitchIntDef")
    private String getContentForLog() {
        if (responseContent instanceof Schema) {
            try {
                int mId = getMethodId();

                switch (mId) {
                    case 34:
                    case 35:
                        return JsonParser.toLog((Schema) this.responseContent);
                    case 40:
                        return "\n Length: " + responseContent.toString().length();
                    default:
                        return JsonParser.createJson((Schema) this.responseContent);
                }
            } catch (JSONException e) {
                return responseContent.toString();
            }
        }
        return responseContent.toString();
    }

    void setRestRequest(GenericRequest<T> request) {
        this.restRequest = request;
    }

    public int getHttpResponseCode() {
        return httpResponseCode;
    }

    public int getMethodId() {
        return methodId;
    }

    public T getResponseContent() {
        return responseContent;
    }

    public GenericRequest<T> getRestRequest() {
        return restRequest;
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * Compact one-line form used by the requests' toString; toString below also adds the URL on
     * its own line.
     */
    public String logString() {
        return RestConstants.getMethodTextForMethodID(methodId) + "[" + httpResponseCode + "] " + getLogContent();
    }

    public void setHttpResponseCode(int httpResponseCode) {
        this.httpResponseCode = httpResponseCode;
    }

    public void setMethodId(int methodId) {
        this.methodId = methodId;
    }

    public void setResponseContent(T responseContent) {
        this.responseContent = responseContent;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    @NonNull
    public String toString() {
        String body = this.getLogContent();
        return RestConstants.getMethodTextForMethodID(methodId) + " [" + httpResponseCode + "] \n(" + url + ")\n" + body;
    }
}
