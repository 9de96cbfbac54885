/*
 * Signs alice in, clicks the user guide preference in the settings and checks that the app started
 * a chooser wrapping a view intent for the guide's web page. A new Session is built before the
 * test and closed after it; the test reads the app and its record of started activities through
 * it.
 */
package com.fennora.osmo.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kotlin.coroutines.EmptyCoroutineContext;

/** Settings, User guide: the app offers the browsers to view the guide's page. */
@RunWith(RobolectricTestRunner.class)
public class UserGuideTest {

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
    public void userGuideOpensInABrowser() {
        OsmoTabActivity tabs = s.signedIn("alice");
        // Clearing the queue first means the next started activity read below is the one this
        // click starts, not one left over from signing in.
        shadowOf(s.app).clearNextStartedActivities();
        s.settings(tabs).findPreference("user_guide").performClick();

        Intent chooser = shadowOf(s.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real target as its EXTRA_INTENT, and the typed getter returns it
        // as an Intent.
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/osmo/quick-user-guide", view.getDataString());
    }
}
