/*
 * Wraps a Volley error, which is kept as the cause, and adds the request that failed so error
 * handlers can reach it.
 */
package com.fennora.osmo.restservice.connection.error;

import com.android.volley.VolleyError;
import com.fennora.osmo.restservice.connection.GenericRequest;

public class GenericRequestError extends VolleyError {

    public final GenericRequest request;

    public GenericRequestError(GenericRequest request, VolleyError volleyError) {
        super(volleyError);
        this.request = request;
    }
}
