/*
 * Drives the contacts tab end to end: the user's contacts load, a directory search finds a person
 * who is not yet a contact, and her details open. The test then adds her through the add-contact
 * screen's save action. The result is checked at the server, not in the UI. After the app closes
 * the add screen, the test logs in again over plain HTTP and reads the user's contact list to find
 * the new entry. Each step waits on the UI state it needs before acting, because the list, the
 * fragments and the save action all update asynchronously.
 */
package com.fennora.osmo.ui;

import static com.fennora.osmo.ui.Session.find;
import static com.fennora.osmo.ui.Session.row;
import static com.fennora.osmo.ui.Session.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennora.osmo.ui.fragments.AddContactFragment;
import com.fennora.osmo.ui.fragments.ContactDetailsFragment;
import com.google.android.material.tabs.TabLayout;
import com.torrovo.osmo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import kotlin.coroutines.EmptyCoroutineContext;

/** Contacts: alice sees her UC contacts, finds Alice Archer in the directory by search, opens her details and adds her to her own contacts at the server. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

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
    public void searchOpenAndAddContact() throws Exception {
        OsmoTabActivity tabs = s.signedIn("alice");
        TabLayout tabLayout = tabs.findViewById(R.id.sliding_tabs);
        // Six tabs means the tab bar is fully built, so selecting by the index CONTACTS_TAB picks
        // the right tab.
        s.await(() -> tabLayout.getTabCount() == 6);
        tabLayout.getTabAt(OsmoTabActivity.CONTACTS_TAB).select();

        // The tab lists alice's UC contacts.
        RecyclerView list = tabs.findViewById(R.id.contactList);
        // The list fills asynchronously, so the test waits until all three contacts are present.
        s.await(() -> row(list, "Bob Baker") != null && row(list, "Carol Clark") != null && row(list, "Dan Dawson") != null);

        // Searching the directory finds Alice Archer, who is not in her list; a tap opens the details.
        tabs.findViewById(R.id.search).performClick();
        ((SearchView) tabs.findViewById(R.id.searchView)).setQuery("Archer", true);
        // Search results show in the same RecyclerView that held the contacts, so the same row
        // lookup finds the directory entry.
        s.await(() -> row(list, "Alice Archer") != null);
        tap(row(list, "Alice Archer"));
        s.await(() -> find(tabs.getSupportFragmentManager(), ContactDetailsFragment.class) != null);
        // The fragment is looked up again after the wait, because the wait only proves that it
        // exists and requireView needs it attached with a view.
        View details = find(tabs.getSupportFragmentManager(), ContactDetailsFragment.class).requireView();
        assertEquals("Alice Archer", ((TextView) details.findViewById(R.id.displayName)).getText().toString());

        // She adds the directory entry to her own contacts; the new contact reaches the server.
        details.findViewById(R.id.addGlobalDirContact).performClick();
        s.await(() -> find(tabs.getSupportFragmentManager(), AddContactFragment.class) != null);
        Toolbar bar = find(tabs.getSupportFragmentManager(), AddContactFragment.class).requireView().findViewById(R.id.toolbar);
        // The save action is enabled only after the add screen is ready; clicking it earlier would
        // not save.
        s.await(() -> bar.getMenu().findItem(R.id.action_save).isEnabled());
        // performIdentifierAction returns true only when the menu item handled the action.
        assertTrue(bar.getMenu().performIdentifierAction(R.id.action_save, 0));
        // The add screen closing marks the end of the save on the app side; only then is the
        // server queried.
        s.await(() -> find(tabs.getSupportFragmentManager(), AddContactFragment.class) == null);
        // The request is sent lazily when the header is read. The session cookie is the name=value
        // part before the first ';' of Set-Cookie.
        String alice = post("/login", "{\"userId\":\"alice@system\",\"password\":\"c2VjcmV0\"}").getHeaderField("Set-Cookie").split(";")[0];
        HttpURLConnection get = (HttpURLConnection) new URL(s.server.baseUrl() + "/contacts").openConnection();
        get.setRequestProperty("Cookie", alice);
        // A substring match on the raw JSON body is enough to show that a contact with this last
        // name now exists for the user.
        assertTrue(new String(get.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"lastName\":\"Archer\""));
    }

    /**
     * Opens the connection and writes the JSON body, but reads no response; the caller's first
     * response call completes the request.
     */
    private HttpURLConnection post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(s.server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        return c;
    }
}
