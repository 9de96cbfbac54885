package com.torrovo.osmo.login.my2fa.data.auth

import android.app.Application
import android.util.Log
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationService
import net.openid.appauth.EndSessionRequest
import net.openid.appauth.TokenRequest

/**
 * Each call looks up the AppAuth and TokenStorage singletons through the application.
 */
class AuthRepository(private val application: Application) {
  // Manage corruption of the access tokens
  fun corruptAccessToken() {
    // Only the access token is replaced, so the refresh and ID tokens stay as they were.
    TokenStorage.getInstance(application).setAccessToken("faketoken")
    Log.d(TAG, "Session Cookies (set) are: null")
  }

  // Prepare the OpenID Connect authentication request
  fun getAuthRequest(username: String): AuthorizationRequest =
    AppAuth.getInstance(application).getAuthRequest(username)

  // Prepare an OpenID Connect end session request
  fun getEndSessionRequest(): EndSessionRequest =
    AppAuth.getInstance(application).getEndSessionRequest()

  // Logout and clear the access tokens
  fun logout() {
    TokenStorage.getInstance(application).clearTokens()
  }

  // Acquire the login token
  suspend fun performTokenRequest(
    authService: AuthorizationService,
    tokenRequest: TokenRequest
  ) {
    // Perform the token request
    val tokens =
      AppAuth.getInstance(application).performTokenRequestSuspend(authService, tokenRequest)

    // Update the authentication variables
    TokenStorage.getInstance(application).setAccessToken(tokens.accessToken)
    // Tokens are stored only after the request returns, because a failure throws from the suspend
    // call first. Empty strings from the callback still overwrite earlier values.
    TokenStorage.getInstance(application).setRefreshToken(tokens.refreshToken)
    TokenStorage.getInstance(application).setIdToken(tokens.idToken)
    Log.d(TAG, "6. Tokens accepted")
  }

  companion object {
    private const val TAG = "[AuthRepository]"
  }
}
