package com.fennora.osmo.ui;

import static com.fennora.osmo.ui.Session.row;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.recyclerview.widget.RecyclerView;

import com.torrovo.osmo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kotlin.coroutines.EmptyCoroutineContext;

/** Handy contacts: the client configuration names the department Support under the title "Support desk"; chosen, the list shows that department's people. */
@RunWith(RobolectricTestRunner.class)
public class HandyContactsTest {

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
    public void handyContactsFromConfiguration() {
        OsmoTabActivity tabs = s.signedIn("alice");
        RecyclerView list = s.contacts(tabs);
        s.await(() -> row(list, "Dan Dawson") != null);

        // The chooser offers the configuration's title; chosen, Support's Bob and Carol show, not her own contact Dan.
        s.chooseGroup(tabs, "Support desk");
        s.await(() -> row(list, "Bob Baker") != null && row(list, "Carol Clark") != null && row(list, "Dan Dawson") == null);
        assertEquals("Support desk", ((TextView) tabs.findViewById(R.id.group_choice)).getText().toString());
    }
}
