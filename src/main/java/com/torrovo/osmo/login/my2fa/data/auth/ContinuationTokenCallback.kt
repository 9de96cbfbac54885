/*
 * Adapts AppAuth's token callback to a suspended coroutine. A response becomes a TokensModel, and
 * an error becomes an exception thrown in the waiting caller.
 */
package com.torrovo.osmo.login.my2fa.data.auth

import com.torrovo.osmo.login.my2fa.data.auth.models.TokensModel
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationService
import net.openid.appauth.TokenResponse

// Resumes the waiting coroutine with the tokens or the authorization error
internal class ContinuationTokenCallback(
  private val continuation: Continuation<TokensModel>
) : AuthorizationService.TokenResponseCallback {
  override fun onTokenRequestCompleted(response: TokenResponse?, ex: AuthorizationException?) {
    // A response wins even when ex is also set, and missing tokens become empty strings rather
    // than nulls.
    response?.let {
      val tokens = TokensModel(
        it.accessToken ?: "",
        it.refreshToken ?: "",
        it.idToken ?: ""
      )
      continuation.resume(tokens)
    } ?: ex?.let {
      continuation.resumeWithException(ex)
    } ?: error("An unknown error occurred")
  }
}
