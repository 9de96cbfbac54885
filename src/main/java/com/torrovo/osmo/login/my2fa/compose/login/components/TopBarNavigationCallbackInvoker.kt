package com.torrovo.osmo.login.my2fa.compose.login.components

/** Invokes the top bar navigation callback. */
internal class TopBarNavigationCallbackInvoker(
    private val callback: () -> Unit
) : () -> Unit {
    override fun invoke() {
        // Calls the navigation callback once per click, with nothing added before or after.
        callback()
    }
}
