package com.fennora.osmo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;

import com.torrovo.osmo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kotlin.coroutines.EmptyCoroutineContext;

/** A call on the user's desk phone with an outside number, monitored by the UC server: the in-call row and features show the number; from its in-call features the user holds it (the held call's row shows) and retrieves it. */
@RunWith(RobolectricTestRunner.class)
public class DeskCallHoldTest {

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
    public void deskCallIsHeldAndRetrievedFromItsInCallFeatures() throws Exception {
        OsmoTabActivity tabs = s.signedIn("alice");
        View row = tabs.findViewById(R.id.in_call_features_relative);

        // The PBX reports alice's desk phone call with an outside number (no user here) to the UC server, which monitors it;
        // the row and the in-call features name the party by its number.
        s.server.deskCall("alice@system", "+15550177123");
        s.await(() -> row.getVisibility() == View.VISIBLE);
        assertEquals(s.app.getString(R.string.in_call_features_summary) + ": +15550177123 (+15550177123).",
                ((TextView) tabs.findViewById(R.id.incall_features_summary)).getText().toString());
        row.performClick();
        InCallFeatures screen = Robolectric.buildActivity(InCallFeatures.class, s.awaitStarted(InCallFeatures.class)).setup().get();
        PreferenceScreen items = screen.getPreferenceScreen();
        s.await(() -> items.findPreference("incall_features_hold") != null);
        assertEquals("+15550177123", items.findPreference("incall_features_info").getTitle().toString());
        assertNull(items.findPreference("incall_features_retrieve"));

        // Hold: the server holds the call; the held call's row (retrieve) takes the place of hold.
        String alice = s.login("alice@system");
        tap(screen, "incall_features_hold");
        s.await(() -> items.findPreference("incall_features_retrieve") != null && items.findPreference("incall_features_hold") == null);
        s.await(() -> snapshot(alice).contains("\"state\":\"HOLD\""));
        s.await(() -> row.getVisibility() == View.VISIBLE);

        // Retrieve: the call is connected again and can be held again.
        tap(screen, "incall_features_retrieve");
        s.await(() -> items.findPreference("incall_features_hold") != null && items.findPreference("incall_features_retrieve") == null);
        s.await(() -> snapshot(alice).contains("\"state\":\"CONNECTED\""));
    }

    private String snapshot(String cookie) {
        try { return s.snapshot(cookie); } catch (Exception e) { throw new AssertionError(e); }
    }

    /** The finger taps the item with this key in the in-call features list. */
    static void tap(InCallFeatures screen, String key) {
        ListView list = screen.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == screen.getPreferenceScreen().findPreference(key)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no item " + key);
    }
}
