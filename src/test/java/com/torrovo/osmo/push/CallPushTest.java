package com.torrovo.osmo.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.fennora.osmo.OsmoApplication;
import com.fennora.osmo.cc.SipEngine;
import com.fennora.osmo.cc.SipUaGiven;
import com.fennora.osmo.ui.CallActivity;
import com.fennora.osmo.ui.OsmoService;
import com.fennora.osmo.ui.Session;
import com.google.firebase.messaging.RemoteMessage;
import com.torrovo.osmo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Map;

import kotlin.coroutines.EmptyCoroutineContext;

/** A call push in the background brings the service up, is answered with SIP OPTIONS, and the call then rings and is answered (a class of its own: the app's process state must be fresh). */
@RunWith(RobolectricTestRunner.class)
public class CallPushTest {

    @Rule
    public ComposeTestRule compose = AndroidComposeTestRule_androidKt.createEmptyComposeRule(EmptyCoroutineContext.INSTANCE);

    private Session s;

    @Before
    public void setUp() throws Exception {
        s = new Session(compose);
    }

    @After
    public void tearDown() throws Exception {
        s.close();
    }

    @Test
    public void callPushStartsTheServiceAndTheCallRings() throws Exception {
        s.signedIn("alice");
        // The user leaves the app; its service is not running (as after a reboot without auto start).
        ((LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle()).handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        s.service.destroy();
        s.await(() -> !OsmoService.isOn() && !OsmoService.sip.isRegistered());
        assertTrue(OsmoApplication.isInBackground);
        // What the app started so far (analytics and the like) has been handled.
        while (shadowOf(s.app).getNextStartedService() != null) { }

        // FCM hands in the call push: the device wakes and the app asks Android for its service.
        MyFirebaseMessagingService fcm = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        fcm.onMessageReceived(new RemoteMessage.Builder("uc@fcm")
                .setData(Map.of("CallId", "call-7", "EpId", "stand-in-epid", "FromTag", "tag-7")).build());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // Android starts it: SIP registers again and, once the stack has the line's snapshot, answers the push (OPTIONS with its call id).
        s.service = null;
        s.startService();
        assertNotNull(s.service);
        s.await(() -> OsmoService.isOn() && OsmoService.sip.isRegistered());
        s.await(() -> SipUaGiven.get("sendOptions") != null);
        assertTrue(SipUaGiven.get("sendOptions").contains(",OPTIONS,CallId=call-7;FromTag=tag-7;EpId=stand-in-epid,"));

        // The PBX then sends the call: it rings and alice answers.
        CallActivity screen = s.ring("200", "Bob");
        assertEquals("200", ((TextView) screen.findViewById(R.id.number)).getText().toString());
        s.await(() -> screen.findViewById(R.id.answer_call).isShown());
        screen.findViewById(R.id.answer_call).performClick();
        s.await(() -> OsmoService.sip.getCallState() == SipEngine.CallState.ACTIVE);
    }
}
