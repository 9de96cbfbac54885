/*
 * Builds OpenID Connect requests for one server, whose address is read from encrypted preferences
 * when the single shared instance is created. The endpoint URIs hang off that address and feed one
 * AuthorizationServiceConfiguration, which the authorization, end-session and refresh requests all
 * reuse. performTokenRequestSuspend turns AppAuth's callback-based token exchange into a coroutine
 * through ContinuationTokenCallback.
 */
package com.torrovo.osmo.login.my2fa.data.auth

import android.content.Context
import android.net.Uri
import com.fennora.osmo.log.Log
import com.fennora.osmo.settings.SecurePrefs
import com.torrovo.osmo.login.my2fa.data.auth.models.TokensModel
import kotlin.coroutines.suspendCoroutine
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.EndSessionRequest
import net.openid.appauth.TokenRequest

class AppAuth private constructor(private val context: Context) {
  // Server configuration
  private val serverUrl = SecurePrefs.getDecryptedServer(context) ?: ""
  private val baseUrl = if (serverUrl.isBlank() || serverUrl == "0.0.0.0") "" else serverUrl

  // OpenID Connect client configuration
  object AuthConfig {
    const val CLIENT_ID = "osmo"
    const val SCOPE = "openid"
    const val RESPONSE_TYPE = "code"
    const val CALLBACK_URL = "oscmob://auth_redirect"
    const val LOGOUT_CALLBACK_URL = "oscmob://logout_callback"
    const val CLIENT_SECRET = "..."
  }

  /**
   * serviceConfiguration reads this during construction, so assigning AUTH_URI later does not
   * change the requests built here.
   */
  var AUTH_URI = baseUrl + "/auth/realms/uc/protocol/openid-connect/auth"
  private val tokenUri = baseUrl + "/auth/realms/uc/protocol/openid-connect/token"
  private val logoutUri = baseUrl + "/auth/realms/uc/protocol/openid-connect/logout"

  // Create the OpenID Connect server configuration
  private val serviceConfiguration = AuthorizationServiceConfiguration(
    Uri.parse(AUTH_URI),
    Uri.parse(tokenUri),
    null, // Registration endpoint
    Uri.parse(logoutUri)
  )

  // Prepare the OpenID Connect authentication request
  fun getAuthRequest(username: String): AuthorizationRequest {
    val callbackUrl = Uri.parse(AuthConfig.CALLBACK_URL)
    // Prepare a suitable username for pre-filling the username field on the login form
    val preFillUsername = if (username.contains("@"))
      username.substringBefore("@") else username
    return AuthorizationRequest
      .Builder(
        serviceConfiguration,
        AuthConfig.CLIENT_ID,
        AuthConfig.RESPONSE_TYPE,
        callbackUrl
      )
      .setLoginHint(preFillUsername)
      .setScope(AuthConfig.SCOPE)
      .build()
  }

  // Prepare an OpenID Connect end session request
  fun getEndSessionRequest(): EndSessionRequest {
    val requestBuilder = EndSessionRequest.Builder(serviceConfiguration)
    requestBuilder.setPostLogoutRedirectUri(Uri.parse(AuthConfig.LOGOUT_CALLBACK_URL))
    // The id token hint is added only when TokenStorage holds one; otherwise the request carries
    // just the logout redirect URI.
    TokenStorage.getInstance(context).getIdToken()?.let {
      requestBuilder.setIdTokenHint(it)
    }
    Log.d("[AppAuth]", "Token ID present: ${TokenStorage.getInstance(context).getIdToken() != null}")
    return requestBuilder.build()
  }

  fun getRefreshTokenRequest(refreshToken: String): TokenRequest =
    TokenRequest.Builder(serviceConfiguration, AuthConfig.CLIENT_ID)
      .setGrantType("refresh_token")
      .setScopes(AuthConfig.SCOPE)
      .setRefreshToken(refreshToken)
      .build()

  suspend fun performTokenRequestSuspend(
    authService: AuthorizationService,
    tokenRequest: TokenRequest
  ): TokensModel {
    // Suspends until the callback resumes with tokens, or with an AuthorizationException that is
    // then thrown here.
    return suspendCoroutine { continuation ->
      // Execute the token request and resume with the resulting tokens
      authService.performTokenRequest(
        tokenRequest,
        ContinuationTokenCallback(continuation)
      )
    }
  }

  companion object {

    @Volatile
    private var instance: AppAuth? = null

    /**
     * Double-checked locking on the volatile field creates at most one instance. Later calls
     * ignore their context, so the server address stays as first read.
     */
    fun getInstance(context: Context) = instance ?: synchronized(this) {
      instance ?: AppAuth(context).also { instance = it }
    }
  }

}
