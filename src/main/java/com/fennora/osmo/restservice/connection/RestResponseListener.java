/*
 * Receives either the filled RestResponse or the VolleyError of a REST call.
 */
package com.fennora.osmo.restservice.connection;

import androidx.annotation.NonNull;

import com.android.volley.VolleyError;

public interface RestResponseListener {
    boolean onErrorResponse(@NonNull VolleyError volleyError);

    <T> void onResponse(@NonNull RestResponse<T> response);
}
