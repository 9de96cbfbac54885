/*
 * Callback wrapper that forwards each invocation to the callback it was built with.
 */
package com.torrovo.osmo.login.my2fa.compose.login.components

/** Invokes the given callback. */
internal class PasswordInputCallbackInvoker(
    private val callback: () -> Unit
) : () -> Unit {
    override fun invoke() {
        callback()
    }
}
