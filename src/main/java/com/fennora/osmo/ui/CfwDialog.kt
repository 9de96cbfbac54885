/*
 * Edits one call-forwarding rule in a preference dialog: unconditional, on busy or on no answer,
 * chosen by the preference key. The library's onCreateDialog calls onBindDialogView first, which
 * finds the destination field and the shared preferences. It then calls onPrepareDialogBuilder,
 * which fills the field with the stored destination, adds buttons by stored status and sets
 * forwardingType. onClick records which button was pressed. On close, the trimmed destination goes
 * through OsmoService.sip when the service is on and connectionState is 3, otherwise through the
 * REST forwarding settings when logged in, otherwise an error alert is shown.
 */
package com.fennora.osmo.ui

import android.app.Dialog
import android.content.DialogInterface
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.preference.DialogPreference
import androidx.preference.PreferenceDialogFragmentCompat
import androidx.preference.PreferenceManager
import com.fennora.osmo.log.Log
import com.fennora.osmo.restservice.connection.RestService
import com.fennora.osmo.restservice.servlet.RestUser
import com.torrovo.osmo.R
import net.norrilio.webclient.protobuf.rules.ForwardItem

class CfwDialog : PreferenceDialogFragmentCompat(), TextWatcher {
    private lateinit var dialogBuilder: AlertDialog.Builder
    /**
     * Starts at 0, which is none of BUTTON_POSITIVE (-1) or BUTTON_NEUTRAL (-3), so closing
     * without one of those buttons sends nothing.
     */
    private var clickedButton: Int = 0
    private lateinit var destinationInput: EditText
    // 1 = unconditional, 2 = on busy, 3 = no answer
    private var forwardingType: Int = -1
    private var callBackListener: CfwDialogCallBackListener? = null
    private lateinit var settings: SharedPreferences

    companion object {
        const val DIALOG_FRAGMENT_TAG = "CfwDialog"

        @JvmStatic
        fun newInstance(
            key: String,
            callBackListener: CfwDialogCallBackListener? = null
        ): CfwDialog {
            // The listener is kept only in the field, not in the arguments bundle; the key goes
            // under "key", where the base fragment looks up its preference.
            val dialog = CfwDialog()
            dialog.callBackListener = callBackListener
            val fragmentArguments = Bundle()
            fragmentArguments.putString("key", key)
            dialog.arguments = fragmentArguments
            return dialog
        }
    }

    /**
     * Reads from the settings set in onBindDialogView, so it must not run before that hook.
     */
    private fun getDestination(): String? {
        return when (forwardingType) {
            1 -> settings.getString("cfw_all_dest", "")
            2 -> settings.getString("cfw_busy_dest", "")
            3 -> settings.getString("cfw_na_dest", "")
            else -> ""
        }
    }
    private fun getStatus(): Int {
        return when (forwardingType) {
            1 -> settings.getInt("cfw_all_status", -1)
            2 -> settings.getInt("cfw_busy_status", -1)
            3 -> settings.getInt("cfw_na_status", -1)
            else -> -1
        }
    }

    /**
     * An empty destination or state false clears the item's address instead of storing one. For
     * example, type 2 with state true and destination "" still ends with address "". A missing
     * ForwardItem is created first, so the cleared or set item is always written back.
     */
    private fun updateForwarding(cfwType: Int, state:Boolean, destination: String) {
        val restService=RestUser.getInstance()
        val currentSettings = restService.forwardingSettings.value
        if (currentSettings != null) {
            when(cfwType){
                1 -> {
                    var unconditionally = currentSettings.forwardUnconditionally
                    if (unconditionally == null) unconditionally = ForwardItem()
                    if(TextUtils.isEmpty(destination) || !state){
                        unconditionally?.address = ""
                    } else {
                        unconditionally?.address = destination
                        // Only the unconditional branch touches forwardingActivated, and only when
                        // enabling with a non-empty destination.
                        currentSettings.forwardingActivated = state
                    }
                    currentSettings.forwardUnconditionally = unconditionally
                }
                2 ->{
                    var forwardOnBusy = currentSettings.forwardOnBusy
                    if(forwardOnBusy == null) forwardOnBusy = ForwardItem()
                    if(TextUtils.isEmpty(destination) || !state){
                        forwardOnBusy?.address = ""
                    } else {
                        forwardOnBusy?.address = destination
                    }
                    currentSettings.forwardOnBusy = forwardOnBusy
                }
                3 ->{
                    var forwardOnNA = currentSettings.forwardAfterTime
                    if(forwardOnNA == null) forwardOnNA = ForwardItem()
                    if(TextUtils.isEmpty(destination) || !state){
                        forwardOnNA?.address = ""
                    } else {
                        forwardOnNA?.address = destination
                    }
                    currentSettings.forwardAfterTime = forwardOnNA
                }
            }
        }
        restService.updateForwardingSettings(currentSettings)
    }
    private fun bindPreference(
        bldr: AlertDialog.Builder,
        text: EditText,
        prefDestinationKey: String,
        prefStatusKey: String
    ) {
        val sd = PreferenceManager.getDefaultSharedPreferences(requireContext())
        // A status of 0 here (nothing stored) matches neither case in addButtons, so the builder
        // keeps the base fragment's default buttons.
        val status = sd.getInt(prefStatusKey, 0)
        val destination = sd.getString(prefDestinationKey, "")

        addButtons(status, bldr)
        text.setText(destination)
    }

    /**
     * Status 1 offers update and disable, status 2 offers enable. Both reuse the positive slot,
     * and only status 1 adds the neutral button that onDialogClosed treats as disable.
     */
    private fun addButtons(status: Int, bldr: AlertDialog.Builder) {
        when (status) {
            1 -> {
                bldr.setPositiveButton(
                    requireContext().getString(R.string.preference_cfw_update_btn),
                    this
                )
                bldr.setNeutralButton(
                    requireContext().getString(R.string.menu_disable),
                    this
                )
            }
            2 -> {
                bldr.setPositiveButton(
                    requireContext().getString(R.string.menu_enable),
                    this
                )
            }
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        // Works only after the dialog exists and has been shown; getButton returns the button that
        // the builder created.
        val dialog = dialog as AlertDialog
        // Disabling on empty text stops an empty destination from being sent with the positive
        // button.
        if (s.toString().isEmpty()) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled = false
        } else {
            if (!dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled = true
            }
        }
    }

    override fun onBindDialogView(view: View) {
        super.onBindDialogView(view)
        destinationInput = view.findViewById(R.id.cfw_destination)
        settings = PreferenceManager.getDefaultSharedPreferences(requireContext())
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        super.onClick(dialog, which)
        // Keeps the raw button id, because onDialogClosed only receives a boolean and must tell
        // neutral apart from positive.
        clickedButton = which
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The super call runs onBindDialogView and onPrepareDialogBuilder, which assign
        // dialogBuilder; without it the lateinit access below would throw.
        super.onCreateDialog(savedInstanceState)
        return dialogBuilder.create()
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        var showMessage = false
        when (clickedButton) {
            DialogInterface.BUTTON_POSITIVE -> {
                val destination = getDestination()
                // The trim lambda drops leading and trailing characters up to the space code
                // point, control characters included. For example, with status 1, stored "123" and
                // input " 123 ", the comparison matches and nothing is sent; with status 2 it is
                // always sent.
                val status = getStatus()
                // Nothing to send if forwarding is active and the destination is unchanged
                if(status == 2 || !destination.equals(destinationInput.text.toString().trim { it <= ' ' }, true)){
                    // The SIP path is preferred over REST; connectionState must be exactly 3.
                    if (OsmoService.isOn() && OsmoService.sip?.connectionState == 3){
                        OsmoService.sip?.setForwarding(
                            forwardingType,
                            true,
                            destinationInput.text.toString().trim { it <= ' ' },
                            0
                        )
                    }else if(RestService.isLoggedIn()){
                        updateForwarding(forwardingType, true, destinationInput.text.toString().trim { it <= ' ' })
                    }else{
                        showMessage = true
                    }
                }
            }
            // Disable sends state false with the current text; on the REST path that clears the
            // rule's address.
            DialogInterface.BUTTON_NEUTRAL -> {
                if (OsmoService.isOn() && OsmoService.sip?.connectionState == 3){
                    OsmoService.sip?.setForwarding(
                        forwardingType,
                        false,
                        destinationInput.text.toString().trim { it <= ' ' },
                        0
                    )
                }else if(RestService.isLoggedIn()){
                    updateForwarding(forwardingType, false, destinationInput.text.toString().trim { it <= ' ' })
                }else{
                    showMessage = true
                }
            }
        }
        // The flag is set only when neither path could be used, so a skipped unchanged positive
        // click shows no error.
        if(showMessage){
            Log.d("CfwDialog",  "onDialogClosed(): CFW not supported no option to send config: "+
                    "REST login:" + RestService.isLoggedIn()+
                    ", OsmoService ON: " + OsmoService.isOn()+
                    ", Connection state: " + (OsmoService.sip?.let { "'${it.connectionState}'" } ?: "null")
            )
            MessageBox.instance().showAlert(
                context,
                requireContext().getString(R.string.Error),
                requireContext().getString(R.string.config_failure)
            )
        }
        // Runs on every close, including cancel and no-change, so the caller is always notified.
        callBackListener?.onDismiss()
    }

    override fun onPrepareDialogBuilder(builder: AlertDialog.Builder) {
        super.onPrepareDialogBuilder(builder)
        // Stored so onCreateDialog can build its returned dialog from this same builder, with the
        // buttons added here.
        dialogBuilder = builder
        val pref: DialogPreference = preference

        // Key matching ignores case, and "cfw_nr" maps to the "cfw_na_*" preference keys.
        if (pref is CfwDialogPreference) {
            val key = pref.key
            when {
                "cfw_all".equals(key, true) -> {
                    bindPreference(builder, destinationInput, "cfw_all_dest", "cfw_all_status")
                    forwardingType = 1
                }
                "cfw_busy".equals(key, true) -> {
                    bindPreference(builder, destinationInput, "cfw_busy_dest", "cfw_busy_status")
                    forwardingType = 2
                }
                "cfw_nr".equals(key, true) -> {
                    bindPreference(builder, destinationInput, "cfw_na_dest", "cfw_na_status")
                    forwardingType = 3
                }
            }
        }

        // Registered after bindPreference has set the stored text, so that initial setText does
        // not reach afterTextChanged before the dialog exists.
        destinationInput.addTextChangedListener(this)
    }
}
