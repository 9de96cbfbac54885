/*
 * Builds a configurable alert dialog from fragment arguments and reports the user's choice through
 * the Fragment Result API. newInstance packs the title, message, button texts and flags into a
 * Bundle, onCreate unpacks them into fields, and onCreateDialog passes those fields to
 * applyDialogOptions to build the AlertDialog. A button press first posts Confirm or Cancel under
 * the Request key, then dismisses the dialog, then runs the matching optional callback. Callers
 * listen on DialogCommonKeys.Request and read the enum stored under Result.
 */
package com.torrovo.osmo.util

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import com.fennora.osmo.log.Log
import com.torrovo.osmo.R

/**
 * Bundle keys written by newInstance and read back in onCreate; both sides must use the same
 * names.
 */
private const val ARG_TITLE: String = "ARG_TITLE"
private const val ARG_MESSAGE: String = "ARG_MESSAGE"
private const val ARG_CONFIRM_BUTTON_TEXT: String = "ARG_CONFIRM_BUTTON_TEXT"
private const val ARG_CANCEL_BUTTON_TEXT: String = "ARG_CANCEL_BUTTON_TEXT"
private const val ARG_IS_CANCELABLE: String = "ARG_IS_CANCELABLE"
private const val ARG_IS_CONFIRMABLE: String = "ARG_IS_CONFIRMABLE"
private const val ARG_IS_CANCELABLE_WITH_BUTTON: String = "ARG_IS_CANCELABLE_WITH_BUTTON"

open class DialogCommon : DialogFragment() {

    private var dialogTitle: String? = null
    private var dialogMessage: String? = null
    private var confirmButtonText: String? = null
    private var cancelButtonText: String? = null
    /**
     * These callbacks are plain fields, not arguments, so they are null again when the system
     * recreates the fragment until a caller sets them.
     */
    var onConfirmCallback: (() -> Unit)? = null
    var onCancelCallback: (() -> Unit)? = null
    /**
     * Both start as true but are overwritten in onCreate whenever arguments exist.
     */
    private var showPositiveButton: Boolean = true
    private var showNegativeButton: Boolean = true

    private fun notifyCancel() {
        setFragmentResult(DialogCommonKeys.Request.name, bundleOf(DialogCommonKeys.Result.name to DialogCommonKeys.Cancel))
        Log.d(LOG_TAG, "onCancel invoked")
        this.dismiss()
    }

    private fun notifyConfirm() {
        setFragmentResult(DialogCommonKeys.Request.name, bundleOf(DialogCommonKeys.Result.name to DialogCommonKeys.Confirm))
        Log.d(LOG_TAG, "onConfirm invoked")
        this.dismiss()
    }

    private fun applyDialogOptions(builder: AlertDialog.Builder) {
        // Null or empty text falls back to the localized cancel string. newInstance defaults the
        // button texts to an empty string, so this fallback applies unless a caller passes text.
        val tempCancelButtonText = if (cancelButtonText.isNullOrEmpty()) {
            getString(R.string.cancel)
        } else cancelButtonText
        builder
            .setTitle(dialogTitle)

        // An empty message is skipped so no blank message area is shown.
        if (!dialogMessage.isNullOrEmpty())
            builder.setMessage(dialogMessage)
        if (showPositiveButton) {
            val tempConfirmButtonText = if (confirmButtonText.isNullOrEmpty()) {
                getString(R.string.ok)
            } else confirmButtonText
            builder.setPositiveButton(tempConfirmButtonText) { _, _ ->
                notifyConfirm()
                // The callback runs only after the result has been posted and the dismiss has been
                // requested.
                onConfirmCallback?.let { it() }
            }
        }

        // There are three cases. Cancelable with no negative button keeps cancel on. A negative
        // button always makes the builder cancelable, whatever the flag says. With neither, the
        // dialog cannot be cancelled. For example, isCancelable=false with hasNegativeButton=true
        // still gives a Cancel button and setCancelable(true).
        if (isCancelable && !showNegativeButton) {
            builder.setCancelable(isCancelable)
        }
        else if (showNegativeButton) {
            builder.setNegativeButton(tempCancelButtonText) { _, _ ->
                notifyCancel()
                onCancelCallback?.let { it() }
            }
            builder.setCancelable(true)
        }
        else {
            builder.setCancelable(false)
        }
    }

    override fun getTheme() = R.style.AppTheme_NoTitle_FullScreenDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, as with the bare constructor, the fields keep their defaults: both
        // buttons shown and the fragment's own cancelable setting.
        arguments?.let {
            dialogTitle = it.getString(ARG_TITLE)
            dialogMessage = it.getString(ARG_MESSAGE)
            confirmButtonText = it.getString(ARG_CONFIRM_BUTTON_TEXT)
            cancelButtonText = it.getString(ARG_CANCEL_BUTTON_TEXT)
            // If the positive button should be displayed, default is true
            showPositiveButton = it.getBoolean(ARG_IS_CONFIRMABLE)
            // If cancelable, default is false
            isCancelable = it.getBoolean(ARG_IS_CANCELABLE)
            // If the negative button should be displayed, default is true
            showNegativeButton = it.getBoolean(ARG_IS_CANCELABLE_WITH_BUTTON)
        }
    }

    /**
     * Check onCreate():
     *
     * isCancelable -> set to be cancelable to use on cancel and onDismiss callback.
     *
     * builder.setCancelable -> use for positive button, to determine cancel when clicking outside popup
     *
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // requireActivity throws if the fragment is not attached to an activity.
        val builder = AlertDialog.Builder(requireActivity())
        applyDialogOptions(builder)
        return builder.create().apply {
            // Outside taps never dismiss the dialog, even when it is cancelable.
            setCanceledOnTouchOutside(false) // Prevents dismiss the dialog when tapping outside
        }
    }

    companion object {
        const val LOG_TAG = "[DialogCommon]"

        /**
         * JvmStatic lets Java call DialogCommon.newInstance directly. The title and message may be
         * null; a null or empty message leaves the message area out.
         */
        @JvmStatic
        fun newInstance(
            title: String? = null,
            message: String? = null,
            positiveButtonText: String? = "",
            cancelButtonText: String? = "",
            isCancelable: Boolean = false,
            hasPositiveButton: Boolean = true,
            hasNegativeButton: Boolean = true
        ): DialogCommon {
            return DialogCommon().apply {
                arguments = Bundle().apply {
                    putString(ARG_TITLE, title)
                    putString(ARG_MESSAGE, message)
                    putString(ARG_CONFIRM_BUTTON_TEXT, positiveButtonText)
                    putString(ARG_CANCEL_BUTTON_TEXT, cancelButtonText)
                    putBoolean(ARG_IS_CANCELABLE, isCancelable)
                    putBoolean(ARG_IS_CONFIRMABLE, hasPositiveButton)
                    putBoolean(ARG_IS_CANCELABLE_WITH_BUTTON, hasNegativeButton)
                }
            }
        }
    }
}
