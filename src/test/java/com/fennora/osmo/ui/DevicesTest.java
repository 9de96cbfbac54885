/*
 * Signs alice in, goes from the User tab to the devices list and checks that tapping the desk
 * phone row moves the preferred marker to it. The list is filled asynchronously, so each step
 * polls with s.await instead of asserting at once. The two helpers find a row by its displayName
 * text and read whether its preferred_tv view is showing.
 */
package com.fennora.osmo.ui;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;

import com.google.android.material.tabs.TabLayout;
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

/** Devices: alice opens her devices from the User tab, sees those the server holds and makes the desk phone her preferred device. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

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
    public void choosePreferredDevice() {
        OsmoTabActivity tabs = s.signedIn("alice");
        TabLayout tabLayout = tabs.findViewById(R.id.sliding_tabs);
        // The tab bar fills after sign-in; with fewer tabs, getTabAt(UC_TAB) could return null and
        // select() would throw.
        s.await(() -> tabLayout.getTabCount() == 6);
        tabLayout.getTabAt(OsmoTabActivity.UC_TAB).select();
        s.await(() -> tabs.findViewById(R.id.devices_settings_relative) != null);
        tabs.findViewById(R.id.devices_settings_relative).performClick();
        // Under Robolectric the click only records the intent, so the host activity has to be
        // built from it by hand.
        Intent open = s.started(FragmentHostActivity.class);
        assertNotNull(open);
        FragmentHostActivity host = Robolectric.buildActivity(FragmentHostActivity.class, open).setup().get();

        // The server's three devices show, the mobile client preferred; alice taps the desk phone.
        ExpandableListView list = host.findViewById(R.id.expandable_list);
        // Waiting for both conditions keeps the click off a list that is not yet filled.
        s.await(() -> preferred(list, "NorriLio Mobile") && row(list, "Desk phone") != null);
        row(list, "Desk phone").performClick();

        // The server takes it and the list marks the desk phone preferred.
        s.await(() -> preferred(list, "Desk phone") && !preferred(list, "NorriLio Mobile"));
    }

    private static View row(ExpandableListView list, String name) {
        // Only the rows currently laid out are counted, so a row scrolled out of view gives null.
        // Views without displayName are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.displayName);
            // The first row whose text matches wins; contentEquals compares against the view's
            // CharSequence without needing a String.
            if (t != null && name.contentEquals(t.getText())) return list.getChildAt(i);
        }
        return null;
    }

    private static boolean preferred(ExpandableListView list, String name) {
        View row = row(list, name);
        // A missing row gives false, but a row that has a displayName and no preferred_tv would
        // throw here.
        return row != null && row.findViewById(R.id.preferred_tv).getVisibility() == View.VISIBLE;
    }
}
