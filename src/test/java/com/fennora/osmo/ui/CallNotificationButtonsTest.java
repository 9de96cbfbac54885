package com.fennora.osmo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.widget.TextView;

import com.fennora.osmo.cc.CallStateKeeper;
import com.fennora.osmo.restservice.servlet.CallControl;
import com.fennora.osmo.cc.SipEngine.CallState;
import com.torrovo.osmo.R;
import com.torrovo.osmo.call.service.CallNotification;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kotlin.coroutines.EmptyCoroutineContext;

/** The call notification of a call without a name, and its buttons: mute and unmute, shown on the call screen and the notification, then end the call. */
@RunWith(RobolectricTestRunner.class)
public class CallNotificationButtonsTest {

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
    public void theCallNotificationMutesAndEndsTheCall() throws Exception {
        // A dialled number without a name: the notification's title is the in-progress text, the User tab's in-call row
        // names the party by its number once the PBX reports the call to the UC server.
        CallActivity call = s.activeCall("alice", R.id.seven, R.id.zero, R.id.zero, R.id.one);
        NotificationManager nm = s.app.getSystemService(NotificationManager.class);
        Notification shown = shadowOf(nm).getNotification(CallNotification.CALL_NOTIFICATION_ID);
        assertEquals(s.app.getString(R.string.call_in_progress), shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        s.server.deviceCall("alice@system", "7001");
        TextView row = s.tabs.findViewById(R.id.incall_features_summary);
        s.await(() -> OsmoService.csta.getCallAvailableIntent() != null && CallControl.getInstance().hasActiveCall() && row.isShown());
        s.settle(1);
        assertEquals(s.app.getString(R.string.in_call_features_summary) + ": 7001 (7001).", row.getText().toString());

        // Mute: the notification's action reaches the SIP engine's call; the call screen's mute button and the notification show it.
        action(shown, s.app.getString(R.string.mute)).actionIntent.send();
        s.await(() -> OsmoService.sip.call.isMute() && call.findViewById(R.id.mute).isSelected());
        assertTrue(CallStateKeeper.Companion.getCallViewState().getMutePressed());
        Notification muted = shadowOf(nm).getNotification(CallNotification.CALL_NOTIFICATION_ID);
        assertEquals(s.app.getString(R.string.call_muted), muted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Unmute, from the notification as it is now: the call screen and the notification show the call unmuted.
        action(muted, s.app.getString(R.string.unmute)).actionIntent.send();
        s.await(() -> !OsmoService.sip.call.isMute() && !call.findViewById(R.id.mute).isSelected());
        shown = shadowOf(nm).getNotification(CallNotification.CALL_NOTIFICATION_ID);
        action(shown, s.app.getString(R.string.mute));
        assertEquals(s.app.getString(R.string.call_in_progress), shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // End: the call ends and the call screen closes.
        action(shown, s.app.getString(R.string.endCall)).actionIntent.send();
        s.await(() -> CallStateKeeper.getNewCallState() == CallState.DISCONNECTED && call.isFinishing());
        assertFalse(OsmoService.sip.inCall());
    }

    private static Notification.Action action(Notification n, String title) {
        for (Notification.Action a : n.actions) if (title.contentEquals(a.title)) return a;
        throw new AssertionError("no action " + title);
    }
}
