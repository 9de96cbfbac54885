package com.torrovo.osmo.login.my2fa.data.network

import android.content.Context

import com.fennora.osmo.log.Log
import com.fennora.osmo.restservice.connection.RestService
import com.torrovo.osmo.login.my2fa.data.auth.AppAuth
import com.torrovo.osmo.login.my2fa.data.auth.TokenStorage
import com.torrovo.osmo.util.RestUtils

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.runBlocking

import net.openid.appauth.AuthorizationService

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * Retries a request after a 401. A shared latch and the last refresh time let concurrent callers
 * share one refresh.
 */
class AuthorizationFailedInterceptor(
    private val authorizationService: AuthorizationService,
    private val tokenStorage: TokenStorage,
    private val context: Context
) :
    Interceptor {

    companion object {
        /**
         * Has a count of 1 while a refresh runs and is counted down when it ends. Stays null until
         * the first refresh.
         */
        var latch : CountDownLatch? = null
            @Synchronized get
            private set

        /**
         * Arms a new latch and returns it, or returns null while another refresh holds one, so that
         * only one request refreshes at a time.
         */
        @Synchronized
        fun initLatch(): CountDownLatch? {
            if ((latch?.count ?: 0L) > 0) return null
            return CountDownLatch(1).also { latch = it }
        }

        @Volatile
        private var lastRefreshTime = 0L
    }

    // Waits for a refresh in progress, then retries with the new token if it was refreshed after the request started
    private fun handleTokenIsUpdating(
        chain: Interceptor.Chain,
        latch: CountDownLatch,
        originalRequestTime: Long
    ): Response? {
        Log.d("[AuthorizationFailedInterceptor]", "handleTokenIsUpdating was called")
        // Waits at most 30 seconds. Returns null, keeping the 401, if the wait times out or no
        // refresh finished after this request began, which includes a failed refresh.
        return if (latch.await(30, TimeUnit.SECONDS) &&
            lastRefreshTime > originalRequestTime
        ) {
            updateTokenAndProceedChain(chain)
        } else null
    }

    // Called when a refresh is needed
    private fun handleTokenNeedRefresh(chain: Interceptor.Chain, requestStartTime: Long): Response? {
        Log.d("[AuthorizationFailedInterceptor]", "handleTokenNeedRefresh was called")
        // Armed before the network call, so requests that get a 401 meanwhile wait instead of
        // starting another refresh. A request that armed it since the check above refreshes
        // already: this one waits for it.
        val armed = initLatch() ?: return latch?.let { handleTokenIsUpdating(chain, it, requestStartTime) }
        return if (refreshTokenBlocking(armed)) updateTokenAndProceedChain(chain) else null
    }

    private fun handleUnauthorizedResponse(
        chain: Interceptor.Chain,
        originalResponse: Response,
        requestStartTime: Long
    ): Response {
        // A local copy keeps the null check and the count read on the same latch.
        val latch = latch
        Log.d("[AuthorizationFailedInterceptor]", "handleUnauthorizedResponse was called")

        return when {
            // Refresh is already in progress
            latch != null && latch.count > 0 ->
                handleTokenIsUpdating(chain, latch, requestStartTime) ?: originalResponse

            // Fast bypass if token updated after request start
            lastRefreshTime > requestStartTime ->
                updateTokenAndProceedChain(chain)

            // Default path - refresh needed
            else ->
                handleTokenNeedRefresh(chain, requestStartTime) ?: originalResponse
        }


    }

    private fun refreshTokenBlocking(armed: CountDownLatch): Boolean {
        Log.d("[AuthorizationFailedInterceptor]", "refreshToken was called")
        val performTokenRequest = runBlocking {
            try {

                val refreshTokenRequest = AppAuth
                    .getInstance(context)
                    .getRefreshTokenRequest(tokenStorage.getRefreshToken() ?: "")

                AppAuth.getInstance(context)
                    .performTokenRequestSuspend(authorizationService, refreshTokenRequest)
            } catch (e: Throwable) {
                null
            }
        }

        return if (performTokenRequest != null) {
            tokenStorage.setAccessToken(performTokenRequest.accessToken)
            // A refresh answer may leave out the refresh and ID tokens: the stored ones stay then.
            performTokenRequest.refreshToken.ifEmpty { null }?.let { tokenStorage.setRefreshToken(it) }
            performTokenRequest.idToken.ifEmpty { null }?.let { tokenStorage.setIdToken(it) }
            // Set only after all tokens are stored, so a caller that sees a newer time also finds
            // the new tokens.
            lastRefreshTime = System.currentTimeMillis()
            true
        } else {
            // retried refresh token request failed, the session is not valid anymore
            RestUtils.handleSessionExpiry(context)
            false
        }.also {
            // Counted down on both outcomes so that waiters are released at once.
            armed.countDown()
        }
    }

    private fun updateOriginalCallWithNewToken(request: Request): Request {
        Log.d(
            "[AuthorizationFailedInterceptor]",
            "updateOriginalCallWithNewToken was called"
        )
        Log.d("[AuthorizationFailedInterceptor]",
            "Token refreshed, reconnecting... websocket")

        // Runs on every retry, including retries that reuse an earlier refresh.
        RestService.getInstance().refreshConnectivity(context)
        val newAccessToken = tokenStorage.getAccessToken()
        return newAccessToken?.let {
            request.newBuilder()
                .header("Authorization", RestUtils.run { it.withBearer() }).build()
        } ?: request
    }

    private fun updateTokenAndProceedChain(chain: Interceptor.Chain): Response {
        Log.d(
            "[AuthorizationFailedInterceptor]",
            "updateTokenAndProceedChain was called"
        )
        return chain.proceed(updateOriginalCallWithNewToken(chain.request()))
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        // Taken before proceeding, so a refresh that completes while this request is in flight
        // counts as newer than it.
        val t1 = System.currentTimeMillis()
        val response = chain.proceed(chain.request())
        Log.d("[AuthorizationFailedInterceptor]", "Intercept was called")
        return if (response.code == 401) {
            // The body is kept in memory and the response closed: OkHttp makes no new request on
            // this call while a response is open.
            val body = response.peekBody(Long.MAX_VALUE)
            response.close()
            handleUnauthorizedResponse(chain, response.newBuilder().body(body).build(), t1)
        } else
            response
    }
}
