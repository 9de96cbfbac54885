/*
 * Holds the logged-in user's session data and device list, with one instance kept in the static
 * loggedInUser. login creates that instance only when the login info carries a non-empty token; it
 * then stores the info with a minute timestamp and requests the device list. Service requests pass
 * a LocalUser as the listener, and every reply comes back through onServiceCallFinished. That
 * method either records an error and cancels pending requests, or applies the result by callback
 * id to one shared RespondingArrayList of Devices and NamedDeviceLists. Static hooks set by
 * screens receive error notices, and the instance listener hears each successful reply.
 */
package com.telderen.osmc;

import android.app.Activity;
import android.util.Log;

import com.telderen.osmc.activities.EditDevicesActivity;
import com.telderen.osmc.webservice.OSMCService;
import com.telderen.osmc.webservice.PresenceService;
import com.telderen.osmc.webservice.UserService;
import com.fennora.osmo.OsmoApplication;
import com.fennora.osmo.cc.UCEngine;
import com.jalnoren.Helpers;
import com.jalnoren.TimeZone;
import com.jalnoren.collections.RespondingArrayList;
import com.jalnoren.osmc.ILocalUser;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.SoapSerializableBinary;
import com.jalnoren.osmc.webservice.contact.BasicContact64;
import com.jalnoren.osmc.webservice.osmc.ExtendedLoginInfo;
import com.jalnoren.osmc.webservice.user.Device;
import com.jalnoren.osmc.webservice.user.DeviceList;
import com.jalnoren.osmc.webservice.user.NamedDeviceList;
import com.jalnoren.osmc.webservice.user.Target;
import com.jalnoren.osmc.webservice.virtualconference.VirtualConference;

import java.util.Date;
import java.util.Locale;
import java.util.TimerTask;
import java.util.Vector;

public class LocalUser implements WebService.Listener , RespondingArrayList.Listener, ILocalUser {

    /**
     * A screen showing this user's data; told after each successful reply.
     */
    public interface Listener
    {
        void onUserDataChanged();
    }

    /**
     * Only one listener is kept; setListener replaces it, and null means no one is told.
     */
    private Listener listener;
    /**
     * An error reply sets it; the device screen clears it when it opens and refreshes the device
     * list on resume while it is set.
     */
    private static boolean previousOperationError;
    private static EditDevicesActivity editDialog;
    /**
     * On an error reply mCreateError runs on groupactivity's UI thread.
     */
    private static Activity groupactivity;
    private static Runnable mCreateError;


    /**
     * The one session user: login refuses to run while this is set, and a 1540 reply, whether
     * error or success, sets it back to null.
     */
    public static LocalUser loggedInUser;

    /**
     * Holds the last error reply; a later successful reply does not clear it.
     */
    private WebServiceError error;
    /**
     * Mixes Device and NamedDeviceList entries, so each lookup checks an entry's type before
     * casting. Replies change this list in place, so a reference from getDeviceList stays current.
     */
    private final RespondingArrayList deviceList = new RespondingArrayList();
    private NamedDeviceList preferredDeviceList;
    /**
     * Set by the first device list reply; until then deviceList is not the server's list.
     */
    private boolean deviceListReceived;
    /**
     * Id of the preferred target, compared ignoring case against both device ids and named list
     * ids.
     */
    private String preferredDeviceId;

    private final String loginUserId;
    private final String password;
    private final String symphoniaUserId;
    /**
     * Public, and the reply handler writes it directly; getToken and the permission check treat
     * null as having no login data.
     */
    public ExtendedLoginInfo loginInfo = null;
    /**
     * Minutes since the epoch when the token was last stored; for example, 120000 ms gives 2. A
     * reply whose message contains [EC7] sets it to 0.
     */
    private long tokenDate;

    /**
     * Makes no service call; login additionally stores the login info and requests the device
     * list.
     */
    public LocalUser(String loginUserId, String symphoniaId, String password)
    {
        this.loginUserId = loginUserId;
        symphoniaUserId = symphoniaId;
        this.password = password;
    }

    /**
     * Returns the first named list whose id equals target ignoring case. Plain devices are
     * skipped, and a null target or no match gives null.
     */
    private NamedDeviceList findNamedDeviceList (String target)
    {
        if (target == null)
            return null;
        int len = deviceList.getCount();
        for (int i = 0; i < len; i++)
        {
            if (deviceList.elementAtIndex(i) instanceof NamedDeviceList)
            {
                NamedDeviceList ndl = (NamedDeviceList) deviceList.elementAtIndex(i);
                if (ndl.getId().equalsIgnoreCase(target))
                    return ndl;
            }
        }
        return null;
    }

    /**
     * Passes this object both as the user and as the reply listener.
     */
    private void relogin() {
       OSMCService.relogin(this, this);
    }

    /**
     * localUser must be set before the task is scheduled, because each run renews that user's
     * login through it.
     */
    public static class RenewLoginTimerTask extends TimerTask {

        LocalUser localUser;

        @Override
        public void run() {
            localUser.renewLogin(localUser);

        }
    }

    /**
     * Both addresses go through Helpers.normalizeCommunicationAddress first, so forms that differ
     * only in what that step removes, or in letter case, compare equal.
     */
    public static boolean compareCommunicationAddresses(String sip1, String sip2)
    {
        String s1 = Helpers.normalizeCommunicationAddress(sip1);
        String s2 = Helpers.normalizeCommunicationAddress(sip2);
        return s1.equalsIgnoreCase(s2);
    }

    /**
     * Replies come back to this instance, while userToLogin is the user passed to the renewal.
     */
    private void renewLogin(LocalUser userToLogin) {
        OSMCService.renewLogin(this, userToLogin);
    }

    public static LocalUser getLoggedInUser()
    {
        return loggedInUser;
    }

    /**
     * Allows at most one user and returns false while one is logged in. A null loginInfo, or one
     * with a null or empty token, also gives false and creates no user. Otherwise the user is
     * created, tokenDate is stamped and the device list is requested, and that list arrives later
     * in onServiceCallFinished.
     */
    public static boolean login(String userName, String symphoniaUserId, String password, ExtendedLoginInfo loginInfo)
    {
        boolean success = false;
        if (loggedInUser != null) {
            LogToFile.write(5,"LocalUser login","Logged in user already exists !");
            return false;
        }
        if (loginInfo != null)
        {
            String token = loginInfo.getToken();

            success = (token != null) && token.length() > 0;
        }
        if (success == true) {
            loggedInUser = new LocalUser(userName, symphoniaUserId, password);
            loggedInUser.setLoginInfo(loginInfo);
            loggedInUser.refreshDeviceList();
        }
        return success;
    }
     /**
      * Sends the logout only when a user exists and a data path is available, and the reply goes
      * to listener, or to the user when listener is null. Nothing is cleared here; loggedInUser is
      * reset when a 1540 reply reaches a LocalUser. Any exception is printed and swallowed.
      */
     public static void logout(WebService.Listener listener)
    {
        try	{
            LocalUser user = loggedInUser;
            if (user != null){
                if (WebService.isDataPathAvailable())
                OSMCService.logout(listener != null ? listener : user);
            }
        }
        catch (Exception e)	{
            e.printStackTrace();
        }
    }

    /**
     * The local list changes only when the reply arrives in onServiceCallFinished.
     */
    public void addDevice (Device dev)
    {
        UserService.addDevice(this, dev);
    }

    /**
     * A linear scan that matches ids ignoring case and skips named lists; a null id or no match
     * gives null.
     */
    public Device getDeviceByDeviceId(String id)
    {
        if (id == null)
            return null;
        int len = deviceList.getCount();
        for (int i = 0; i < len; i++)
        {
            if (deviceList.elementAtIndex(i) instanceof Device)
            {
                Device ndl = (Device) deviceList.elementAtIndex(i);
                if (ndl.getId().equalsIgnoreCase(id))
                    return ndl;
            }
        }
        return null;
    }

    /**
     * Returns the field itself, so callers see later updates made by replies.
     */
    public RespondingArrayList getDeviceList()
    {
        return deviceList;
    }

    public boolean isDeviceListReceived()
    {
        return deviceListReceived;
    }

    public WebServiceError getError()
    {
        return error;
    }

    public String getLoginUserId()
    {
        return loginUserId;
    }

    public String getPassword()
    {
        return password;
    }

    /**
     * Returns the first top-level Device that isPreferredDevice accepts. Devices inside named
     * lists are not checked, so when the preferred id belongs to a named list the result is null
     * unless some Device shares that id.
     */
    public Device getPreferredDevice()
    {
        Device dev = null;
        int devListCount = getDeviceList().getCount();
        for (int i = 0; i < devListCount; i++)
        {
            Object obj = deviceList.elementAtIndex(i);
            if (obj instanceof Device)
            {
                dev = (Device) obj;
                if (isPreferredDevice(dev))
                    return dev;
            }
        }

        return null;
    }

    public NamedDeviceList getPreferredDeviceList()
    {
        return preferredDeviceList;
    }

    @Override
    public String getSymphoniaUserId()
    {
        return symphoniaUserId;
    }

    public String getToken()
    {
        return loginInfo == null ? null : loginInfo.getToken();
    }

    public long getTokenDate()
    {
        return tokenDate;
    }

    public boolean isFacadeAbleToHandleDescriptorVersions()
    {
        return false;
    }

    /**
     * False when either the device or the preferred id is null; ids compare ignoring case.
     */
    public boolean isPreferredDevice(Device device)
    {
        return device != null && preferredDeviceId != null && preferredDeviceId.equalsIgnoreCase(device.getId());
    }

    /**
     * These three RespondingArrayList callbacks do nothing in this class.
     */
    @Override
    public void onDataUpdated(RespondingArrayList source)
    {

    }

    @Override
    public void onItemAdded(int index, Object addedObject, RespondingArrayList source)
    {

    }

    @Override
    public void onItemRemoved(int index, Object removedObject, RespondingArrayList source) {

    }

    /**
     * Every service reply lands here. A WebServiceError is recorded and pending requests are
     * cancelled; any other reply is unwrapped from its binary form and applied by callbackID,
     * after which the listener is told. Exceptions on either path are printed, logged and
     * swallowed.
     */
    @Override
    public void onServiceCallFinished(int callbackID, Object returnValue, Object extra)
    {
        try
        {


            LogToFile.write(4, "LocalUser", "onServiceCallFinished - event = " + callbackID);

            boolean renewRequired = false;

            if ((returnValue instanceof WebServiceError))
            {
                WebServiceError err = (WebServiceError)returnValue;
                String text = err.getMessage();
                LogToFile.write(4, "LocalUser", "onServiceCallFinished -WebServiceError = " + text);
                // A message containing [EC7] only zeroes tokenDate and returns, so no error is
                // recorded, no screen is told and pending requests are not cancelled.
                if(text.contains("[EC7]")){
                    LogToFile.write(5, "onServiceCallFinished ", "Redundant Server Switchover code rcvd = " + text );
                    if(tokenDate > 0 ){
                        tokenDate = 0 ;
                    }
                    return;
                }

                else if (text.contains("Error_ConnectionFailed")) {
                    // Renewal is requested here, but text keeps the server message.
                    renewRequired = true;
                }
                else if (!text.contains("fail_no_data_conn")) {
                    // Map the failed request to a user facing error id
                    switch (callbackID) {
                        case 5:
                            text = "ContactCouldNotBeRemoved";
                            break;
                        case 8:
                            text = "GroupCouldNotBeAdded";
                            break;
                        case 9:
                            text = "GroupCouldNotBeUpdated";
                            break;
                        case 10:
                            text = "GroupCouldNotBeRemoved";
                            break;
                        case 11:
                            text = "CouldNotAddContactToGroup";
                            break;
                        case 12:
                            text = "GroupCouldNotRemoveContactFromGroup";
                            break;
                        case 259:
                            text = "WorkgroupCouldNotBeRemoved";
                            break;
                        case 260:
                            text = "WorkgroupCouldNotBeAdded";
                            break;
                        case 261:
                            text = "WorkgroupCouldNotBeUpdated";
                            break;
                        case 514:
                        case 515:
                        case 516:
                        case 527:
                        case 1281:
                        case 1541:
                        case 2052:
                            text = "ServerRequestError";
                            break;
                        case 1282:
                            text = "DeviceCouldNotBeAdded";
                            break;
                        case 1283:
                            text = "DeviceCouldNotBeUpdated";
                            break;
                        case 1284:
                            text = "DeviceCouldNotBeRemoved";
                            break;
                        // These three ids keep the server message and ask for renewal instead of
                        // being mapped to an error id.
                        case 1537:
                        case 1538:
                        case 1539:
                            renewRequired = true;
                            break;
                        case 1540:
                            // A failed 1540 call still ends the session: the static user and its
                            // login info are cleared, so login can run again.
                            loggedInUser.loginInfo = null;
                            loggedInUser = null;
                            text = "lost_server_connection_message";
                            break;
                        case 2049:
                            text = "ConferenceCouldNotBeCreated";
                            break;
                        // Any unlisted id, for example 7, maps to lost_server_connection_message.
                        default:
                            text = "lost_server_connection_message";
                            break;
                    }
                }
            // Reached for every error except [EC7], including messages with fail_no_data_conn that
            // skipped the mapping. previousOperationError is static, so the flag outlives this
            // instance.
            error = err;
            previousOperationError = true;
            // The runnable is posted only when a screen has registered both hooks; without them
            // the error is only stored.
            if (groupactivity != null && mCreateError != null)
                groupactivity.runOnUiThread(mCreateError);
            if (renewRequired)
                OsmoEngine.reloginResponse(text, null);
            LogToFile.write(5, "onServiceCallFinished", " Error occurred - cancelPendingRequests");
                WebService.cancelPendingRequests();
            }
            else
            {
                Object obj1 = returnValue;
                // Binary replies are turned into objects first, so the cases below see parsed
                // types.
                if ((returnValue instanceof SoapSerializableBinary))
                {
                    SoapSerializableBinary ssb = (SoapSerializableBinary)returnValue;
                    obj1 = ssb.createObject();
                }
                Object obj2;
                // Inside a vector, each binary element is replaced in place by its parsed object;
                // an element whose createObject gives null is left as it was.
                if ((obj1 instanceof Vector))
                {
                    Vector vector = (Vector)obj1;
                    int vLen = vector.size();
                    for (int i = 0; i < vLen; i++)
                    {
                        obj2 = (Object)vector.elementAt(i);
                        if ((obj2 instanceof SoapSerializableBinary))
                        {
                            SoapSerializable s = ((SoapSerializableBinary)obj2).createObject();
                            if (s != null)
                                vector.setElementAt(s, i);
                        }
                    }
                }
                String text;

                switch (callbackID)
                {
                    // A successful 1540 reply clears the static session user and its login info,
                    // after which login may create a new one.
                    case 1540:
                        loggedInUser.loginInfo = null;
                        loggedInUser = null;
                         LogToFile.write(4, "LocalUser", "ServiceCallbackID.Logout");
                        break;
                    case 1538:
                        // Failures while renewing the login are ignored
                        try {
                            if (WebService.extractStringResponse(obj1) == null){
                                Log.d("localuser", "onServiceCallFinished: renew login ");
                                relogin();
                            }
                        }
                        catch (Exception e) {
                        }
                        break;
                    case 1281:
                        try {
                            // A binary list is rebuilt from getData64 and its version before the
                            // type check below.
                            if ((obj1 instanceof DeviceList.Binary)) {
                                DeviceList.Binary lb = (DeviceList.Binary) obj1;
                                obj1 = new DeviceList(lb.getData64(), lb.getVersion());
                            }
                            if ((obj1 instanceof DeviceList)) {
                                // This local Vector shadows the field. Devices are added to it
                                // first and named lists after them, and only then is it merged
                                // into this.deviceList.
                                Vector deviceList = new Vector();
                                DeviceList list = (DeviceList) obj1;
                                Vector deviceListVec = list.getDeviceList();
                                Vector namedDeviceList = list.getNamedDeviceLists();
                                // The preference is reset before the reply is read, so a list
                                // without a preferred target leaves none set.
                                preferredDeviceList = null;
                                Target preferredTarget = list.getPreferredTarget();
                                preferredDeviceId = null;
                                if (preferredTarget != null) {
                                    preferredDeviceId = preferredTarget.getID();
                                }

                                Device device = null;
                                if (deviceListVec != null) {
                                    int ptNum = deviceListVec.size();
                                    for (int i = 0; i < ptNum; i++) {
                                        deviceList.addElement(deviceListVec.elementAt(i));
                                        // Each element must be a Device; any other type throws
                                        // here, and the catch below logs it before this.deviceList
                                        // is touched.
                                        device = (Device) deviceListVec.elementAt(i);
                                        LogToFile.write(4, "LocalUser", " GetDeviceList Result - Name = " + device.getName() + "  Address = " + device.getAddress() + " id = " + device.getId());
                                    }
                                }

                                if (namedDeviceList != null) {
                                    int ptNum = namedDeviceList.size();
                                    for (int i = 0; i < ptNum; i++) {
                                        NamedDeviceList ndl = (NamedDeviceList) namedDeviceList.elementAt(i);
                                        deviceList.addElement(ndl);
                                        LogToFile.write(4, "LocalUser", " GetNamedDeviceList Result - Name = " + ndl.getName() + " Id = " + ndl.getId());
                                    }
                                }

                                // updateItems receives DeviceList's matcher and comparer to fold
                                // the new entries into the list that is kept.
                                this.deviceList.updateItems(deviceList, DeviceList.getMatcher(), DeviceList.getComparer());
                                deviceListReceived = true;
                                // This is looked up only after the merge, because
                                // findNamedDeviceList scans this.deviceList. If the preferred id
                                // belongs to a plain device, preferredDeviceList stays null.
                                preferredDeviceList = findNamedDeviceList(preferredDeviceId);
                                if (preferredDeviceId == null)
                                    LogToFile.write(4, "LocalUser", " GetDeviceList - preferredTargetId is NULL");
                                else
                                    LogToFile.write(4, "LocalUser", " GetDeviceList - preferredTargetId = " + preferredDeviceId);

                                if (preferredDeviceList == null)
                                    LogToFile.write(4, "LocalUser", " GetDeviceList - preferredDeviceList is NULL");
                                else
                                    LogToFile.write(4, "LocalUser", " GetDeviceList - preferredDeviceList = " + preferredDeviceList.getId());
                                // initializeItemList runs, after the merge, on each named list now
                                // held in the kept list.
                                int len = this.deviceList.getCount();
                                for (int i = 0; i < len; i++) {
                                    obj2 = this.deviceList.elementAtIndex(i);
                                    if ((obj2 instanceof NamedDeviceList)) {
                                        ((NamedDeviceList)obj2).initializeItemList();
                                    }
                                }
                                OsmoEngine.validateSoapDevices(OsmoApplication.getOsmoAppContext(),UCEngine.serviceID);

                            }
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                            LogToFile.write(6, "LocalUser", "GetDeviceList - Exception: " + e.getMessage() + " - " + e.toString());
                        }
                        break;

                    case 1282:

                        // The reply object itself is the new device, inserted in the comparer's
                        // order; any other reply type changes nothing.
                        if ((obj1 instanceof Device)) {
                            deviceList.beginUpdate();
                            Device device = (Device) obj1;
                            deviceList.addSorted(obj1, DeviceList.getComparer());
                            deviceList.endUpdate();
                            LogToFile.write(4, "LocalUser", " addDevice Result - Name = " + device.getName() + " Address = " + device.getAddress());
                        }
                        break;
                    case 1283:

                        // This case uses the device sent with the request, passed back as extra,
                        // not the reply, and finds the local copy by its id.
                        if ((extra instanceof Device)) {
                            Device dev = (Device) extra;

                            String displayName = dev.getDisplayName();

                            Device dev2 = getDeviceByDeviceId(dev.getId());

                            if (dev2 != null) {
                                deviceList.beginUpdate();
                                displayName = displayName == null ? "" : displayName;
                                // The name is compared before update copies dev into dev2, or the
                                // two would always match. Case is ignored, so renaming Desk to
                                // desk triggers no resort, and a null new name counts as empty.
                                boolean renamed = !displayName.equalsIgnoreCase(dev2.getDisplayName());
                                dev2.update(dev);

                                if (renamed)
                                    deviceList.sort(DeviceList.getComparer());
                                deviceList.endUpdate();

                            }
                        }
                        break;
                    case 1284:

                        if ((extra instanceof Device)) {
                            // Matching is by the requested device's id, so the entry removed is
                            // the local object rather than extra.
                            Device dev2 = getDeviceByDeviceId(((Device) extra).getId());

                            if (dev2 != null) {
                                deviceList.beginUpdate();
                                deviceList.remove(dev2);
                                deviceList.endUpdate();

                            }
                        }
                        break;
                    case 1285:

                        // Sets the preferred flag by id on top-level devices and on the devices of
                        // every named list, clearing it on the rest. preferredDeviceList is
                        // cleared and preferredDeviceId is set to the chosen device's id here.
                        if ((extra instanceof Device)) {
                            Device dev2 = (Device) extra;
                            int len = 0;
                            deviceList.beginUpdate();

                            Object obj = null;


                            len = deviceList.getCount();
                            for (int i = 0; i < len; i++) {
                                obj = deviceList.elementAtIndex(i);

                                if ((obj instanceof Device)) {
                                    Device dev = (Device) obj;

                                    if (dev.getId().equalsIgnoreCase(dev2.getId())) {
                                        dev.setPreferred(true);
                                    } else {

                                        dev.setPreferred(false);

                                    }

                                }

                            }
                            NamedDeviceList ndl = null;
                            preferredDeviceList = null;
                            preferredDeviceId = dev2.getId();
                            len = deviceList.getCount();
                            for (int i = 0; i < len; i++) {
                                obj = deviceList.elementAtIndex(i);

                                if ((obj instanceof NamedDeviceList)) {
                                    ndl = (NamedDeviceList) obj;
                                    Vector devices = ndl.getDevices();

                                    if (devices != null) {
                                        int dLen = devices.size();
                                        for (int h = 0; h < dLen; h++) {

                                            Device  dev = (Device) devices.elementAt(h);

                                            if (dev.getId().equalsIgnoreCase(dev2.getId())) {
                                                dev.setPreferred(true);
                                            }
                                            else {

                                                dev.setPreferred(false);

                                            }

                                        }
                                    }
                                }

                            }
                            deviceList.endUpdate();
                        }

                        // Choosing a named list as preferred refetches the whole device list
                        // instead of setting flags here.
                        if ((extra instanceof NamedDeviceList)) {
                            refreshDeviceList();

                        }

                        break;
                    case 1542:

                        if ((obj1 instanceof String)) {
                            text = (String)obj1;
                        }
                        break;


                        default:
                        // dont know any thing to do in this case
                        break;
                }
                // The listener is told after every non-error reply, including ids the switch
                // ignores.
                if (listener != null)
                    listener.onUserDataChanged();
            }
        }

        catch (Exception e)
        {
            e.printStackTrace();
            LogToFile.write(6, "LocalUser", e.getMessage());
        }
    }

    /**
     * The request passes this object as listener, so the reply is handled in
     * onServiceCallFinished.
     */
    public void refreshDeviceList() {
        UserService.getDeviceList(this);
    }

    public void refreshUserPresenceStatus() {
        // Sends the user's own id as both the first and the second argument.
        PresenceService.getPresenceUserStatus(symphoniaUserId, symphoniaUserId, this);
    }

    public void removeDevice (Device dev)
    {
        UserService.deleteDevice(this, dev);
    }

    public void setLoginInfo(ExtendedLoginInfo value)
    {
        loginInfo = value;
        // Stores minutes since the epoch; for example, 3600000 ms becomes 60.
        tokenDate = new Date().getTime() / (60 * 1000);
    }

    /**
     * loginInfo must be non-null, which login ensures for the logged-in user; the timestamp
     * restarts with the new token.
     */
    public void setToken(String value)
    {
        loginInfo.setToken(value);
        tokenDate = new Date().getTime() / (60 * 1000);
    }

    public void setListener(Listener value)
    {
        listener = value;
    }

    public static void setPreviousOperationError(boolean value)
    {
        previousOperationError = value;
    }

    public static void setEditDialog(EditDevicesActivity value)
    {
        editDialog = value;
    }

    /**
     * This hook is static and shared by all instances; null stops the error runnable from being
     * posted.
     */
    public static void setGroupactivity(Activity value)
    {
        groupactivity = value;
    }

    public static void setmCreateError(Runnable value)
    {
        mCreateError = value;
    }

    /**
     * Returns the static error flag, which stays true after any instance records an error until
     * setPreviousOperationError(false) is called.
     */
    public boolean autoRefresh()
    {
        return previousOperationError;
    }

    /**
     * False when the login info or its permissions are missing; true only when the permissions
     * vector contains the disable flag.
     */
    public boolean isPID_DISABLE_DeviceListMgmt()
    {
        Vector permissions = loginInfo == null ? null : loginInfo.getPermissions();
        return permissions != null && permissions.contains(ExtendedLoginInfo.permission_DisableDeviceMgmt);
    }

    /**
     * value must be non-null. Its id becomes the preferred id, so getPreferredDevice returns null
     * unless some Device shares that id.
     */
    public void setPreferredNamedDeviceList(NamedDeviceList value)
    {
        preferredDeviceList = value;
        preferredDeviceId = value.getId();
    }

    /**
     * This user keeps no conferences; the REST layer does.
     */
    @Override
    public VirtualConference getConferenceByConferenceId(String id)
    {
        return null;
    }

    /**
     * This user keeps no contacts; the REST layer does.
     */
    @Override
    public BasicContact64 getContactByCommunicationAddress(String address)
    {
        return null;
    }

    @Override
    public BasicContact64[] getContactsBySymphoniaUserId(String id)
    {
        // Like the address lookup, this always returns null.
        return null;
    }

    @Override
    public TimeZone getCurrenTimeZone()
    {
        // Passes whether the platform's default zone uses daylight time to the library's
        // TimeZone.getDefault.
        return TimeZone.getDefault(java.util.TimeZone.getDefault().useDaylightTime());
    }

    @Override
    public String getDefaultLocale()
    {
        // Returns the Locale.toString form, for example en_US.
        return Locale.getDefault().toString();
    }

    /**
     * The address of the first e-mail device (type 3) in the device list, or null.
     */
    @Override
    public String getEMailAddress()
    {
        for (int i = 0; i < deviceList.getCount(); i++)
        {
            Object obj = deviceList.elementAtIndex(i);
            if (obj instanceof Device && ((Device) obj).getType() == 3)
                return ((Device) obj).getAddress();
        }
        return null;
    }

    public void updateDevice (Device dev)
    {
        UserService.updateDevice(this, dev);
    }
}
