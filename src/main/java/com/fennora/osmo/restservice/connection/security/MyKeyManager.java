/*
 * Wraps an X509 key manager and passes every call to it unchanged. The one addition is that the
 * alias chosen for client authentication is also stored in a static field. Because that field is
 * static, the latest choice made by any instance is visible to all of them, and reading it before
 * any choice has been made gives null.
 */
package com.fennora.osmo.restservice.connection.security;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509KeyManager;

/**
 * Delegating key manager that remembers the last chosen client alias
 */
public class MyKeyManager implements X509KeyManager {
    private X509KeyManager delegate;
    /**
     * Overwritten on each chooseClientAlias call, and holds null when the delegate finds no alias.
     */
    public static String selectedClientAlias;

    /**
     * Package-private, so instances are created by key manager setup in this package.
     */
    MyKeyManager(X509KeyManager keyManager) {
        delegate = keyManager;
    }

    @Override
    public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
        // The alias is stored before it is returned, so it is already readable by the time the
        // handshake uses it.
        selectedClientAlias = delegate.chooseClientAlias(keyType, issuers, socket);
        return selectedClientAlias;
    }

    @Override
    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
        return delegate.chooseServerAlias(keyType, issuers, socket);
    }

    @Override
    public String[] getClientAliases(String s, Principal[] principals) {
        return delegate.getClientAliases(s, principals);
    }

    @Override
    public X509Certificate[] getCertificateChain(String s) {
        return delegate.getCertificateChain(s);
    }

    @Override
    public String[] getServerAliases(String s, Principal[] principals) {
        return delegate.getServerAliases(s, principals);
    }

    @Override
    public PrivateKey getPrivateKey(String s) {
        return delegate.getPrivateKey(s);
    }

    /**
     * Reads the static field, so the result reflects the most recent choice by any instance, not
     * only this one.
     */
    public String getSelectedClientAlias() {
        return selectedClientAlias;
    }
}
