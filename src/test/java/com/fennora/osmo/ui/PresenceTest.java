package com.fennora.osmo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;

import com.telderen.osmc.activities.PresenceActivity;
import com.torrovo.osmo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kotlin.coroutines.EmptyCoroutineContext;

/**
 * J22: from the User tab's presence row the user picks another state and a note; the server takes both, the note
 * after the app has renewed its timed-out session.
 */
@RunWith(RobolectricTestRunner.class)
public class PresenceTest {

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
    public void pickStateAndNote() throws Exception {
        OsmoTabActivity tabs = s.signedIn("alice");
        tabs.findViewById(R.id.presence_settings_relative).performClick();
        PresenceActivity presence = Robolectric.buildActivity(PresenceActivity.class, s.started(PresenceActivity.class)).setup().get();
        s.await(() -> presence.findViewById(R.id.ImageView11).getVisibility() == View.VISIBLE);

        // The third row is "Do not disturb"; the server's answer turns the User tab's icon to it.
        TextView row = presence.findViewById(R.id.TextView03);
        assertEquals(s.app.getString(R.string.presence_do_not_disturb), row.getText().toString());
        presence.findViewById(R.id.TableRow03).performClick();
        ImageView icon = tabs.findViewById(R.id.presence_settings_icon);
        s.await(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.ic_presence_donotdisturb
                && presence.findViewById(R.id.ImageView13).getVisibility() == View.VISIBLE);

        // The note: typed in the dialog, sent as the status text, shown on the screen. The server's session has timed
        // out meanwhile: the refused request is sent again after the app has logged in anew.
        s.server.expireSessions("alice@system");
        presence.findViewById(R.id.NoteTextView).performClick();
        s.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextView)).setText("Back at three");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        s.await(() -> s.app.getString(R.string.status_changed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Back at three", ((TextView) presence.findViewById(R.id.NoteTextView)).getText().toString());
        assertTrue(s.serverGet("alice", "/user").contains("Back at three"));
    }
}
