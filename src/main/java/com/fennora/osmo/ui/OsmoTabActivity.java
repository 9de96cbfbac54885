package com.fennora.osmo.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.splashscreen.SplashScreen;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.viewpager.widget.ViewPager;

import com.telderen.osmc.activities.base.FragmentHostActivity;
import com.google.android.material.tabs.TabLayout;
import com.fennora.osmo.IntentUtils;
import com.fennora.osmo.dbutils.ReadDeviceContactsUtil;
import com.fennora.osmo.log.Log;
import com.fennora.osmo.phone.Wifi;
import com.fennora.osmo.restservice.RestConstants;
import com.fennora.osmo.restservice.connection.RestService;
import com.fennora.osmo.restservice.servlet.RestUser;
import com.fennora.osmo.ui.adapters.MyTabPagerAdapter;
import com.fennora.osmo.ui.fragments.Settings;
import com.fennora.osmo.util.ExternalIntentUtil;
import com.torrovo.osmo.R;
import com.torrovo.osmo.login.my2fa.ComposeLoginActivity;
import com.torrovo.osmo.login.my2fa.compose.login.login.LoginState;
import com.torrovo.osmo.network.ConnectionState;
import com.torrovo.osmo.push.OsmoFcm;
import com.torrovo.osmo.ui.OsmoKtActivity;
import com.torrovo.osmo.util.RegisterReceiverUtil;
import com.torrovo.osmo.util.permission.PermissionManager;

import java.util.ArrayList;

/**
 * Hosts the main tab pager. The tab constants are logical indices, which MyTabPagerAdapter turns
 * into visible positions with getVisiblePosition and back with getActualPosition.
 */
public class OsmoTabActivity extends OsmoKtActivity implements PreferenceFragmentCompat.OnPreferenceStartScreenCallback {

    public static final String EXTRA_SET_TAB = "SET_TAB";
    public static final int JOURNAL_TAB = 0;
    public static final int CONTACTS_TAB = 1;
    public static final int CHAT_HISTORY_TAB = 2;
    public static final int CONFERENCES_TAB = 3;
    public static final int UC_TAB = 4;
    /**
     * ALL_TABS_COUNT covers the six logical indices 0 to 5.
     */
    public static final int ALL_TABS_COUNT = 6;
    public static final int SETTINGS_TAB = 5;
    /**
     * This is static, so the remembered tab outlives a single activity instance. It holds a
     * logical index, read back through getVisiblePosition, and -1 means none is known.
     */
    private static int lastTabSelectedIdx = -1;
    MyTabPagerAdapter tabPagerAdapter;
    private Toolbar toolbar;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    BroadcastReceiver userStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("[OsmoTab]", "serviceOnBroadcast " + intent.getAction());
            if (("com.torrovo.osmo.action.USER_LOGGED_IN".equalsIgnoreCase(intent.getAction())
                    || "com.torrovo.osmo.action.USER_LOGGED_OUT".equalsIgnoreCase(intent.getAction())
                    || "com.torrovo.osmo.action.USER_GET_PERMISSIONS".equalsIgnoreCase(intent.getAction())
                    || "com.torrovo.osmo.action.SIP_REGISTERED".equalsIgnoreCase(intent.getAction()))
                    && viewPager != null && tabPagerAdapter != null && tabLayout != null) {
                int lastTabSelected = tabLayout.getSelectedTabPosition();
                lastTabSelectedIdx = tabPagerAdapter.getActualPosition(lastTabSelected);
                Log.v("[OsmoTab]", "On broadcast, tab selected was " + lastTabSelectedIdx);
                // getSelectedTabPosition returns -1 when no tab is selected. Any index outside
                // 0..getCount()-1 falls back to 4 (UC_TAB).
                int focus = lastTabSelectedIdx >= 0 && lastTabSelectedIdx < tabPagerAdapter.getCount() ? lastTabSelectedIdx : 4;
                refreshTabs(focus);
            }
        }
    };

    private BroadcastReceiver localBroadcastReceiver;

    @NonNull
    private BroadcastReceiver createLocalBroadcastReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleImBroadcast(context, intent);
            }
        };
    }


    /**
     * This runs from onResume and from onConnectionStateChanged. The share data is therefore
     * cleared once the attachments are handed on, so the same share does not start the chat again.
     */
    private void handleShareIntent() {
        if (getIntent() != null && (Intent.ACTION_SEND.equals(getIntent().getAction()) || Intent.ACTION_SEND_MULTIPLE.equals(getIntent().getAction()))) {
            final Intent intent = getIntent();
            final String action = intent.getAction();
            final String type = intent.getType();
            if (action == null || type == null) {
                return;
            }
            Log.d("[OsmoTab]", "External attachment intent parsing started");

            // When sharing is refused, checkShareAllowed has already shown a toast and cleared the
            // share data.
            if(!checkShareAllowed()) return;
            ArrayList<Uri> sharedAttachment = new ArrayList<>();
            if (action.equalsIgnoreCase(Intent.ACTION_SEND)) {
                // Text is wrapped in a Uri so that text and files travel in one list, and missing
                // text becomes an empty Uri. A text/ intent whose string form contains "content"
                // takes the EXTRA_STREAM path instead.
                if (type.startsWith("text/") && !intent.toString().contains("content")) {
                    String textToShare;
                    if (type.equalsIgnoreCase("text/html")) {
                        textToShare = intent.getStringExtra(Intent.EXTRA_HTML_TEXT);
                    } else {
                        textToShare = intent.getStringExtra(Intent.EXTRA_TEXT);
                    }
                    if (textToShare == null)
                        textToShare = "";
                    sharedAttachment.add(Uri.parse(textToShare));
                } else {
                    sharedAttachment.add(intent.getParcelableExtra(Intent.EXTRA_STREAM));
                }
            } else if (action.equalsIgnoreCase(Intent.ACTION_SEND_MULTIPLE)) {
                // This may return null, which the check below covers.
                sharedAttachment = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            }
            if (sharedAttachment != null && !sharedAttachment.isEmpty()) {
                // Set before leaving, so the tab restore and a later return to this activity both
                // land on chat history.
                lastTabSelectedIdx = CHAT_HISTORY_TAB;
                scheduleTabRestore();
                Intent chatIntent = new Intent(OsmoTabActivity.this, FragmentHostActivity.class);
                // The chat host starts in a fresh task and is kept out of the back stack and
                // recents.
                chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                chatIntent.putParcelableArrayListExtra("com.torrovo.osmo.extra.SHARE_ATTACHMENT_URI_CHAT", sharedAttachment);
                chatIntent.putExtra("fragment_id", "chat_history_fragment");
                Log.i("[OsmoTab]", "Start Share attachment " + sharedAttachment.size());
                startActivity(chatIntent);
                clearShareData();
            }
        }
    }

    /**
     * Sharing needs the service on, a REST login and a data path. On refusal the toast follows
     * this priority: SIP-only mode, then no data path, then logged out. Every refusal clears the
     * share data.
     */
    private boolean checkShareAllowed() {
        // is logged in?
        if (OsmoService.isOn() && OsmoService.isOsmoServiceOn(this)
                && RestService.isLoggedIn() && Wifi.isDataPathAvailable(this)) {

            return checkChatHistoryAvailable();

        } else {
            if (OsmoService.isSipOnlyConfigured(this)) {
                Log.i("[OsmoTab]", "User tried to share external attachment in SIP-only mode");
                Toast.makeText(this, R.string.external_attachment_not_supported, Toast.LENGTH_SHORT).show();
            } else if (!Wifi.isDataPathAvailable(this)) {
                Log.i("[OsmoTab]", "User tried to share external attachment without Internet connectivity");
                Toast.makeText(this, R.string.fail_no_data_conn, Toast.LENGTH_SHORT).show();
            }else{
                Log.i("[OsmoTab]", "User tried to share external attachment while logged out");
                Toast.makeText(this, R.string.sign_in_and_retry, Toast.LENGTH_SHORT).show();
            }
        }
        clearShareData();
        return false;
    }

    /**
     * Returns true only when a tab value other than -1 was taken. The extra is removed from the
     * current intent so later onResume calls do not force the tab again.
     */
    private boolean consumeSetTabExtra(@Nullable Intent intent) {
        if (intent == null) {
            return false;
        }
        if (intent.hasExtra(EXTRA_SET_TAB)) {
            int value = intent.getIntExtra(EXTRA_SET_TAB, -1);
            if (value != -1) {
                Log.i("[OsmoTab]", "onResume -> EXTRA_SET_TAB is: " + value);
                lastTabSelectedIdx = value;
                scheduleTabRestore();
                getIntent().removeExtra(EXTRA_SET_TAB);
                return true;
            }
        }
        return false;
    }

    private synchronized void handleImBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        // There is no return after finish(), so the unread badge may still be updated below.
        if ("com.torrovo.osmo.action.FINISH_ACTIVITY".equalsIgnoreCase(action)) {
            Log.d("[OsmoTab]", "Got terminating message!");
            finish();
        }

        if (RestConstants.isIMEnabled(context)) {

            // Position 2 is used directly as the tab index. The badge is touched only when that
            // tab carries a TabIconCustomView and the layout has more than two tabs.
            TabLayout.Tab tabAt = tabLayout.getTabAt(CHAT_HISTORY_TAB);
            if (tabAt != null) {
                View customView = tabAt.getCustomView();
                if (customView instanceof TabIconCustomView) {
                    if ("com.torrovo.osmo.action.IM_NEW_MESSAGE".equalsIgnoreCase(action)) {
                        // Messages flagged to ignore notification leave the badge as it is.
                        boolean ignoreNotification = intent.getBooleanExtra("com.torrovo.osmo.extra.IM_IGNORE_NOTIFICATION", false);
                        if (!ignoreNotification && tabLayout.getTabCount() > CHAT_HISTORY_TAB) {
                            if (!((TabIconCustomView) customView).isMessageUnread())
                                ((TabIconCustomView) customView).setMessageUnread(true);
                        }
                    } else if ("com.torrovo.osmo.action.CHAT_REMOVE_NOTIFICATION".equalsIgnoreCase(action)) {
                        if (tabLayout.getTabCount() > CHAT_HISTORY_TAB) {
                            ((TabIconCustomView) customView).setMessageUnread(false);
                        }
                    } else if ("com.torrovo.osmo.action.UNREAD_MESSAGES".equalsIgnoreCase(action)) {
                        if (tabLayout.getTabCount() > CHAT_HISTORY_TAB) {
                            ((TabIconCustomView) customView).setMessageUnread(true);
                        }
                    }
                }
            }
        }
    }

    private boolean checkChatHistoryAvailable() {

        if (!RestUser.getInstance().isChatHistoryAvailable()) {
            Log.i("[OsmoTab]", "ChatHistoryAvailable " + RestUser.getInstance().isChatHistoryAvailable());
            Toast.makeText(this, R.string.share_with_no_chat_history, Toast.LENGTH_SHORT).show();

            clearShareData();
            return false;
        }
        return true;
    }

    private void onContactsPermissionChanged(Boolean isGranted) {
        // A null value is ignored.
        if(isGranted == null) return;
        if (isGranted) {
            Log.d("[OsmoTab]", "Contacts permission Granted");
            ReadDeviceContactsUtil.INSTANCE.fetchContacts(getLifecycle(), this, true);
        } else {
            Log.d("[OsmoTab]", "Contacts permission not provided");

        }
    }

    private void handleLoginState(LoginState loginState) {
        // Only the Empty state opens the login screen, and only when the service is not logged in
        // in any state.
        if(loginState instanceof LoginState.Empty) {
            Log.d("[OsmoTab]", "LoginState " + loginState);
            if(!OsmoService.isLoggedInInAnyState(getApplicationContext())) {
                Intent showLogin = new Intent(getApplicationContext(), ComposeLoginActivity.class);
                showLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(showLogin);
            }
        } else if(loginState instanceof LoginState.FakeSipCallback) {
            Log.d("[OsmoTab]", "Is logged in in SIP Callback");
        } else {
            RestService.isLoggedIn();
            Log.d("[OsmoTab]", "IsLoggedIn " + loginState.toString());
        }
    }

    @Override
    public void onConnectionStateChanged(@Nullable ConnectionState state) {
        super.onConnectionStateChanged(state);

        if (state == null) {
            return;
        }

        // Only share intents with a MIME type are handled here. In UC mode the share proceeds. In
        // SIP-only mode or without data, only the refusal toast and clearing happen.
        if (getIntent().getType() != null) {
            if( Intent.ACTION_SEND.equalsIgnoreCase(getIntent().getAction()) ||
                Intent.ACTION_SEND_MULTIPLE.equalsIgnoreCase(getIntent().getAction())
            ) {
                // SIP-only mode or no data connection
                if ((OsmoService.isSipOnlyConfigured(this) || !Wifi.isDataPathAvailable(this))) {
                    checkShareAllowed();
                } else {
                    // UC mode
                    if (state.isUcMode()) {
                        handleShareIntent();
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme and splash screen must be set before super.onCreate so they apply to the
        // window.
        setTheme(R.style.Theme_AppOsmo_NoActionBar);
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.osmo_tab_layout);

        // The activity keeps building beneath the login screen and is not finished.
        if(!OsmoService.isLoggedInInAnyState(this)) {
            Intent showLogin = new Intent(this, ComposeLoginActivity.class);
            showLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(showLogin);
        }



        // The flag comes from onSaveInstanceState: permissions were present then but are missing
        // now, so the task restarts from scratch. Execution continues after finish().
        if (savedInstanceState != null && savedInstanceState.getBoolean("REQUIRED_PERMISSIONS")
                && !PermissionManager.hasRequiredPermissions(this)) {
            // check if all permissions from Android OS settings were removed after activity creation
            Log.d("[OsmoTab]", "Restart activity due to permissions removal");
            Intent intent = getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            finish();
            startActivity(Intent.makeRestartActivityTask(intent.getComponent()));
        }

        Log.d("[OsmoTab]", "onCreate()- UC Mode is " + (OsmoService.isUCMode() ? "on" : "off")
                + " OSMO Mode is " + (OsmoService.isOsmoMode() ? "on" : "off"));

        // readAgain=false applies the XML defaults only once and leaves user-changed values
        // intact.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        OsmoFcm.registerForPushNotifications(getApplicationContext());

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        Log.i("[OsmoTab]", "OnCreate -> EXTRA_SET_TAB is: " + intent.getIntExtra(EXTRA_SET_TAB, -1));
        // An explicit tab extra beats the saved state. With neither, the static value from an
        // earlier instance is kept.
        if (intent.hasExtra(EXTRA_SET_TAB)) {
            lastTabSelectedIdx = intent.getIntExtra(EXTRA_SET_TAB, lastTabSelectedIdx);
            Log.i("[OsmoTab]", "Value from Notification " + lastTabSelectedIdx);
        } else if (savedInstanceState != null) {
            lastTabSelectedIdx = savedInstanceState.getInt(EXTRA_SET_TAB, lastTabSelectedIdx);
            Log.i("[OsmoTab]", "Value from restore " + lastTabSelectedIdx);
        }

        viewPager = findViewById(R.id.vpPager);
        tabLayout = findViewById(R.id.sliding_tabs);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.d("[OsmoTab]", "onPageSelected " + position);
                // The toolbar title follows the current page, and the app name is shown when there
                // is no adapter.
                if (viewPager.getAdapter() != null) {
                    if(position < viewPager.getAdapter().getCount()) {
                        if (tabPagerAdapter != null) {
                            toolbar.setTitle(viewPager.getAdapter().getPageTitle(position));
                        }
                    }
                }
                else {
                    toolbar.setTitle(R.string.app_name);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabPagerAdapter = new MyTabPagerAdapter(this, getSupportFragmentManager());
        // A limit of 7 exceeds the six tabs, so every tab fragment stays alive instead of being
        // destroyed off screen.
        viewPager.setOffscreenPageLimit(7);
        viewPager.setAdapter(tabPagerAdapter);

        Log.i("[OsmoTab]", "onCreate()- UC Mode is " + (OsmoService.isUCMode() ? "on" : "off")
                + " OSMO Mode is " + (OsmoService.isOsmoMode() ? "on" : "off") + " EXTRA_SET_TAB is: " + intent.getIntExtra(EXTRA_SET_TAB, -1));

        // Tabs are first linked to the pager here, 100 ms later, by refreshTabs through
        // setupTabsIfChanged.
        scheduleTabRestore();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.torrovo.osmo.action.USER_LOGGED_IN");
        intentFilter.addAction("com.torrovo.osmo.action.USER_LOGGED_OUT");
        intentFilter.addAction("com.torrovo.osmo.action.USER_GET_PERMISSIONS");
        intentFilter.addAction("com.torrovo.osmo.action.SIP_REGISTERED");
        RegisterReceiverUtil.INSTANCE.registerContextReceiver(OsmoTabActivity.this, userStateReceiver, intentFilter);

        // This may finish the activity when a certificate intent is found, or a call intent while
        // the service is off.
        handleExternalIntent();
        PermissionManager.isContactsPermissionGranted().observe(this, this::onContactsPermissionChanged);
        RestService.getInstance().loginState.observe(this, this::handleLoginState );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // userStateReceiver lives for the whole activity. The local receiver is registered lazily
        // on the first resume.
        unregisterReceiver(userStateReceiver);

        if (localBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(localBroadcastReceiver);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The handlers read getIntent(), so the new intent must replace the old one. Share and tab
        // extras are then picked up in onResume.
        setIntent(intent);
        handleExternalIntent();
    }

    @Override
    public boolean onPreferenceStartScreen(@NonNull PreferenceFragmentCompat fragmentCompat, @NonNull PreferenceScreen preferenceScreen) {
        // Always returns true, so the preference fragment never navigates by itself. Sub-screens
        // open in FragmentHostActivity with the screen key as root, unless the current Settings
        // fragment intercepts advance_settings.
        boolean isScreenNavigationIntercepted = false;
        if ("advance_settings".equalsIgnoreCase(preferenceScreen.getKey())) {
            Fragment myFragment = tabPagerAdapter.getFragmentItem(viewPager.getCurrentItem()).fragment;
            if (myFragment instanceof Settings) {
                isScreenNavigationIntercepted = ((Settings) myFragment).isScreenNavigationIntercepted();
            }
        }

        if (!isScreenNavigationIntercepted) {
            Intent intent = new Intent(OsmoTabActivity.this, FragmentHostActivity.class);
            intent.putExtra("fragment_id", "settings_fragment");
            intent.putExtra(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, preferenceScreen.getKey());
            startActivity(intent);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 9 && !PermissionManager.allGranted(grantResults)) {
            PermissionManager.checkPermissionsForOverlay(this);
        }
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onStart has scheduled a restore. The delayed restore reads the value
        // when it runs, so the saved tab wins, and a missing key resets it to -1.
        lastTabSelectedIdx = savedInstanceState.getInt(EXTRA_SET_TAB, -1);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerLocalBroadcastReceiver();

        PermissionManager.hasContactPermissions(this);
        handleShareIntent();
        boolean hasExtraSetTab = consumeSetTabExtra(getIntent());
        // An explicit tab extra has already scheduled a restore. Otherwise tabs are rebuilt only
        // when settings changed which tabs are visible.
        if (tabPagerAdapter != null && !hasExtraSetTab && tabPagerAdapter.hasVisibilityWithSettingsChanged(this)) {
            refreshTabs(lastTabSelectedIdx);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The tab is stored as a logical index so it still maps correctly if tab visibility
        // differs after recreation.
        lastTabSelectedIdx = tabPagerAdapter.getActualPosition(viewPager.getCurrentItem());
        savedInstanceState.putInt(EXTRA_SET_TAB, lastTabSelectedIdx);
        boolean checkPermissions = PermissionManager.hasRequiredPermissions(this);
        Log.d("[OsmoTab]", "onSaveInstanceState requiredPermissionsAvailable " + checkPermissions);
        // onCreate reads this flag to detect permissions revoked after this state was saved.
        savedInstanceState.putBoolean("REQUIRED_PERMISSIONS", checkPermissions);
    }

    @Override
    public void onStart() {
        super.onStart();
        scheduleTabRestore();
        Log.d("[OsmoTab]", "onStart() - lastTabSelectedIdx = " + lastTabSelectedIdx);
    }

    @Override
    public void onStop() {
        super.onStop();
        lastTabSelectedIdx = tabPagerAdapter.getActualPosition(viewPager.getCurrentItem());
        Log.d("[OsmoTab]", "onStop() - lastTabSelectedIdx = " + lastTabSelectedIdx);
    }

    public void refreshTabs(int focus) {
        if (tabPagerAdapter != null && viewPager != null && tabLayout != null) {
            // Focus is applied only when the tabs were rebuilt; otherwise the user's current tab
            // is kept.
            if (setupTabsIfChanged()) {
                setTabFocus(focus);
            }
        }
    }

    public void registerLocalBroadcastReceiver() {
        // Called from onResume and setupTabsIfChanged, this registers at most once per instance.
        if (localBroadcastReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.torrovo.osmo.action.IM_NEW_MESSAGE");
            intentFilter.addAction("com.torrovo.osmo.action.CHAT_REMOVE_NOTIFICATION");
            intentFilter.addAction("com.torrovo.osmo.action.UNREAD_MESSAGES");
            intentFilter.addAction("com.torrovo.osmo.action.FINISH_ACTIVITY");
            localBroadcastReceiver = createLocalBroadcastReceiver();
            LocalBroadcastManager.getInstance(this).registerReceiver(localBroadcastReceiver, intentFilter);
        }
    }

    private void clearShareData() {
        Intent i = getIntent();
        // Only share intents are reset, and setIntent keeps the same instance.
        if (Intent.ACTION_SEND.equalsIgnoreCase(i.getAction()) || Intent.ACTION_SEND_MULTIPLE.equalsIgnoreCase(i.getAction())) {
            IntentUtils.resetIntentData(this);
            Log.i("[OsmoTab]", "Clear Share data");
        }
        setIntent(i);
    }

    private void setTabFocus(int focus) {
        if (viewPager == null || tabLayout == null || tabPagerAdapter == null) return;
        // Maps the logical index to its visible position. A negative or too large result falls
        // back to position 4 (UC_TAB), and selectTab then ignores anything outside the current tab
        // count.
        int item = tabPagerAdapter.getVisiblePosition(focus);
        if (item < 0 || (viewPager.getAdapter() != null && item > viewPager.getAdapter().getCount())) {
            Log.d("[OsmoTab]", "setTabFocus - not possible: " + item);
            item = UC_TAB;
        }
        Log.d("[OsmoTab]", "setTabFocus - item in viewPager: " + item);
        selectTab(item);
    }

    private synchronized void selectTab(int focus) {
        if (tabLayout != null) {
            boolean tabsFromLayout = focus > -1 && focus < tabLayout.getTabCount();
            if (tabsFromLayout) {
                TabLayout.Tab tabAt = tabLayout.getTabAt(focus);
                if (tabAt != null) {
                    // A failure in select is logged and the current tab stays selected.
                    try {
                        tabAt.select();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private synchronized void scheduleTabRestore() {
        // The runnable reads lastTabSelectedIdx when it runs, not when it is posted, so later
        // writes win. viewPager must already be set in onCreate. Repeated calls queue repeated
        // restores, and each does nothing unless the tabs changed.
        viewPager.postDelayed(this::restoreLastTab, 100);
    }

    private void restoreLastTab() {
        Log.i("[OsmoTab]", "Tab is " + lastTabSelectedIdx);
        refreshTabs(lastTabSelectedIdx);
    }

    /**
     * Resolves certificate, call and configuration file intents, starts them and consumes the received intent.
     */
    private void handleExternalIntent() {
        // The order matters: certificate, then call, then configuration file. The first two end
        // handling, and a certificate always finishes this activity.
        Intent intent = getIntent();

        ExternalIntentUtil intentUtil = ExternalIntentUtil.INSTANCE;
        Intent certIntent = intentUtil.resolveCertificateIntent(this, intent);
        if (certIntent != null) {
            startActivity(certIntent);
            IntentUtils.resetIntentData(this);
            finish();
            return;
        }

        Intent callIntent = intentUtil.resolveCallUriIntent(this, intent);
        if (callIntent!= null) {
            // A call is placed only while the service is on. Otherwise the intent is consumed and
            // the activity closes.
            if (OsmoService.isOn()) {
                startActivity(callIntent);
                IntentUtils.resetIntentData(this);
            } else {
                // service is OFF, consume intent and show hint
                Log.e("[OsmoTab]", "Intent for call " + callIntent.getStringExtra("com.torrovo.osmo.extra.DIAL_ADDRESS") + ". Skip OSMO is OFF");
                Toast.makeText(this, R.string.sign_in_and_retry, Toast.LENGTH_LONG).show();
                IntentUtils.resetIntentData(this);
                finish();
            }
            return;
        }

        Intent configurationIntent = intentUtil.resolveConfigurationFileIntent(this, intent);
        if (configurationIntent != null) {
            startActivity(configurationIntent);
            IntentUtils.resetIntentData(this);
        }
    }

    private synchronized boolean setupTabsIfChanged() {
        registerLocalBroadcastReceiver();

        if (tabPagerAdapter.hasTabConditionsChanged(this)) {
            // Rebuilding recreates the tab items from the adapter, so each tab's text is cleared
            // and replaced by its fragment's icon view. The page and tab listeners are added again
            // on every rebuild.
            tabLayout.setupWithViewPager(viewPager);
            int tabCount = tabLayout.getTabCount();
            for (int i = 0; i < tabCount; i++) {
                TabLayout.Tab tabItem = tabLayout.getTabAt(i);
                if (tabItem != null) {
                    tabItem.setText(null);
                    TabIconCustomView view = tabPagerAdapter.getFragmentItem(i).customView;
                    if (view != null) {
                        tabItem.setCustomView(view);
                    }
                }
            }
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
            return true;
        }
        return false;
    }

}
