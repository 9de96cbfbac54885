/*
 * Checks the audio codec priority screen, reached from Settings through media configuration, by
 * sending raw touch events to its list. First it taps PCMA and confirms the stack's order survives
 * the tap unchanged. Then it drags G729 from the bottom to the top and confirms the new order in
 * three places: the rows, the media_cfg_wifi_codec preference and the last value passed to the SIP
 * stack's setAudioCodecs.
 */
package com.fennora.osmo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;

import com.fennora.osmo.cc.SipUaGiven;
import com.fennora.osmo.ui.fragments.Settings;
import com.torrovo.osmo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kotlin.coroutines.EmptyCoroutineContext;

/** Settings, media configuration, audio codec priority: a tap on a codec keeps the order; a codec dragged to the top is stored and given to the SIP stack. */
@RunWith(RobolectricTestRunner.class)
public class CodecPriorityTest {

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
    public void codecDraggedToTheTopIsStoredAndGivenToTheStack() {
        OsmoTabActivity tabs = s.signedIn("alice");
        // Signs in, opens the Settings tab, then the media configuration screen, whose preference
        // screen holds the codec entry.
        Settings media = s.settingsScreen(s.mediaConfiguration(s.settings(tabs)));
        Session.titled(media.getPreferenceScreen(), "Audio codec priority").performClick();
        CodecPriorityActivity codecs = Robolectric.buildActivity(CodecPriorityActivity.class,
                shadowOf(s.app).getNextStartedActivity()).setup().get();

        // The stack's codecs in its order; a tap on PCMA (pressed and lifted in place) keeps it.
        ListView list = codecs.getListView();
        // The list starts in the stack's own order, with PCMU at index 0 and PCMA at index 1.
        assertEquals("PCMU", list.getItemAtPosition(0));
        View pcma = list.getChildAt(1);
        assertTrue(pcma.isShown());
        // A down and an up at the same point, the vertical centre of row 1, make a tap and not a
        // drag.
        Session.touch(list, MotionEvent.ACTION_DOWN, 10, pcma.getTop() + pcma.getHeight() / 2f);
        Session.touch(list, MotionEvent.ACTION_UP, 10, pcma.getTop() + pcma.getHeight() / 2f);
        s.await(() -> true);
        assertEquals("PCMA", ((TextView) list.getChildAt(1).findViewById(R.id.TextView01)).getText().toString());
        // Even after a tap, the unchanged order is written both to the preference and to the
        // stack.
        assertEquals("PCMU,PCMA,G722,G729", PreferenceManager.getDefaultSharedPreferences(s.app).getString("media_cfg_wifi_codec", null));
        assertEquals("PCMU,PCMA,G722,G729", SipUaGiven.get("setAudioCodecs"));

        // G729, the last, is dragged above the first.
        int last = list.getCount() - 1;
        assertEquals("G729", list.getItemAtPosition(last));
        View from = list.getChildAt(last);
        Session.touch(list, MotionEvent.ACTION_DOWN, 10, from.getTop() + from.getHeight() / 2f);
        // Moving to five pixels below the first row's top puts the dragged item over position 0.
        Session.touch(list, MotionEvent.ACTION_MOVE, 10, list.getChildAt(0).getTop() + 5);
        // Releasing above the list (y = -5) ends the drag. The item stays where the move left it,
        // so G729 goes first and the others shift down: G729,PCMU,PCMA,G722.
        Session.touch(list, MotionEvent.ACTION_UP, 10, -5);
        s.await(() -> true);
        assertEquals("G729", ((TextView) list.getChildAt(0).findViewById(R.id.TextView01)).getText().toString());
        assertEquals("G729,PCMU,PCMA,G722", PreferenceManager.getDefaultSharedPreferences(s.app).getString("media_cfg_wifi_codec", null));
        assertEquals("G729,PCMU,PCMA,G722", SipUaGiven.get("setAudioCodecs"));
    }
}
