package com.fennora.osmo.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.AudioManager;
import android.view.View;

import com.fennora.osmo.viewmodels.AudioViewModel;
import com.torrovo.osmo.R;
import com.torrovo.osmo.call.audio.AudioDevice;
import com.torrovo.osmo.ui.base.viewmodel.ViewModelProvider;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kotlin.coroutines.EmptyCoroutineContext;

/** The call's audio route on the call screen: a wired headset plugged in takes it from the speaker, pulled out gives it back. */
@RunWith(RobolectricTestRunner.class)
public class HeadsetRouteTest {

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
    public void aWiredHeadsetTakesTheCallFromTheSpeakerAndGivesItBack() {
        CallActivity call = s.activeCall("alice", R.id.one, R.id.zero, R.id.two);
        View speaker = call.findViewById(R.id.speaker);
        AudioViewModel audio = new AudioViewModel(s.app, new ViewModelProvider());
        speaker.performClick();
        s.await(() -> speaker.isSelected() && audio.audioDevice().getValue().getSelectedAudioDevice() == AudioDevice.SPEAKER_PHONE);

        // Android reports a wired headset plugged in: the call's audio goes there, the speaker button goes off.
        s.app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        s.await(() -> audio.audioDevice().getValue().getSelectedAudioDevice() == AudioDevice.WIRED_HEADSET && !speaker.isSelected());
        assertFalse(s.app.getSystemService(AudioManager.class).isSpeakerphoneOn());

        // Pulled out: the speaker chosen on the call screen is back.
        s.app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        s.await(speaker::isSelected);
        assertTrue(s.app.getSystemService(AudioManager.class).isSpeakerphoneOn());
    }
}
