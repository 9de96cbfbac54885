/*
 * Queues the device-management SOAP requests (add, list, update and delete) for the logged-in user
 * through WebService.AddRequest. Each method reads LocalUser.getLoggedInUser() without a null
 * check, so a user must be logged in before any call. Devices are converted to their binary form,
 * and that encoding depends on whether the user's facade can handle descriptor versions. Add,
 * update and delete pass the device as the object after the listener, while the list request
 * passes null.
 */
package com.telderen.osmc.webservice;

import com.telderen.osmc.LocalUser;
import com.telderen.osmc.WebService;
import com.jalnoren.osmc.webservice.SoapSerializable;
import com.jalnoren.osmc.webservice.user.Device;
import com.jalnoren.osmc.webservice.user.UserIdentity;

public class UserService {

    /**
     * Both id and fullyQualifiedUserId receive the same user id. The result is used only by
     * updateDevice.
     */
    private static UserIdentity.Binary buildUserIdentity() {
        SoapSerializable userID = new UserIdentity();
        userID.setPropertyByName("id", LocalUser.getLoggedInUser().getSymphoniaUserId());
        userID.setPropertyByName("fullyQualifiedUserId", LocalUser.getLoggedInUser().getSymphoniaUserId());
        return (UserIdentity.Binary) userID.getBinaryObject(LocalUser.getLoggedInUser().isFacadeAbleToHandleDescriptorVersions(), 0);
    }

    public static void addDevice(final WebService.Listener listener, final Device device) {

        Device.Binary deviceDesc = (Device.Binary) device.getBinaryObject(LocalUser.getLoggedInUser().isFacadeAbleToHandleDescriptorVersions(), 0);

        // The parameter names are matched by the server, so their spelling matters: addDevice and
        // deleteDevice send a plain "userId" string, while updateDevice sends an identity object
        // under "userID".
        WebService.AddRequest(1282, 2, "addDevice",
                new WebService.Parameter[]{
                        new WebService.Parameter("device", deviceDesc),
                        new WebService.Parameter("userId", LocalUser.getLoggedInUser().getSymphoniaUserId())
                },
                listener, true, device, "AddingDevice", 16383, true, true);
    }

    public static void getDeviceList(WebService.Listener listener) {
        WebService.AddRequest(1281, 2, "getDeviceList",
                new WebService.Parameter[]{
                        new WebService.Parameter("userId", LocalUser.getLoggedInUser().getSymphoniaUserId())
                },
                listener, true, null, "RetrievingDevices", 16383, true, false);
    }

    public static void updateDevice(final WebService.Listener listener, final Device device) {

        Device.Binary deviceDesc = (Device.Binary) device.getBinaryObject(LocalUser.getLoggedInUser().isFacadeAbleToHandleDescriptorVersions(), 0);

        // The device goes under "updatedDevice" here, not under "device" as it does in the add and
        // delete requests.
        WebService.AddRequest(1283, 2, "updateDevice",
                new WebService.Parameter[]{
                        new WebService.Parameter("updatedDevice", deviceDesc),
                        new WebService.Parameter("userID", buildUserIdentity())
                },
                listener, true, device, "UpdatingDevice", 16383, true, true);
    }

    public static void deleteDevice(final WebService.Listener listener, final Device device) {

        Device.Binary deviceDesc = (Device.Binary) device.getBinaryObject(LocalUser.getLoggedInUser().isFacadeAbleToHandleDescriptorVersions(), 0);

        // Apart from the code and name, this differs from addDevice only in the mask-like numeric
        // argument, which is 32767 here instead of 16383.
        WebService.AddRequest(1284, 2, "deleteDevice",
                new WebService.Parameter[]{
                        new WebService.Parameter("device", deviceDesc),
                        new WebService.Parameter("userId", LocalUser.getLoggedInUser().getSymphoniaUserId())
                },
                listener, true, device, "DeletingDevice", 32767, true, true);
    }
}
