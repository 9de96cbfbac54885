/*
 * Extends Robolectric's connectivity shadow so that registering a callback, whether the default
 * one or one with a request, also delivers the current network to the callback at once. report
 * reads the active network from the shadow's state and only calls back when that network is
 * connected and fits the request.
 */
package com.fennora.osmo.ui;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;

/**
 * Android's part when the app registers a network callback: the system reports the network that
 * matches at once (available, its capabilities, its link properties). Robolectric only keeps the
 * callback. Set in robolectric.properties.
 */
@Implements(ConnectivityManager.class)
public class ReportingConnectivityManager extends ShadowConnectivityManager {

    @Override
    @Implementation
    protected void registerDefaultNetworkCallback(ConnectivityManager.NetworkCallback callback, Handler handler) {
        super.registerDefaultNetworkCallback(callback, handler);
        // A null request means the default callback, which accepts whatever network is active.
        report(null, callback);
    }

    @Override
    @Implementation
    protected void registerNetworkCallback(NetworkRequest request, ConnectivityManager.NetworkCallback callback, Handler handler) {
        super.registerNetworkCallback(request, callback, handler);
        report(request, callback);
    }

    private void report(NetworkRequest request, ConnectivityManager.NetworkCallback callback) {
        NetworkInfo info = getActiveNetworkInfo();
        Network network = getActiveNetwork();
        // With no connected active network, nothing is reported and the callback stays only
        // registered.
        if (info == null || !info.isConnected() || network == null) return;
        NetworkCapabilities caps = getNetworkCapabilities(network);
        if (request != null) {
            // Every transport the request names must be on the network, or nothing is reported. A
            // request that names no transports matches any network.
            for (int transport : request.getTransportTypes()) {
                if (caps == null || !caps.hasTransport(transport)) return;
            }
        }
        // Reported in Android's order: available, then capabilities, then link properties. The
        // last two are skipped when the shadow has none.
        callback.onAvailable(network);
        if (caps != null) callback.onCapabilitiesChanged(network, caps);
        LinkProperties link = getLinkProperties(network);
        if (link != null) callback.onLinkPropertiesChanged(network, link);
    }
}
