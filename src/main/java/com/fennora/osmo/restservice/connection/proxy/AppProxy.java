package com.fennora.osmo.restservice.connection.proxy;

import android.content.Context;

import com.fennora.osmo.log.Log;
import com.fennora.osmo.settings.DefaultPrefs;
import com.fennora.osmo.util.GeneralUtils;

import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class AppProxy {


    /**
     * Get Proxy handling
     *
     * @param url Base URL
     * @return the first proxy selected for the URL or null if none
     */
    private static Proxy selectProxy(URI url) {


        Proxy proxy = null;

        try {
            if (ProxySelector.getDefault() != null) {
                proxy = ProxySelector.getDefault().select(url).get(0);
            }

        } catch (Exception e) {
            Log.e("AppProxy", "getProxyForUrl", e);
        }

        if (Proxy.NO_PROXY.equals(proxy)) {
            proxy = null;
        }

        return proxy;
    }

    /**
     * Get the HTTP based proxy URL for a given address.
     *
     * @param url target URL address
     * @return proxy URL or NULL if none available
     */
    private static String buildHttpProxyUrl(URL url) {

        Proxy proxy = getProxyForUrl(url);

        if (proxy != null) {
            SocketAddress address = proxy.address();

            if (address != null && address instanceof InetSocketAddress) {

                InetSocketAddress inetAddress = (InetSocketAddress) address;
                String host = inetAddress.getHostName();
                int port = inetAddress.getPort();

                Proxy.Type proxyType = proxy.type();

                if (proxyType == Proxy.Type.HTTP) {
                    return "http://" + host + ":" + port;
                }
            }
        }

        return null;
    }

    /**
     * Get the system proxy if there is one.
     *
     * @return proxy for the configured server or {@link Proxy#NO_PROXY} if none available
     */
    public static Proxy getProxy(Context context) {
        String displayedAddress = DefaultPrefs.getDisplayedServerConfig(context);

        Proxy proxy = Proxy.NO_PROXY;

        if (GeneralUtils.isHttpAddress(displayedAddress)) {
            try {
                URL url = new URL(displayedAddress);
                proxy = getProxyForUrl(url);
            } catch (MalformedURLException e) {
                Log.e("AppProxy", "Proxy failed", e);
            }
        }

        if (proxy == null) {
            proxy = Proxy.NO_PROXY;
        }

        return proxy;
    }

    /**
     * Select the system proxy for the given URL
     *
     * @param url the URL object
     * @return {@link Proxy} to use for the given URL or <code>null</code> if none
     * found
     */
    public static Proxy getProxyForUrl(URL url) {
        Proxy proxy = null;
        try {
            URI uri = url.toURI();
            proxy = selectProxy(uri);
        } catch (URISyntaxException err) {
            Log.e("AppProxy", "URISyntaxException: " + url, err);
        }
        return proxy;
    }

    public static String getProxyUrl(String urlString) {
        String result = null;
        try {
            URL url = new URL(urlString);
            result = buildHttpProxyUrl(url);
        } catch (MalformedURLException e) {
            Log.e("AppProxy", "MalformedURLException: "+urlString, e);
        }
        return result;
    }
}
