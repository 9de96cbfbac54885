/*
 * Forwards JavaScript console messages from a WebView to the app log under a fixed tag, then keeps
 * the default handling.
 */
package com.fennora.osmo.ui.fragments

import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import com.fennora.osmo.log.Log

private class ConsoleLoggingChromeClient : WebChromeClient() {
    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        Log.d("[JavaScript_WebView]", consoleMessage.message().toString())
        return super.onConsoleMessage(consoleMessage)
    }
}
