package com.fennora.osmo.ui;

import static com.fennora.osmo.ui.Session.find;
import static com.fennora.osmo.ui.Session.row;
import static com.fennora.osmo.ui.Session.tap;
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
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.TextView;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennora.osmo.cc.CallStateKeeper;
import com.fennora.osmo.cc.SipEngine;
import com.fennora.osmo.ui.fragments.ContactDetailsFragment;
import com.torrovo.osmo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import kotlin.coroutines.EmptyCoroutineContext;

/** The device's contacts: without READ_CONTACTS choosing them shows the app's prompt; its button asks Android, and once granted the phone's contact Erin Evans shows; her details (only a mobile number) and Finn Foster's (only a home number) call that number. */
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

        // Erin has only a mobile number, Finn only a home number: each one's details show it, and a tap on it places the call.
        s.handInWifi();
        callFromDetails(tabs, list, "Erin Evans", R.id.mobileCont, R.id.mobileValue, "+15550400120");
        callFromDetails(tabs, list, "Finn Foster", R.id.homeCont, R.id.homeValue, "+15550400130");
    }

    /** Opens the contact's details from the list; its number row shows the number, a tap on it opens the call screen on the established call, which she ends; then she closes the details. */
    private void callFromDetails(OsmoTabActivity tabs, RecyclerView list, String name, int row, int value, String number) {
        FragmentManager fm = tabs.getSupportFragmentManager();
        s.await(() -> row(list, name) != null && OsmoService.sip.isRegistered());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // a moment after any earlier tap (not a double tap)
        tap(row(list, name));
        s.await(() -> find(fm, ContactDetailsFragment.class) != null);
        View details = find(fm, ContactDetailsFragment.class).requireView();
        s.await(() -> details.findViewById(row).isShown());
        assertEquals(number, ((TextView) details.findViewById(value)).getText().toString());
        details.findViewById(row).performClick();
        Intent screen = s.awaitStarted(CallActivity.class);
        s.await(() -> CallStateKeeper.getNewCallState() == SipEngine.CallState.ACTIVE && OsmoService.sip.inCall());
        CallActivity call = s.callScreen(screen);
        s.await(() -> number.contentEquals(((TextView) call.findViewById(R.id.number)).getText()));
        call.findViewById(R.id.end_call).performClick();
        s.await(() -> call.isFinishing() && !OsmoService.sip.inCall());
        find(fm, ContactDetailsFragment.class).requireDialog().onBackPressed();
        s.await(() -> find(fm, ContactDetailsFragment.class) == null);
    }

    /** The device's contacts provider (the host's part): Erin Evans with a mobile number and a mail address, Finn Foster with a home number. */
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
                c.addRow(new Object[] {8, "Finn Foster", null, 1});
            } else if (uri.equals(Phone.CONTENT_URI)) {
                c = new MatrixCursor(projection);
                if ("7".equals(args[0])) c.addRow(new Object[] {70, "+15550400120", Phone.TYPE_MOBILE, null});
                if ("8".equals(args[0])) c.addRow(new Object[] {80, "+15550400130", Phone.TYPE_HOME, null});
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
