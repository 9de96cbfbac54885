package com.torrovo.osmo.homescreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennora.osmo.ui.Session;
import com.torrovo.osmo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.xmlpull.v1.XmlPullParser;

import kotlin.coroutines.EmptyCoroutineContext;

/** J31: the launcher adds the widget and opens the configuration its provider names; the options the user picks are stored and the widget is drawn by them. */
@RunWith(RobolectricTestRunner.class)
public class WidgetConfigTest {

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
    public void configureNewWidget() throws Exception {
        s.signedIn("alice");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(s.app);
        // The launcher places the new widget (nothing shows presence yet) and opens the configure activity its provider's info names.
        s.bindWidget(250, 40);
        assertEquals(View.GONE, s.drawWidget().findViewById(R.id.widget_presence).getVisibility());
        XmlResourceParser info = s.app.getPackageManager().getReceiverInfo(new ComponentName(s.app, OsmoWidgetProvider.class), PackageManager.GET_META_DATA)
                .loadXmlMetaData(s.app.getPackageManager(), AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        while (info.next() != XmlPullParser.START_TAG) { }
        String configure = info.getAttributeValue("http://schemas.android.com/apk/res/android", "configure");
        ActivityController<WidgetConfigActivity> screen = Robolectric.buildActivity(WidgetConfigActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setComponent(new ComponentName(s.app, configure))
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1)).setup();
        WidgetConfigActivity config = screen.get();
        RecyclerView list = list(config);
        s.await(() -> row(list, "Show presence") != null);

        // The user turns presence on and the app icon off; the switch, now the only one of its group, can't be turned off.
        row(list, "Show presence").performClick();
        row(list, "Show app icon").performClick();
        s.await(() -> !row(list, "Show on/off switch").isEnabled());
        assertTrue(prefs.getBoolean("key_widget_show_user_presence", false));
        assertFalse(prefs.getBoolean("key_widget_show_app_icon", true));

        // Add: the launcher gets its widget back, and the redrawn widget shows the switch and the presence, no app icon.
        row(list, "Add widget to home screen").performClick();
        assertTrue(config.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(1, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        screen.pause();
        shadowOf(Looper.getMainLooper()).idle();
        View widget = s.widget();
        assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_switch).getVisibility());
        assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_presence).getVisibility());
        assertEquals(View.GONE, widget.findViewById(R.id.widget_appIcon).getVisibility());

        // The widget's settings button opens the configuration again, without "Add".
        widget.findViewById(R.id.widget_config).performClick();
        WidgetConfigActivity again = Robolectric.buildActivity(WidgetConfigActivity.class, s.started(WidgetConfigActivity.class)).setup().get();
        RecyclerView list2 = list(again);
        s.await(() -> row(list2, "Show presence") != null);
        assertNull(row(list2, "Add widget to home screen"));
    }

    private static RecyclerView list(WidgetConfigActivity config) {
        return ((PreferenceFragmentCompat) config.getSupportFragmentManager().findFragmentById(R.id.settings)).getListView();
    }

    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(android.R.id.title);
            if (t != null && title.contentEquals(t.getText())) return list.getChildAt(i);
        }
        return null;
    }
}
