/*
 * Edits and then deletes one of alice's personal contacts through the details and edit fragments
 * on the tabs activity, checking each step both on screen and in the server's JSON. Session
 * supplies the sign-in, the contacts list and the path into the edit fragment; the test then
 * invokes toolbar menu items directly and confirms the delete in the latest AlertDialog. The
 * details toolbar is looked up before editing, while the details fragment is still attached, and
 * reused for the delete.
 */
package com.fennora.osmo.ui;

import static com.fennora.osmo.ui.Session.find;
import static com.fennora.osmo.ui.Session.row;
import static com.fennora.osmo.ui.Session.tap;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennora.osmo.ui.fragments.AddContactFragment;
import com.fennora.osmo.ui.fragments.ContactDetailsFragment;
import com.torrovo.osmo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import kotlin.coroutines.EmptyCoroutineContext;

/** A personal contact: alice renames Dan Dawson in his details' edit screen, then deletes him; the server takes both. */
@RunWith(RobolectricTestRunner.class)
public class ContactEditTest {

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
    public void editAndDeletePersonalContact() throws Exception {
        OsmoTabActivity tabs = s.signedIn("alice");
        FragmentManager fm = tabs.getSupportFragmentManager();
        RecyclerView list = s.contacts(tabs);
        // Edit: his last name becomes Dawes; the server keeps it and the details and the list show it.
        AddContactFragment edit = s.editContact(tabs, list, "Dan Dawson");
        // Taken now, while the details fragment sits under the edit fragment; its menu holds the
        // remove action used later.
        Toolbar details = find(fm, ContactDetailsFragment.class).requireView().findViewById(R.id.toolbar);
        ((EditText) edit.requireView().findViewById(R.id.InputLastname)).setText("Dawes");
        Toolbar bar = edit.requireView().findViewById(R.id.toolbar);
        // Lets the edit screen enable Save after the text change before the action is invoked.
        s.await(() -> bar.getMenu().findItem(R.id.action_save).isEnabled());
        // performIdentifierAction returns true only when the item was found and its action
        // performed.
        assertTrue(bar.getMenu().performIdentifierAction(R.id.action_save, 0));
        s.await(() -> find(fm, AddContactFragment.class) == null);
        String dan = s.serverGet("alice", "/contacts/id/c10");
        // The mobile number is checked too, so the update must keep the fields that were not
        // edited; the response body is the failure message.
        assertTrue(dan, dan.contains("\"lastName\":\"Dawes\"") && dan.contains("\"mobilePhone\":\"+15550300111\""));
        TextView name = find(fm, ContactDetailsFragment.class).requireView().findViewById(R.id.displayName);
        // Both the details header and the list row must show the new full name.
        s.await(() -> "Dan Dawes".contentEquals(name.getText()) && row(list, "Dan Dawes") != null);

        // Delete, confirmed: the server drops him from her contacts and the list no longer shows him.
        assertTrue(details.getMenu().performIdentifierAction(R.id.action_remove_contact, 0));
        s.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Bob Baker must still be listed, which tells removing Dan apart from an emptied list.
        s.await(() -> find(fm, ContactDetailsFragment.class) == null && row(list, "Dan Dawes") == null && row(list, "Bob Baker") != null);
        // The server's contact list, read as alice, must no longer contain the id c10 anywhere.
        assertFalse(s.serverGet("alice", "/contacts").contains("c10"));
    }
}
