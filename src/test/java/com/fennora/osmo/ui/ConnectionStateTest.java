/*
 * Drives the app's connection handling by hand: Robolectric's ConnectivityManager shadow gives the
 * active network a Wi-Fi link, and the test feeds the app's DefaultNetworkCallback singleton the
 * availability and loss events Android would send. After each change it advances the main looper a
 * second at a time and reads the notification with id 4, checking its title and small icon, along
 * with SIP registration, the REST websocket and whether the server counts alice online. The same
 * Network and LinkProperties objects are used for going up, going down and coming back.
 */
package com.fennora.osmo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.content.Intent;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;

import com.fennora.osmo.restservice.connection.RestService;
import com.torrovo.osmo.R;
import com.torrovo.osmo.network.monitor.DefaultNetworkCallback;
import com.torrovo.osmo.network.monitor.NetworkType;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import kotlin.coroutines.EmptyCoroutineContext;

/** The service's status notification follows the connection; the network goes and comes back. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionStateTest {

    @Rule
    public ComposeTestRule compose = AndroidComposeTestRule_androidKt.createEmptyComposeRule(EmptyCoroutineContext.INSTANCE);

    /**
     * Made fresh in setUp and closed in tearDown; it supplies the app, the test server and the
     * sign-in and wait helpers used below.
     */
    private Session s;

    @Before
    public void setUp() throws Exception {
        s = new Session(compose);
    }

    @After
    public void tearDown() throws Exception {
        // JUnit runs this even when the test fails, so each test starts from a new Session.
        s.close();
    }

    @Test
    public void statusNotificationFollowsTheNetwork() {
        // The device's Wi-Fi interface.
        ConnectivityManager cm = s.app.getSystemService(ConnectivityManager.class);
        // The shadow already provides a default active network; the test reuses it as the Wi-Fi
        // network instead of creating one.
        Network wifi = cm.getActiveNetwork();
        LinkProperties link = new LinkProperties();
        link.setInterfaceName("wlan0");
        shadowOf(cm).setLinkProperties(wifi, link);
        s.signedIn("alice");
        wifiUp(wifi, link);
        NotificationManager nm = s.app.getSystemService(NotificationManager.class);
        String registered = s.app.getString(R.string.registration_ack_wifi);
        // The title switches to the registered-on-Wi-Fi text only after the app has handled the
        // events from wifiUp, so this waits for it.
        s.await(() -> registered.equals(title(nm)));
        // Checked after the title has matched, so the notification with id 4 is known to exist
        // here and getNotification does not return null.
        assertEquals(R.drawable.ic_status_connected, shadowOf(nm).getNotification(4).getSmallIcon().getResId());

        // Android loses the Wi-Fi: no network is left; it broadcasts the change and the callbacks report the loss.
        NetworkInfo wifiInfo = cm.getActiveNetworkInfo();
        // With no active network info the manager reports no connection, matching the broadcast
        // sent next.
        shadowOf(cm).setActiveNetworkInfo(null);
        s.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Loss is reported for both WIFI and DEFAULT, the same two types that wifiUp reports as
        // available.
        DefaultNetworkCallback.getInstance().onLost(NetworkType.WIFI, wifi);
        DefaultNetworkCallback.getInstance().onLost(NetworkType.DEFAULT, wifi);
        String failure = s.app.getString(R.string.short_fail_no_data_conn);
        // settle runs inside the condition, so each check first advances the main looper one
        // second and lets delayed work in the app run.
        s.await(() -> { settle(); return !OsmoService.sip.isRegistered() && failure.equals(title(nm)); });
        assertEquals(R.drawable.ic_status_notconnected, shadowOf(nm).getNotification(4).getSmallIcon().getResId());
        assertFalse(RestService.getInstance().isSocketConnected());

        // It comes back: SIP registers again and the websocket is open.
        shadowOf(cm).setActiveNetworkInfo(wifiInfo);
        s.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        wifiUp(wifi, link);
        // All four conditions are checked together on each pass, so the wait ends only when SIP,
        // the notification title, the websocket and the server's online list agree.
        s.await(() -> { settle(); return OsmoService.sip.isRegistered() && registered.equals(title(nm))
                && RestService.getInstance().isSocketConnected() && s.server.online("alice@system"); });
    }

    /** Android reports the Wi-Fi as the default network and as Wi-Fi to the callbacks the app registered. */
    private static void wifiUp(Network wifi, LinkProperties link) {
        // For each type, availability is reported before the link properties, DEFAULT before WIFI.
        for (NetworkType type : new NetworkType[] {NetworkType.DEFAULT, NetworkType.WIFI}) {
            DefaultNetworkCallback.getInstance().onAvailable(type, wifi);
            DefaultNetworkCallback.getInstance().onLinkPropertiesChanged(type, wifi, link);
        }
        // Runs the work the callbacks posted before the caller checks anything.
        settle();
    }

    private static String title(NotificationManager nm) {
        // Null until a notification with id 4 has been posted; title then returns null, which
        // never equals an expected title, so the waits keep going.
        Notification n = shadowOf(nm).getNotification(4);
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static void settle() {
        // idleFor moves the paused main looper's clock forward one second and runs each task due
        // by then, delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
