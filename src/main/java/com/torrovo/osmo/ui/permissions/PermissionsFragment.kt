/*
 * Shows a full-screen dialog listing the app's permissions and lets the user request each one or
 * open system settings for it. The list comes from PermissionsViewModel through its LiveData:
 * onResume asks the view model to reload grant states, and the observer set up in onViewCreated
 * pushes each new list into the adapter. Item clicks either start a runtime request through
 * PermissionManager or open settings. When the caller asked for a result, onDestroyView reports
 * the phone and microphone grant flags back through the fragment result API.
 */
package com.torrovo.osmo.ui.permissions

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import androidx.recyclerview.widget.RecyclerView
import com.telderen.osmc.dialogs.base.AppRetainDialogFragment
import com.fennora.osmo.Constants
import com.fennora.osmo.log.Log
import com.torrovo.osmo.R
import com.torrovo.osmo.extension.activityViewModelBuilder
import com.torrovo.osmo.extension.delegate
import com.torrovo.osmo.util.permission.PermissionManager
import com.torrovo.osmo.util.permission.PermissionResponse
import com.torrovo.osmo.util.permission.PermissionType
import com.torrovo.osmo.util.permission.Result

class PermissionsFragment: AppRetainDialogFragment(), PermissionsAdapter.OnClickListener {

    companion object {
        const val FRAGMENT_ID = "permission_fragment"
    }

    private val viewModel by activityViewModelBuilder { PermissionsViewModel(requireActivity().application) }
    /**
     * Read once in onCreate, so clearing the arguments later does not stop the result from being
     * sent in onDestroyView.
     */
    private var requestResult: Boolean = false

    private val backPressedCallback = object : OnBackPressedCallback(false) { // default to disabled

        override fun handleOnBackPressed() {
            // With the arguments cleared, a later registerBackPressedCallback finds no Compose key
            // and leaves the callback's enabled state alone.
            arguments?.clear()
            closeDialog()
        }
    }

    /**
     * Enables the back callback only when the request comes from Compose
     */
    private fun registerBackPressedCallback() = arguments?.let { bundle ->
        if(bundle.containsKey("com.torrovo.osmo.extra.PERMISSIONS_FROM_COMPOSE")) {
            // Any value other than "Compose" leaves the callback disabled, so back presses fall
            // through to the activity's other handlers.
            backPressedCallback.isEnabled = (bundle.getString("com.torrovo.osmo.extra.PERMISSIONS_FROM_COMPOSE") == "Compose")
            requireActivity().onBackPressedDispatcher.addCallback(
                viewLifecycleOwner,
                backPressedCallback
            )
        }

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // arguments may be null, which makes getBoolean yield a nullable Boolean; comparing with
        // true turns missing arguments into false.
        requestResult = (arguments?.getBoolean(Constants.ARG_REQUEST_RESULT) == true)
        // Set before the dialog is created, which happens ahead of onCreateView.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_AppOsmo_NoActionBar)
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?

    ): View? {
        return inflater.inflate(R.layout.permissions_fragment, container, false)

    }

    override fun onDestroyView() {
        // The grant flags are read from the view model at this point, so they reflect the last
        // reload done in onResume.
        if(requestResult)
            sendResultToUserPreferences()
        super.onDestroyView()
    }

    override fun onItemClicked(item: PermissionItem) {

        // A granted or always-denied permission cannot be changed by a runtime prompt, so the user
        // is sent to the matching settings screen instead.
        if (item.isGranted || item.isAlwaysDenied) {
            navigateToSettings(item)
        } else {
            PermissionManager.getPermissionsGeneric(
                item,
                requireActivity(),
                object : PermissionResponse {
                    override fun onPermissionGranted() {
                        Log.d("PermissionsFragment", "onPermissionGranted $item")
                    }

                    override fun onPermissionDenied() {
                        Log.d("PermissionsFragment", "onPermissionDenied $item")
                    }

                    override fun onPermissionChange(permission: Result) {
                        Log.d(
                            "PermissionsFragment",
                            "onPermissionChange $item, $permission"
                        )
                    }

                    // This is the only callback that changes view model state; granted and denied
                    // outcomes are only logged, and the grant flags refresh on the next onResume.
                    override fun onPermissionAlwaysDenied(result: Result) {
                        viewModel.setAlwaysDeniedValueOnItemData(item, result.alwaysDenied)
                    }
                })
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume picks up changes the user made in system settings while the
        // app was in the background.
        viewModel.updateData()
        registerBackPressedCallback()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle(R.string.permissionsNeeded)
        // The arrow goes through the activity's back dispatch, so an enabled backPressedCallback
        // handles it in the same way as a hardware back press.
        toolbar.setNavigationOnClickListener { activity?.onBackPressed() }

        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view_permissions)
        // The adapter starts empty; the observer below fills it with the view model's current list
        // as soon as the view lifecycle becomes active.
        val adapter = PermissionsAdapter(arrayListOf(), this)
        recyclerView.delegate(adapter)
        viewModel.livePermissionsData.observe(viewLifecycleOwner) {
            it?.let {
                Log.d("PermissionsFragment", "Observer data update to $it")
                adapter.updateData(it)
            }

        }
    }

    private fun navigateToSettings(item: PermissionItem) {
        Log.d("PermissionsFragment","onPermissionNavigateToSettings $item")
        // The overlay permission has its own settings screen addressed by the package URI, and the
        // result is delivered to the activity rather than to this fragment.
        if (item.id == PermissionType.SYSTEM_ALERT_WINDOW) {
            val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${activity?.packageName}"))
            activity?.startActivityForResult(intent, 9)
        } else if (isAdded) {
            PermissionManager.startApplicationSettings(requireActivity())
        }
    }

    private fun sendResultToUserPreferences() {
        Log.d("PermissionsFragment", "sendResultToUserPreferenceFragment() invoked")
        val bundle = Bundle()
        // Only the phone and microphone entries are written; a key is missing when its item is
        // absent. For example, phone granted and microphone denied gives
        // ARG_PHONE_PERM_GRANTED=true and ARG_MIC_PERM_GRANTED=false.
        viewModel.getPermissionData().forEach {
            if(it.id == PermissionType.PHONE) {
                bundle.putBoolean(Constants.ARG_PHONE_PERM_GRANTED, it.isGranted)
            } else if(it.id == PermissionType.MICROPHONE) {
                bundle.putBoolean(Constants.ARG_MIC_PERM_GRANTED, it.isGranted)
            }
        }
        setFragmentResult(Constants.ARG_REQUEST_KEY_RESULT, bundle)
    }
}
