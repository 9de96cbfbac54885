/*
 * Keeps the signed-in user's record and related device, forwarding and rule data in one
 * process-wide instance, and sends the REST requests that read or change them. Each request method
 * locks the instance and returns early when RestService reports no login. Otherwise it builds a
 * RestRequest with a method id and mostly names this object as listener, so replies come back to
 * onResponse and are routed by that id. Replies publish to MutableLiveData fields for observers,
 * and some chain further requests: a device-list reply fetches the preferred device, whose reply
 * asks RestService for osmo data. Profile checks read flag strings in the cached User's profile
 * list, so they return false until a User is stored.
 */
package com.fennora.osmo.restservice.servlet;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import com.android.volley.VolleyError;
import com.fennora.osmo.OsmoApplication;
import com.fennora.osmo.cc.UCEngine;
import com.fennora.osmo.log.Log;
import com.fennora.osmo.restservice.RestConstants;
import com.fennora.osmo.restservice.connection.GsonRequest;
import com.fennora.osmo.restservice.connection.RestRequest;
import com.fennora.osmo.restservice.connection.RestResponse;
import com.fennora.osmo.restservice.connection.RestResponseListener;
import com.fennora.osmo.restservice.connection.RestService;
import com.fennora.osmo.restservice.responsedata.DeviceResult;
import com.fennora.osmo.util.Utils;
import com.torrovo.osmo.R;
import com.torrovo.osmo.homescreen.WidgetUtils;
import com.torrovo.osmo.login.my2fa.compose.login.login.RestServiceObserverState;

import java.util.ArrayList;
import java.util.List;

import net.norrilio.webclient.protobuf.contact.PresenceState;
import net.norrilio.webclient.protobuf.rules.ForwardItem;
import net.norrilio.webclient.protobuf.rules.ForwardingSettings;
import net.norrilio.webclient.protobuf.rules.RuleBook;
import net.norrilio.webclient.protobuf.rules.RuleProfile;
import net.norrilio.webclient.protobuf.user.Device;
import net.norrilio.webclient.protobuf.user.ExtendedConfiguration;
import net.norrilio.webclient.protobuf.user.PreferredDeviceSettings;
import net.norrilio.webclient.protobuf.user.User;

/**
 * Acts as its own RestResponseListener, so one switch in onResponse handles replies for every
 * request below that passes this as listener.
 */
public class RestUser implements RestResponseListener {

    // Accepted profile flags
    public static final String PERM_PLANNED_CONFERENCE = "PERM-PLANNED_CONFERENCE";
    public static final String PERM_PRESENCE = "PERM-PRESENCE";
    public static final String PERM_INSTANT_MESSAGING = "PERM-INSTANT_MESSAGING";
    public static final String PERM_CHAT_HISTORY = "PERM-CHAT_HISTORY";
    public static final String PERM_ADHOC_CONFERENCE = "PERM-ADHOC_CONFERENCE";
    public static final String PERM_OPEN_CONFERENCE = "PERM-OPEN_CONFERENCE";
    /**
     * Key for the dynamic URL part that carries the user id in the preferred-device requests.
     */
    public static final String USER_ID ="user-id";
    /**
     * Created lazily by getInstance; clearAllData drops it, so the next getInstance call builds a
     * fresh object with empty state.
     */
    private static RestUser instance;
    //  User data object
    private User user = null;
    // Live data objects
    private MutableLiveData<List<Device>> liveDevices = new MutableLiveData<>();
    /**
     * Filled only from replies to method id 80 (getRuleBook).
     */
    private MutableLiveData<RuleBook> liveRuleBook = new MutableLiveData<>();
    private MutableLiveData<ForwardingSettings> liveForwardingSettings = new MutableLiveData<>();
    /**
     * Posted both when a preferred-device reply is applied and when the device-list handler finds
     * an entry flagged preferred.
     */
    private MutableLiveData<Device> liveInboundPreferredDevice = new MutableLiveData<>();
    /**
     * Posted only when the sortByDisplayName entry changes from a value that was already present.
     */
    private MutableLiveData<String> liveSortByDisplayNameConfig = new MutableLiveData<>();
    private MutableLiveData<PreferredDeviceSettings> livePreferredDeviceSettings = new MutableLiveData<>();

    /**
     * Replaced only from PreferredDeviceSettings replies; device-list replies publish to
     * liveDevices but leave this field as it is.
     */
    private List<Device> devices = new ArrayList<>();
    private PreferredDeviceSettings preferredDeviceSettings;
    private Device inboundPreferredDevice;

    /**
     * Swaps in the new configuration and compares the sortByDisplayName value before and after.
     * Example: old "true", new "false" posts "false"; old "true", key now absent posts null; key
     * absent before posts nothing, whatever the new value is.
     */
    private void applyExtendedConfiguration(ExtendedConfiguration extendedConfiguration) {
        // Without a stored user there is nowhere to keep the configuration, so the call is dropped
        // silently.
        if (user == null) return;

        // Read before setExtendedConfig, because the old entries are gone once it runs.
        String oldConfigValue = getExtendedConfigValue(user, "sortByDisplayName");
        user.setExtendedConfig(extendedConfiguration);
        String newConfigValue = getExtendedConfigValue(user, "sortByDisplayName");

        if (oldConfigValue != null && !oldConfigValue.equals(newConfigValue)) {
            liveSortByDisplayNameConfig.postValue(newConfigValue);
        }
    }

    /**
     * Application context, so Toasts and broadcasts here do not depend on any activity being
     * alive.
     */
    private Context getContext() {
        return OsmoApplication.getOsmoAppContext();
    }

    /**
     * Requires a stored user, since the first line dereferences it. The same refresh intent is
     * sent twice: once as an ordinary broadcast and once through WidgetUtils for the home-screen
     * widgets.
     */
    private void applyPresenceState(PresenceState presenceState) {
        user.setState(presenceState);
        Intent mRefreshPresenceIntent = new Intent().setAction("com.torrovo.osmo.action.REFRESH_PRESENCE");
        getContext().sendBroadcast(mRefreshPresenceIntent);
        WidgetUtils.broadcastWidget(getContext(), mRefreshPresenceIntent);
    }

    /**
     * Yields null if the user, key, extended configuration or entry list is missing; otherwise the
     * key lookup is left to Utils.extractConfigValueForKey.
     */
    @Nullable
    private String getExtendedConfigValue(User user, String key) {
        if(user != null && key != null && user.getExtendedConfig() != null &&
                user.getExtendedConfig().getConfigEntriesList() != null)
        {
            List<ExtendedConfiguration.ConfigEntry> configEntriesList = user.getExtendedConfig().getConfigEntriesList();
            return Utils.INSTANCE.extractConfigValueForKey(configEntriesList, key);
        }

        return null;
    }

    /**
     * Copies one reply into the inbound-device, device-list and settings fields and posts each to
     * its LiveData. postValue lets this run off the main thread, and the widget intent at the end
     * tells widgets to redraw with the new data.
     */
    private void applyPreferredDeviceSettings(PreferredDeviceSettings preferredSettings) {
        inboundPreferredDevice = preferredSettings.getInBoundPreferredDevice();
        liveInboundPreferredDevice.postValue(inboundPreferredDevice);

        // From here on, getDevices returns the list carried in this reply.
        devices = preferredSettings.getDeviceListList();
        liveDevices.postValue(devices);

        this.preferredDeviceSettings = preferredSettings;
        livePreferredDeviceSettings.postValue(preferredSettings);

        Intent widgetIntent = new Intent("com.torrovo.osmo.action.WIDGET_UPDATE");
        WidgetUtils.broadcastWidget(getContext(), widgetIntent);
    }

    /**
     * Synchronized on the class so two threads calling first at the same time cannot each create
     * an instance.
     */
    public static synchronized RestUser getInstance() {
        if (instance == null) {
            instance = new RestUser();
        }
        return instance;
    }

    /**
     * Clears only the static reference. Code still holding the old object keeps its data, and
     * requests already sent with it as listener reply to that old object.
     */
    public void clearAllData() {
        instance = null;
    }

    /**
     * Clearing the user makes the profile checks return false and the user getters return null.
     * Device, forwarding and rule data are kept.
     */
    public void logoff() {
        synchronized (this) {
            user = null;
        }
    }

    /**
     * Plain replacement without locking; every profile check and getter reads whatever User was
     * stored last.
     */
    public void updateUser(User data) {
        user = data;
    }

    /**
     * A missing push flag, or a missing user, counts as disabled.
     */
    public boolean hasPushNotificationEnabled() {
        boolean pushNotificationEnabled = false;

        if (user != null && user.getPushNotificationsEnabled() != null) {
            pushNotificationEnabled = user.getPushNotificationsEnabled();
        }

        return pushNotificationEnabled;
    }

    public int getDeploymentMode() {
        return 0;
    }

    /**
     * True only when the profile list holds the instant-messaging flag.
     */
    public boolean isChatAvailable() {
        boolean ChatAvailable = false;

        if (user != null && user.getProfilesList() != null) {
            ChatAvailable = user.getProfilesList().contains(PERM_INSTANT_MESSAGING);
        }

        return ChatAvailable;
    }

    public boolean isChatHistoryAvailable() {
        boolean ChatHistoryAvailable = false;

        if (user != null && user.getProfilesList() != null) {
            ChatHistoryAvailable = user.getProfilesList().contains(PERM_CHAT_HISTORY);
        }

        return ChatHistoryAvailable;
    }

    /**
     * Any one of the three conference flags is enough. For example, a list holding only
     * PERM-ADHOC_CONFERENCE makes both this and isAdHocConferenceAvailable return true.
     */
    public boolean isConferenceAvailable() {
        boolean ConferenceAvailable = false;

        if (user != null && user.getProfilesList() != null) {
            ConferenceAvailable = user.getProfilesList().contains(PERM_OPEN_CONFERENCE)
                    || user.getProfilesList().contains(PERM_ADHOC_CONFERENCE)
                    || user.getProfilesList().contains(PERM_PLANNED_CONFERENCE);
        }

        return ConferenceAvailable;
    }

    public boolean isAdHocConferenceAvailable() {
        boolean isAdHocConferenceAvailable = false;

        if (user != null && user.getProfilesList() != null) {
            isAdHocConferenceAvailable = user.getProfilesList().contains(PERM_ADHOC_CONFERENCE);
        }

        return isAdHocConferenceAvailable;
    }

    /**
     * Presence Operations
     */

    public boolean isPresenceAvailable() {
        boolean PresenceAvailable = false;

        if (user != null && user.getProfilesList() != null) {
            PresenceAvailable = user.getProfilesList().contains(PERM_PRESENCE);
        }

        return PresenceAvailable;
    }

    // returns the presence state of the current user
    public PresenceState getPresenceState() {
        PresenceState currentPresenceState = null;

        if (user != null) {
            currentPresenceState = user.getState();
        }

        return currentPresenceState;
    }

    /**
     * The profile is sent as the body only when it is active; an inactive profile goes without a
     * body, with just the method id, the HTTP method code and the user-id parameter. The methodId
     * passed in decides which onResponse case gets the RuleProfile reply, and an id with no case
     * is only logged.
     */
    public void setRuleProfileActive(RuleProfile ruleProfile, int httpMethodId, final int methodId) {
        synchronized (this) {
            if (!RestService.isLoggedIn()) {
                return;
            }

            Log.i("Update profile","Request for update Rule Profile!!");
            RestRequest restRequest = new RestRequest();

            restRequest.setMethodId(methodId);
            restRequest.addParameterUserId();
            restRequest.setHttpMethod(httpMethodId);

            if (ruleProfile.getActive()) {
                restRequest.setMessageData(ruleProfile);
            }

            restRequest.setResponseClassType(RuleProfile.class);
            restRequest.setRestResponseListener(this);
            restRequest.execute();
        }
    }

    /**
     * The state is sent as the body. The 103 reply handler rebuilds the new state from this
     * request body, not from the reply, before storing it and broadcasting.
     */
    public void setPresenceState(PresenceState state) {
        synchronized (this) {

            if (!RestService.isLoggedIn()) {
                Log.e("[REST] RestUser", "RestUser set Presence Status aborted. REST-UC is logged-out");
                return;
            }

            RestRequest request = new RestRequest();

            request.setHttpMethod(2);
            request.setMessageData(state);
            request.setMethodId(103);
            request.setRestResponseListener(this);
            request.execute();
        }
    }

    /**
     * A 200 reply carrying a User is handled in case 100, which replaces the whole cached user and
     * then broadcasts its presence.
     */
    public void getPresenceStatus() {
        synchronized (this) {

            if (!RestService.isLoggedIn()) {
                Log.e("[REST] RestUser", "RestUser get Presence aborted. REST-UC is logged-out");
                return;
            }

            RestRequest request = new RestRequest();

            request.setHttpMethod(0);
            request.setMethodId(100);
            request.setRestResponseListener(this);
            request.setResponseClassType(User.class);
            request.execute();
        }
    }

    /**
     * Sends the state message of the cached user's current state, so the message must be set on
     * that state before calling. This method also needs a stored user with a state.
     */
    public void setPresenceStatusText() {
        synchronized (this) {

            if (!RestService.isLoggedIn()) {
                Log.e("[REST] RestUser", "RestUser set Status Text aborted. REST-UC is logged-out");
                return;
            }

            RestRequest request = new RestRequest();

            request.setHttpMethod(2);
            request.setMessageData(user.getState().getStateMessage());
            request.setMethodId(101);
            request.setRestResponseListener(this);
            request.execute();
        }
    }

    /**
     * Rule profile Operations
     */

    public MutableLiveData<RuleBook> getRuleBookData() {
        return liveRuleBook;
    }

    /**
     * Checks the "PERM-RULES" flag, which is written inline rather than kept as one of the
     * constants above.
     */
    public boolean isRulesProfilesAvailable() {
        boolean PresenceAvailable = false;

        if (user != null && user.getProfilesList() != null) {
            PresenceAvailable = user.getProfilesList().contains("PERM-RULES");
        }

        return PresenceAvailable;
    }

    /**
     * Also returns early when the user lacks the rules flag, which includes the case where no user
     * is stored, though the log text mentions only logout.
     */
    public void getRuleBook() {
        synchronized (this) {

            if (!RestService.isLoggedIn() || !isRulesProfilesAvailable()) {
                Log.e("[REST] RestUser", "RuleBook request is aborted. REST-UC is logged-out");
                return;
            }

            RestRequest request = new RestRequest();

            request.setHttpMethod(0);
            request.setMethodId(80);
            request.setRestResponseListener(this);
            request.setResponseClassType(RuleBook.class);
            request.addParameterUserId();
            request.execute();
        }
    }

    public String getBusinessPhone() {
        return user != null ? user.getBusinessphone() : null;
    }

    public String getUserId() {
        return user != null ? user.getUserId() : null;
    }

    public String getUserContactId() {
        return user != null ? user.getContactId() : null;
    }

    public String getUserFirstName() {
        return user != null ? user.getFirstname() : null;
    }

    public String getUserLastName() {
        return user != null ? user.getLastname() : null;
    }

    public String getUserIMAddress() {
        return user != null ? user.getImAddress() : null;
    }

    /**
     * Null when there is no user or the user has no state.
     */
    public String getUserTimezone() {
        return user != null && user.getState() != null ? user.getState().getTimezone() : null;
    }

    /**
     * May return null, so callers must check before iterating.
     */
    public List<ExtendedConfiguration.ConfigEntry> getUserConfig() {
        return user != null && user.getExtendedConfig() != null ?
                user.getExtendedConfig().getConfigEntriesList() :
                null;
    }

    public String getExtendedConfig(String key) {
        return getExtendedConfigValue(user, key);
    }

    /**
     * Ignored when no user is stored; the private method repeats the same check.
     */
    public void setUserConfig(ExtendedConfiguration extendedConfiguration) {
        if (user != null) {
            applyExtendedConfiguration(extendedConfiguration);
        }
    }

    /**
     * Call forwarding Operations
     */

    public MutableLiveData<ForwardingSettings> getForwardingSettings() {
        return liveForwardingSettings;
    }

    /**
     * Active when the server flag is set, or when any of the three forward items has a non-empty
     * address. Example: flag false, unconditional address "", busy address "123" returns true. The
     * current LiveData value is read, and postValue updates it only once the main thread runs, so
     * a value posted just before can still be missing.
     */
    public boolean hasCallForwardingActive() {
        // No settings received yet counts as inactive.
        if (liveForwardingSettings.getValue() == null) return false;

        ForwardingSettings forwardingSettings = liveForwardingSettings.getValue();

        if (forwardingSettings.getForwardingActivated()) return true;

        ForwardItem fwdUnconditionalItem = forwardingSettings.getForwardUnconditionally();
        ForwardItem fwdBusyItem = forwardingSettings.getForwardOnBusy();
        ForwardItem fwdButNoReplyItem = forwardingSettings.getForwardAfterTime();

        return ((fwdUnconditionalItem != null && !TextUtils.isEmpty(fwdUnconditionalItem.getAddress())) ||
                (fwdBusyItem != null && !TextUtils.isEmpty(fwdBusyItem.getAddress())) ||
                (fwdButNoReplyItem != null && !TextUtils.isEmpty(fwdButNoReplyItem.getAddress())));
    }

    /**
     * The ForwardingSettings reply is posted to liveForwardingSettings in case 82.
     */
    public void requestForwardingSettings() {
        synchronized (this) {

            if (!RestService.isLoggedIn()) {
                Log.e("[REST] RestUser", "Get ForwardingSettings request is aborted. REST-UC is logged-out");
                return;
            }

            RestRequest request = new RestRequest();

            request.setHttpMethod(0);
            request.setMethodId(82);
            request.setRestResponseListener(this);
            request.setResponseClassType(ForwardingSettings.class);
            request.addParameterUserId();
            request.execute();
        }
    }

    /**
     * Null settings are refused before any request is built; the log records which condition
     * failed.
     */
    public void updateForwardingSettings(ForwardingSettings fwdSettings) {
        synchronized (this) {

            if (!RestService.isLoggedIn() || fwdSettings == null) {
                Log.e("[REST] RestUser", "Update forwarding settings request is aborted. User " +
                        (RestService.isLoggedIn() ? "logged-in" : "logged-out") +
                        ",Forwarding settings " + (fwdSettings == null ? "null" : "found"));
                return;
            }

            RestRequest request = new RestRequest();

            request.setHttpMethod(2);
            request.setMethodId(83);
            request.setRestResponseListener(this);
            request.setMessageData(fwdSettings);
            request.setResponseClassType(ForwardingSettings.class);
            request.addParameterUserId();
            request.execute();
        }
    }

    /**
     * Device Operations
     */

    public List<Device> getDevices() {
        return devices;
    }

    /**
     * The device always becomes the inbound preferred device, and it also becomes the outbound one
     * unless its type is "NAMED_DEVICE_LIST". The user id goes both into the URL part and into the
     * user-id parameter. A 200 reply in case 75 triggers getPreferredDevice to reload the
     * settings.
     */
    public void setPreferredDevice(Device device) {
        synchronized (this) {

            // The user id is needed for the URL part, and it is null whenever no user is stored.
            if (!RestService.isLoggedIn() || getUserId() == null) {
                Log.e("[REST] RestUser", "Device Set-Preferred aborted. REST-UC is " +
                        (RestService.isLoggedIn() ? "logged-in" : "logged-out") +
                        ",User data " + (getUserId() == null ? "null" : "found"));
                return;
            }


            PreferredDeviceSettings preferredDeviceSettings = new PreferredDeviceSettings();

            preferredDeviceSettings.setInBoundPreferredDevice(device);

            if (!"NAMED_DEVICE_LIST".equals(device.getType())) {
                preferredDeviceSettings.setOutBoundPreferredDevice(device);
            }

            RestRequest request = new RestRequest();

            request.setHttpMethod(2);
            request.addDynamicUrlPartParam(USER_ID, getUserId());
            request.setMessageData(preferredDeviceSettings);
            request.setMethodId(75);
            request.setRestResponseListener(this);
            request.addParameterUserId();
            request.execute();
        }
    }

    /**
     * The reply is handled in case 76, which applies the settings, broadcasts the preferred-device
     * action and asks RestService for osmo data.
     */
    public void getPreferredDevice() {
        synchronized (this) {

            if (!RestService.isLoggedIn() || getUserId() == null) {
                Log.e("[REST] RestUser", "Device Set-Preferred aborted. REST-UC is " +
                        (RestService.isLoggedIn() ? "logged-in" : "logged-out") +
                        ",User data " + (getUserId() == null ? "null" : "found"));
                return;
            }

            RestRequest request = new RestRequest();

            request.setHttpMethod(0);
            request.addDynamicUrlPartParam(USER_ID, getUserId());
            request.setMethodId(76);
            request.setRestResponseListener(this);
            request.setResponseClassType(PreferredDeviceSettings.class);
            request.execute();
        }
    }

    /**
     * Expects a DeviceResult reply, which case 71 posts to liveDevices before fetching the
     * preferred device.
     */
    public void devicesList() {
        synchronized (this) {

            if (!RestService.isLoggedIn()) {
                Log.e("[REST] RestUser", "Devices list aborted. REST-UC is logged-out");
                return;
            }

            RestRequest request = new RestRequest();

            request.setHttpMethod(0);
            request.setMethodId(71);
            request.setRestResponseListener(this);
            request.setResponseClassType(DeviceResult.class);
            request.addParameterUserId();
            request.execute();
        }
    }

    /**
     * The device id travels as a URL part. On a 200 reply, case 74 reloads the preferred-device
     * settings rather than the device list.
     */
    public void deleteDevice(String id) {
        synchronized (this) {

            if (!RestService.isLoggedIn()) {
                Log.e("[REST] RestUser", "Device Deletion aborted. REST-UC is logged-out");
                return;
            }

            RestRequest request = new RestRequest();

            request.setHttpMethod(3);
            request.addDynamicUrlPartParam("device-id", id);
            request.setMethodId(74);
            request.setRestResponseListener(this);
            request.execute();
        }
    }

    /**
     * Uses the device's own id in the URL. On a 200 reply, case 73 requests the device list again.
     */
    public void updateDevice(Device device) {
        synchronized (this) {

            if (!RestService.isLoggedIn()) {
                Log.e("[REST] RestUser", "Device Update aborted. REST-UC is logged-out");
                return;
            }

            RestRequest request = new RestRequest();

            request.setHttpMethod(2);
            request.setMessageData(device);
            request.addDynamicUrlPartParam("device-id", device.getId());
            request.setMethodId(73);
            request.setRestResponseListener(this);
            request.execute();
        }
    }

    /**
     * Shares method id 71 with devicesList, so the reply lands in case 71, which treats a 201 code
     * as a successful create.
     */
    public void createDevice(Device device) {
        synchronized (this) {

            if (!RestService.isLoggedIn()) {
                Log.e("[REST] RestUser", "Device Creation aborted. REST-UC is logged-out");
                return;
            }

            RestRequest request = new RestRequest();

            request.setHttpMethod(1);
            request.setMessageData(device);
            request.setMethodId(71);
            request.setRestResponseListener(this);
            request.addParameterUserId();
            request.execute();
        }
    }

    /**
     * Response Handlers
     */

    @SuppressLint("SwitchIntDef")
    @Override
    public boolean onErrorResponse(@NonNull VolleyError error) {
        return false;
    }

    @SuppressLint("SwitchIntDef")
    @Override
    public void onResponse(@NonNull RestResponse response) {
        // The id set on the originating request; it picks the case below.
        final int methodId = response.getMethodId();
        final Object responseContent = response.getResponseContent();
        final int httpResponseCode = response.getHttpResponseCode();

        switch (methodId) {
            // On a 200 or 204 reply, the observer state is reset, the reply text is stored and
            // then passed to UCEngine. Because there is no break, control always continues into
            // case 71.
            case 72:
                if (httpResponseCode == 200 || httpResponseCode == 204) {
                    Log.d("onresponse","osmo data " + response.getResponseContent().toString());
                    Utils.INSTANCE.setRestServiceObserverState(RestServiceObserverState.Default.INSTANCE);
                    setOsmoData(response.getResponseContent().toString());
                    UCEngine.instance(getContext()).osmoDataResponse(osmoData);
                }
                // falls through: the device list handling below also runs for osmo data responses
            case 71:
                // This guard makes the block a no-op for the String reply of case 72 and for any
                // reply without a DeviceResult body.
                if(responseContent instanceof DeviceResult) {
                    liveDevices.setValue((DeviceResult) responseContent);
                    // Fetching the preferred device here means every list refresh also refreshes
                    // inboundPreferredDevice and the devices field.
                    getPreferredDevice();
                    // Walks the cached devices field, which holds the list from the last
                    // preferred-device reply, not the list that just arrived. Each entry flagged
                    // preferred posts and broadcasts, so two flagged entries give two broadcasts,
                    // and the later value is the one that stays.
                    if (getDevices() != null) {
                        for (Device i : getDevices()) {
                            if (i.getPreferred() != null && i.getPreferred()) {
                                liveInboundPreferredDevice.postValue(i);
                                getContext().sendBroadcast(new Intent().setAction("com.torrovo.osmo.action.PREFERRED_DEVICE"));
                            }
                        }
                    }
                }
                // A 201 reply means a createDevice call succeeded. The list is fetched again, and
                // that reply comes back through this case with its new content.
                if (httpResponseCode == 201) {
                    getInstance().devicesList();
                    Toast.makeText(getContext(), getContext().getString(R.string.device_created_toast), Toast.LENGTH_SHORT).show();
                }
                break;
            case 80:
                if(responseContent instanceof RuleBook) {
                    liveRuleBook.postValue((RuleBook) responseContent);
                }
                break;
            // A successful delete reloads preferred-device settings, whose 76 reply replaces the
            // cached device list.
            case 74:
                if (httpResponseCode == 200) {
                    getInstance().getPreferredDevice();
                    Toast.makeText(getContext(), getContext().getString(R.string.device_deleted), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), getContext().getString(R.string.device_not_deleted), Toast.LENGTH_SHORT).show();
                }
                break;
            case 73:
                if (httpResponseCode == 200) {
                    getInstance().devicesList();
                    Toast.makeText(getContext(), getContext().getString(R.string.device_updated_toast), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), getContext().getString(R.string.device_not_updated_toast), Toast.LENGTH_SHORT).show();
                }
                break;
            // A 404 code shows the failure toast; any other code except 200 shows nothing.
            case 75:
                if (httpResponseCode == 200) {
                    getPreferredDevice();
                    Toast.makeText(getContext(), getContext().getString(R.string.device_set_preferred), Toast.LENGTH_SHORT).show();
                } else if (httpResponseCode == 404) {
                    Toast.makeText(getContext(), getContext().getString(R.string.device_set_preferred_failed), Toast.LENGTH_SHORT).show();
                }
                break;
            // Needs both a 200 code and a PreferredDeviceSettings body; anything else is dropped
            // without a message.
            case 76:
                if (httpResponseCode == 200 && response.getResponseContent() instanceof PreferredDeviceSettings) {
                    applyPreferredDeviceSettings((PreferredDeviceSettings) (response.getResponseContent()));
                    getContext().sendBroadcast(new Intent().setAction("com.torrovo.osmo.action.PREFERRED_DEVICE"));
                    RestService.getInstance().needOsmoData();
                }
                break;
            case 82:
                if (responseContent instanceof ForwardingSettings) {
                    liveForwardingSettings.postValue((ForwardingSettings)responseContent);
                }
                break;
            case 101:
                if (httpResponseCode == 200) {
                    Log.d("[REST] RestUser", "onResponse: Presence Status Successfully Changed");
                    Toast.makeText(getContext(), getContext().getString(R.string.status_changed), Toast.LENGTH_SHORT).show();
                }
                break;
            // The local user hides the field. updateUser stores the new record before
            // applyPresenceState, which writes into the field, so that call needs updateUser to
            // run first.
            case 100:
                if (httpResponseCode == 200 && responseContent instanceof User) {
                    User user = (User) responseContent;
                    updateUser(user);

                    applyPresenceState(user.getState());
                }
                break;
            // The new state is parsed back out of the request body, and only GsonRequest carries
            // one. For any other request type, only the toast and log run.
            case 103:
                if (httpResponseCode == 200) {
                    Toast.makeText(getContext(), getContext().getString(R.string.presence_changed), Toast.LENGTH_SHORT).show();
                    Log.d("[REST] RestUser", "onResponse: Presence State Successfully Changed");

                    if (response.getRestRequest() instanceof GsonRequest) {
                        applyPresenceState((PresenceState) ((GsonRequest) response.getRestRequest()).getBodyContent(PresenceState.class));
                    }
                }
                break;

            // Any method id without a case, such as one passed to setRuleProfileActive, ends here
            // and is only logged.
            default:
                Log.e("[REST] RestUser", "ERROR. there is no handling for " + RestConstants.getMethodTextForMethodID(methodId) + " responses.");
        }
    }

    /**
     * Set only from outside; no response handler here changes it, and it starts as false.
     */
    public boolean getHasActiveProfile() {
        return hasActiveProfile;
    }

    public void setHasActiveProfile(boolean hasActiveProfile) {
        this.hasActiveProfile = hasActiveProfile;
    }

    private boolean hasActiveProfile;

    /**
     * Null until the first case 76 reply has been applied.
     */
    public PreferredDeviceSettings getPreferredDeviceSettings() {
        return preferredDeviceSettings;
    }

    public MutableLiveData<PreferredDeviceSettings> getLivePreferredDeviceSettings() {
        return livePreferredDeviceSettings;
    }

    /**
     * Plain int codes. Value 6 is not used in this class, and MobilePhone is 0xffff (65535), well
     * apart from the rest.
     */
    public static class DeviceType {
        public static final int OfficePhone = 0;
        public static final int Fax = 1;
        public static final int SIP = 2;
        public static final int EMail = 3;
        public static final int VoiceMail = 4;
        public static final int Virtual = 5;
        public static final int NorriLio = 7;
        public static final int MobilePhone = 0xffff;
    }

    /**
     * SubType_Max is 9, one above the highest subtype (8). NorriLioCellular shares the value 7
     * with DeviceType.NorriLio, so values are only distinct within their own class.
     */
    public static class DeviceSubType {
        public static final int NorriLioMobile = 6;
        public static final int NorriLioCellular = 7;
        public static final int NorriLioAutoPilot = 8;
        public static final int SubType_Max=9;
    }

    /**
     * Called from case 72 with the reply text, which is then handed to UCEngine.
     */
    public void setOsmoData(String osmoData ) {
        this.osmoData = osmoData;
    }

    private String osmoData;

    /**
     * The listener is taken from getInstance rather than this, so after clearAllData the reply
     * goes to the current instance, not the one that made the call.
     */
    public void osmoData() {
        synchronized (this) {

            if (!RestService.isLoggedIn()) {
                Log.e("[REST] RestUser", "OsmoData aborted. REST-UC is logged-out");
                return;
            }

            RestRequest request = new RestRequest();

            request.setHttpMethod(0);
            request.setMethodId(72);
            request.setRestResponseListener(RestUser.getInstance());
            request.setResponseClassType(String.class);
            request.execute();
        }
    }

    /**
     * The listener is RestService, not this object, so the reply for method id 70 never reaches
     * onResponse here, which has no case for it.
     */
    public void userInformation() {
        synchronized (this) {

            if (!RestService.isLoggedIn()) {
                Log.e("[REST] RestUser", "RestUser info aborted. REST-UC is logged-out");
                return;
            }

            RestRequest request = new RestRequest();

            request.setHttpMethod(0);
            request.setMethodId(70);
            request.setRestResponseListener(RestService.getInstance());
            request.setResponseClassType(User.class);
            request.execute();
        }
    }

    /**
     * Published from device-list replies with setValue and from preferred-device replies with
     * postValue.
     */
    public MutableLiveData<List<Device>> getLiveDevices() {
        return liveDevices;
    }

    /**
     * Posts only on changes detected in applyExtendedConfiguration.
     */
    public MutableLiveData<String> getLiveSortByDisplayNameConfig() {
        return liveSortByDisplayNameConfig;
    }

    /**
     * Null until a preferred-device reply has been applied; unlike liveInboundPreferredDevice, the
     * device-list handler does not change it.
     */
    public Device getInboundPreferredDevice() {
        return inboundPreferredDevice;
    }

    public static final String OSC_USERID = "OSC_USERID";

}
