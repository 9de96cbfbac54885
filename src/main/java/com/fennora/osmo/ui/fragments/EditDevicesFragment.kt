/*
 * Shows devices in an expandable list, where each group is a device paired with a list of devices,
 * fed by the live device list in DeviceViewModel. onCreateView builds the list and adapter,
 * registers this fragment as the adapter's click listener, observes the model and only then asks
 * it for data. Each update replaces the adapter's data and expands every group. A device click
 * opens the EditDeviceDialog activity with the device id, and a second click type asks the model
 * to make a device preferred. The options menu opens the same activity for a new device or calls
 * getPreferredDevice on the RestUser singleton.
 */
package com.fennora.osmo.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import androidx.fragment.app.viewModels
import com.telderen.osmc.dialogs.EditDeviceDialog
import com.telderen.osmc.fragments.AppFragment
import com.fennora.osmo.log.Log
import com.fennora.osmo.restservice.servlet.RestUser
import com.fennora.osmo.ui.adapters.EditDevicesAdapter
import com.fennora.osmo.viewmodels.DeviceViewModel
import com.torrovo.osmo.R
import net.norrilio.webclient.protobuf.user.Device

class EditDevicesFragment : AppFragment(), EditDevicesAdapter.OnClickListener {
    private val deviceViewModel: DeviceViewModel by viewModels()
    private lateinit var devicesAdapter: EditDevicesAdapter
    private lateinit var expandableListView: ExpandableListView

    companion object {
        const val LOG_TAG = "[EditDevicesFragment]"
        const val FRAGMENT_ID = "edit_devices_fragment"
    }

    override fun navigateToDevice(device: Device?) {
        Log.i(LOG_TAG, "Clicked navigate to device " + device?.id + " - " + device?.name)
        // A null device does nothing. A device opens only if it is deletable, not read-only, or
        // preferable, so a read-only device that is neither deletable nor preferable is ignored.
        if (device != null && (device.deletable || !device.readOnly || device.preferable)) {
            val intent = Intent(requireContext(), EditDeviceDialog::class.java)
            intent.putExtra("id", device.id)
            startActivity(intent)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.devices_menu, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without this call the menu callbacks below are not invoked for this fragment.
        setHasOptionsMenu(true)
        val view = inflater.inflate(R.layout.fragment_edit_devices, container, false)
        expandableListView = view.findViewById(R.id.expandable_list)
        devicesAdapter = EditDevicesAdapter()
        devicesAdapter.setOnClickListener(this)
        expandableListView.setAdapter(devicesAdapter)
        val liveDevices = deviceViewModel.devices
        // The observer is tied to the view's lifecycle, so it stops when the view is destroyed and
        // a new view adds a fresh one. A null list leaves the adapter unchanged.
        liveDevices.observe(viewLifecycleOwner, { deviceList: ArrayList<Pair<Device, List<Device>>>? ->
            if (deviceList != null) {
                devicesAdapter.updateData(deviceViewModel, deviceList)
                // Groups are expanded again on every update, for example indexes 0, 1 and 2 when
                // there are three groups.
                for (i in 0 until devicesAdapter.groupCount) {
                    expandableListView.expandGroup(i)
                }
            }
        })
        // The request comes after observe, so the result reaches the observer registered above.
        deviceViewModel.requestData()
        return view
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val returnValue: Boolean
        returnValue = when (item.itemId) {
            R.id.newDevice -> {
                val intent = Intent(requireContext(), EditDeviceDialog::class.java)
                // This sends the "newDevice" flag instead of an "id" extra, so the activity gets
                // no device id here.
                intent.putExtra("newDevice", true)
                startActivity(intent)
                true
            }
            R.id.refresh -> {
                // The item counts as handled at once; this method does not use any result of the
                // call.
                RestUser.getInstance().getPreferredDevice()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
        return returnValue
    }

    override fun setPreferredDevice(device: Device?) {
        Log.i(LOG_TAG, "Clicked set preferred device " + device?.id + " - " + device?.name)
        // A null device is passed to the model unchanged.
        deviceViewModel.assignPreferredDevice(device)
    }
}
