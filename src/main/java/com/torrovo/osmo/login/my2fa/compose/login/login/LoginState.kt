/*
 * Six login outcomes; only Error carries a message, while the other five are data-free singleton
 * objects.
 */
package com.torrovo.osmo.login.my2fa.compose.login.login

sealed class LoginState {
    object Success : LoginState()
    object ErrorPasswordChange : LoginState()
    object FakeSipCallback : LoginState()
    class Error(val message: String) : LoginState()
    object Empty : LoginState()
    object Loading : LoginState()
}
