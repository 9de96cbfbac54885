/*
 * Refreshes OAuth tokens through AppAuth and acts on the outcome. On success the new tokens are
 * stored and the REST connection is refreshed. On failure the session-expiry path drops the SIP
 * connection and shows a sign-out dialog, kept in a shared field so repeated calls don't stack
 * dialogs.
 */
package com.torrovo.osmo.util

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.fennora.osmo.OsmoApplication
import com.fennora.osmo.cc.SipEngine
import com.fennora.osmo.log.Log
import com.fennora.osmo.restservice.connection.RestService
import com.fennora.osmo.ui.OsmoService
import com.fennora.osmo.util.UserLoginHandler
import com.torrovo.osmo.R
import com.torrovo.osmo.login.my2fa.data.auth.AppAuth
import com.torrovo.osmo.login.my2fa.data.auth.TokenStorage
import kotlinx.coroutines.runBlocking
import net.openid.appauth.AuthorizationService

object RestUtils {
    /**
     * Set only by handleSessionExpiry and unset until the first expiry, hence the isInitialized
     * check before it is read.
     */
    lateinit var dialog: DialogSignOutFragment
    fun String.withBearer(): String {
        return "Bearer $this"
    }

    fun refresh(
        authorizationService: AuthorizationService,
        tokenStorage: TokenStorage,
        context: Context
    ): Boolean {
        // Blocks the calling thread until the suspend token request ends. runCatching turns any
        // exception from building or performing the request into null, so the result is true only
        // when a response arrived.
        val isRefreshSuccessful = runBlocking {
            val response = runCatching {
                // With no stored refresh token an empty string is sent, and the request is still
                // made.
                val tokenRequest =
                    AppAuth.getInstance(context)
                        .getRefreshTokenRequest(
                            tokenStorage.getRefreshToken() ?: ""
                        )
                AppAuth.getInstance(context)
                    .performTokenRequestSuspend(
                        authService = authorizationService,
                        tokenRequest = tokenRequest
                    )
            }.getOrNull()
            response?.also {
                tokenStorage.apply {
                    it.accessToken.also { this.setAccessToken(it) }
                    // A refresh answer may leave out the refresh and ID tokens: the stored ones stay then.
                    it.refreshToken.ifEmpty { null }?.also { this.setRefreshToken(it) }
                    it.idToken.ifEmpty { null }?.also { this.setIdToken(it) }
                }
            }
        } != null
        return isRefreshSuccessful.also {
            if (it) {
                Log.d("[RestUtils]", "Token refreshed, reconnecting...")
                RestService.getInstance().refreshConnectivity(context)
            } else {
                Log.d("[RestUtils]", "Token not refreshed, disconnecting...")
                handleSessionExpiry(context)
            }
        }
    }

    fun handleSessionExpiry(context: Context) {
        // Acts only when some login state is present and an access token is still stored;
        // otherwise the call does nothing.
        if (OsmoService.isLoggedInInAnyState(context)
            && TokenStorage.getInstance(context).getAccessToken() != null
        ) {
            SipEngine.instance(context)
                .changeSipConnectionToDisconnectedAfterTokenExpiration()
            // Returns early if a dialog from an earlier call is still attached, so only one
            // sign-out dialog shows, while the SIP disconnect above still runs on each call.
            if (::dialog.isInitialized && dialog.isAdded) return
            dialog = DialogSignOutFragment.newInstance(
                context.getString(R.string.app_name),
                "Your session has expired,Please relogin",
                context.getString(R.string.Yes),
                context.getString(R.string.ok),
                false,
                true,
                false,
                true
            )
            // Confirming starts the logout process and clears the stored tokens before the dialog
            // closes.
            dialog.onConfirmCallback = {
                UserLoginHandler.startLogoutProcess(
                    context
                )
                TokenStorage.getInstance(context).clearTokens()
                dialog.dismiss()
            }
            if (!dialog.isVisible) {
                dialog.show(
                    ((context as OsmoApplication).activeActivity as AppCompatActivity).supportFragmentManager,
                    ""
                )
            }
            Log.d("[RestUtils]", "Logout after token refresh failure")
        }
    }
}
