/*
 * Holds a failed REST call's HTTP status, method id and URL alongside Volley's network response,
 * and works out an error code and message from that response when asked. getErrorCodesList parses
 * the body on every call. getErrorCodeId takes the first code from that list. getMessage falls
 * back to the description of that code when Volley gave no message.
 */
package com.fennora.osmo.restservice.connection.error;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.fennora.osmo.OsmoApplication;
import com.fennora.osmo.restservice.RestConstants;
import com.fennora.osmo.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class RestError extends VolleyError {

    public final String url;
    public final int methodId;
    public final int httpConnectionCode;


    public RestError(NetworkResponse response, int methodId, final String url, final Throwable tr) {
        super(response);

        if (tr != null) {
            initCause(tr);
        }

        this.methodId = methodId;
        // -1 marks a missing response, so toString then shows "HTTP_-1".
        this.httpConnectionCode = (response != null) ? response.statusCode : -1;
        // A null URL becomes empty, so toString never prints "null".
        this.url = (url == null) ? "" : url;
    }

    @Nullable
    public String getErrorCodeId() {
        ErrorCodesList errorCodesList = getErrorCodesList();
        List<ErrorCode> codes = errorCodesList.getErrorCodes();
        // Returns an empty string rather than null when there are no codes, so callers should test
        // for emptiness.
        return (codes != null && !codes.isEmpty())?codes.get(0).getId():"";
    }

    public ErrorCodesList getErrorCodesList() {
        ErrorCodesList errorCodesList = null;
        if (networkResponse != null) {
            errorCodesList = Utils.INSTANCE.extractCodeListFromNetworkResponse(networkResponse);
        }
        // A missing response and a failed parse both end as an empty list, so callers never get
        // null.
        if (errorCodesList == null) {
            errorCodesList = new ErrorCodesList(new ArrayList<>());
        }
        return errorCodesList;
    }

    @Nullable
    @Override
    public String getMessage() {
        String msg = super.getMessage();
        String errCodeId = getErrorCodeId();

        // A message is only replaced when Volley's own message is empty and a code exists;
        // otherwise the original, possibly null, is returned.
        if ((msg == null || msg.isEmpty()) && (errCodeId != null && !errCodeId.isEmpty())) {
            msg = RestConstants.getErrorDescription(OsmoApplication.getOsmoAppContext(), errCodeId);
        }

        return msg;
    }

    @NonNull
    @Override
    public String toString() {
        // For example, "<method text> [HTTP_404] <url>", then a newline and Volley's own toString.
        return RestConstants.getMethodTextForMethodID(methodId) + " [HTTP_" + httpConnectionCode + "] " + url + "\n" + super.toString();
    }
}
