/*
 * File-private callback whose invoke does nothing when called.
 */
package com.torrovo.osmo.login.my2fa.compose.login.components

/** No-op action. */
private object NoOpAction : () -> Unit {
    override fun invoke() {
        // No-op
    }
}
