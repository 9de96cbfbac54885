/*
 * Turns RestUser's preferred-device settings into grouped lists for a device picker and tracks the
 * current preferred device. Each emission rebuilds the groups and updates preferredDevice, which
 * preferredDeviceCheck reads to pick a row icon.
 */
package com.fennora.osmo.viewmodels

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map

import com.fennora.osmo.log.Log
import com.fennora.osmo.restservice.servlet.RestUser
import com.torrovo.osmo.R
import com.torrovo.osmo.homescreen.WidgetUtils

import net.norrilio.webclient.protobuf.user.Device
import net.norrilio.webclient.protobuf.user.PreferredDeviceSettings

class DeviceViewModel() : ViewModel() {

    companion object {
        const val LOG_TAG = "DeviceViewModel"
        const val ALL_DEVICES_DEFAULT_GROUP_ID = "all-devices-default-group"
    }

    var preferredDevice: Device? = null

    /**
     * Entries of type NAMED_DEVICE_LIST become groups; all other entries are devices. The first
     * pair is a synthetic all-devices group holding every device. Each named group follows with
     * the devices whose ids it lists, in device order. For example, devices A, B, C and a group
     * listing C, A give [(all, [A, B, C]), (group, [A, C])]. Null settings give only the
     * all-devices group, with an empty list.
     */
    fun createUIData(deviceSettings: PreferredDeviceSettings?): ArrayList<Pair<Device, List<Device>>> {

        val namedDeviceLists = deviceSettings?.deviceListList?.filter {
            "NAMED_DEVICE_LIST" == it.type
        } ?: emptyList()

        val allDeviceLists = deviceSettings?.deviceListList?.filter {
            "NAMED_DEVICE_LIST" != it.type
        } ?: emptyList()

        val groupAllDevices = Device()
        val result = ArrayList<Pair<Device, List<Device>>>()
        //add group for ALL-DEVICES
        groupAllDevices.type = "NAMED_DEVICE_LIST" // we don't differentiate a specific type here.
        groupAllDevices.id = ALL_DEVICES_DEFAULT_GROUP_ID

        result.add(
            Pair(
                groupAllDevices,
                allDeviceLists
            )
        ) // add the all-devices group as the first entry.

        //check for all device groups
        for (group in namedDeviceLists) {
            // A group with a null devicesList gets no devices.
            val filtered = allDeviceLists.filter { device ->
                group.devicesList?.contains(device.id) ?: false
            }
            //add group data to the result
            result.add(Pair(group, filtered))
        }

        return result
    }

    val devices: LiveData<ArrayList<Pair<Device, List<Device>>>?> = RestUser.getInstance()
        .livePreferredDeviceSettings.map { deviceSettings ->
        val data = createUIData(deviceSettings)
        // This runs inside map, so preferredDevice updates only while devices has an active
        // observer.
        preferredDevice = deviceSettings.getInBoundPreferredDevice()
        Log.d(LOG_TAG, "Preferred device: ${preferredDevice?.name}")
        data
    }

    fun devicesList(): List<Device> {
        return RestUser.getInstance().devices
    }

    fun requestData() {
        //request the data again
        RestUser.getInstance().getPreferredDevice()
    }

    fun assignPreferredDevice(device: Device?) {
        // A null device is ignored and nothing is sent.
        device?.let {
            RestUser.getInstance().setPreferredDevice(device)
        }
    }

    fun getDeviceName(context: Context, device: Device?): String? {
        // Named lists, PHONE and unknown types show the device's own name; a null device gives
        // null.
        return when (device?.type) {
            "OSMO_AUTO_PILOT" -> context.getString(R.string.auto_pilot)
            "OSMO_MOBILE" -> "NorriLio Mobile"
            "NAMED_DEVICE_LIST" -> device.name
            "OSMO_MOBILE_CELLULAR" -> context.getString(R.string.cellular)
            "VOICEMAIL" -> context.getString(R.string.voice_mail)
            "BUSINESS_PHONE" -> context.getString(R.string.DeskPhone)
            "PHONE" -> device.name
            else -> device?.name
        }
    }

    fun getTypeIcon(device: Device?): Int {
        return WidgetUtils.getTypeIcon(device)
    }

    fun preferredDeviceCheck(device: Device): Int {
        // The synthetic group gets an empty drawable. Until settings arrive, preferredDevice is
        // null, so every real device shows the outline icon.
        return if (device.id != ALL_DEVICES_DEFAULT_GROUP_ID) {
            if (device.id == preferredDevice?.id)
                R.drawable.ic_bullet_key_permission
            else
                R.drawable.ic_check_box_outline
        } else R.drawable.empty
    }

}
