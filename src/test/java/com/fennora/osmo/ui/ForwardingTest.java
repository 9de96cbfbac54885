package com.fennora.osmo.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ImageView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;

import kotlin.coroutines.EmptyCoroutineContext;

/**
 * J25: from the User tab's rules row the user switches the active rule profile; the server takes
 * it, its Rules event brings the rule book back, and the User tab's rules icon follows.
 */
@RunWith(RobolectricTestRunner.class)
public class ForwardingTest {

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
    public void switchRuleProfile() {
        OsmoTabActivity tabs = s.signedIn("alice");
        ImageView icon = tabs.findViewById(R.id.rules_settings_icon);
        s.await(() -> icon(icon) == R.drawable.forwarding_active); // alice's "Office" profile is active
        tabs.findViewById(R.id.rules_settings_relative).performClick();
        s.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.profile_rules_list);
        s.await(() -> list.getChildCount() == 2);
        assertEquals("Office", ((TextView) list.getChildAt(0).findViewById(R.id.rule)).getText().toString());

        // Office off: no profile is active any more, the icon turns back to the plain rule.
        list.getChildAt(0).findViewById(R.id.rule_enabled).performClick();
        s.await(() -> icon(icon) == R.drawable.rule);

        // Holiday on: the rule book from the server has it active, and the icon shows forwarding.
        list.getChildAt(1).findViewById(R.id.rule_enabled).performClick();
        s.await(() -> icon(icon) == R.drawable.forwarding_active);
    }

    private static int icon(ImageView view) {
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
