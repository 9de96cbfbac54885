/*
 * Gives a personal contact a photo by faking the gallery: the avatar dialog in the edit fragment
 * starts a chooser for a result, and the test answers that request with a content URI from the
 * app's FileProvider pointing at a 64 by 64 red PNG it wrote itself. Native graphics mode makes
 * bitmap encoding, decoding and pixel reads real, so isRed can sample the avatar, the bytes stored
 * on the server and the reopened details view. Saving must finish with the success toast before
 * the server is queried.
 */
package com.fennora.osmo.ui;

import static com.fennora.osmo.ui.Session.find;
import static com.fennora.osmo.ui.Session.row;
import static com.fennora.osmo.ui.Session.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.core.content.FileProvider;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import kotlin.coroutines.EmptyCoroutineContext;

/** A contact's photo: alice picks a red picture from the gallery (through the FileProvider) for Dan and saves; the server gets it and his details show it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactPhotoTest {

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
    public void pickedPhotoIsUploadedAndShown() throws Exception {
        OsmoTabActivity tabs = s.signedIn("alice");
        FragmentManager fm = tabs.getSupportFragmentManager();
        RecyclerView list = s.contacts(tabs);
        AddContactFragment edit = s.editContact(tabs, list, "Dan Dawson");

        // The avatar's menu: "select photo" asks for a picture; the gallery hands back a red one.
        edit.requireView().findViewById(R.id.avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.selectPhoto).performClick();
        // The recorded request is needed so the answer can be delivered to exactly that request.
        Intent ask = shadowOf(tabs).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, ask.getAction());
        // Written under the app's external files dir, which the provider with this authority maps;
        // getUriForFile throws for a path outside its roots.
        File picture = new File(s.app.getExternalFilesDir(null), "red.png");
        Bitmap red = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // eraseColor fills every pixel, so any sample point reads pure red, 255, 0, 0.
        red.eraseColor(Color.RED);
        // PNG is lossless and ignores the quality value, so the decoded pixels stay pure red.
        try (FileOutputStream out = new FileOutputStream(picture)) { red.compress(Bitmap.CompressFormat.PNG, 100, out); }
        Uri picked = FileProvider.getUriForFile(s.app, "com.torrovo.osmo.provider", picture);
        // Answers the chooser request with RESULT_OK and the picked URI as data, as a gallery
        // would.
        shadowOf(tabs).receiveResult(ask, Activity.RESULT_OK, new Intent().setData(picked));
        ImageView avatar = edit.requireView().findViewById(R.id.avatar);
        // The edit fragment must show the picked image in the avatar as a bitmap before saving.
        s.await(() -> avatar.getDrawable() instanceof BitmapDrawable && isRed(((BitmapDrawable) avatar.getDrawable()).getBitmap()));

        // Saved: the picture reaches the server; his details, opened again, show it from there.
        assertTrue(((Toolbar) edit.requireView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_save, 0));
        // Both the fragment closing and the success toast are required; the toast text is compared
        // with the app's own string.
        s.await(() -> find(fm, AddContactFragment.class) == null
                && s.app.getString(R.string.update_image_success).equals(ShadowToast.getTextOfLatestToast()));
        // hasPicture confirms the record; the image endpoint then returns the stored bytes.
        assertTrue(s.serverGet("alice", "/contacts/id/c10").contains("\"hasPicture\":true"));
        byte[] stored = s.serverBytes("alice", "/contacts/img/c10");
        // Decoded again, so the check compares colour rather than the exact bytes that were sent.
        assertTrue(isRed(BitmapFactory.decodeByteArray(stored, 0, stored.length)));
        // The details fragment is a dialog; pressing back closes it so it can be opened fresh from
        // the list.
        find(fm, ContactDetailsFragment.class).requireDialog().onBackPressed();
        s.await(() -> find(fm, ContactDetailsFragment.class) == null && row(list, "Dan Dawson") != null);
        // Reopening builds the details again from the list row.
        tap(row(list, "Dan Dawson"));
        s.await(() -> find(fm, ContactDetailsFragment.class) != null);
        ImageView shown = find(fm, ContactDetailsFragment.class).requireView().findViewById(R.id.avatar);
        s.await(() -> shown.getDrawable() instanceof BitmapDrawable && isRed(((BitmapDrawable) shown.getDrawable()).getBitmap()));
    }

    /**
     * Samples only the centre pixel; red above 200 with green and blue below 50 allows for scaling
     * or blending around exact red. Example: 255, 0, 0 passes, while a grey of 128, 128, 128 fails
     * on red.
     */
    private static boolean isRed(Bitmap b) {
        int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        return Color.red(c) > 200 && Color.green(c) < 50 && Color.blue(c) < 50;
    }
}
