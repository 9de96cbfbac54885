package com.fennora.osmo.util;

import android.content.Context;
import android.text.TextUtils;

import com.jalnoren.osmc.webservice.user.Device;
import com.jalnoren.osmc.webservice.user.NamedDeviceList;
import com.torrovo.osmo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class UserDeviceUtils {

    private final String tag = UserDeviceUtils.class.getSimpleName();

    public static final String DEVICE_ID = "device-id";

    /**
     * To compare a device from soap with a device retrieved from user details.
     * We compare the device ids
     * @param device family device from soap with more information about the device such as, RNA, preferred and other
     * @param ucDevice device from protobuffer, with basic information about the device
     * @return the same device or not
     */
    private static boolean isSameDevice(Device device , net.norrilio.webclient.protobuf.user.Device ucDevice){
        // Only ids are compared. Devices with equal ids match even when their other fields differ.
        return ((device.getId().equals(ucDevice.getId())));
     }

    /**
     * Convert a new ProtoBuffer device list to soap device list
     * @param devices ProtoBuffer list containing all devices
     * @param preferredDevice the pre-selected preferred device
     */
    public static ArrayList<Device> convertAndGetToSoapList(List<net.norrilio.webclient.protobuf.user.Device> devices,
                                                            net.norrilio.webclient.protobuf.user.Device preferredDevice){
        // Converts one to one and keeps list order.
        ArrayList<Device> result = new ArrayList<>();
        for(net.norrilio.webclient.protobuf.user.Device ucDevice: devices){
            result.add(toSoapDevice(ucDevice, preferredDevice));
        }
        return result;
    }

    /**
     * Compare if a soapBind device from the sub.xml element matches the older device list
     * @param subDevice soapBind device with basic device information
     * @param soapDevice all device information, such as RNA, reachable and other
     * @return compare the ids
     */
    private static boolean matchesDeviceId(String subDevice , net.norrilio.webclient.protobuf.user.Device soapDevice){
        return ((subDevice.equals(soapDevice.getId())));
    }

    /**
     * Filter the device that matches the device in User model and device list in Contact model.
     * After filtering them prepareDeviceForRequest the result with the soapBind user element
     * @param ucDevice the selected destination for update
     * @param devices device list containing the old devices
     * @return result the prepareDeviceForRequest device to update the user model
     */
    public static net.norrilio.webclient.protobuf.user.Device prepareDeviceForRequest(Device ucDevice,
                                                                                       List<net.norrilio.webclient.protobuf.user.Device> devices) {
        net.norrilio.webclient.protobuf.user.Device result = null;
        if (devices != null) {
            // findAny may return any of several devices with the same id. The match is changed in
            // place, so the caller's list holds the updated values. Returns null for a null list
            // or no match.
            result = devices.stream()
                    .filter(device -> isSameDevice(ucDevice, device))
                    .findAny()
                    .orElse(null);
            if (result != null) {
                result.setRnaTimeout((long) ucDevice.getRNA());
                result.setName(ucDevice.getName());
                result.setAddress(ucDevice.getAddress());
            }
        }
        return result;
    }

    /**
     * Filter the device that matches the device-id in sub.xml (soapBind) and prepareDeviceForRequest the result with
     * the existing devices in the new device list from ProtoBuffer
     * @param deviceId the selected destination for update
     * @param devices device list containing the old devices
     * @return result the prepareDeviceForRequest device to update the user model
     */
    public static net.norrilio.webclient.protobuf.user.Device prepareDeviceForRequest(String deviceId,
                                                                       List<net.norrilio.webclient.protobuf.user.Device> devices) {
        net.norrilio.webclient.protobuf.user.Device result = null;
        if (devices != null) {
            // Same lookup as above, but the device is returned unchanged.
            result = devices.stream()
                    .filter(device -> matchesDeviceId(deviceId, device))
                    .findAny()
                    .orElse(null);
        }
        return result;
    }
    /**
     * Convert the ProtoBuffer device list and its device to a soap device list which can be used by soap based contacts.
     * @param devices ProtoBuffer list containing all devices
     * @param preferredDevice the pre-selected preferred device
     * @return the converted device list
     */
    public static NamedDeviceList toNamedDeviceList(List<net.norrilio.webclient.protobuf.user.Device> devices,
                                                    net.norrilio.webclient.protobuf.user.Device preferredDevice){
        List<String> namedList = new ArrayList<>();
        List<net.norrilio.webclient.protobuf.user.Device> convertedList = new ArrayList<>();
        Vector<Device> result = new Vector<>();
        String familyId = "";
        String familyName = "";
        //Get the current named device list
        for(net.norrilio.webclient.protobuf.user.Device d: devices){
            if(d.getType().equals("NAMED_DEVICE_LIST")) {
                familyId = d.getId();
                familyName = d.getName();
                namedList = d.getDevicesList();
            }
        }
        //Match the id of the device with devices from named device list and put them to a new list
        if(!namedList.isEmpty()){
            for(String s: namedList){
                for (net.norrilio.webclient.protobuf.user.Device d: devices){
                    if(s.equals(d.getId())){
                        convertedList.add(d);
                    }
                }
            }

            for(net.norrilio.webclient.protobuf.user.Device c: convertedList){
                result.add(toSoapDevice(c, preferredDevice));
            }
            // The family itself counts as preferred when its id equals the preferred device's id.
            boolean isPreferred = preferredDevice != null && familyId.equals(preferredDevice.getId());
            return new NamedDeviceList(familyId, familyName, result, isPreferred);
        } else {
            return null;
        }
    }

    /**
     * Convert the desired soap device to ProtoBuffer device
     * @param ucDevice soap device to convert
     * @return the converted ProtoBuffer device
     */
    public static net.norrilio.webclient.protobuf.user.Device toNewUcDevice(Device ucDevice){
        net.norrilio.webclient.protobuf.user.Device device = new net.norrilio.webclient.protobuf.user.Device();
        // The id is left empty. Fields with no soap counterpart are set to null rather than false.
        device.setId("");
        device.setAddress(ucDevice.getAddress());
        device.setType("PHONE");
        device.setName(ucDevice.getName());
        device.setInboundOnly(false);
        device.setDeletable(true);
        device.setReadOnly(false);
        device.setPreferable(true);
        device.setTypeNr(0);
        device.setPreferred(ucDevice.isPreferred());
        device.setRegistered(null);
        device.setOns(null);
        device.setRnaTimeout((long) ucDevice.getRNA());
        device.setAssigned(null);
        device.setWebRTC(null);
        return device;
    }

    /**
     * Convert the new protoBoff device to old soapBind device
     * @param ucDevice new protoBoff device
     * @param preferredDevice the pre-selected preferred device
     * @return the converted device
     */
    public static Device toSoapDevice(net.norrilio.webclient.protobuf.user.Device ucDevice,
                                      net.norrilio.webclient.protobuf.user.Device preferredDevice){
        Device device = new Device();
        // When a preferred device is given, it overrides the device's own flag. A device flagged
        // preferred becomes false if its id differs.
        boolean isPreferred = ucDevice.getPreferred() != null ? ucDevice.getPreferred() : false;
        if (preferredDevice != null) {
            isPreferred = ucDevice.getId().equals(preferredDevice.getId());
        }

        device.setName(ucDevice.getName());
        device.setAddress(ucDevice.getAddress());
        device.setId(ucDevice.getId());
        // Named device lists, and devices with a null type, copy only name, address and id. All
        // other fields keep Device defaults.
        if(ucDevice.getType() != null && !ucDevice.getType().equals("NAMED_DEVICE_LIST")){
            device.setType(ucDevice.getTypeNr());
            device.setSubType(ucDevice.getSubTypeNr());
            device.setPreferrable(ucDevice.getPreferable());
            device.setPreferred(isPreferred);
            device.setRegistered(ucDevice.getRegistered() != null ? ucDevice.getRegistered() : false);
            device.setONS(ucDevice.getOns() != null ? ucDevice.getOns() : false);
            device.setRNA(ucDevice.getRnaTimeout().intValue());
            device.setAssigned(ucDevice.getAssigned() != null ? ucDevice.getAssigned() : false);
        }

        return device;
    }

    public static String getDisplayName(Device device, Context context) {
        String displayName = device.getName();
        // Order of precedence: ONS desk phone, subtype 7 cellular, subtype 8 auto pilot, then the
        // address when the name is empty. Without a context, subtypes 7 and 8 give null, and ONS
        // devices fall through to the later checks.
        if(device.isONSDevice() && (context != null)) {
            displayName = context.getResources().getString(R.string.DeskPhone); // do not use device name for ONS devices
        }else if (device.getSubType() == 7) {
            displayName = context != null ? context.getResources().getString(R.string.cellular) : null;
        }else if (device.getSubType() == 8) {
            displayName = context != null ? context.getResources().getString(R.string.auto_pilot) : null;
        } else if (TextUtils.isEmpty(displayName)) { // use address if display name is empty
            displayName = device.getAddress();
        }
        return displayName;
    }
}
