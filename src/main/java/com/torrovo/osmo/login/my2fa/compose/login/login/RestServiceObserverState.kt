/*
 * Two data-free states, Default and Success, kept as singleton objects.
 */
package com.torrovo.osmo.login.my2fa.compose.login.login

sealed class RestServiceObserverState {
    object Default : RestServiceObserverState()
    object Success : RestServiceObserverState()
}
