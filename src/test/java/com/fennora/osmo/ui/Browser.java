package com.fennora.osmo.ui;

import static org.junit.Assert.assertEquals;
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

import androidx.compose.ui.test.ActionsKt;
import androidx.compose.ui.test.TextActionsKt;

import com.fennora.osmo.restservice.connection.RestService;
import com.torrovo.osmo.login.my2fa.ComposeLoginActivity;

import net.openid.appauth.AuthorizationManagementActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test helper: the device's browser, in which the app opens Keycloak's pages through AppAuth. It
 * loads the page from the stand-in, signs in where the page asks (the user's password is
 * "secret"), and hands the address the sign-in service sends it to over to the app.
 */
final class Browser {
    private final Session s;

    /** The device has a browser: an app that views http and https pages. */
    Browser(Session s) {
        this.s = s;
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
     * Signs the user in through the login screen's Keycloak path (the server reports Keycloak):
     * the login screen takes the user, Keycloak's page in the browser the password. Waits for the
     * tabs of a signed-in user.
     */
    OsmoTabActivity signedIn(String user) throws Exception {
        ComposeLoginActivity login = s.startToLogin();
        s.enterServer(s.server.baseUrl());
        TextActionsKt.performTextReplacement(s.node("EmailInput"), user);
        ActionsKt.performClick(s.node("SubmitButton"));
        open(login, user);
        // With the tokens the app asks for its service, which signs in at the server.
        s.await(() -> shadowOf(s.app).getAllStartedServices().stream()
                .anyMatch(i -> OsmoService.class.getName().equals(i.getComponent().getClassName())));
        s.startService();
        s.await(() -> login.isFinishing() && OsmoService.sip != null && OsmoService.sip.isRegistered() && RestService.isLoggedIn());
        s.login.pause().stop().destroy(); // Android ends the finished screen
        return s.tabs;
    }

    /**
     * The caller asked AppAuth's activity to show a page of the sign-in service: the browser loads
     * it (signing the user in where it asks) and hands the redirect to the activity that the
     * manifest names for it, which takes the answer back to AppAuth and the caller.
     */
    void open(Activity caller, String user) throws Exception {
        s.await(() -> shadowOf(caller).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        ActivityController<AuthorizationManagementActivity> appAuth =
                Robolectric.buildActivity(AuthorizationManagementActivity.class, request.intent).setup();
        String location = load(shadowOf(appAuth.get()).getNextStartedActivity().getData().toString(), user);
        appAuth.pause();

        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(location)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo handler = s.app.getPackageManager().resolveActivity(redirect, 0);
        Activity receiver = Robolectric.buildActivity(Class.forName(handler.activityInfo.name).asSubclass(Activity.class), redirect).create().get();
        appAuth.newIntent(shadowOf(receiver).getNextStartedActivity()).resume();
        assertTrue(appAuth.get().isFinishing());
        appAuth.pause().stop().destroy();
        shadowOf(caller).receiveResult(request.intent, shadowOf(appAuth.get()).getResultCode(), shadowOf(appAuth.get()).getResultIntent());
    }

    /** Loads the page; a form is sent with its fields, the user's name and password. Returns where the service redirects. */
    private static String load(String url, String user) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        if (c.getResponseCode() == 200) {
            String html = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            StringBuilder form = new StringBuilder();
            Matcher field = Pattern.compile("<input[^>]*? name=\"([^\"]*)\"(?: value=\"([^\"]*)\")?").matcher(html);
            while (field.find()) {
                String name = field.group(1);
                String value = name.equals("username") ? user : name.equals("password") ? "secret" : unescape(field.group(2));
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
