/*
 * Three states with no data except the message in Error.
 */
package com.torrovo.osmo.login.my2fa.compose.login.login

sealed class KeycloakUiState {
    object Success : KeycloakUiState()
    class Error(val message: String) : KeycloakUiState()
    object Empty : KeycloakUiState()
}
