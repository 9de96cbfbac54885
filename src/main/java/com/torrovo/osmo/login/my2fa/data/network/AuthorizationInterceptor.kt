/*
 * Adds headers to every outgoing request before passing it down the chain: User-Agent, a bearer
 * Authorization from TokenStorage, a Cookie made from the auth cookies, and OSC_USERID from
 * RestUser. Each header is added only when its value is present, and otherwise the request keeps
 * whatever it already had.
 */
package com.torrovo.osmo.login.my2fa.data.network

import android.content.Context
import android.text.TextUtils

import com.fennora.osmo.log.Log
import com.fennora.osmo.restservice.connection.RestService
import com.fennora.osmo.restservice.servlet.RestUser
import com.torrovo.osmo.login.my2fa.data.auth.TokenStorage
import com.torrovo.osmo.util.RestUtils

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class AuthorizationInterceptor(private val context: Context) : Interceptor {

    companion object {}

    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(addHeaders(chain.request()))
    }

    private fun addHeaders(request: Request): Request {
        // header() replaces any existing header with the same name, so the values set here
        // override the ones on the incoming request.
        val builder = request.newBuilder()
        val userAgent = RestService.userAgentFull()

        if (!userAgent.isNullOrEmpty()) {
            builder.header("User-Agent", userAgent)
            Log.w("[AuthorizationInterceptor]", "User-Agent is set")

        } else {
            Log.w("[AuthorizationInterceptor]", "User-Agent is null or empty, skipping User-Agent header")
        }

        // The token is read again for each request, so a token saved by setAccessToken after a
        // refresh is used by the next request.
        val accessToken = TokenStorage.getInstance(context).getAccessToken()
        Log.d("[AuthorizationInterceptor]",
            "Access token is now corrupt from normal Interceptor"
        )
        accessToken?.let {
            Log.d("[AuthorizationInterceptor]", "I have Access token normal Interceptor")
            builder.header("Authorization", RestUtils.run { it.withBearer() })
        }
        val cookies = RestService.getAuthCookies()
        if (cookies != null && !cookies.isEmpty()) {
            // All cookies go into a single Cookie header, separated by "; ".
            builder.header("Cookie", cookies.joinToString("; "))
        } else {
            Log.d("[AuthorizationInterceptor]", "No cookies for authenticated connection")
        }
        // An empty or null user id leaves OSC_USERID off the request.
        if (TextUtils.isEmpty(RestUser.getInstance().userId)) {
            Log.d("[AuthorizationInterceptor]", "No user id for authenticated connection")
        } else {
            val userId = RestUser.getInstance().userId
            builder.header("OSC_USERID", userId)
        }
        return builder.build()
    }
}
