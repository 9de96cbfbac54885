/*
 * Builds the TLS setup for the app's HTTP clients. Key managers come from the Android key store,
 * wrapped in MyKeyManager. Trust managers come from the platform defaults, wrapped in
 * SavingTrustManager. An SSLContext is built from both, and an OkHttpClient also gets
 * authorization, cookie handling and the proxy for the configured server. A static flag read from
 * preferences switches the trust managers, the protocol name and the hostname verifier to
 * accept-all variants. When that flag changes, setAllowInvalidSsl resets the web service
 * transport, restarts the connection client and clears the image memory cache. Checked exceptions
 * are rethrown unchecked through sneakyThrow.
 */
package com.fennora.osmo.restservice.connection.security;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;

import com.telderen.osmc.WebService;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.fennora.osmo.log.Log;
import com.fennora.osmo.restservice.connection.ConnectionClient;
import com.fennora.osmo.restservice.connection.proxy.AppProxy;
import com.fennora.osmo.settings.DefaultPrefs;
import com.fennora.osmo.util.AndroidKeyStoreHelper;
import com.torrovo.osmo.integration.Analytics;
import com.torrovo.osmo.integration.GlideApp;
import com.torrovo.osmo.login.my2fa.data.network.AuthorizationInterceptor;
import com.torrovo.osmo.login.my2fa.data.network.SessionCookieJar;

import java.io.IOException;
import java.net.Proxy;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class Security {

    /**
     * Changed only by setAllowInvalidSsl. It is read each time a context or client is built, so it
     * affects only objects created afterwards.
     */
    private static boolean allowInvalidSsl;

    @SuppressLint("TrustAllX509TrustManager")
    private static TrustManager[] allowAllTrustManagers = new TrustManager[]{new X509TrustManager() {

        @Override
        public void checkClientTrusted(X509Certificate[] certs, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] certs, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    }};

    private static KeyManager[] createKeyManagers(KeyStore keyStore)
            throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {

        // getSslContext catches this exception, so a missing key store leads to a context with no
        // key managers instead of a failure.
        if (keyStore == null) {
            throw new IllegalArgumentException("Keystore is null");
        }

        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());

        // Initialised with a null password for the key store.
        kmf.init(keyStore, null);

        KeyManager[] keyManagers = kmf.getKeyManagers();

        // Only X509 key managers are wrapped; any other kind keeps its place in the array
        // unchanged.
        for (int i = 0; i < keyManagers.length; i++) {
            KeyManager keyManager = keyManagers[i];
            if (keyManager instanceof X509KeyManager) {
                keyManagers[i] = new MyKeyManager((X509KeyManager) keyManager);
            }
        }

        return keyManagers;
    }

    private static KeyManager[] loadKeyManagers(Context context)
            throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException,
            IOException, javax.security.cert.CertificateException {

        KeyStore keyStore = AndroidKeyStoreHelper.getKeyStore();
        return createKeyManagers(keyStore);
    }


    private static TrustManager[] createTrustManagers() {
        if (!allowInvalidSsl)
        {
            // The array is changed in place and then returned. A null result from loading is
            // passed through as null.
            TrustManager[] trustManagers = loadDefaultTrustManagers();

            // wrap the default X509 trust managers
            if (trustManagers != null) {
                for (int i = 0; i < trustManagers.length; i++) {
                    TrustManager trustManager = trustManagers[i];
                    if (trustManager instanceof X509TrustManager) {
                        // The single-argument constructor enables delegation, so every check still
                        // goes to the platform default.
                        trustManagers[i] = new SavingTrustManager((X509TrustManager) trustManager);
                    }
                }
            }
            return trustManagers;
        }
        else
        {
            return allowAllTrustManagers;
        }
    }


    private static SSLContext createSslContext(Context context, KeyManager[] keyManagers) {

        try {
            SSLContext sslContext;
            if (allowInvalidSsl)
            {
                sslContext = SSLContext.getInstance("SSL");
            }
            else
            {
                // The provider update runs only on this path, before getInstance, so the provider
                // installed by the update can supply the TLSv1.2 context.
                updateSecurityProvider(context);
                sslContext = SSLContext.getInstance("TLSv1.2");
            }

            // Null key managers, which occur after a failed key load, make init fall back to the
            // provider's defaults.
            sslContext.init(keyManagers, createTrustManagers(), new SecureRandom());
            return sslContext;

        } catch (Throwable rethrown) {
            // Checked exceptions from getInstance or init escape unchanged. The throw keyword only
            // satisfies the compiler, because sneakyThrow never returns.
            throw sneakyThrow(rethrown);
        }
    }


    private static TrustManager[] loadDefaultTrustManagers() {
        try {
            TrustManager[] trustManagers = null;
            String algorithm = TrustManagerFactory.getDefaultAlgorithm();
            // A null algorithm or factory results in null, and both callers handle that.
            if (algorithm != null) {
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(algorithm);
                if (trustManagerFactory != null) {
                    // A null KeyStore initialises the factory with the system's default CA
                    // certificates.
                    trustManagerFactory.init((KeyStore) null);
                    trustManagers = trustManagerFactory.getTrustManagers();
                }
            }
            return trustManagers;

        } catch (Throwable rethrown) {
            throw sneakyThrow(rethrown);
        }
    }

    /**
     * Accepts every host.
     *
     * @param host    Hostname of the secure connection.
     * @param session Session information about the connection. Unused!
     * @return always true
     */
    private static boolean verifyAnyHost(String host, SSLSession session) {
        return true;
    }


    private static HostnameVerifier allowAllHostnameVerifier;

    /**
     * Returns a hostname verifier that accepts any host.
     *
     * @return the shared allow-all {@link HostnameVerifier}
     */
    @SuppressLint("BadHostnameVerifier")
    public static HostnameVerifier getAllowAllHostnameVerifier() {
        // Created on the first call and reused after that.
        if (allowAllHostnameVerifier == null) {
            allowAllHostnameVerifier = (host, session) -> verifyAnyHost(host, session);
        }

        return allowAllHostnameVerifier;
    }


    @NonNull
    public static OkHttpClient getOkHttpClient(Context context) {
        // Each call builds a new client. The authorization interceptor and the shared session
        // cookie jar are added before any TLS settings.
        OkHttpClient.Builder okClientBuilder = new OkHttpClient.Builder()
                .addInterceptor(new AuthorizationInterceptor(context))
                .cookieJar(SessionCookieJar.Companion.getInstance());

        X509TrustManager trustManager = null;
        SSLContext sslContext;
        // the SSL helpers throw checked exceptions without declaring them
        try {
            sslContext = getSslContext(context);
        } catch (Exception e) {
            // Only these three exception types are absorbed; any other is rethrown. On one of
            // these, sslContext becomes null and the client keeps OkHttp's default socket factory.
            if (!(e instanceof KeyManagementException || e instanceof NoSuchAlgorithmException
                    || e instanceof KeyStoreException)) {
                throw e;
            }
            Log.e("Security", "Construct SSL", e);
            sslContext = null;
        }
        try {
            // This is the first unwrapped platform default, separate from the managers inside
            // sslContext.
            trustManager = getTrustManager();
        } catch (Exception e) {
            if (!(e instanceof KeyStoreException || e instanceof NoSuchAlgorithmException)) {
                throw e;
            }
            Log.e("Security", "Construct TrustManager", e);
        }
        // OkHttp's sslSocketFactory needs both the factory and a trust manager, so if either is
        // missing the builder keeps its defaults.
        if (sslContext != null && trustManager != null) {
            okClientBuilder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
        }

        if (isAllowInvalidSsl()) {
            okClientBuilder.hostnameVerifier(getAllowAllHostnameVerifier());
        }

        // getProxy returns NO_PROXY rather than null when no proxy is found, so the builder always
        // gets a value.
        Proxy proxy = AppProxy.getProxy(context);
        okClientBuilder.proxy(proxy);

        return  okClientBuilder.build();
    }

    public static SSLSocketFactory getSecureSocketFactory(Context context) {
        SSLContext sslContext;
        // Stays null when building the context throws, because every Exception is caught here and
        // only logged.
        SSLSocketFactory NSocketFactory = null;
        try {
            sslContext = getSslContext(context);
            NSocketFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
            Log.e("Security", "SSLContext", e);
        }

        return NSocketFactory;
    }

    /**
     * Key store failures are logged and leave keyManagers null, so a context is still built. Only
     * failures inside createSslContext propagate, rethrown unchecked.
     */
    public static SSLContext getSslContext(Context context) {
        KeyManager[] keyManagers = null;
        try {
            keyManagers = loadKeyManagers(context);
        } catch (KeyStoreException
                | NoSuchAlgorithmException
                | Resources.NotFoundException
                | CertificateException
                | IOException
                | IllegalArgumentException
                | UnrecoverableKeyException e) {
            Log.e("Security", "Trust/Key exception", e);
        } catch (javax.security.cert.CertificateException e) {
            Log.e("Security", "CertificateException", e);
        }
        return createSslContext(context, keyManagers);
    }

    public static X509TrustManager getTrustManager() {
        X509TrustManager x509TrustManager = null;
        // Fresh default managers are loaded on each call. The first X509 manager found is
        // returned, or null if there is none or the algorithm is unavailable.
        TrustManager[] managers = loadDefaultTrustManagers();
        if (managers != null) {
            for (TrustManager trustManager : managers) {
                if (trustManager instanceof X509TrustManager) {
                    x509TrustManager = (X509TrustManager) trustManager;
                    break;
                }
            }
        }
        return x509TrustManager;
    }


    /**
     * Check for a Secure Provider and update if possible
     */
    private static void updateSecurityProvider(Context context) {
        try {
            Log.i("Security", "playStoreSecureProviderUpdate()");
            // Both Play services exceptions are only logged, so the TLS context is still created
            // with whatever provider is installed.
            ProviderInstaller.installIfNeeded(context);
        } catch (GooglePlayServicesRepairableException e) {
            Log.i("Security", "Google Play Services is out of date, disabled etc.");
        } catch (GooglePlayServicesNotAvailableException e) {
            Log.i("Security", "non-recoverable error; the ProviderInstaller is not able to install an up-to-date Provider");
        }
    }

    public static boolean isAllowInvalidSsl() {
        return allowInvalidSsl;
    }

    public static void setAllowInvalidSsl(Context context) {
        Context appContext = context.getApplicationContext();
        boolean allowInvalidSsl = DefaultPrefs.getAllowInvalidSSLCertificates(context);
        // The flag is set before the resets, so the transport, client and cache rebuilt afterwards
        // read the new value. When the value is unchanged, nothing is reset.
        if (Security.allowInvalidSsl != allowInvalidSsl) {
            Security.allowInvalidSsl = allowInvalidSsl;
            WebService.setHttpTransport(null);
            ConnectionClient.getInstance(context).restartClient(context);
            GlideApp.get(appContext).clearMemory();
        }
        // Runs on every call, even when the setting did not change.
        Analytics.reportInvalidCertificates(context);
    }

    /**
     * Rethrows any throwable without the compiler demanding a throws clause.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as it is. The
        // RuntimeException return type lets callers write "throw sneakyThrow(e)".
        throw (T) thrown;
    }
}
