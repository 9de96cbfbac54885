package com.torrovo.osmo.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.test.core.app.ApplicationProvider;
import com.torrovo.osmo.Repository;
import com.torrovo.osmo.network.monitor.DefaultNetworkCallback;
import com.torrovo.osmo.network.monitor.NetworkType;
import com.torrovo.osmo.network.settings.NetworkSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;

import java.time.Duration;

/**
 * The network settings pick the network the app binds to (its connection path), as the networks
 * come and go; SIP goes over cellular only with cellular VoIP calls allowed.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkPathTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    private final ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
    private DefaultNetworkCallback monitor;
    private final Network wifi = ShadowNetwork.newInstance(101);
    private final Network cell = ShadowNetwork.newInstance(102);

    /** These live once per process; an earlier test's would hold its settings: start as a new process. */
    @Before
    public void newProcess() {
        Repository.Companion.setRepository(null);
        NetworkManager.Companion.setInstance$osmo(null);
        DefaultNetworkCallback.Companion.setInstance$osmo(null);
        monitor = DefaultNetworkCallback.getInstance();
    }

    @After
    public void stop() {
        NetworkManager.getInstance().stop();
    }

    @Test
    public void theSettingsPickTheBoundNetwork() {
        // As OsmoService starts them.
        monitor.register(app);
        NetworkManager.getInstance().start(app);
        up(NetworkType.DEFAULT, wifi, "wlan0");
        up(NetworkType.WIFI, wifi, "wlan0");
        up(NetworkType.CELLULAR, cell, "rmnet0");

        settings("prefer_cell_data", true);
        assertEquals(cell, connectivity.getBoundNetworkForProcess());
        // SIP follows only with cellular VoIP calls allowed (direct_mode_is_active).
        NetworkBrain.NetworkAction allowed = NetworkBrain.INSTANCE.networkBrain(
                new NetworkSettings(false, true, false, true, false), monitor.getNetworkState(), ConnectionState.SIP_REGISTERED);
        NetworkBrain.NetworkAction refused = NetworkBrain.INSTANCE.networkBrain(
                new NetworkSettings(false, false, false, true, false), monitor.getNetworkState(), ConnectionState.SIP_REGISTERED);
        assertEquals(NetworkBrain.SipAction.CONNECT, allowed.getSipAction());
        assertEquals(NetworkBrain.SipAction.DISCONNECT, refused.getSipAction());

        // Without cellular the binding goes: the system's default (Wi-Fi) carries the traffic.
        lost(NetworkType.CELLULAR, cell);
        assertNull(connectivity.getBoundNetworkForProcess());

        settings("prefer_cell_data", false);
        settings("prefer_wifi", true);
        up(NetworkType.CELLULAR, cell, "rmnet0");
        assertEquals(wifi, connectivity.getBoundNetworkForProcess());

        // Without Wi-Fi, Wi-Fi preferred binds the network that is left.
        lost(NetworkType.WIFI, wifi);
        lost(NetworkType.DEFAULT, wifi);
        up(NetworkType.DEFAULT, cell, "rmnet0");
        assertEquals(cell, connectivity.getBoundNetworkForProcess());

        // Wi-Fi only overrides the preferences: nothing is bound.
        settings("use_wifi_only", true);
        assertNull(connectivity.getBoundNetworkForProcess());
    }

    /** What the ConnectivityManager callbacks that DefaultNetworkCallback registered report. */
    private void up(NetworkType type, Network network, String interfaceName) {
        LinkProperties link = new LinkProperties();
        link.setInterfaceName(interfaceName);
        monitor.onAvailable(type, network);
        monitor.onLinkPropertiesChanged(type, network, link);
        settle();
    }

    private void lost(NetworkType type, Network network) {
        monitor.onLost(type, network);
        settle();
    }

    private void settings(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, value).commit();
        settle();
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
