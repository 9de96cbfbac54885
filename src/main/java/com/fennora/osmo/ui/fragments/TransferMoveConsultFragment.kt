/*
 * Offers the ways to pick a target for transferring or moving an active call: devices, call
 * history, contacts or dial pad. onActivityCreated reads the arguments, which set the local-call
 * flag and may build the device list. onViewCreated observes the activity-scoped
 * CallCommunicatorViewModel: each callActionMsg value stores the action and rebuilds the option
 * adapter, and callActionLoading drives the loading view. A click goes through onAction to
 * navigateToOption, which detaches observers, republishes or clears shared values and navigates.
 * Back press retrieves the held SIP call before leaving.
 */
package com.fennora.osmo.ui.fragments

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telderen.osmc.fragments.AppFragment
import com.fennora.osmo.Constants
import com.fennora.osmo.cc.CallManager
import com.fennora.osmo.cc.CstaAgent
import com.fennora.osmo.cc.OsmoStateManager
import com.fennora.osmo.log.Log
import com.fennora.osmo.phone.DeviceHandler
import com.fennora.osmo.settings.SecurePrefs
import com.fennora.osmo.ui.OsmoService
import com.fennora.osmo.ui.adapters.MoveListOptionsAdapter
import com.fennora.osmo.ui.items.LoadingItem
import com.fennora.osmo.ui.items.MoveItem
import com.fennora.osmo.viewmodels.CallCommunicatorViewModel
import com.torrovo.osmo.extension.activityViewModelBuilder
import com.torrovo.osmo.widget.LoadingView
import com.torrovo.osmo.R
import net.norrilio.webclient.protobuf.user.Device

/**
 * A simple [AppFragment] subclass.
 */
class TransferMoveConsultFragment : AppFragment(), MoveListOptionsAdapter.OnClickListener {

    private lateinit var listOptionsView: RecyclerView
    private lateinit var loadingView: LoadingView
    private lateinit var listAdapter: MoveListOptionsAdapter
    /**
     * Set only in the callActionMsg observer; the adapter is created there too, so any click
     * reaches the navigate methods with action already set.
     */
    private lateinit var action: String
    private val viewModel: CallCommunicatorViewModel by activityViewModelBuilder {
        CallCommunicatorViewModel(application)
    }
    /**
     * Public and mutable; readArguments decides the final value.
     */
    var localOsmoCall = false
    var devices: ArrayList<Device> = arrayListOf()

    private fun readArguments(bundle: Bundle){
        val callAvailableType = bundle.get("callAvailableType") as? Constants.Position
        localOsmoCall = bundle.getBoolean("localOsmoCall", true)
        val type = callAvailableType?:Constants.Position.UNKNOWN

        // True only when the position is MOBILE and the flag (default true) is true; e.g.
        // DESKPHONE with true gives false.
        localOsmoCall = (type == Constants.Position.MOBILE && localOsmoCall)

        Log.d("[TransferMoveConsultFragment]", "Data position: $type, local call: $localOsmoCall")

        val context = requireContext()

        // Devices are built only when SIP mode is possible outside UC mode, or SIP alone is
        // configured, and the position is known; otherwise the list stays empty.
        if ((OsmoStateManager.isSipModePossible(context) && !OsmoService.isUCMode())
            || OsmoService.isSipOnlyConfigured(requireContext())){
            if (type != Constants.Position.UNKNOWN)
                devices = buildDeviceList(context,type, localOsmoCall)
        }

    }

    /**
     * Adds at most three entries in fixed order: mobile unless the call is local, desk phone
     * unless the call is on it or no desk phone is registered, and cellular unless the call is on
     * the cell or no cell number exists. E.g. CELL, not local, desk registered gives [mobile,
     * desk].
     */
    private fun buildDeviceList(context: Context, callAvailableType: Constants.Position, localOsmoCall: Boolean): ArrayList<Device> {
        val devices = arrayListOf<Device>()

        if (!localOsmoCall) {
            val osmoMobile = Device()
            osmoMobile.type = "OSMO_MOBILE"
            osmoMobile.name = "NorriLio Mobile"
            osmoMobile.typeNr = 1
            osmoMobile.address = SecurePrefs.getDecryptedOsmoDn(context)
            devices.add(osmoMobile)
        }

        if ((callAvailableType != Constants.Position.DESKPHONE) && CstaAgent.deskRegistered && !CstaAgent.noDeskPhone) {
            val businessPhone = Device()
            businessPhone.type = "BUSINESS_PHONE"
            businessPhone.name = this.getString(R.string.DeskPhone)
            businessPhone.typeNr = 0
            businessPhone.address = SecurePrefs.getDecryptedSipDN(context)
            devices.add(businessPhone)
        }
        if ((callAvailableType != Constants.Position.CELL) && !TextUtils.isEmpty(DeviceHandler.getCellNumber(context))) {
            val cellular = Device()
            cellular.type = "OSMO_MOBILE_CELLULAR"
            cellular.name = this.getString(R.string.cellular)
            cellular.typeNr = 6
            cellular.address = DeviceHandler.getCellNumber(context)
            devices.add(cellular)
        }
        return devices
    }

    private fun navigateToOption(id:String) {
        Log.i("[TransferMoveConsultFragment]", "navigate: User selected $id")
        // Unrecognised ids fall through and nothing happens.
        when(id){
            "devices"->navigateToDevices()
            "call-history"->navigateToCallHistory()
            "contacts"->navigateToContacts()
            "dial-pad"->navigateToDialPad()
        }
    }
    private fun navigateToCallHistory() {
        //Remove the refs to avoid further notifications
        viewModel.apply {
            // Removed before postValue so this fragment's own observer does not rebuild its list
            // from the value it republishes.
            this.callActionMsg.removeObservers(viewLifecycleOwner)
        }
        viewModel.callActionMsg.postValue(action)
        //navigate to call history...
        findNavController().navigate(R.id.action_nav_call_select_call_history)
    }
    private fun navigateToContacts() {
        //Remove the refs to avoid further notifications
        viewModel.apply {
            this.callActionMsg.removeObservers(viewLifecycleOwner)
        }
        viewModel.callActionMsg.postValue(action)
        //navigate to contacts...
        findNavController().navigate(R.id.action_nav_call_select_call_contact)
    }
    /**
     * Unlike the other paths, this clears callActionNumber instead of reposting action, then opens
     * the device dialog with the list from readArguments, which may be empty.
     */
    private fun navigateToDevices() {
        //Remove the refs to avoid further notifications
        viewModel.apply {
            this.callActionMsg.removeObservers(viewLifecycleOwner)
            this.callActionNumber.removeObservers(viewLifecycleOwner)
        }
        viewModel.callActionNumber.postValue("") //clear
        CallManager.showSelectTransferMoveDeviceDialog(requireActivity(), action, devices)
        // Navigates to the call fragment right after opening the dialog.
        findNavController().navigate(R.id.action_nav_call_fragment)
    }

    private fun navigateToDialPad() {
        //Remove the refs to avoid further notifications
        viewModel.apply {
            this.callActionMsg.removeObservers(viewLifecycleOwner)
        }
        viewModel.callActionMsg.postValue(action)
        //navigate to dialpad...
        findNavController().navigate(R.id.action_nav_call_select_call_dialpad)
    }

    override fun onAction(action: MoveItem) {
       navigateToOption(action.id)
    }
    /**
     * Lifecycle runs this after onViewCreated, so the device list is built after the observers are
     * set; it is only read on a click.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        retainInstance = true


        arguments?.let {
            readArguments(it)
        }

        // Tied to viewLifecycleOwner, so the callback is removed when the view is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, callback)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater,container,savedInstanceState)
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.transfer_move_consult_layout, container, false)
    }

     override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        listOptionsView =  view.findViewById(R.id.moveOptionsList)
        listOptionsView.layoutManager = LinearLayoutManager(activity)

        loadingView = view.findViewById(R.id.loadingView)

        viewModel.callActionMsg.observe(viewLifecycleOwner, object : androidx.lifecycle.Observer<String>{
            override fun onChanged(it: String) {
                action = it
                // Only the exact ds_move string selects the move variant of the options; any other
                // action gets the default set.
                val options = if(action.isNotEmpty() && action==getString(R.string.ds_move))
                    MoveItem.arrayOfOptions(requireContext(), true)
                else
                    MoveItem.arrayOfOptions(requireContext(), false)

                // A new adapter is made on every emission instead of updating the existing one.
                listAdapter = MoveListOptionsAdapter(this@TransferMoveConsultFragment, options, requireContext())
                listOptionsView.adapter = listAdapter
            }
        })

        viewModel.callActionLoading.observe(viewLifecycleOwner, object : androidx.lifecycle.Observer<LoadingItem> {
            override fun onChanged(it: LoadingItem) {
                // Each LoadingItem sets both visibility and the displayed reason.
                loadingView.setLoading(it.show, it.reason)
            }
        })

    }

    val callback: OnBackPressedCallback = object : OnBackPressedCallback(
        true // default to enabled
    ) {
        // Disabling itself first lets the following onBackPressed reach the next handler instead
        // of returning here.
        override fun handleOnBackPressed() {
            CallManager.sipRetrieveHeldCall()
            isEnabled = false
            activity?.onBackPressed()
        }
    }

    companion object{
        const val FRAGMENT_ID = "transfer_fragment"
    }
}
