package com.torrovo.osmo.login.my2fa.compose.login.components

/** Invokes the top bar action callback. */
internal class TopBarActionCallbackInvoker(
    private val callback: () -> Unit
) : () -> Unit {
    override fun invoke() {
        // Calls the action callback once per click, with nothing added before or after.
        callback()
    }
}
