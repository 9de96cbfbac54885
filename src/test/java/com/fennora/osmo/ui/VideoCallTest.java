package com.fennora.osmo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.preference.PreferenceManager;

import com.fennora.osmo.cc.CallStateKeeper;
import com.fennora.osmo.cc.SipEngine.CallState;
import com.fennora.osmo.cc.SipUA;
import com.torrovo.osmo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

import kotlin.coroutines.EmptyCoroutineContext;

/**
 * A video call: with video on in the settings, the dial pad's video button places a SIP video call;
 * on the call screen the user drops outgoing video, then accepts video the other side asks for.
 * No camera or video engine: the screen shows what the app's own code does.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {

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
    public void videoCallFromTheDialPadThenRemoveAndAcceptVideo() throws Exception {
        OsmoTabActivity tabs = s.signedIn("alice");
        s.handInWifi();
        // The media settings' video switch (this machine's CPU gives no video of its own); the SIP stack reported its video codecs.
        PreferenceManager.getDefaultSharedPreferences(s.app).edit().putBoolean("force_enable_video", true).commit();
        s.await(() -> !PreferenceManager.getDefaultSharedPreferences(s.app).getString("video_codec", "").isEmpty());

        // 102, the video button: the call screen opens for a video call; the stack connects it with video both ways.
        s.dial(tabs, "102", R.id.video);
        assertEquals(View.VISIBLE, Session.dialpad(tabs).requireView().findViewById(R.id.video).getVisibility());
        Intent[] screen = new Intent[1];
        s.await(() -> (screen[0] = s.started(CallActivity.class)) != null);
        assertEquals(3, screen[0].getIntExtra("VIDEO_MODE", 0));
        s.await(() -> CallStateKeeper.getNewCallState() == CallState.ACTIVE);
        CallActivity call = s.callScreen(screen[0]);
        View video = call.findViewById(R.id.video), switchCamera = call.findViewById(R.id.switchCamera);
        FrameLayout remote = call.findViewById(R.id.remoteVideo), local = call.findViewById(R.id.localVideo);
        s.await(() -> OsmoService.sip.call.videoMode == 3 && video.isSelected());
        assertEquals(View.VISIBLE, switchCamera.getVisibility());
        assertTrue(remote.getChildCount() > 0 && local.getChildCount() > 0);

        // The video button: the remove-video options; "remove outgoing video" leaves the remote video alone.
        video.performClick();
        AlertDialog options = alertDialog();
        options.getListView().performItemClick(null, 0, 0);
        s.await(() -> OsmoService.sip.call.videoMode == 1 && !video.isSelected());
        assertEquals(View.GONE, switchCamera.getVisibility());
        assertEquals(0, local.getChildCount());
        assertTrue(remote.getChildCount() > 0);

        // The other side asks for video (the stack reports mode -1): the app asks; yes sends video again.
        Method update = SipUA.class.getDeclaredMethod("onCallVideoModeUpdate", int.class, boolean.class);
        update.setAccessible(true);
        update.invoke(null, -1, true);
        s.await(() -> alertDialog() != options && alertDialog() != null);
        AlertDialog ask = alertDialog();
        ListView choices = ask.getListView();
        assertEquals(3, choices.getAdapter().getCount());
        choices.performItemClick(null, 0, 0);
        s.await(() -> OsmoService.sip.call.videoMode == 3 && video.isSelected());
        assertFalse(ask.isShowing());
        assertEquals(View.VISIBLE, switchCamera.getVisibility());
    }

    /** The alert dialog on screen, if any. */
    private static AlertDialog alertDialog() {
        AlertDialog shown = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof AlertDialog && d.isShowing()) shown = (AlertDialog) d;
        return shown;
    }
}
