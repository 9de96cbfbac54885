package com.fennora.osmo.ui;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.torrovo.osmo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import kotlin.coroutines.EmptyCoroutineContext;

/** Call history: alice's journal tab lists the server's call from bob; she deletes it, the server drops it and the tab shows no calls. */
@RunWith(RobolectricTestRunner.class)
public class CallHistoryTest {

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
    public void listAndDeleteACall() {
        OsmoTabActivity tabs = s.signedIn("alice");
        TabLayout tabLayout = tabs.findViewById(R.id.sliding_tabs);
        s.await(() -> tabLayout.getTabCount() == 6);
        tabLayout.getTabAt(OsmoTabActivity.JOURNAL_TAB).select();

        // The server's journal shows: bob's incoming call of New Year's Day 2025.
        RecyclerView list = tabs.findViewById(R.id.callhistoryListRecycler);
        s.await(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("Bob Baker", text(row, R.id.displayName).trim());
        assertEquals(s.app.getString(R.string.Incoming), text(row, R.id.status));
        assertEquals("01/01", text(row, R.id.day));

        // A long press offers Delete; the server drops the entry, and the list fetched anew shows no calls.
        row.findViewById(R.id.rellayout).performLongClick();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        s.await(() -> list.getChildCount() == 0 && tabs.findViewById(R.id.noCallsView).getVisibility() == View.VISIBLE);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
