package com.fennora.osmo.cc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import androidkeystore.AndroidKeyStoreProvider;
import androidx.test.core.app.ApplicationProvider;
import com.fennora.osmo.securityutils.OsmoCrypto;
import com.fennora.osmo.ui.OsmoService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

/**
 * SipEngine's rules, driven by SipUA's callbacks from the native stand-in (stubs/native), which
 * OsmoService's own static block loads.
 */
@RunWith(RobolectricTestRunner.class)
public class SipEngineTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    private SipEngine sip;

    /** Starts the service as Android does and registers as the keep-alive timer does. */
    @Before
    public void startRegistered() throws Exception {
        AndroidKeyStoreProvider.install();
        // The engine and SipUA keep the first test's context and listener: start each test afresh.
        forget(SipEngine.class, "instance");
        forget(SipUA.class, "mInstance");
        forget(SipUA.class, "mListener");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.POST_NOTIFICATIONS);
        Robolectric.buildService(OsmoService.class).create();
        OsmoService.serviceIsOn = true; // what the service start's broadcastServiceState(true) sets
        sip = OsmoService.sip;
        // The SIP account that CstaAgent's configuration fills.
        OsmoCrypto.Companion.getInstance(app).getSharedPreferences().edit()
                .putString("sip_deskphone_dn", "100").putString("sip_server_ip", "localhost").commit();
        OsmoService.startupSipEngine(app);
        await(sip::isRegistered);
    }

    /** The sound manager keeps the first test's context too: end each test's call, then the service. */
    @After
    public void endCall() {
        if (sip.inCall()) {
            sip.hangup(true);
            await(() -> sip.getCallState() == SipEngine.CallState.IDLE);
        }
        // The sound manager stops on the main thread, still in this test's context.
        ShadowLooper.idleMainLooper();
        OsmoService.serviceIsOn = false;
    }

    private static void forget(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    @Test
    public void registrationMakesRegisteredAndBroadcasts() {
        assertEquals(3, sip.getConnectionState());
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.torrovo.osmo.action.SIP_REGISTERED".equals(i.getAction())));
    }

    @Test
    public void incomingCallAnsweredIsActive() throws Exception {
        // The network's part: the stack reports the call (number first, then name).
        Method incoming = SipUA.class.getDeclaredMethod("onIncomingCall", String.class, String.class,
                int.class, int.class, int.class, int.class);
        incoming.setAccessible(true);
        incoming.invoke(null, "200", "Caller", 0, 7, 0, 0);
        assertEquals(SipEngine.CallState.INCOMING, sip.getCallState());
        assertEquals("200", sip.call.contactData.phoneNumber);
        await(() -> sip.getCallState() == SipEngine.CallState.RINGING);

        sip.answer(SipUA.SipVideoMode.NONE);
        await(() -> sip.getCallState() == SipEngine.CallState.ACTIVE);
    }

    @Test
    public void outgoingCallIsActiveAndHangUpDisconnects() {
        assertTrue(sip.call("300", SipUA.CALL_CONTENT_AUDIO_ONLY));
        assertEquals(SipEngine.CallState.OUTGOING, sip.getCallState());
        await(() -> sip.getCallState() == SipEngine.CallState.ACTIVE);

        Call call = sip.call;
        sip.hangup(true);
        await(() -> sip.getCallState() == SipEngine.CallState.IDLE);
        assertEquals(SipEngine.CallState.DISCONNECTED, call.state);
        assertNull(sip.call);
    }

    /** The stand-in calls back from its own thread, a little later. */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
