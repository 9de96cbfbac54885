package com.fennora.osmo.ui;

import static com.fennora.osmo.ui.Session.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.recyclerview.widget.RecyclerView;

import com.torrovo.osmo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kotlin.coroutines.EmptyCoroutineContext;

/** The device's contacts: without READ_CONTACTS choosing them shows the app's prompt; its button asks Android, and once granted the phone's contact Erin Evans shows. */
@RunWith(RobolectricTestRunner.class)
public class DeviceContactsTest {

    @Rule
    public ComposeTestRule compose = AndroidComposeTestRule_androidKt.createEmptyComposeRule(EmptyCoroutineContext.INSTANCE);

    private Session s;

    @Before
    public void setUp() throws Exception {
        s = new Session(compose);
        Robolectric.buildContentProvider(DeviceContacts.class).create(ContactsContract.AUTHORITY);
    }

    @After
    public void tearDown() throws Exception {
        s.close();
    }

    @Test
    public void deviceContactsBehindPermission() {
        OsmoTabActivity tabs = s.signedIn("alice");
        String[] contacts = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
        shadowOf(s.app).denyPermissions(contacts);
        RecyclerView list = s.contacts(tabs);

        // Without the permission, the device's contacts give the prompt instead of a list.
        s.chooseGroup(tabs, s.app.getString(R.string.device_contacts));
        View prompt = tabs.findViewById(R.id.noPermissionView);
        s.await(() -> prompt.getVisibility() == View.VISIBLE);

        // Its button asks Android for the contacts; the user grants them and the phone's contact shows.
        tabs.findViewById(R.id.noPermissionSettings).performClick();
        s.await(() -> shadowOf(tabs).peekNextStartedActivityForResult() != null);
        Intent dialog = shadowOf(tabs).getNextStartedActivityForResult().intent;
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", dialog.getAction());
        String[] asked = dialog.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertArrayEquals(contacts, asked);
        s.tabsController.pause();
        shadowOf(s.app).grantPermissions(asked);
        shadowOf(tabs).receiveResult(dialog, Activity.RESULT_OK, new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED}));
        s.tabsController.resume();
        s.await(() -> row(list, "Erin Evans") != null && row(list, "Bob Baker") == null && prompt.getVisibility() == View.GONE);
    }

    /** The device's contacts provider (the host's part): one contact, Erin Evans, with a mobile number and a mail address. */
    public static class DeviceContacts extends ContentProvider {
        @Override
        public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c;
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                c = new MatrixCursor(new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.Contacts.PHOTO_URI, ContactsContract.Contacts.HAS_PHONE_NUMBER});
                c.addRow(new Object[] {7, "Erin Evans", null, 1});
            } else if (uri.equals(Phone.CONTENT_URI)) {
                c = new MatrixCursor(projection);
                if ("7".equals(args[0])) c.addRow(new Object[] {70, "+15550400120", Phone.TYPE_MOBILE, null});
            } else {
                c = new MatrixCursor(projection);
                if (uri.equals(Email.CONTENT_URI) && "7".equals(args[0])) c.addRow(new Object[] {71, "erin@home.test", Email.TYPE_HOME, null});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) { return null; }

        @Override
        public Uri insert(Uri uri, ContentValues values) { return null; }

        @Override
        public int delete(Uri uri, String selection, String[] args) { return 0; }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
