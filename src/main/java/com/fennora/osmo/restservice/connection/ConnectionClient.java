/*
 * Keeps one process-wide Volley request queue, built lazily over an OkHttp stack with the app's
 * socket factory and two authorization interceptors. RestRequest.execute reaches it through
 * getInstance and addRequest. restartClient stops the current queue and drops the singleton, so
 * the next queue is built fresh from the given context. Only the application context is stored, so
 * the static field does not hold on to an activity.
 */
package com.fennora.osmo.restservice.connection;

import android.annotation.SuppressLint;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.fennora.osmo.restservice.connection.security.Security;
import com.torrovo.osmo.login.my2fa.data.auth.TokenStorage;
import com.torrovo.osmo.login.my2fa.data.network.AuthorizationFailedInterceptor;
import com.torrovo.osmo.login.my2fa.data.network.AuthorizationInterceptor;
import com.torrovo.osmo.login.my2fa.data.network.OkHttpStack;

import java.util.ArrayList;

import javax.net.ssl.SSLSocketFactory;

import net.openid.appauth.AuthorizationService;

public class ConnectionClient {

    /**
     * Static holder for the singleton, created on the first getInstance call and cleared by
     * restartClient.
     */
    @SuppressLint("StaticFieldLeak")
    private static ConnectionClient instance;
    private RequestQueue requestQueue;
    private Context context;

    private ConnectionClient(Context context) {
        this.context = context.getApplicationContext();
        Security.setAllowInvalidSsl(this.context);
        requestQueue = getRequestQueue();
    }

    public static synchronized ConnectionClient getInstance(Context context) {
        if (instance == null) {
            instance = new ConnectionClient(context);
        }
        return instance;
    }

    <T> void addRequest(Request<T> request) {
        getRequestQueue().add(request);
    }

    RequestQueue getRequestQueue() {
        // The queue is built on first use only. The interceptors go into the list in order: the
        // authorization interceptor first, then the failed-authorization interceptor, which gets
        // the AppAuth service and token storage.
        if (this.requestQueue == null) {

            SSLSocketFactory mSSLSocketFactory = Security.getSecureSocketFactory(context);
            ArrayList interceptors = new ArrayList<>();
            interceptors.add(new AuthorizationInterceptor(context.getApplicationContext()));
            interceptors.add(new AuthorizationFailedInterceptor(
                    new AuthorizationService(context.getApplicationContext()), TokenStorage.Companion.getInstance(context), context.getApplicationContext()));

            requestQueue = Volley.newRequestQueue(context.getApplicationContext(), new OkHttpStack(mSSLSocketFactory, interceptors, context.getApplicationContext()));

        }
        return requestQueue;
    }

    /**
     * Works on the static instance, not on this object. It stops that instance's queue, clears the
     * instance, and then getInstance builds a new client and queue from the passed context,
     * starting with an empty queue.
     */
    public synchronized void restartClient(Context context) {
        if (instance != null) {
            if (instance.requestQueue != null) {
                instance.requestQueue.stop();
            }
            instance = null;
        }
        getInstance(context);
    }
}
