/*
 * Picks a ringtone in Settings and checks that an incoming call plays it. The nested MediaStore
 * provider serves two ringtone rows under the media authority. The test registers sound data and
 * media info for one of them, so that the picker can list it and the media player can prepare it.
 * The provider and player are set up before sign-in, so they are in place before the app reads the
 * ringtones.
 */
package com.fennora.osmo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.ListView;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;

import com.fennora.osmo.cc.SipEngine;
import com.fennora.osmo.cc.SipNetwork;
import com.fennora.osmo.ui.fragments.Settings;
import com.torrovo.osmo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;

import kotlin.coroutines.EmptyCoroutineContext;

/** Settings, Ringtones: the user picks one of the device's ringtones, and an incoming call rings with it. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {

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
    public void pickedRingtoneRingsTheIncomingCall() throws Exception {
        // The device's ringtones, in Android's media store, and their sound files; its media player knows them.
        Robolectric.setupContentProvider(MediaStore.class, "media");
        // Its id, 8, matches Marimba's row in MediaStore, and its path falls under the prefix that
        // query answers.
        Uri marimba = Uri.parse("content://media/internal/audio/media/8");
        // A short byte stream serves as the file's content when the uri is opened.
        shadowOf(s.app.getContentResolver()).registerInputStreamSupplier(marimba, () -> new ByteArrayInputStream(new byte[44]));
        // MediaInfo takes a duration of 2000 ms and a preparation delay of 0, so the player can
        // prepare this uri without delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(s.app, marimba), new ShadowMediaPlayer.MediaInfo(2000, 0));
        OsmoTabActivity tabs = s.signedIn("alice");
        Settings settings = s.settings(tabs);

        settings.findPreference("Ringtone_Management").performClick();
        RingtonesManagement screen = Robolectric.buildActivity(RingtonesManagement.class, s.started(RingtonesManagement.class)).setup().get();
        ListView list = screen.findViewById(R.id.list);
        // Two entries, one for each row MediaStore returns.
        assertEquals(2, list.getCount());
        // Position 1 is the second row, Marimba; the trailing 1 is only the item id passed with
        // the click.
        list.performItemClick(list.getChildAt(1), 1, 1);
        screen.findViewById(R.id.save_ringtone_settings).performClick();
        assertTrue(screen.isFinishing());
        // The tab activity goes through pause and resume, and the summary below is checked after
        // that resume.
        s.tabsController.pause().resume();
        // The summary ends with the title from the provider's title column for the picked row.
        assertTrue(settings.findPreference("Ringtone_Management").getSummary().toString().endsWith(": Marimba"));

        // A call comes in (the network's part): it rings with the picked ringtone.
        SipNetwork.incomingCall("200", "Bob");
        // A one-element array lets the await lambda hand out the intent it found.
        Intent[] call = new Intent[1];
        s.await(() -> (call[0] = s.started(CallActivity.class)) != null);
        s.await(() -> s.played(marimba));
        s.callScreen(call[0]).findViewById(R.id.end_call).performClick();
        s.await(() -> OsmoService.sip.getCallState() == SipEngine.CallState.IDLE);
    }

    /** Android's media store with two ringtones. */
    public static class MediaStore extends ContentProvider {
        /**
         * Each entry holds an id and a title, which are the only data query serves.
         */
        private static final Object[][] RINGTONES = {{7L, "Chimes"}, {8L, "Marimba"}};

        @Override
        public boolean onCreate() {
            return true;
        }

        /** The columns asked for: the id, a quoted literal as itself, any other the title. */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has exactly the columns asked for. A uri outside the internal audio path
            // gets that empty cursor.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (!uri.getPath().startsWith("/internal/audio/media")) return cursor;
            for (Object[] tone : RINGTONES) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    String column = projection[i];
                    // For example, with the projection {"_id", "title", "\"x\""}, Marimba's row
                    // becomes {8L, "Marimba", "x"}: every quote is stripped from a quoted column,
                    // and any unknown column gets the title.
                    row[i] = "_id".equals(column) ? tone[0] : column.startsWith("\"") ? column.replace("\"", "") : tone[1];
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The same type for every uri.
            return "audio/x-wav";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are ignored: insert stores nothing and returns null, and delete and update
            // report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
