package com.fennora.osmo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Process;

import androidx.compose.ui.test.ActionsKt;
import androidx.compose.ui.test.TextActionsKt;
import androidx.compose.ui.test.junit4.AndroidComposeTestRule_androidKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.fennora.osmo.restservice.connection.RestService;
import com.torrovo.osmo.R;
import com.torrovo.osmo.login.my2fa.ComposeLoginActivity;
import com.torrovo.osmo.login.my2fa.data.auth.TokenStorage;
import com.torrovo.osmo.util.DialogSignOutFragment;

import net.openid.appauth.AuthorizationManagementActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.coroutines.EmptyCoroutineContext;
import ucserver.UcServer;

/**
 * Sign-in through Keycloak (OpenID Connect via AppAuth) against the stand-in over https: the
 * server reports Keycloak, the login screen opens its page in the device's browser, which the test
 * plays (it loads the page from the stand-in, signs in, hands the redirect to the app).
 */
@RunWith(RobolectricTestRunner.class)
public class KeycloakTest {

    @Rule
    public ComposeTestRule compose = AndroidComposeTestRule_androidKt.createEmptyComposeRule(EmptyCoroutineContext.INSTANCE);

    private Session s;

    @Before
    public void setUp() throws Exception {
        s = new Session(compose, new UcServer(0, Path.of("stubs/server/data.json"), "https", "keycloak"));
        installBrowser();
    }

    @After
    public void tearDown() throws Exception {
        s.close();
    }

    @Test
    public void signInSessionExpiresSignOut() throws Exception {
        ComposeLoginActivity login = s.startToLogin();
        s.enterServer(s.server.baseUrl());
        // The server reports Keycloak: the login screen asks for the user, Keycloak's page for the password.
        assertFalse(s.shown("PasswordInput"));
        TextActionsKt.performTextReplacement(s.node("EmailInput"), "alice");
        ActionsKt.performClick(s.node("SubmitButton"));
        browse(login, "alice", "secret");
        // With the tokens the app starts its service: REST session and websocket with the bearer token, SIP, the tabs.
        s.await(() -> shadowOf(s.app).getAllStartedServices().stream()
                .anyMatch(i -> OsmoService.class.getName().equals(i.getComponent().getClassName())));
        s.startService();
        s.await(() -> login.isFinishing() && RestService.isLoggedIn() && s.server.online("alice@system")
                && OsmoService.sip != null && OsmoService.sip.isRegistered());
        assertTrue(s.server.keycloak.signedIn("alice@system"));
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(login); // Android ends the finished screen

        // The tokens expire while the app is in the background; back in front, the tabs' requests are refused and
        // so is the token refresh: the app says that the session has expired.
        s.tabsController.pause();
        s.server.keycloak.expire("alice@system");
        s.tabsController.resume();
        s.await(() -> signOutDialog(s.tabs) != null);

        // The user agrees: Keycloak's logout page ends the session, and the app signs out and ends.
        signOutDialog(s.tabs).requireView().findViewById(R.id.button_dialog_confirm).performClick();
        browse(s.tabs, null, null);
        assertFalse(s.server.keycloak.signedIn("alice@system"));
        assertNull(TokenStorage.Companion.getInstance(s.app).getAccessToken());
        s.await(() -> shadowOf(s.app).getNextStoppedService() != null);
        s.service.destroy();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // The next start opens the login screen.
        while (shadowOf(s.app).getNextStartedActivity() != null) { }
        Robolectric.buildActivity(OsmoTabActivity.class).setup();
        assertNotNull(s.started(ComposeLoginActivity.class));
    }

    private static DialogSignOutFragment signOutDialog(OsmoTabActivity tabs) {
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogSignOutFragment && f.getView() != null) return (DialogSignOutFragment) f;
        }
        return null;
    }

    /** The device has a browser: an app that views http and https pages. */
    private void installBrowser() {
        PackageInfo browser = new PackageInfo();
        browser.packageName = "org.example.browser";
        browser.signatures = new Signature[] {new Signature("00")};
        shadowOf(s.app.getPackageManager()).installPackage(browser);
        ComponentName page = new ComponentName(browser.packageName, "org.example.browser.Page");
        shadowOf(s.app.getPackageManager()).addActivityIfNotPresent(page);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        view.addDataScheme("http");
        view.addDataScheme("https");
        shadowOf(s.app.getPackageManager()).addIntentFilterForActivity(page, view);
    }

    /**
     * The browser's part: the app asked (through AppAuth's activity) to view a page of the sign-in
     * service; the browser loads it, signs in where it shows a form, and hands the address the
     * service sends it to over to the app (the redirect activity that the manifest names).
     */
    private void browse(Activity caller, String user, String password) throws Exception {
        s.await(() -> shadowOf(caller).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        ActivityController<AuthorizationManagementActivity> appAuth =
                Robolectric.buildActivity(AuthorizationManagementActivity.class, request.intent).setup();
        Intent page = shadowOf(appAuth.get()).getNextStartedActivity();
        String location = load(page.getData().toString(), user, password);
        appAuth.pause();

        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(location)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo handler = s.app.getPackageManager().resolveActivity(redirect, 0);
        Activity receiver = Robolectric.buildActivity(Class.forName(handler.activityInfo.name).asSubclass(Activity.class), redirect).create().get();
        appAuth.newIntent(shadowOf(receiver).getNextStartedActivity()).resume();
        assertTrue(appAuth.get().isFinishing());
        appAuth.pause().stop().destroy();
        shadowOf(caller).receiveResult(request.intent, shadowOf(appAuth.get()).getResultCode(), shadowOf(appAuth.get()).getResultIntent());
    }

    /** Loads the page; a form is sent with its fields and the user's name and password. Returns where the service redirects. */
    private static String load(String url, String user, String password) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        if (c.getResponseCode() == 200) {
            String html = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            StringBuilder form = new StringBuilder();
            Matcher field = Pattern.compile("<input[^>]*? name=\"([^\"]*)\"(?: value=\"([^\"]*)\")?").matcher(html);
            while (field.find()) {
                String name = field.group(1);
                String value = name.equals("username") ? user : name.equals("password") ? password : unescape(field.group(2));
                form.append(form.length() == 0 ? "" : "&").append(name).append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8));
            }
            Matcher action = Pattern.compile("<form[^>]* action=\"([^\"]*)\"").matcher(html);
            assertTrue(action.find());
            c = (HttpURLConnection) new URL(new URL(url), unescape(action.group(1))).openConnection();
            c.setInstanceFollowRedirects(false);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(302, c.getResponseCode());
        return c.getHeaderField("Location");
    }

    private static String unescape(String s) {
        return s == null ? "" : s.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }
}
