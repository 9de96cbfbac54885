package com.fennora.osmo.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;

import com.torrovo.osmo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import kotlin.coroutines.EmptyCoroutineContext;

/**
 * In the Conferences tab alice starts her "Weekly sync", then drops it from the row's menu: the
 * server ends it and the row offers Call again. She removes it from the menu: it is gone at the
 * server and from the list, and her "Budget review" stays. Removing that one too leaves the list empty.
 */
@RunWith(RobolectricTestRunner.class)
public class ConferenceDeleteTest {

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
    public void dropThenDelete() throws Exception {
        OsmoTabActivity tabs = s.signedIn("alice");
        s.conferences(tabs);
        s.await(() -> option(tabs, "Weekly sync", tabs.getString(R.string.call)));
        Session.conference(tabs, "Weekly sync").findViewById(R.id.conferenceOption).performClick();
        s.await(() -> option(tabs, "Weekly sync", tabs.getString(R.string.clear_call_title)));

        // Drop, confirmed: the server ends the conference; the row offers Call again.
        choose(tabs, "Weekly sync", R.id.dropConf);
        s.await(() -> option(tabs, "Weekly sync", tabs.getString(R.string.call)));
        assertTrue(s.serverGet("alice", "/callcontrol/conf/conf1").contains("\"state\":\"CREATED\""));

        // Remove, confirmed: gone at the server and from the list.
        choose(tabs, "Weekly sync", R.id.removeConf);
        s.await(() -> Session.conference(tabs, "Weekly sync") == null && Session.conference(tabs, "Budget review") != null);
        String left = s.serverGet("alice", "/callcontrol/conf");
        assertFalse(left.contains("Weekly sync"));
        assertTrue(left.contains("Budget review"));

        // The last one: the server answers with an empty list, and the list shows no conference.
        choose(tabs, "Budget review", R.id.removeConf);
        s.await(() -> Session.conference(tabs, "Budget review") == null);
        assertFalse(s.serverGet("alice", "/callcontrol/conf").contains("Budget review"));
    }

    /** The row's menu, this entry, and yes in the confirmation. */
    private void choose(OsmoTabActivity tabs, String title, int entry) {
        Session.conference(tabs, title).findViewById(R.id.conferenceMore).performClick();
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static boolean option(OsmoTabActivity tabs, String title, String text) {
        android.view.View row = Session.conference(tabs, title);
        return row != null && text.contentEquals(((TextView) row.findViewById(R.id.conferenceOption)).getText());
    }
}
