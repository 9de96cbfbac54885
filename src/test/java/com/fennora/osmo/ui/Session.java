package com.fennora.osmo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.compose.ui.test.ActionsKt;
import androidx.compose.ui.test.FindersKt;
import androidx.compose.ui.test.SemanticsNodeInteraction;
import androidx.compose.ui.test.TextActionsKt;
import androidx.compose.ui.test.junit4.ComposeTestRule;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.InitializationProvider;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.fennora.osmo.cc.CallStateKeeper;
import com.fennora.osmo.cc.SipEngine;
import com.fennora.osmo.cc.SipNetwork;
import com.fennora.osmo.restservice.connection.RestService;
import com.fennora.osmo.restservice.servlet.CallControl;
import com.fennora.osmo.securityutils.FreshOsmoCrypto;
import com.fennora.osmo.ui.fragments.AddContactFragment;
import com.fennora.osmo.ui.fragments.ChatFragment;
import com.fennora.osmo.ui.fragments.ContactDetailsFragment;
import com.fennora.osmo.ui.fragments.ContactsGroupsFragment;
import com.fennora.osmo.ui.fragments.Settings;
import com.fennora.osmo.ui.fragments.TransferMoveConsultFragment;
import com.google.android.material.tabs.TabLayout;
import com.telderen.osmc.activities.ChatContainerActivity;
import com.telderen.osmc.activities.base.FragmentHostActivity;
import com.torrovo.osmo.R;
import com.torrovo.osmo.call.service.CallService;
import com.torrovo.osmo.homescreen.OsmoWidgetProvider;
import com.torrovo.osmo.login.my2fa.ComposeLoginActivity;
import com.torrovo.osmo.network.monitor.DefaultNetworkCallback;
import com.torrovo.osmo.network.monitor.NetworkType;
import com.torrovo.osmo.ui.dialpad.DialpadFragment;

import net.norrilio.webclient.protobuf.user.Device;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import ucserver.UcServer;

/**
 * Test helper: the app from its start (its start-up provider run as Android runs it) against the UC server stand-in, on Wi-Fi with the
 * permissions granted; the service Android would start is started here. {@link #signedIn} signs a
 * user in through the login screens as a new user would and returns the tabs.
 */
public final class Session {
    public final ComposeTestRule compose;
    public final UcServer server;
    public final Application app;
    public OsmoTabActivity tabs;
    /** Android's part in the tabs' lifecycle (e.g. back to the front once the screens above them finish). */
    public ActivityController<OsmoTabActivity> tabsController;
    public ServiceController<OsmoService> service;
    public ActivityController<ComposeLoginActivity> login;
    /** The media players the app made, as Android's media framework sees them. */
    public final List<ShadowMediaPlayer> players = new ArrayList<>();

    public Session(ComposeTestRule compose) throws Exception {
        this(compose, new UcServer(0, Path.of("stubs/server/data.json")));
    }

    /** The same against this stand-in (e.g. one started with its options "https" and "keycloak"). */
    public Session(ComposeTestRule compose, UcServer server) throws Exception {
        this.compose = compose;
        FreshOsmoCrypto.install();
        this.server = server;
        app = ApplicationProvider.getApplicationContext();
        // Android runs the app's start-up provider (androidx.startup's initializers).
        Robolectric.setupContentProvider(InitializationProvider.class);
        // The device is on Wi-Fi.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        LinkProperties wlan = new LinkProperties();
        wlan.setInterfaceName("wlan0");
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), wlan);
        // The user grants what the permission screen asks for.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    public void close() throws Exception {
        server.stop();
    }

    /** Signs the user in (password "secret") and waits for the tabs of a signed-in user. */
    public OsmoTabActivity signedIn(String user) {
        ComposeLoginActivity login = startToLogin();
        enterServer(server.baseUrl());
        signIn(user, "secret");
        await(() -> login.isFinishing() && OsmoService.sip != null && OsmoService.sip.isRegistered() && RestService.isLoggedIn());
        return tabs;
    }

    /** Agree twice; the tabs open the sign-in. */
    public ComposeLoginActivity startToLogin() {
        Disclaimer eula = Robolectric.buildActivity(Disclaimer.class).setup().get();
        eula.findViewById(R.id.AgreeButton).performClick();
        Disclaimer disclaimer = Robolectric.buildActivity(Disclaimer.class, shadowOf(eula).getNextStartedActivity()).setup().get();
        disclaimer.findViewById(R.id.AgreeButton).performClick();
        tabsController = Robolectric.buildActivity(OsmoTabActivity.class, shadowOf(disclaimer).getNextStartedActivity()).setup();
        tabs = tabsController.get();
        Intent next = shadowOf(tabs).getNextStartedActivity();
        login = Robolectric.buildActivity(ComposeLoginActivity.class, next).setup();
        return login.get();
    }

    public void enterServer(String address) {
        TextActionsKt.performTextReplacement(node("ServerAddressInput"), address);
        ActionsKt.performClick(node("SubmitButton"));
        await(() -> shown("EmailInput"));
    }

    public void signIn(String user, String password) {
        TextActionsKt.performTextReplacement(node("EmailInput"), user);
        TextActionsKt.performTextReplacement(node("PasswordInput"), password);
        ActionsKt.performClick(node("SubmitButton"));
        startService();
    }

    /** Android starts the service the app asked for. */
    public void startService() {
        await(() -> true);
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (OsmoService.class.getName().equals(i.getComponent().getClassName())) {
                if (service == null) service = Robolectric.buildService(OsmoService.class, i).create();
                service.withIntent(i).startCommand(0, 1);
                running(app, i.getComponent());
            }
        }
    }

    /** Android's record of the started service, where OsmoService.isOsmoServiceOn looks. */
    public static void running(Application app, ComponentName service) {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = service;
        running.started = true;
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(List.of(running));
    }

    /** Android reports the Wi-Fi network to the network callback the app registered. */
    public void handInWifi() {
        DefaultNetworkCallback.getInstance().onAvailable(NetworkType.WIFI, app.getSystemService(ConnectivityManager.class).getActiveNetwork());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The device leaves Wi-Fi; with cellular, its mobile data network (rmnet0) carries the traffic. */
    public void leaveWifi(boolean cellular) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        Network wifi = cm.getActiveNetwork();
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (cellular) shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(cm).setNetworkCapabilities(wifi, caps);
        if (!cellular) shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(Looper.getMainLooper()).idle();
        // The Wi-Fi network goes, the default (system) network with it.
        DefaultNetworkCallback.getInstance().onLost(NetworkType.WIFI, wifi);
        DefaultNetworkCallback.getInstance().onLost(NetworkType.DEFAULT, wifi);
        if (cellular) {
            Network cell = ShadowNetwork.newInstance(102);
            LinkProperties link = new LinkProperties();
            link.setInterfaceName("rmnet0");
            for (NetworkType type : new NetworkType[]{NetworkType.CELLULAR, NetworkType.DEFAULT}) {
                DefaultNetworkCallback.getInstance().onAvailable(type, cell);
                DefaultNetworkCallback.getInstance().onLinkPropertiesChanged(type, cell, link);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The call history's dial pad: types the number and taps this button (call or video). */
    public void dial(OsmoTabActivity tabs, String number, int button) {
        TabLayout tabLayout = tabs.findViewById(R.id.sliding_tabs);
        // A SIP-only account has four tabs, the call history first.
        int count = OsmoService.isSipOnlyConfigured(app) ? 4 : 6;
        await(() -> tabLayout.getTabCount() == count);
        tabLayout.getTabAt(OsmoTabActivity.JOURNAL_TAB).select();
        tabs.findViewById(R.id.phoneButton).performClick();
        await(() -> dialpad(tabs) != null);
        View pad = dialpad(tabs).requireView();
        int[] keys = {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.nine};
        for (char c : number.toCharArray()) pad.findViewById(keys[c - '0']).performClick();
        pad.findViewById(button).performClick();
        await(() -> true);
    }

    /** Android runs the call service the app started and binds the call screen, which it opens with this intent. */
    public CallActivity callScreen(Intent screen) {
        Intent started = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (CallService.class.getName().equals(i.getComponent().getClassName())) started = i;
        }
        assertNotNull(started);
        CallService service = Robolectric.buildService(CallService.class, started).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(started.getComponent(), service.onBind(started));
        return Robolectric.buildActivity(CallActivity.class, screen).setup().get();
    }

    /** The network's part: the stack reports a call (number first, then name); Android starts what the app asks for; the call screen rings. */
    public CallActivity ring(String number, String name) throws Exception {
        SipNetwork.incomingCall(number, name);
        Intent[] intent = new Intent[1];
        await(() -> (intent[0] = started(CallActivity.class)) != null);
        CallActivity screen = callScreen(intent[0]);
        await(() -> screen.findViewById(R.id.answer_call).getVisibility() == View.VISIBLE);
        return screen;
    }

    /** Signs the user in on a phone on Wi-Fi and calls these keys from the call history's dial pad; returns the call screen of the established call. */
    public CallActivity activeCall(String user, int... keys) {
        OsmoTabActivity tabs = signedIn(user);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        handInWifi();
        await(() -> ((TabLayout) tabs.findViewById(R.id.sliding_tabs)).getTabCount() == 6);
        ((TabLayout) tabs.findViewById(R.id.sliding_tabs)).getTabAt(OsmoTabActivity.JOURNAL_TAB).select();
        tabs.findViewById(R.id.phoneButton).performClick();
        await(() -> dialpad(tabs) != null);
        dial(dialpad(tabs).requireView(), keys);
        Intent[] screen = new Intent[1];
        await(() -> (screen[0] = started(CallActivity.class)) != null);
        await(() -> CallStateKeeper.getNewCallState() == SipEngine.CallState.ACTIVE);
        CallActivity call = callScreen(screen[0]);
        await(call.findViewById(R.id.hold)::isEnabled);
        return call;
    }

    /** Alice's established call with bob (102), which the PBX reports to the UC server; returns its screen once the server monitors it. */
    public CallActivity monitoredCall() {
        CallActivity call = activeCall("alice", R.id.one, R.id.zero, R.id.two);
        server.deviceCall("alice@system", "102");
        await(() -> CallControl.getInstance().hasActiveCall());
        return call;
    }

    /** The PBX releases the SIP leg on this phone, as the stack reports it. */
    public static void sipCallEnds() throws Exception {
        SipNetwork.release();
    }

    /** Alice starts her "Weekly sync" from the Conferences tab; the conference then calls her mobile client and she answers: her conference call's screen. */
    public CallActivity conferenceCall() throws Exception {
        OsmoTabActivity tabs = signedIn("alice");
        conferences(tabs);
        await(() -> ConferencesTest.row(tabs, tabs.getString(R.string.call)) != null);
        ConferencesTest.row(tabs, tabs.getString(R.string.call)).findViewById(R.id.conferenceOption).performClick();
        CallActivity call = ring("+15550100800", "Weekly sync");
        call.findViewById(R.id.answer_call).performClick();
        await(() -> call.findViewById(R.id.conference_participant_list).getVisibility() == View.VISIBLE);
        return call;
    }

    /** The fragment of this class that the call screen shows (nested ones too), once its view is made. */
    public static <T extends Fragment> T shown(CallActivity call, Class<T> type) {
        List<Fragment> all = new ArrayList<>(call.getSupportFragmentManager().getFragments());
        for (int i = 0; i < all.size(); i++) {
            Fragment f = all.get(i);
            if (type.isInstance(f) && f.getView() != null && f.isResumed()) return type.cast(f);
            all.addAll(f.getChildFragmentManager().getFragments());
        }
        return null;
    }

    /** The call screen's more button opens its menu; the item with this title is chosen. */
    public void menu(CallActivity call, int title) {
        ShadowDialog.reset();
        await(() -> call.findViewById(R.id.move_options).isShown());
        call.findViewById(R.id.move_options).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null);
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (call.getString(title).contentEquals(((MenuItem) items.getItemAtPosition(i)).getTitle())) {
                items.performItemClick(null, i, i);
                await(() -> true);
                return;
            }
        }
        throw new AssertionError("no menu item " + call.getString(title));
    }

    /** On the call screen's move the user picks the devices, then the desk phone: the server hands alice's call over; the PBX then releases the SIP leg and the screen closes. */
    public void moveToDeskPhone(CallActivity move) throws Exception {
        await(() -> shown(move, TransferMoveConsultFragment.class) != null);
        RecyclerView options = shown(move, TransferMoveConsultFragment.class).requireView().findViewById(R.id.moveOptionsList);
        await(() -> options.getChildCount() == 4);
        ShadowDialog.reset();
        options.getChildAt(1).performClick();   // the devices, after the call history
        await(() -> ShadowDialog.getLatestDialog() != null);
        ListView devices = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int desk = -1;
        for (int i = 0; i < devices.getCount(); i++) {
            if ("BUSINESS_PHONE".equals(((Device) devices.getItemAtPosition(i)).getType())) desk = i;
        }
        devices.performItemClick(null, desk, desk);
        String alice = login("alice@system");
        await(() -> {
            try { return snapshot(alice).contains("\"device\":\"+15550100101\""); } catch (Exception e) { throw new AssertionError(e); }
        });
        sipCallEnds();
        await(move::isFinishing);
    }

    /** On the call action screen the call screen shows: its dial pad (the last option), these keys, call. */
    public void dialFromCallAction(CallActivity call, int... keys) {
        await(() -> shown(call, TransferMoveConsultFragment.class) != null);
        RecyclerView options = shown(call, TransferMoveConsultFragment.class).requireView().findViewById(R.id.moveOptionsList);
        await(() -> options.getChildCount() == 3);
        options.getChildAt(2).performClick();
        await(() -> shown(call, DialpadFragment.class) != null);
        dial(shown(call, DialpadFragment.class).requireView(), keys);
    }

    /** The server's snapshot of the calls of the user with this session cookie. */
    public String snapshot(String cookie) throws Exception {
        return read(request("POST", "/callcontrol/control", "{\"snapshotCallInfo\":{}}".getBytes(StandardCharsets.UTF_8), cookie));
    }

    /** Types the keys on the dial pad and presses call. */
    public static void dial(View pad, int... keys) {
        for (int key : keys) pad.findViewById(key).performClick();
        pad.findViewById(R.id.call).performClick();
    }

    /** Android's telephony: the call state changes and the PHONE_STATE broadcast goes out. */
    public void cell(int state, String extra) {
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(state, "+4917012345");
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, extra)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "+4917012345"));
    }

    /** The dial pad the tabs show, once its view is made. */
    public static DialpadFragment dialpad(OsmoTabActivity tabs) {
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialpadFragment && f.getView() != null) return (DialpadFragment) f;
        }
        return null;
    }

    /** Selects the Settings tab and returns its screen once it is shown. */
    public Settings settings(OsmoTabActivity tabs) {
        TabLayout tabLayout = tabs.findViewById(R.id.sliding_tabs);
        await(() -> tabLayout.getTabCount() == 6);
        tabLayout.getTabAt(OsmoTabActivity.SETTINGS_TAB).select();
        Settings[] shown = new Settings[1];
        await(() -> {
            for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
                if (f instanceof Settings && f.getView() != null) shown[0] = (Settings) f;
            }
            return shown[0] != null;
        });
        return shown[0];
    }

    /** A tap on a settings sub-screen: the app opens it in its own host, which Android starts; returns its screen. */
    public Settings settingsScreen(Preference screen) {
        screen.performClick();
        return settingsHost();
    }

    /** Android starts the settings host the app asked for; returns its screen. */
    public Settings settingsHost() {
        Intent host = started(FragmentHostActivity.class);
        assertNotNull(host);
        FragmentHostActivity activity = Robolectric.buildActivity(FragmentHostActivity.class, host).setup().get();
        await(() -> activity.getSupportFragmentManager().findFragmentByTag(Settings.FRAGMENT_ID) != null);
        return (Settings) activity.getSupportFragmentManager().findFragmentByTag(Settings.FRAGMENT_ID);
    }

    /** The media configuration, shown after a long press on Advanced settings. */
    public Preference mediaConfiguration(Settings settings) {
        RecyclerView rows = settings.getListView();
        View advanced = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(android.R.id.title);
            if (title != null && app.getString(R.string.advanced_settings).contentEquals(title.getText())) advanced = rows.getChildAt(i);
        }
        assertNotNull(advanced);
        touch(rows, MotionEvent.ACTION_DOWN, advanced.getLeft() + 10, advanced.getTop() + advanced.getHeight() / 2f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(rows, MotionEvent.ACTION_CANCEL, advanced.getLeft() + 10, advanced.getTop() + advanced.getHeight() / 2f);
        Preference media = settings.findPreference("media_cfg");
        assertNotNull(media);
        return media;
    }

    /** The settings entry with this title (entries without a key). */
    public static Preference titled(PreferenceGroup group, String title) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            if (title.contentEquals(group.getPreference(i).getTitle())) return group.getPreference(i);
        }
        throw new AssertionError("no " + title);
    }

    /** The finger touches the view at x, y (in its coordinates). */
    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Whether one of the app's media players was given this sound to play (it may have stopped since). */
    public boolean played(Uri sound) {
        DataSource source = DataSource.toDataSource(app, sound);
        for (ShadowMediaPlayer p : players) {
            if (source.equals(p.getDataSource())) return true;
        }
        return false;
    }

    /** The fragment of this class that the activity shows (e.g. a dialog), once its view is made. */
    public static <T extends Fragment> T fragment(FragmentActivity tabs, Class<T> type) {
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        }
        return null;
    }

    /** From the chat tab, the user taps the first chat (the newest); Android opens it. */
    public ChatContainerActivity firstChat(OsmoTabActivity tabs) {
        TabLayout tabLayout = tabs.findViewById(R.id.sliding_tabs);
        await(() -> tabLayout.getTabCount() == 6);
        tabLayout.getTabAt(OsmoTabActivity.CHAT_HISTORY_TAB).select();
        RecyclerView list = tabs.findViewById(R.id.list);
        await(() -> list.getChildCount() > 0);
        tap(list.getChildAt(0));
        Intent open = started(ChatContainerActivity.class);
        assertNotNull(open);
        return Robolectric.buildActivity(ChatContainerActivity.class, open).setup().get();
    }

    /** A finger taps the item of its RecyclerView. */
    public static void tap(View item) {
        RecyclerView parent = (RecyclerView) item.getParent();
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The conversation's row whose text is this message, if shown. */
    public static View row(ListView messages, String message) {
        for (int i = 0; i < messages.getChildCount(); i++) {
            TextView t = messages.getChildAt(i).findViewById(R.id.etTextMessage);
            if (t != null && message.contentEquals(t.getText())) return messages.getChildAt(i);
        }
        return null;
    }

    /** Another client of the user (e.g. "bob@system") signs in at the server; returns its session cookie (read past the app's cookie handler, which hides it). */
    public String login(String user) throws Exception {
        HttpResponse<Void> r = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(server.baseUrl() + "/login"))
                .POST(HttpRequest.BodyPublishers.ofString("{\"userId\":\"" + user + "\",\"password\":\"c2VjcmV0\"}")).build(), HttpResponse.BodyHandlers.discarding());
        return r.headers().firstValue("Set-Cookie").orElseThrow().split(";")[0];
    }

    /** A request of that client to the server (a JSON body if any). */
    public HttpURLConnection request(String method, String path, byte[] body, String cookie) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(body);
        }
        return c;
    }

    public static String read(HttpURLConnection c) throws Exception {
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** WorkManager runs through its test driver: work runs once {@link #runWork} finds it (call before signing in). */
    public void workers() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    }

    /** Android finds the network the app's work of this worker waits for: it runs; waits until it has finished. */
    public void runWork(Class<?> worker) {
        WorkInfo[] work = new WorkInfo[1];
        await(() -> {
            try {
                for (WorkInfo w : WorkManager.getInstance(app).getWorkInfosByTag(worker.getName()).get())
                    if (w.getState() == WorkInfo.State.ENQUEUED) work[0] = w;
            } catch (Exception e) { throw new AssertionError(e); }
            return work[0] != null;
        });
        WorkManagerTestInitHelper.getTestDriver(app).setAllConstraintsMet(work[0].getId());
        await(() -> {
            try { return WorkManager.getInstance(app).getWorkInfoById(work[0].getId()).get().getState().isFinished(); }
            catch (Exception e) { throw new AssertionError(e); }
        });
    }

    /** A small PNG picture (as a camera or gallery would keep) in dir. */
    public static File image(File dir, String name) throws Exception {
        BufferedImage picture = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
        picture.setRGB(1, 1, 0x3366cc);
        File file = new File(dir, name);
        ImageIO.write(picture, "png", file);
        return file;
    }

    /** The next activity the app started of this class, if any. */
    public Intent started(Class<?> activity) {
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (activity.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    /** Waits until the app starts an activity of this class; its intent. */
    public Intent awaitStarted(Class<?> activity) {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = started(activity)) != null);
        return started[0];
    }

    /** A PKCS#12 key store in dir with a new RSA key (alias "phone") and its self-signed certificate, made with the JDK's keytool. */
    public static File keyStore(File dir, String name, String subject, String password, String... more) throws Exception {
        File file = new File(dir, name);
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "phone", "-keyalg", "RSA", "-dname", subject, "-validity", "2",
                "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", password));
        command.addAll(List.of(more));
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
        return file;
    }

    /** The launcher binds the app's widget as id 1, of this size in dp. */
    public void bindWidget(int width, int height) {
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(1, new ComponentName(app, OsmoWidgetProvider.class));
        Bundle size = new Bundle();
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, width);
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, height);
        AppWidgetManager.getInstance(app).updateAppWidgetOptions(1, size);
    }

    /** The launcher asks the provider to draw widget 1; read right after, so the provider itself must draw it. */
    public View drawWidget() {
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(new ComponentName(app, OsmoWidgetProvider.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {1}));
        shadowOf(Looper.getMainLooper()).idle();
        return widget();
    }

    /** What the home screen shows of widget 1 (its taps fire the PendingIntents the app set). */
    public View widget() {
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(1);
    }

    /** Selects the Contacts tab and returns its list once it shows alice's contact Bob Baker. */
    public RecyclerView contacts(OsmoTabActivity tabs) {
        TabLayout tabLayout = tabs.findViewById(R.id.sliding_tabs);
        await(() -> tabLayout.getTabCount() == 6);
        tabLayout.getTabAt(OsmoTabActivity.CONTACTS_TAB).select();
        RecyclerView list = tabs.findViewById(R.id.contactList);
        await(() -> row(list, "Bob Baker") != null);
        return list;
    }

    /** Selects the Conferences tab. */
    public void conferences(OsmoTabActivity tabs) {
        TabLayout tabLayout = tabs.findViewById(R.id.sliding_tabs);
        await(() -> tabLayout.getTabCount() == 6);
        tabLayout.getTabAt(OsmoTabActivity.CONFERENCES_TAB).select();
    }

    /** The Conferences tab's shown row of the conference with this title, or null. */
    public static View conference(OsmoTabActivity tabs, String title) {
        ExpandableListView list = tabs.findViewById(R.id.conference_list);
        if (list == null) return null;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.conferenceTitle);
            if (t != null && title.contentEquals(t.getText())) return list.getChildAt(i);
        }
        return null;
    }

    /** The contact row of this list that shows the name, or null. */
    public static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.displayName);
            if (t != null && name.contentEquals(t.getText())) return list.getChildAt(i);
        }
        return null;
    }

    /** The chat tab's row with this title, or null. */
    public static View chatRow(RecyclerView chats, String title) {
        for (int i = 0; i < chats.getChildCount(); i++) {
            TextView t = chats.getChildAt(i).findViewById(R.id.etSender);
            if (t != null && title.contentEquals(t.getText())) return chats.getChildAt(i);
        }
        return null;
    }

    /** The user's chat list at the server (JSON), for this session cookie. */
    public String chatList(String cookie) {
        try {
            return read(request("POST", "/imchat/chatList", "{}".getBytes(StandardCharsets.UTF_8), cookie));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** On the chat screen, Add participants: picks this contact in the picker over the chat and is done. */
    public void addToChat(ChatContainerActivity chat, String name) {
        await(() -> fragment(chat, ChatFragment.class) != null);
        Toolbar bar = fragment(chat, ChatFragment.class).requireView().findViewById(R.id.toolbar);
        await(() -> bar.getMenu().findItem(R.id.add) != null && bar.getMenu().findItem(R.id.add).isVisible());
        assertTrue(bar.getMenu().performIdentifierAction(R.id.add, 0));
        await(() -> fragment(chat, ContactsGroupsFragment.class) != null);
        View picker = fragment(chat, ContactsGroupsFragment.class).requireView();
        RecyclerView contacts = picker.findViewById(R.id.contactList);
        await(() -> row(contacts, name) != null && row(contacts, name).isShown());
        tap(row(contacts, name));
        Toolbar done = picker.findViewById(R.id.toolbar);
        await(() -> done.getMenu().findItem(R.id.done) != null && done.getMenu().findItem(R.id.done).isVisible());
        done.getMenu().performIdentifierAction(R.id.done, 0);
    }

    /** Back on the chat screen once the add screen has closed, types the message and sends it. */
    public void sendInChat(ChatContainerActivity chat, String message) {
        await(() -> fragment(chat, ContactsGroupsFragment.class) == null && fragment(chat, ChatFragment.class) != null);
        View screen = fragment(chat, ChatFragment.class).requireView();
        ((EditText) screen.findViewById(R.id.etSendMessage)).setText(message);
        await(() -> screen.findViewById(R.id.btSendMessage).isShown());
        screen.findViewById(R.id.btSendMessage).performClick();
    }

    /** The added fragment of this class, also inside other fragments, or null. */
    public static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.isAdded()) return type.cast(f);
            T inner = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /** Opens the details of the contact of this name from the Contacts list, then its edit screen. */
    public AddContactFragment editContact(OsmoTabActivity tabs, RecyclerView list, String name) {
        FragmentManager fm = tabs.getSupportFragmentManager();
        await(() -> row(list, name) != null);
        tap(row(list, name));
        await(() -> find(fm, ContactDetailsFragment.class) != null);
        Toolbar details = find(fm, ContactDetailsFragment.class).requireView().findViewById(R.id.toolbar);
        assertTrue(details.getMenu().performIdentifierAction(R.id.action_edit_contact, 0));
        await(() -> find(fm, AddContactFragment.class) != null);
        return find(fm, AddContactFragment.class);
    }

    /** Opens the Contacts tab's group chooser and picks the entry of this name once offered. */
    public void chooseGroup(OsmoTabActivity tabs, String name) {
        tabs.findViewById(R.id.group_choice).performClick();
        ExpandableListView chooser = ShadowDialog.getLatestDialog().findViewById(R.id.groups);
        await(() -> chooserItem(chooser, name) != null);
        View item = chooserItem(chooser, name);
        int at = chooser.getPositionForView(item);
        chooser.performItemClick(item, at, chooser.getItemIdAtPosition(at));
    }

    private static View chooserItem(ExpandableListView chooser, String name) {
        for (int i = 0; i < chooser.getChildCount(); i++) {
            TextView t = chooser.getChildAt(i).findViewById(R.id.simple_txt);
            if (t != null && name.contentEquals(t.getText())) return chooser.getChildAt(i);
        }
        return null;
    }

    /** What the server answers this user (password "secret") to a GET of this path. */
    public String serverGet(String user, String path) throws Exception {
        return new String(serverBytes(user, path), StandardCharsets.UTF_8);
    }

    public byte[] serverBytes(String user, String path) throws Exception {
        return request("GET", path, null, login(user + "@system")).getInputStream().readAllBytes();
    }

    public SemanticsNodeInteraction node(String tag) {
        return FindersKt.onNodeWithTag(compose, tag, false);
    }

    public boolean shown(String tag) {
        return !FindersKt.onAllNodesWithTag(compose, tag, false).fetchSemanticsNodes(false, "").isEmpty();
    }

    /** Runs the main looper for this many seconds (late answers arrive meanwhile). */
    public void settle(int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        await(() -> System.currentTimeMillis() >= end);
    }

    /** Runs the main looper until the condition holds (background threads answer meanwhile), 30 s at most. */
    public void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            compose.waitForIdle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }
}
