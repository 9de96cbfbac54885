package com.fennora.osmo.ui;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;

import androidx.recyclerview.widget.RecyclerView;

import com.telderen.osmc.activities.base.FragmentHostActivity;
import com.torrovo.osmo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kotlin.coroutines.EmptyCoroutineContext;

/**
 * J20: in the Conferences tab alice sees her "Weekly sync" from the server, not yet started, with
 * its Call button; its row opens the details. She is its moderator and starts it: the server
 * connects her and makes it active, and its events turn the row's button into Clear call.
 */
@RunWith(RobolectricTestRunner.class)
public class ConferencesTest {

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
    public void startConferenceFromList() {
        OsmoTabActivity tabs = s.signedIn("alice");
        s.conferences(tabs);
        s.await(() -> row(tabs, tabs.getString(R.string.call)) != null);

        // A click on the row opens its details from the server: the PIN and both participants.
        ExpandableListView list = tabs.findViewById(R.id.conference_list);
        View row = row(tabs, tabs.getString(R.string.call));
        list.performItemClick(row, list.getPositionForView(row), 0);
        FragmentHostActivity details = Robolectric.buildActivity(FragmentHostActivity.class, s.started(FragmentHostActivity.class)).setup().get();
        RecyclerView people = details.findViewById(R.id.addPeopleList);
        s.await(() -> "4711".contentEquals(((TextView) details.findViewById(R.id.pinValue)).getText()) && people.getAdapter() != null && people.getAdapter().getItemCount() == 2);

        row(tabs, tabs.getString(R.string.call)).findViewById(R.id.conferenceOption).performClick();

        s.await(() -> row(tabs, tabs.getString(R.string.clear_call_title)) != null);
    }

    /** The shown "Weekly sync" row, if its option button reads this text. */
    static View row(OsmoTabActivity tabs, String text) {
        View row = Session.conference(tabs, "Weekly sync");
        TextView b = row == null ? null : row.findViewById(R.id.conferenceOption);
        return b != null && text.contentEquals(b.getText()) ? row : null;
    }
}
