package com.fennora.osmo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;

import com.fennora.osmo.cc.SipEngine;
import com.fennora.osmo.phone.NotificationHandler;
import com.torrovo.osmo.R;
import com.torrovo.osmo.call.service.CallNotification;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import kotlin.coroutines.EmptyCoroutineContext;

/** A signed-in user receives a call: it rings with the call screen, the user answers and hangs up; a second call is declined. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveCallTest {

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
    public void incomingCallRingsAndIsAnsweredOrDeclined() throws Exception {
        s.signedIn("alice");
        SipEngine sip = OsmoService.sip;
        NotificationManager shade = s.app.getSystemService(NotificationManager.class);

        // The ringing call shows in a full-screen notification and on the call screen; the user answers.
        CallActivity screen = s.ring("200", "Bob");
        assertEquals(AudioManager.MODE_RINGTONE, s.app.getSystemService(AudioManager.class).getMode());
        Notification shown = shadowOf(shade).getNotification(CallNotification.CALL_NOTIFICATION_ID);
        assertEquals("Bob", shown.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(shown.fullScreenIntent);
        assertEquals("200", ((TextView) screen.findViewById(R.id.number)).getText().toString());
        screen.findViewById(R.id.answer_call).performClick();
        s.await(() -> sip.getCallState() == SipEngine.CallState.ACTIVE
                && screen.findViewById(R.id.answer_call).getVisibility() != View.VISIBLE);
        // A short talk, then the user hangs up: the call ends, not missed, and the screen closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        screen.findViewById(R.id.end_call).performClick();
        s.await(() -> sip.getCallState() == SipEngine.CallState.IDLE && screen.isFinishing());
        assertNull(shadowOf(shade).getNotification(NotificationHandler.NotificationType.MISSED_CALL));

        // The next call is declined from the ringing screen: it ends unanswered, a missed call.
        CallActivity next = s.ring("300", "Carol");
        next.findViewById(R.id.end_call).performClick();
        s.await(() -> sip.getCallState() == SipEngine.CallState.IDLE && next.isFinishing());
        Notification missed = shadowOf(shade).getNotification(NotificationHandler.NotificationType.MISSED_CALL);
        assertEquals("Carol, 300", missed.extras.getString(Notification.EXTRA_TITLE));
    }
}
