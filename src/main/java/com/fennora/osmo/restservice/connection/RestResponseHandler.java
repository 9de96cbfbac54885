/*
 * Passes Volley success callbacks on: null responses are dropped with a debug note, and any other
 * response is logged verbosely and forwarded unchanged to the RestResponseListener given at
 * construction, if there is one.
 */
package com.fennora.osmo.restservice.connection;

import android.annotation.SuppressLint;

import com.android.volley.Response;
import com.fennora.osmo.log.Log;

/**
 * The volley response handler method for various type of REST service responses
 */
class RestResponseHandler<T> implements Response.Listener<RestResponse<T>> {

    private final RestResponseListener listener;

    RestResponseHandler(RestResponseListener rl) {
        this.listener = rl;
    }

    @SuppressLint("SwitchIntDef")
    @Override
    public void onResponse(RestResponse response) {
        if (response == null) {
            Log.d("[RestService]: Success", "onResponse: Response is null, early return.");
            return;
        }
        Log.v("[RestService]: Success", "onResponse: " + response);
        if (listener != null) {
            listener.onResponse(response);
        }

    }

}
