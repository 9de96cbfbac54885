/*
 * Creates a contact group from the contacts tab and checks it on the server and in the group
 * filter. The flow runs the add-group fragment, then the people picker, a separate
 * FragmentHostActivity that Robolectric does not launch by itself: the test builds it from the
 * captured intent, picks two rows, presses Done and hands the picker's result back to the tabs
 * activity by hand. Only after that result arrives do the members show in the add-group fragment,
 * ready to be saved.
 */
package com.fennora.osmo.ui;

import static com.fennora.osmo.ui.Session.find;
import static com.fennora.osmo.ui.Session.row;
import static com.fennora.osmo.ui.Session.tap;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.recyclerview.widget.RecyclerView;

import com.fennora.osmo.ui.fragments.AddGroupFragment;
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

/** Contact groups: alice makes the group Partners of Bob and Dan, picked in the people picker; the server keeps it and choosing it lists the two. */
@RunWith(RobolectricTestRunner.class)
public class ContactGroupsTest {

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
    public void newGroupWithTwoContacts() throws Exception {
        OsmoTabActivity tabs = s.signedIn("alice");
        RecyclerView list = s.contacts(tabs);
        tabs.findViewById(R.id.addNewGroup).performClick();
        s.await(() -> find(tabs.getSupportFragmentManager(), AddGroupFragment.class) != null);
        // The fragment's root view is kept; every later lookup, including after returning from the
        // picker, goes through it.
        View add = find(tabs.getSupportFragmentManager(), AddGroupFragment.class).requireView();
        ((EditText) add.findViewById(R.id.groupTitle)).setText("Partners");

        // "Add contact" opens the people picker; she picks Bob and Dan and is done.
        s.await(() -> add.findViewById(R.id.add_contact) != null);
        add.findViewById(R.id.add_contact).performClick();
        // The click only records the start of the picker; the recorded intent is what the picker
        // activity is built from here.
        Intent pick = s.started(FragmentHostActivity.class);
        FragmentHostActivity picker = Robolectric.buildActivity(FragmentHostActivity.class, pick).setup().get();
        RecyclerView people = picker.findViewById(R.id.contactList);
        s.await(() -> row(people, "Bob Baker") != null && row(people, "Dan Dawson") != null);
        // Each tap selects one row; both names are selected before Done is pressed.
        tap(row(people, "Bob Baker"));
        tap(row(people, "Dan Dawson"));
        Toolbar done = picker.findViewById(R.id.toolbar);
        // Done is invoked straight from the toolbar menu, so the wait first makes sure it is in
        // the menu and visible.
        s.await(() -> done.getMenu().findItem(R.id.done) != null && done.getMenu().findItem(R.id.done).isVisible());
        done.getMenu().performIdentifierAction(R.id.done, 0);
        s.await(picker::isFinishing);
        // Robolectric delivers no activity result by itself; this passes the picker's result code
        // and data to the tabs activity for the original pick request.
        shadowOf(tabs).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        RecyclerView members = add.findViewById(R.id.contactsList);
        // The members appear in the group fragment only once that result has been handled.
        s.await(() -> row(members, "Bob Baker") != null && row(members, "Dan Dawson") != null);

        // Saved, the group reaches the server with both contacts.
        ((Toolbar) add.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_save, 0);
        s.await(() -> find(tabs.getSupportFragmentManager(), AddGroupFragment.class) == null);
        String groups = s.serverGet("alice", "/contacts/groups");
        // Matching this exact JSON text fixes the field order and the member order too: c2, then
        // c10.
        assertTrue(groups, groups.contains("\"displayName\":\"Partners\",\"contactId\":[\"c2\",\"c10\"]"));

        // The group chooser offers Partners; chosen, the list shows Bob and Dan but not Carol.
        s.chooseGroup(tabs, "Partners");
        s.await(() -> row(list, "Dan Dawson") != null && row(list, "Bob Baker") != null && row(list, "Carol Clark") == null);
        // Repeats the wait's last condition as an explicit assertion.
        assertNull(row(list, "Carol Clark"));
    }
}
