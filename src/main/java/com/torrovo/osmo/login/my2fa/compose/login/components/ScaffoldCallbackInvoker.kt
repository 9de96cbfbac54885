/*
 * Wraps a scaffold callback in a function object whose invoke forwards straight to that callback.
 */
package com.torrovo.osmo.login.my2fa.compose.login.components

/** Invokes the given callback. */
internal class ScaffoldCallbackInvoker(
    private val callback: () -> Unit
) : () -> Unit {
    override fun invoke() {
        callback()
    }
}
