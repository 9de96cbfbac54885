/*
 * Starts an active call to 102, opens the call screen's keypad and presses 1, 2 and #. It then
 * checks three things: the digits shown, the osmo.sipua.dtmf system property, and the tones
 * Robolectric's tone generator recorded.
 */
package com.fennora.osmo.ui;

import static org.junit.Assert.assertEquals;

import android.media.ToneGenerator;
import android.view.View;
import android.widget.TextView;

import com.torrovo.osmo.R;

import org.robolectric.shadows.ShadowToneGenerator;

import java.util.ArrayList;
import java.util.List;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kotlin.coroutines.EmptyCoroutineContext;

/** The call screen's keypad in an active call: the digits reach the SIP stack, their DTMF tones sound. */
@RunWith(RobolectricTestRunner.class)
public class InCallKeypadTest {

    @Rule
    public ComposeTestRule compose = AndroidComposeTestRule_androidKt.createEmptyComposeRule(EmptyCoroutineContext.INSTANCE);

    private Session s;

    @Before
    public void setUp() throws Exception {
        s = new Session(compose);
        // System properties outlive a test in the same JVM; clearing it keeps an earlier value
        // from matching "12#".
        System.clearProperty("osmo.sipua.dtmf");
    }

    @After
    public void tearDown() throws Exception {
        s.close();
    }

    @Test
    public void keypadDigitsReachTheSipStackWithTheirTones() {
        CallActivity call = s.activeCall("alice", R.id.one, R.id.zero, R.id.two);
        View keypad = call.findViewById(R.id.keypad);
        s.await(keypad::isEnabled);

        // The keypad button opens the keypad over the call; 1, 2, # send their DTMF and sound their tones.
        keypad.performClick();
        s.await(() -> call.findViewById(R.id.pound) != null);
        // Clears tones already played, for example while dialing, so only the three key presses
        // are counted.
        ShadowToneGenerator.reset();
        for (int key : new int[]{R.id.one, R.id.two, R.id.pound}) call.findViewById(key).performClick();
        // The condition is already true, so this only gives the await one pass before the asserts.
        s.await(() -> true);
        assertEquals("12#", ((TextView) call.findViewById(R.id.digits)).getText().toString());
        assertEquals("12#", System.getProperty("osmo.sipua.dtmf"));
        List<Integer> tones = new ArrayList<>();
        for (ShadowToneGenerator.Tone t : ShadowToneGenerator.getPlayedTones()) tones.add(t.type());
        // List equality checks order too: TONE_DTMF_P is the tone for the # key, which is pressed
        // last.
        assertEquals(List.of(ToneGenerator.TONE_DTMF_1, ToneGenerator.TONE_DTMF_2, ToneGenerator.TONE_DTMF_P), tones);
    }
}
