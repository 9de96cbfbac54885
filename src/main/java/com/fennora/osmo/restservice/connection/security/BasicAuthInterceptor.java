/*
 * Adds authentication to each OkHttp request that passes through it. Every stored auth cookie
 * becomes its own Cookie header, and the current user id becomes an OSC_USERID header. The chain
 * then continues with the rebuilt request. If cookies or the user id are missing, this is logged
 * and the request proceeds without them.
 */
package com.fennora.osmo.restservice.connection.security;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.fennora.osmo.log.Log;
import com.fennora.osmo.restservice.connection.RestService;
import com.fennora.osmo.restservice.servlet.RestUser;

import java.io.IOException;
import java.util.Collection;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class BasicAuthInterceptor implements Interceptor {
    private final Context context;

    public BasicAuthInterceptor(Context context) {
        // Keeps only the application context, so the interceptor does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder requestBuilder = request.newBuilder();

        Collection<String> cookies = RestService.getAuthCookies();

        if (cookies != null && cookies.size() > 0) {
            for (String cookie : cookies) {
                // addHeader appends, so three cookies give three separate Cookie headers, next to
                // any that are already on the request.
                requestBuilder.addHeader("Cookie", cookie);
            }
        } else {
            Log.e("[Picasso:BasicAuthInterceptor]", "No cookies for authenticated connection");
        }

        if (TextUtils.isEmpty(RestUser.getInstance().getUserId())) {
            Log.e("[Picasso:BasicAuthInterceptor]", "No user id for authenticated connection");
        } else {
            requestBuilder.addHeader("OSC_USERID", RestUser.getInstance().getUserId());
        }

        // The incoming request object is left unchanged; only the rebuilt copy is sent on.
        return chain.proceed(requestBuilder.build());
    }
}
