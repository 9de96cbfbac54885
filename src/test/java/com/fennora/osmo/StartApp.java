/*
 * Drives the app's launch under Robolectric. start runs androidx startup's initializers, then
 * builds the launcher activity with a launcher intent, prints its views and writes a PNG. When a
 * server is given, signIn fakes the device side (Wi-Fi, permissions), clicks through two agreement
 * screens and fills the Compose login in two steps. It also starts any service the app requested
 * and then waits for either a signed-in state or a failure message. await pumps the main looper
 * and Compose between checks. show, print and printSemantics dump the classic view tree or the
 * Compose semantics tree.
 */
package com.fennora.osmo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidkeystore.AndroidKeyStoreProvider;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.semantics.SemanticsPropertyKey;
import androidx.compose.ui.test.ActionsKt;
import androidx.compose.ui.test.FindersKt;
import androidx.compose.ui.test.TextActionsKt;
import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.startup.InitializationProvider;
import com.fennora.osmo.restservice.connection.RestService;
import com.fennora.osmo.ui.Disclaimer;
import com.fennora.osmo.ui.MessageBoxActivity;
import com.fennora.osmo.ui.OsmoService;
import com.fennora.osmo.ui.OsmoTabActivity;
import com.fennora.osmo.ui.Session;
import com.torrovo.osmo.R;
import com.torrovo.osmo.login.my2fa.ComposeLoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import kotlin.coroutines.EmptyCoroutineContext;

/**
 * The README's start command: Robolectric is the Android host. It starts the app as Android starts
 * it (the Application, then the launcher activity), prints what the screen shows and saves a
 * screenshot under target/. Not a test: surefire's default pattern leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * An empty rule launches nothing itself. It lets the finders locate Compose nodes in
     * activities this class builds, such as the login screen.
     */
    @Rule
    public ComposeTestRule compose = AndroidComposeTestRule_androidKt.createEmptyComposeRule(EmptyCoroutineContext.INSTANCE);

    @Test
    public void start() throws Exception {
        AndroidKeyStoreProvider.install();
        // InitializationProvider is androidx.startup's content provider; setting it up runs the
        // app's declared initializers, as happens at process start before any activity.
        Robolectric.setupContentProvider(InitializationProvider.class);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() takes the activity through create, start and resume, so its views are laid out
        // before they are printed.
        Activity screen = Robolectric.buildActivity(Disclaimer.class, launcher).setup().get();
        show(screen);
        // Pops the activity the screen asked to start, or null if it started none. signIn later
        // reads this same screen's queue, which is now empty.
        Intent next = shadowOf(screen).getNextStartedActivity();
        System.out.println("Next: " + (next == null ? "none" : next.getComponent().getClassName()));
        // The sign-in runs only when -Dstart.server is set; without it, start ends after the first
        // screen.
        if (System.getProperty("start.server") != null) signIn(screen);
    }

    /**
     * With -Dstart.server=URL -Dstart.user=U -Dstart.password=P: agree twice, type the server and
     * the user as a new user would and sign in; the host's part (Wi-Fi, granted permissions, the
     * service Android starts) is handed in here.
     */
    private void signIn(Activity eula) throws Exception {
        Application app = (Application) eula.getApplicationContext();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Marks the active network as Wi-Fi with interface wlan0, so any app code that checks the
        // connection type sees Wi-Fi.
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        LinkProperties wlan = new LinkProperties();
        wlan.setInterfaceName("wlan0");
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), wlan);
        // Grants every permission the manifest requests, so no permission check stops the flow.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);

        // The first agreement click starts a second Disclaimer, which is built from that intent
        // and agreed to in turn.
        eula.findViewById(R.id.AgreeButton).performClick();
        Activity disclaimer = Robolectric.buildActivity(Disclaimer.class, shadowOf(eula).getNextStartedActivity()).setup().get();
        show(disclaimer);
        disclaimer.findViewById(R.id.AgreeButton).performClick();
        // The controller is kept so the tabs can be stopped now and restarted after a successful
        // sign-in.
        ActivityController<OsmoTabActivity> tabsController = Robolectric.buildActivity(OsmoTabActivity.class, shadowOf(disclaimer).getNextStartedActivity()).setup();
        Activity tabs = tabsController.get();
        Activity login = Robolectric.buildActivity(ComposeLoginActivity.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
        // Pauses and stops the tabs, as Android does when the login screen covers them.
        tabsController.pause().stop();
        showCompose(login);
        TextActionsKt.performTextInput(FindersKt.onNodeWithTag(compose, "ServerAddressInput", false), System.getProperty("start.server"));
        ActionsKt.performClick(FindersKt.onNodeWithTag(compose, "SubmitButton", false));
        // Passing false for the root check means an empty result simply loops on, rather than
        // throwing, until the second login step shows its EmailInput field.
        await(() -> !FindersKt.onAllNodesWithTag(compose, "EmailInput", false).fetchSemanticsNodes(false, "").isEmpty());
        showCompose(login);
        TextActionsKt.performTextInput(FindersKt.onNodeWithTag(compose, "EmailInput", false), System.getProperty("start.user", ""));
        TextActionsKt.performTextInput(FindersKt.onNodeWithTag(compose, "PasswordInput", false), System.getProperty("start.password", ""));
        ActionsKt.performClick(FindersKt.onNodeWithTag(compose, "SubmitButton", false));
        // A condition that is always true runs exactly one idle pass of the looper and Compose,
        // letting the submit take effect.
        await(() -> true);
        // Drains every started-service intent. Only those for OsmoService are created and given a
        // start command with start id 1, then passed to Session.running.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (OsmoService.class.getName().equals(i.getComponent().getClassName())) {
                Robolectric.buildService(OsmoService.class, i).create().startCommand(0, 1);
                Session.running(app, i.getComponent());
            }
        }
        // Signed in: the login screen closes with the REST session (or, SIP-only, the registration); else the
        // login screen with the messages the app showed (until its "Login failed").
        BooleanSupplier signedIn = () -> login.isFinishing() && (RestService.isLoggedIn()
                || OsmoService.isSipOnlyConfigured(app) && OsmoService.sip != null && OsmoService.sip.isRegistered());
        List<Intent> messages = new ArrayList<>();
        String failed = app.getString(R.string.LoginFailed);
        // next removes intents from the shadow's queue, so each pass keeps the MessageBoxActivity
        // intents it finds in messages. Waiting stops on sign-in or on a message starting with the
        // LoginFailed text.
        await(() -> {
            for (Intent i; (i = next(app, MessageBoxActivity.class)) != null; ) messages.add(i);
            return signedIn.getAsBoolean() || messages.stream().anyMatch(m -> String.valueOf(m.getStringExtra(MessageBoxActivity.EXTRA_ALERT_MSG)).startsWith(failed));
        });
        // After a 30 s timeout neither case may hold; that path also falls through to printing the
        // login screen.
        if (signedIn.getAsBoolean()) {
            // Android brings the tabs, stopped behind the login screen, back to the front.
            tabsController.restart().start().resume();
            await(() -> true);
            show(tabs);
            return;
        }
        // Prints the login screen, then each collected message. Each message activity is built and
        // the text of the latest dialog is printed, which assumes the activity shows its text in a
        // dialog.
        showCompose(login);
        for (Intent m : messages) {
            Robolectric.buildActivity(MessageBoxActivity.class, m).setup();
            System.out.println("== " + MessageBoxActivity.class.getSimpleName());
            print(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        }
    }

    /** The next activity of this class the app started, if any. */
    private static Intent next(Application app, Class<?> activity) {
        // Intents for other activity classes are removed from the queue and dropped along the way.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (activity.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    /** Runs the main looper until the condition holds or 30 s pass. */
    private void await(BooleanSupplier condition) throws InterruptedException {
        // Gives a 30000 ms deadline with a 50 ms sleep after each pass. Each pass idles the main
        // looper and Compose before checking the condition. A timeout only prints a note and
        // returns, so callers must check the state again themselves.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            compose.waitForIdle();
            if (condition.getAsBoolean()) return;
        }
        System.out.println("(timed out)");
    }

    /** Prints the texts of a Compose screen. */
    private void showCompose(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        // Using the unmerged tree prints each node's own text rather than text merged into its
        // parents.
        printSemantics(FindersKt.onRoot(compose, true).fetchSemanticsNode(""));
    }

    private static void printSemantics(SemanticsNode node) {
        // Text and EditableText are both read. The empty Text list prints as "[]", so that value
        // is skipped along with empty strings.
        for (SemanticsPropertyKey<?> key : List.of(SemanticsProperties.INSTANCE.getText(), SemanticsProperties.INSTANCE.getEditableText())) {
            Object text = node.getConfig().getOrElseNullable(key, () -> null);
            if (text != null && !text.toString().isEmpty() && !text.toString().equals("[]")) System.out.println("  " + text);
        }
        // Depth-first, with each parent printed before its children.
        for (SemanticsNode child : node.getChildren()) printSemantics(child);
    }

    static void show(Activity activity) throws Exception {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        View root = activity.getWindow().getDecorView();
        print(root);
        // Width and height are at least 1 because Bitmap.createBitmap rejects zero sizes, which
        // occur when the window was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Named after the activity class, e.g. target/start-Disclaimer.png, relative to the
        // working directory. The target directory must already exist.
        File png = new File("target/start-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getPath());
    }

    static void print(View view) {
        // An invisible or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Any TextView subclass, such as a Button, is printed with its own class name. Views with
        // empty text print nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        } else if (view instanceof WebView) {
            // A WebView has no text to print, so the URL it last loaded is printed instead.
            System.out.println("  [WebView] " + shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
