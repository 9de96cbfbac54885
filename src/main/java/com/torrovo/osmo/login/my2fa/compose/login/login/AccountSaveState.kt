/*
 * Closed set of account-save states: idle, saving, saved, completed, or an error that carries a
 * message.
 */
package com.torrovo.osmo.login.my2fa.compose.login.login

sealed class AccountSaveState {
    object Saving : AccountSaveState()
    object SavedSuccessfully : AccountSaveState()
    data class Error(val message: String) : AccountSaveState()
    object Completed : AccountSaveState()
    object Idle: AccountSaveState()
}
