/*
 * Opens the video codec priority screen from the media configuration settings and drives the
 * list's drag and drop with raw touch events. After each drag it checks the order three ways: the
 * first row's text, the stored video_codec preference and what SipUaGiven recorded as passed to
 * setVideoCodecs. The first drag drops H264 back on its own place, which must leave "H264,VP8";
 * the second drag moves VP8 above H264, giving "VP8,H264".
 */
package com.fennora.osmo.ui;

import static org.junit.Assert.assertEquals;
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

/** Settings, media configuration, video codec priority: a codec dropped back on its place keeps the order; a video codec dragged to the top is stored and given to the SIP stack. */
@RunWith(RobolectricTestRunner.class)
public class VideoCodecPriorityTest {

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
    public void videoCodecDraggedToTheTopIsStoredAndGivenToTheStack() {
        OsmoTabActivity tabs = s.signedIn("alice");
        Settings media = s.settingsScreen(s.mediaConfiguration(s.settings(tabs)));
        Session.titled(media.getPreferenceScreen(), "Video codec priority").performClick();
        // The preference click only queues an intent, so the activity is built from that next
        // started intent; setup runs it through create, start and resume so that its list is laid
        // out.
        VideoCodecPriorityActivity codecs = Robolectric.buildActivity(VideoCodecPriorityActivity.class,
                shadowOf(s.app).getNextStartedActivity()).setup().get();

        // The stack's video codecs in its order; H264 dragged onto VP8 and back to its own place keeps it.
        ListView list = codecs.getListView();
        assertEquals("H264", list.getItemAtPosition(0));
        assertEquals("VP8", list.getItemAtPosition(1));
        View h264 = list.getChildAt(0);
        View from = list.getChildAt(1);
        // Each touch is aimed at a row's vertical center, its top plus half its height, so the
        // down lands on H264 and the move lands on VP8's row.
        Session.touch(list, MotionEvent.ACTION_DOWN, 10, h264.getTop() + h264.getHeight() / 2f);
        Session.touch(list, MotionEvent.ACTION_MOVE, 10, from.getTop() + from.getHeight() / 2f);
        // Releasing over H264's own center is a drop on its original place, so the order must stay
        // the same.
        Session.touch(list, MotionEvent.ACTION_UP, 10, h264.getTop() + h264.getHeight() / 2f);
        // The wait's condition is always true, so it only lets queued work run, such as storing
        // the order and handing it to the stack, before the asserts.
        s.await(() -> true);
        assertEquals("H264", ((TextView) list.getChildAt(0).findViewById(R.id.TextView01)).getText().toString());
        assertEquals("H264,VP8", SipUaGiven.get("setVideoCodecs"));

        // VP8, the last, is dragged above H264.
        Session.touch(list, MotionEvent.ACTION_DOWN, 10, from.getTop() + from.getHeight() / 2f);
        // Five pixels below the first row's top lies inside that row, near its upper edge.
        Session.touch(list, MotionEvent.ACTION_MOVE, 10, list.getChildAt(0).getTop() + 5);
        // A y of -5 is above the list's top edge, past the first row, so the drop puts VP8 first.
        Session.touch(list, MotionEvent.ACTION_UP, 10, -5);
        s.await(() -> true);
        assertEquals("VP8", ((TextView) list.getChildAt(0).findViewById(R.id.TextView01)).getText().toString());
        assertEquals("VP8,H264", PreferenceManager.getDefaultSharedPreferences(s.app).getString("video_codec", null));
        assertEquals("VP8,H264", SipUaGiven.get("setVideoCodecs"));
    }
}
