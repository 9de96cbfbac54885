/*
 * Implements the X509 trust manager interface. Its check methods return without throwing, so no
 * chain is rejected, and it reports an empty list of accepted issuers. The two extra boolean
 * checks return true for any input.
 */
package com.fennora.osmo.restservice.connection.security;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trust manager that accepts every certificate, e.g. invalid or self signed ones
 */
public class AllTrustManager implements X509TrustManager {
    /**
     * One shared zero-length array, so getAcceptedIssuers returns the same non-null instance on
     * every call.
     */
    private final static X509Certificate[] emptyIssuers = new X509Certificate[0];

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return emptyIssuers;
    }

    public boolean isClientTrusted(X509Certificate[] cert) {
        return true;
    }

    public boolean isServerTrusted(X509Certificate[] cert) {
        return true;
    }
}
