package com.fennora.osmo.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fennora.osmo.restservice.connection.RestService;
import com.torrovo.osmo.R;
import com.torrovo.osmo.login.my2fa.ComposeLoginActivity;
import com.torrovo.osmo.ui.permissions.PermissionsFragment;
import com.torrovo.osmo.util.DialogCommon;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kotlin.coroutines.EmptyCoroutineContext;

/** The login's permission screen (J28): a missing microphone permission is listed, asked of Android, and once granted the sign-in goes on. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {

    @Rule
    public ComposeTestRule compose = AndroidComposeTestRule_androidKt.createEmptyComposeRule(EmptyCoroutineContext.INSTANCE);

    private Session s;

    @Before
    public void setUp() throws Exception {
        s = new Session(compose);
        // The user hasn't granted the microphone yet.
        shadowOf(s.app).denyPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() throws Exception {
        s.close();
    }

    @Test
    public void missingMicrophoneAtTheLogin() {
        ComposeLoginActivity login = s.startToLogin();
        s.enterServer(s.server.baseUrl());
        s.signIn("alice", "secret");

        // The permission screen opens over the whole login, in the screen style with its own bar, and lists the
        // microphone as not granted.
        s.await(() -> login.getSupportFragmentManager().findFragmentByTag("dialog") instanceof PermissionsFragment);
        PermissionsFragment screen = (PermissionsFragment) login.getSupportFragmentManager().findFragmentByTag("dialog");
        assertFalse(screen.requireDialog().getWindow().isFloating());
        RecyclerView list = screen.requireView().findViewById(R.id.recycler_view_permissions);
        s.await(() -> row(list) != null);
        assertFalse(granted(row(list)));

        // A tap asks Android; the user denies, Android asks for the reason, which the user closes: still listed.
        row(list).performClick();
        answer(login, PackageManager.PERMISSION_DENIED);
        s.await(() -> reason(login) != null);
        reason(login).requireDialog().cancel();
        s.await(() -> reason(login) == null);
        s.await(() -> row(list) != null);
        assertFalse(granted(row(list)));

        // Asked again, the user grants it: the microphone is on.
        row(list).performClick();
        answer(login, PackageManager.PERMISSION_GRANTED);
        s.await(() -> row(list) != null && granted(row(list)));

        // Back closes the screen, and signing in now goes on to the tabs.
        login.getOnBackPressedDispatcher().onBackPressed();
        s.await(() -> login.getSupportFragmentManager().findFragmentByTag("dialog") == null);
        s.signIn("alice", "secret");
        s.await(() -> login.isFinishing() && OsmoService.sip != null && OsmoService.sip.isRegistered() && RestService.isLoggedIn());
    }

    /** Android's permission dialog: it pauses the screen, the user answers, the answer comes back and the screen resumes. */
    private void answer(ComposeLoginActivity login, int result) {
        s.await(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        Intent dialog = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", dialog.getAction());
        String[] asked = dialog.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, asked);
        s.login.pause();
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(s.app).grantPermissions(asked);
        // Once denied, Android tells the app to give its reason; once granted, not.
        shadowOf(s.app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, result != PackageManager.PERMISSION_GRANTED);
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {result});
        shadowOf(login).receiveResult(dialog, Activity.RESULT_OK, answer);
        s.login.resume();
    }

    /** The app's reason for the permission, if shown. */
    private static DialogCommon reason(ComposeLoginActivity login) {
        for (Fragment f : login.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogCommon) return (DialogCommon) f;
        }
        return null;
    }

    /** The microphone's row. */
    private View row(RecyclerView list) {
        String title = s.app.getString(R.string.permissionMicrophone);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.title);
            if (t.getText().toString().startsWith(title)) return list.getChildAt(i);
        }
        return null;
    }

    private static boolean granted(View row) {
        return ((SwitchCompat) row.findViewById(R.id.switchCompat)).isChecked();
    }
}
