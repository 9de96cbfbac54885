package com.fennora.osmo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.view.View;
import android.widget.TextView;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;

import com.fennora.osmo.cc.CallStateKeeper;
import com.fennora.osmo.cc.SipEngine.CallState;
import com.google.android.material.tabs.TabLayout;
import com.torrovo.osmo.R;
import com.torrovo.osmo.call.service.CallNotification;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import kotlin.coroutines.EmptyCoroutineContext;

/** In-call controls: on the call screen of an active call, hold and resume, mute and speaker. */
@RunWith(RobolectricTestRunner.class)
public class InCallControlsTest {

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
    public void holdResumeMuteAndSpeakerOnTheCallScreen() {
        OsmoTabActivity tabs = s.signedIn("alice");
        // A phone: the call starts on the earpiece.
        shadowOf(s.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        s.handInWifi();

        // The call history's dial pad: 102, call; the stand-in moves the call to established.
        s.await(() -> ((TabLayout) tabs.findViewById(R.id.sliding_tabs)).getTabCount() == 6);
        ((TabLayout) tabs.findViewById(R.id.sliding_tabs)).getTabAt(OsmoTabActivity.JOURNAL_TAB).select();
        tabs.findViewById(R.id.phoneButton).performClick();
        s.await(() -> Session.dialpad(tabs) != null);
        View pad = Session.dialpad(tabs).requireView();
        for (int key : new int[]{R.id.one, R.id.zero, R.id.two}) pad.findViewById(key).performClick();
        pad.findViewById(R.id.call).performClick();
        Intent[] screen = new Intent[1];
        s.await(() -> (screen[0] = s.started(CallActivity.class)) != null);
        s.await(() -> CallStateKeeper.getNewCallState() == CallState.ACTIVE);
        // Android runs the call service the app started and binds the call screen to it.
        CallActivity call = s.callScreen(screen[0]);
        View hold = call.findViewById(R.id.hold), mute = call.findViewById(R.id.mute), speaker = call.findViewById(R.id.speaker);
        TextView status = call.findViewById(R.id.calling);
        s.await(hold::isEnabled);

        // Hold: the native stack reports onCallHold(1), the screen shows the held call.
        hold.performClick();
        s.await(() -> CallStateKeeper.getNewCallState() == CallState.HOLDING && hold.isActivated());
        assertEquals(call.getString(R.string.holding), status.getText().toString());

        // Resume: onCallHold(0), the call is active again.
        hold.performClick();
        s.await(() -> CallStateKeeper.getNewCallState() == CallState.ACTIVE && !hold.isActivated());
        assertFalse(call.getString(R.string.holding).equals(status.getText().toString()));

        // Mute reaches the SIP engine's call and the call notification, which offers Unmute.
        mute.performClick();
        s.await(mute::isSelected);
        assertTrue(OsmoService.sip.call.isMute());
        Notification shown = shadowOf(s.app.getSystemService(NotificationManager.class)).getNotification(CallNotification.CALL_NOTIFICATION_ID);
        assertEquals(s.app.getString(R.string.call_muted), shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(Arrays.stream(shown.actions).anyMatch(a -> s.app.getString(R.string.unmute).contentEquals(a.title)));
        // The speaker switches the audio route.
        assertFalse(speaker.isSelected());
        speaker.performClick();
        s.await(speaker::isSelected);
        assertTrue(s.app.getSystemService(AudioManager.class).isSpeakerphoneOn());
    }
}
