/*
 * Injects JavaScript into each page a WebView loads: at page start it defines isOSMOContext()
 * returning true, and once loaded it rewrites the first viewport meta tag to allow zoom up to
 * tenfold.
 */
package com.fennora.osmo.ui.fragments

import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient

private class ViewportWebViewClient : WebViewClient() {
    override fun onPageFinished(view: WebView, url: String?) {
        view.loadUrl("javascript:document.getElementsByName('viewport')[0].setAttribute('content', 'initial-scale=1.0,minimum-scale=1.0,maximum-scale=10.0');")
        super.onPageFinished(view, url)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        view?.loadUrl("javascript:function isOSMOContext() { return true; }")
        super.onPageStarted(view, url, favicon)
    }
}
