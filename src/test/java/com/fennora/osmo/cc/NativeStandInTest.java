package com.fennora.osmo.cc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The native stand-ins (stubs/native) load in Robolectric's sandbox and SipUA's registration
 * callbacks reach Java.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NativeStandInTest {

    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    /** SipUA keeps its first listener; start and end without one. */
    @Before
    @After
    public void forgetListener() throws Exception {
        for (String name : new String[]{"mInstance", "mListener"}) {
            Field field = SipUA.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Test
    public void startUserAgentRegistersAndStopUserAgentUnregisters() throws Exception {
        // OsmoService's static block loads them the same way in the app.
        System.loadLibrary("OsmoCpuFeat");
        System.loadLibrary("OsmoCsta");
        System.loadLibrary("OsmoSipUA");
        SipUaListener listener = (SipUaListener) Proxy.newProxyInstance(SipUaListener.class.getClassLoader(),
                new Class<?>[]{SipUaListener.class}, (proxy, method, args) -> {
                    events.add(method.getName() + Arrays.toString(args));
                    return method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null;
                });
        SipUA sip = SipUA.instance(listener);

        assertEquals(1, SipUA.initUserAgent(ApplicationProvider.getApplicationContext(), "10.0.86", "device", false, 0));
        SipUA.setConfigParams("sip:100@localhost", "100", "localhost", "localhost", false, "device", "", "",
                false, "", "", "UDP", false, false);
        SipUA.startUserAgent();
        List<String> seen = awaitEvent("onUaStatus[3, 0]");
        assertTrue(seen.toString(), seen.contains("onUaChangeConnectionState[3]"));

        sip.stopUserAgent();
        seen = awaitEvent("onUaStatus[4, 0]");
        assertTrue(seen.toString(), seen.contains("onUaChangeConnectionState[0]"));
    }

    private List<String> awaitEvent(String wanted) throws InterruptedException {
        List<String> seen = new ArrayList<>();
        while (!seen.contains(wanted)) {
            String event = events.poll(5, TimeUnit.SECONDS);
            assertTrue("no " + wanted + " after " + seen, event != null);
            seen.add(event);
        }
        return seen;
    }
}
