/*
 * Adapts Volley's HTTP stack to OkHttp: each Volley request becomes an OkHttp request that is run
 * synchronously, and its response is copied into a Volley HttpResponse. The init block sets up one
 * OkHttpClient.Builder for the whole object, with the TLS socket factory, optional hostname
 * override, the supplied interceptors, the singleton session cookie jar and a logging network
 * interceptor. executeRequest sets that URL's proxy on the shared builder and builds a client for
 * each call. applyMethod maps the Volley method code onto the request builder and uses
 * buildRequestBody for methods that carry a body.
 */
package com.torrovo.osmo.login.my2fa.data.network

import android.content.Context
import com.android.volley.Header
import com.android.volley.Request
import com.android.volley.toolbox.BaseHttpStack
import com.android.volley.toolbox.HttpResponse
import com.fennora.osmo.log.Log
import com.fennora.osmo.restservice.connection.proxy.AppProxy
import com.fennora.osmo.restservice.connection.security.Security
import javax.net.ssl.SSLSession
import javax.net.ssl.SSLSocketFactory
import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.logging.HttpLoggingInterceptor

class OkHttpStack(
    sslSocketFactory: SSLSocketFactory?,
    private val mInterceptors: List<Interceptor>,
    ctx: Context?
) : BaseHttpStack() {

    /**
     * Set once in init and reused by every executeRequest call; it is non-null after init, so the
     * ?. calls only satisfy the nullable type.
     */
    private var clientBuilder: OkHttpClient.Builder? = null

    init {
        val sslContext = Security.getSslContext(ctx)
        val trustManager = Security.getTrustManager()
        // The custom socket factory is installed only when both an SSL context and a trust manager
        // come back non-null; otherwise OkHttp's default TLS setup stays in place.
        if (sslContext != null && trustManager != null) {
            clientBuilder = OkHttpClient.Builder()
                .sslSocketFactory(sslContext.socketFactory, trustManager)
        } else {
            clientBuilder = OkHttpClient.Builder()
        }

        if (Security.isAllowInvalidSsl()) {
            Log.d("[OkHttpStack]", "InvalidSSL is active")
            // Accept every host name while invalid SSL is allowed
            clientBuilder?.hostnameVerifier { _: String?, _: SSLSession? -> true }
        }

        // Application interceptors run in list order, once per call, before the cookie jar and
        // network layers.
        for (interceptor in mInterceptors) {
            clientBuilder?.addInterceptor(interceptor)
        }
        // Every client built from this builder shares the one cookie jar, so session cookies saved
        // from any response go out on later requests.
        clientBuilder?.cookieJar(SessionCookieJar.getInstance())

        // As a network interceptor it sees each real exchange, redirects included; BASIC logs only
        // the request and response lines, not headers or bodies.
        val logger = HttpLoggingInterceptor()
        logger.level = HttpLoggingInterceptor.Level.BASIC
        clientBuilder?.addNetworkInterceptor(logger)
    }

    companion object {
        /**
         * Returns null when the Volley request has no body, and each caller decides what to send
         * instead. If getBodyContentType does not parse, the body carries no media type.
         */
        private fun buildRequestBody(request: Request<*>): RequestBody? {
            val body = request.body
            if (body != null) {
                return body.toRequestBody(request.getBodyContentType().toMediaTypeOrNull())
            } else
                return null
        }
    }

    /**
     * Walks headers by index, not by name, so repeated headers such as two Set-Cookie lines each
     * become their own Header, in order.
     */
    private fun toVolleyHeaders(headers: Headers): List<Header> {
        val r: MutableList<Header> = ArrayList()
        for (i in 0..<headers.size) {
            r.add(Header(headers.name(i), headers.value(i)))
        }
        return r
    }

    override fun executeRequest(
        request: Request<*>,
        additionalHeaders: MutableMap<String, String>
    ): HttpResponse {
        // Throws IllegalArgumentException for a URL that is not a valid http or https URL, before
        // anything is sent.
        val requestUrl = request.url.toHttpUrl()

        val proxy = AppProxy.getProxyForUrl(requestUrl.toUrl())
        // The proxy is set on the shared builder on every call, including null, which clears the
        // previous request's proxy; with null, OkHttp falls back to its ProxySelector.
        val client: OkHttpClient?

        if (proxy != null) {
            client = clientBuilder?.proxy(proxy)?.build()
        } else {
            client = clientBuilder?.proxy(null)?.build()
        }

        val assultMode = requestUrl.scheme.equals("https", ignoreCase = true) && Security.isAllowInvalidSsl()

        if (assultMode && client != null) {
            client.newBuilder()
                .hostnameVerifier(Security.getAllowAllHostnameVerifier())
                .build()
        }

        val okHttpRequestBuilder = okhttp3.Request.Builder().url(requestUrl)

        // Only the entries of this map become headers here; addHeader appends instead of
        // replacing.
        for ((key, value) in additionalHeaders.entries)
            okHttpRequestBuilder.addHeader(key, value)

        // An unknown method code throws IllegalStateException here, before any call is made.
        applyMethod(okHttpRequestBuilder, request)

        val okHttpRequest = okHttpRequestBuilder.build()
        val okHttpCall = client?.newCall(okHttpRequest)
        // execute blocks until the response headers arrive, and an IOException propagates to
        // Volley.
        val okHttpResponse = okHttpCall?.execute()
        val headers = okHttpResponse?.let { toVolleyHeaders(it.headers) }
        // The whole body is read into memory and the response is closed by use, so the returned
        // stream stays readable after the connection is released; a missing body becomes zero
        // bytes.
        val responseBody = okHttpResponse?.body
            ?.use { responseBody -> responseBody.bytes() }
            ?: ByteArray(0)
        val response = okHttpResponse?.let {
            HttpResponse(
                it.code,
                headers,
                responseBody.size,
                responseBody.inputStream()
            )
        }
        return response!!
    }

    /**
     * OkHttp's post, put and patch need a body, so a body-less Volley POST still sends an empty
     * one; delete accepts null.
     */
    private fun applyMethod(okHttpRequestBuilder: okhttp3.Request.Builder, request: Request<*>) {
        when (request.method) {
            Request.Method.GET ->
                okHttpRequestBuilder.get()

            Request.Method.DELETE -> {
                val body = buildRequestBody(request)
                okHttpRequestBuilder.delete(body)
            }

            Request.Method.POST -> {
                val postBody = buildRequestBody(request)
                okHttpRequestBuilder.post(postBody ?: ByteArray(0).toRequestBody())
            }

            Request.Method.PUT -> {

                val requestBody = buildRequestBody(request)

                okHttpRequestBuilder.put(requestBody ?: ByteArray(0).toRequestBody())
            }

            Request.Method.HEAD ->
                okHttpRequestBuilder.head()

            // OPTIONS and TRACE are sent with a null body, which method() allows because neither
            // requires one.
            Request.Method.OPTIONS ->
                okHttpRequestBuilder.method("OPTIONS", null)

            Request.Method.TRACE ->
                okHttpRequestBuilder.method("TRACE", null)

            Request.Method.PATCH -> {
                val patchBody = buildRequestBody(request)
                okHttpRequestBuilder.patch(patchBody ?: ByteArray(0).toRequestBody())

            }

            // A body turns this legacy code into a POST; without one, the builder keeps OkHttp's
            // default method, GET.
            Request.Method.DEPRECATED_GET_OR_POST -> {
                val body = request.body
                if (body != null) {
                    val requestBody = body.toRequestBody(request.getBodyContentType().toMediaTypeOrNull())
                    okHttpRequestBuilder.post(requestBody)
                }
            }

            else ->
                throw IllegalStateException("Unknown method type.")
        }
    }
}
