/*
 * Receives Volley request failures and hands each one first to the RestResponseListener given at
 * construction; a true return from that listener ends handling there. Failures the listener leaves
 * unhandled, and all failures when no listener was given, become one error log entry. That entry
 * holds the network response and stack, prefixed by method text and URL when the failure is a
 * RestError.
 */
package com.fennora.osmo.restservice.connection;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fennora.osmo.log.Log;
import com.fennora.osmo.log.LogUtil;
import com.fennora.osmo.restservice.RestConstants;
import com.fennora.osmo.restservice.connection.error.RestError;

/**
 * The volley onErrorListener method for various type of REST service responses
 */
class RestErrorListener implements Response.ErrorListener {

    private final RestResponseListener listener;

    RestErrorListener(RestResponseListener rl) {
        this.listener = rl;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A null error has no response or stack to report, so only a short note is logged.
        if (error == null) {
            Log.e("[RestService]:ERROR", "onErrorResponse: VolleyError is null, early return.");
            return;
        }
        if (listener != null) {
            if (listener.onErrorResponse(error)) {
                return;
            }
        }
        String text = "";
        if (error instanceof RestError) {
            final RestError re = (RestError)error;
            text = text + "MethodID: " + RestConstants.getMethodTextForMethodID(re.methodId) + "\n";
            text = text + "URL: " + re.url + "\n";
        }
        text = text + LogUtil.stringOf(error.networkResponse) + "\nStack: " + LogUtil.stringOf(error);
        Log.e("[RestService]:ERROR", text);
    }
}
