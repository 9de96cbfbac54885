package com.telderen.osmc;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.fennora.osmo.cc.OsmoStateManager;
import com.fennora.osmo.cc.OsmoStateManager.Companion.CallRoute;
import com.fennora.osmo.log.Log;
import com.fennora.osmo.restservice.connection.RestService;
import com.fennora.osmo.restservice.servlet.RestUser;
import com.fennora.osmo.settings.SecurePrefs;
import com.fennora.osmo.util.UserPresenceUtil;
import com.jalnoren.collections.RespondingArrayList;
import com.jalnoren.osmc.webservice.osmc.PlatformInfo;
import com.jalnoren.osmc.webservice.user.Device;
import com.torrovo.osmo.R;

import net.norrilio.webclient.protobuf.contact.PresenceState;

import java.util.List;

/**
 * Static bridge between the older SOAP UC layer (LocalUser, WebService) and the app. What the UC
 * layer reports goes to the UCToOsmoInterface given to initialize (UCEngine).
 * <p>
 * The devices of this client on the UC are two: the OSMO number from the SIP configuration
 * (osmo_dn) as device type 7 sub type 6, and the cell number as type 7 sub type 7. The device
 * calls create them when missing and correct their address when it changed.
 */
public class OsmoEngine {

    private static final String TAG = "[OsmoEngine]";
    private static final int TYPE_OSMO = 7;
    private static final int SUBTYPE_OSMO_MOBILE = 6;
    private static final int SUBTYPE_OSMO_CELLULAR = 7;

    /**
     * Sent with the SOAP login; null until setStaticPlatformInfo ran.
     */
    public static PlatformInfo platformInfo;
    public static String cellularDN;

    private static UCToOsmoInterface callback;

    public static void initialize(UCToOsmoInterface ucToOsmo) {
        callback = ucToOsmo;
    }

    public static void setStaticPlatformInfo(String carrier, String versionCode, String phoneNumber) {
        PlatformInfo info = new PlatformInfo();
        info.setVendor(carrier);
        info.setDevice(Build.MODEL);
        info.setHardwareRevision(Build.MANUFACTURER);
        info.setOS("Android");
        info.setOSVersion(Build.VERSION.RELEASE);
        info.setClient("AndroidOsmo");
        info.setClientVersion(versionCode);
        platformInfo = info;
        cellularDN = phoneNumber;
    }

    private static String deviceName(Context context, int subType) {
        return context.getString(subType == SUBTYPE_OSMO_MOBILE ? R.string.app_name : R.string.cellular);
    }

    /**
     * Address wanted for the device of the sub type; empty when this client has none.
     */
    private static String deviceAddress(Context context, int subType) {
        String address = subType == SUBTYPE_OSMO_MOBILE ? SecurePrefs.getDecryptedOsmoDn(context) : cellularDN;
        return address == null ? "" : address;
    }

    /**
     * The REST way (newer servers): the devices of RestUser, as the preferred-device settings
     * delivered them before the OSMO data.
     */
    public static void createUCOSMODevices(Context context, String serviceId) {
        Log.d(TAG, "createUCOSMODevices service ID = " + serviceId);
        List<net.norrilio.webclient.protobuf.user.Device> devices = RestUser.getInstance().getDevices();
        if (!RestService.isLoggedIn() || devices == null) {
            return;
        }
        for (int subType : new int[]{SUBTYPE_OSMO_MOBILE, SUBTYPE_OSMO_CELLULAR}) {
            String address = deviceAddress(context, subType);
            if (TextUtils.isEmpty(address)) {
                continue;
            }
            net.norrilio.webclient.protobuf.user.Device found = null;
            for (net.norrilio.webclient.protobuf.user.Device d : devices) {
                if (Integer.valueOf(TYPE_OSMO).equals(d.getTypeNr()) && Integer.valueOf(subType).equals(d.getSubTypeNr())) {
                    found = d;
                }
            }
            if (found == null) {
                net.norrilio.webclient.protobuf.user.Device device = new net.norrilio.webclient.protobuf.user.Device();
                device.setId("");
                device.setAddress(address);
                device.setName(deviceName(context, subType));
                device.setType("PHONE");
                device.setTypeNr(TYPE_OSMO);
                device.setSubTypeNr(subType);
                device.setDeletable(true);
                device.setPreferable(true);
                RestUser.getInstance().createDevice(device);
            } else if (!address.equals(found.getAddress())) {
                found.setAddress(address);
                RestUser.getInstance().updateDevice(found);
            }
        }
    }

    /**
     * The SOAP way (older servers): the device list of the logged-in LocalUser, once its reply
     * came (the reply validates it again).
     */
    public static void validateSoapDevices(Context context, String serviceId) {
        Log.d(TAG, "validateSoapDevices service ID = " + serviceId);
        LocalUser user = LocalUser.getLoggedInUser();
        if (user == null || !user.isDeviceListReceived()) {
            return;
        }
        RespondingArrayList list = user.getDeviceList();
        for (int subType : new int[]{SUBTYPE_OSMO_MOBILE, SUBTYPE_OSMO_CELLULAR}) {
            String address = deviceAddress(context, subType);
            if (TextUtils.isEmpty(address)) {
                continue;
            }
            Device found = null;
            for (int i = 0; i < list.getCount(); i++) {
                Object item = list.elementAtIndex(i);
                if (item instanceof Device && ((Device) item).getType() == TYPE_OSMO
                        && ((Device) item).getSubType() == subType) {
                    found = (Device) item;
                }
            }
            if (found == null) {
                Device device = new Device(TYPE_OSMO);
                device.setSubType(subType);
                device.setAddress(address);
                device.setName(deviceName(context, subType));
                user.addDevice(device);
            } else if (!address.equals(found.getAddress())) {
                found.setAddress(address);
                user.updateDevice(found);
            }
        }
    }

    /**
     * The user's presence as its numeric code (UserPresenceUtil); 0 while it is not known.
     */
    public static int getPresenceState() {
        PresenceState state = RestUser.getInstance().getPresenceState();
        if (state == null || state.getUserPresence() == null || state.getUserPresence().getState() == null) {
            return 0;
        }
        return UserPresenceUtil.convertToPresence64State(state.getUserPresence().getState());
    }

    /**
     * Ends the SOAP session. The REST one (POST /logoff) is left to the callers of
     * UCEngine.logout, which pair it with RestService.logout.
     */
    public static void logout() {
        if (LocalUser.getLoggedInUser() != null) {
            LocalUser.logout(LocalUser.getLoggedInUser());
        }
    }

    /**
     * No call can start while a cellular call is going on.
     */
    public static boolean isCallPossible(Context context) {
        return OsmoStateManager.Companion.getCallRouteState(context) != CallRoute.IN_SIM_CALL;
    }

    /**
     * Video calls go over SIP only.
     */
    public static boolean isVideoCallPossible(Context context) {
        return isCallPossible(context) && OsmoStateManager.Companion.getVideoSupport(context)
                && OsmoStateManager.Companion.canMakeSipCall(context);
    }

    public static void broadcastActiveCallUpdate(Object data) {
        if (callback != null) callback.broadcastActiveCallUpdate();
    }

    public static void broadcastPresenceStatusUpdate(Context context) {
        if (callback != null) callback.broadcastPresenceStatusUpdate();
    }

    public static void errorResponse(String message) {
        if (callback != null) callback.errorResponse(message);
    }

    public static void reloginResponse(String text, String message) {
        if (callback != null) callback.reloginResponse(text, message);
    }
}
