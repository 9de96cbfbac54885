/*
 * Checks that a presence change made by another user reaches the signed-in user's contact list
 * without any action on the device. The test waits for one contact's starting icon and then sets
 * that contact's presence to DND through the server's REST API, using that contact's own login. It
 * then waits for the icon to turn. The presence helper reads each row's icon by the resource id
 * its drawable was created from, so the assertions compare resource ids rather than images.
 */
package com.fennora.osmo.ui;

import static com.fennora.osmo.ui.Session.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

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

import java.nio.charset.StandardCharsets;

import kotlin.coroutines.EmptyCoroutineContext;

/** Another user's presence: Bob turns to Do not disturb at the server; its websocket event turns his icon in alice's contact list. */
@RunWith(RobolectricTestRunner.class)
public class ContactPresenceTest {

    /**
     * The empty Compose rule provides a Compose test environment without launching an activity;
     * the Session starts the activities itself.
     */
    @Rule
    public ComposeTestRule compose = AndroidComposeTestRule_androidKt.createEmptyComposeRule(EmptyCoroutineContext.INSTANCE);

    /**
     * A fresh Session for each test, built in setUp and closed in tearDown, so no state carries
     * over between tests.
     */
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
    public void otherUsersPresenceChangeShows() throws Exception {
        OsmoTabActivity tabs = s.signedIn("alice");
        RecyclerView list = s.contacts(tabs);
        // Waiting for the starting icon first ensures the list has loaded, so the later wait sees
        // a real change from available to do-not-disturb.
        s.await(() -> presence(list, "Bob Baker") == R.drawable.ic_presence_available);

        // The cookie comes from the other user's login, so the PUT changes that user's presence
        // and not the signed-in user's; the 200 check fails fast if the server rejected the body.
        assertEquals(200, s.request("PUT", "/user/presence", "{\"userPresence\":{\"state\":\"DND\",\"isUserSelectable\":true,\"isMediaState\":false}}".getBytes(StandardCharsets.UTF_8), s.login("bob@system")).getResponseCode());
        s.await(() -> presence(list, "Bob Baker") == R.drawable.ic_presence_donotdisturb);
        // This is checked once rather than awaited: a third contact still shows busy, so the event
        // changed only the one row.
        assertEquals(R.drawable.ic_presence_busy, presence(list, "Carol Clark"));
    }

    /** The drawable of the contact's presence icon, if shown. */
    private static int presence(RecyclerView list, String name) {
        // The row is null until the list shows a contact with this name.
        View row = row(list, name);
        ImageView icon = row == null ? null : row.findViewById(R.id.presence);
        // The method returns 0 when the row, the icon or its drawable is missing or the icon is
        // hidden; otherwise it returns the resource id that Robolectric recorded when the drawable
        // was created.
        return icon == null || icon.getVisibility() != View.VISIBLE || icon.getDrawable() == null ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId();
    }
}
