/*
 * Wraps an X509 trust manager. When enabled, it passes both certificate checks and the
 * accepted-issuer query to the wrapped manager. When disabled, the checks return without throwing
 * and the issuer query returns null.
 */
package com.fennora.osmo.restservice.connection.security;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public class SavingTrustManager implements X509TrustManager {
    private final X509TrustManager delegate;
    private final boolean enabled;

    /**
     * The single-argument form is enabled, so every call is passed to the delegate.
     */
    public SavingTrustManager(X509TrustManager delegate) {
        this.delegate = delegate;
        this.enabled = true;
    }

    public SavingTrustManager(X509TrustManager delegate, boolean enabled) {
        this.delegate = delegate;
        this.enabled = enabled;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (enabled) {
            // Only when enabled can the delegate's CertificateException reach the caller.
            delegate.checkClientTrusted(chain, authType);
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (enabled) {
            delegate.checkServerTrusted(chain, authType);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        if (enabled) {
            return delegate.getAcceptedIssuers();
        } else {
            // Returns null rather than an empty array when disabled.
            return null;
        }
    }
}
