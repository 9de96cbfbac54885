package com.fennora.osmo.ui;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;

import com.google.android.material.tabs.TabLayout;
import com.torrovo.osmo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kotlin.coroutines.EmptyCoroutineContext;

/**
 * J20: in the Conferences tab alice sees her "Weekly sync" from the server, not yet started, with
 * its Call button. She is its moderator and starts it: the server connects her and makes it active,
 * and its events turn the row's button into Clear call.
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
        TabLayout tabLayout = tabs.findViewById(R.id.sliding_tabs);
        s.await(() -> tabLayout.getTabCount() == 6);
        tabLayout.getTabAt(OsmoTabActivity.CONFERENCES_TAB).select();

        s.await(() -> button(tabs, "Weekly sync", tabs.getString(R.string.call)) != null);
        button(tabs, "Weekly sync", tabs.getString(R.string.call)).performClick();

        s.await(() -> button(tabs, "Weekly sync", tabs.getString(R.string.clear_call_title)) != null);
    }

    /** The option button of the shown conference row with this title, if it reads this text. */
    private static View button(OsmoTabActivity tabs, String title, String text) {
        ExpandableListView list = tabs.findViewById(R.id.conference_list);
        if (list == null) return null;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView t = row.findViewById(R.id.conferenceTitle), b = row.findViewById(R.id.conferenceOption);
            if (t != null && title.contentEquals(t.getText()) && b != null && text.contentEquals(b.getText())) return b;
        }
        return null;
    }
}
