package com.fennora.osmo.ui;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;

import androidx.compose.ui.test.ActionsKt;
import androidx.compose.ui.test.FiltersKt;
import androidx.compose.ui.test.SemanticsMatcher;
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

/**
 * J24: from the User tab alice opens her hunt groups; the server's "Sales line" shows with its
 * switch on (not busy). She turns it off: the server makes her busy in it and its DeviceControl
 * event turns the switch off.
 */
@RunWith(RobolectricTestRunner.class)
public class HuntGroupTest {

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
    public void makeBusyInHuntGroup() {
        OsmoTabActivity tabs = s.signedIn("alice");
        TabLayout tabLayout = tabs.findViewById(R.id.sliding_tabs);
        s.await(() -> tabLayout.getTabCount() == 6);
        tabLayout.getTabAt(OsmoTabActivity.UC_TAB).select();
        s.await(() -> tabs.findViewById(R.id.hunt_groups_relative) != null
                && tabs.findViewById(R.id.hunt_groups_relative).getVisibility() == View.VISIBLE);
        tabs.findViewById(R.id.hunt_groups_relative).performClick();
        Intent open = s.started(FragmentHostActivity.class);
        assertNotNull(open);
        Robolectric.buildActivity(FragmentHostActivity.class, open).setup();

        // The server's hunt group shows, alice ready in it: the switch is on.
        s.await(() -> count(FiltersKt.hasText("Sales line", false, false)) == 1 && count(FiltersKt.isOn()) == 1);
        ActionsKt.performClick(compose.onNode(FiltersKt.isOn(), false));

        // The server takes "notReady" and its event turns the switch off.
        s.await(() -> count(FiltersKt.isOff()) == 1 && count(FiltersKt.isOn()) == 0);
    }

    private int count(SemanticsMatcher m) {
        return compose.onAllNodes(m, false).fetchSemanticsNodes(false, "").size();
    }
}
