/*
 * Opens the menu of the "Weekly sync" row in the Conferences tab and picks the mail entry. It then
 * polls Robolectric's started activities for a chooser and checks the SEND intent wrapped inside
 * it: the conference title as subject and the invitation text as the body, one line per field.
 */
package com.fennora.osmo.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;

import com.torrovo.osmo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import kotlin.coroutines.EmptyCoroutineContext;

/** From the Conferences tab's menu of "Weekly sync", alice mails its invitation: the app offers an email with the server's invitation text, one line a line. */
@RunWith(RobolectricTestRunner.class)
public class ConferenceMailTest {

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
    public void mailInvitation() {
        OsmoTabActivity tabs = s.signedIn("alice");
        s.conferences(tabs);
        s.await(() -> Session.conference(tabs, "Weekly sync") != null);

        Session.conference(tabs, "Weekly sync").findViewById(R.id.conferenceMore).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.mailNotif).performClick();

        // A one-element array lets the polling lambda keep the chooser it found.
        Intent[] chooser = new Intent[1];
        s.await(() -> {
            // Each poll drains every started intent and keeps the last chooser. Non-chooser
            // intents are discarded.
            for (Intent i; (i = shadowOf(s.app).getNextStartedActivity()) != null; )
                if (Intent.ACTION_CHOOSER.equals(i.getAction())) chooser[0] = i;
            return chooser[0] != null;
        });
        // The chooser wraps the actual SEND intent in EXTRA_INTENT.
        Intent mail = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Weekly sync", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body joins the conference name, dial-in number and PIN with single newlines, with no
        // trailing newline.
        assertEquals("Conference: Weekly sync\nDial-in: +15550100800\nPIN: 4711", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
