package com.torrovo.osmo.util

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.fennora.osmo.IntentUtils
import com.fennora.osmo.log.Log
import com.fennora.osmo.util.UserLoginHandler
import com.torrovo.osmo.R
import com.torrovo.osmo.login.my2fa.ComposeLoginActivity
import com.torrovo.osmo.login.my2fa.compose.login.login.LoginScreenViewModel
import kotlinx.coroutines.launch

/**
 * A confirmation dialog fragment prompting the user to sign out
 *
 * Custom messages and button text can be provided.
 * Confirming starts the logout, the dialog is dismissed once the logout has completed;
 * cancelling dismisses the dialog right away
 *
 * The result for this fragment is a FragmentResult to the "Request" request key
 */
class DialogSignOutFragment : DialogFragment() {
  /**
   * Plain properties are not kept in the arguments, so both callbacks are null again after the
   * fragment is recreated and must be set again by the host.
   */
  var onConfirmCallback: (() -> Unit)? = null // Property for confirm result
  var onCancelCallback: (() -> Unit)? = null  // Property for cancel result
  private var title: String? = null
  private var message: String? = null
  private var confirmButtonText: String? = null
  private var cancelButtonText: String? = null
  internal var hasSessionExpired: Boolean = false

  //Booleans to handle the visibility of the buttons
  private var isConfirmable: Boolean = true
  private var isCancelableWithButton: Boolean = true

  /**
   * Scoped to this fragment, so both flows stop when the dialog's view is destroyed.
   */
  private val viewModel: LoginScreenViewModel by viewModels()
  /**
   * Registered at construction because registerForActivityResult must run before the fragment is
   * created. Both result codes finish the web logout, so a cancelled or failed web page still
   * completes the logout.
   */
  private val logoutLauncher =
    registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
      if (it.resultCode == Activity.RESULT_OK) {
        viewModel.webLogoutComplete()
      } else {
        viewModel.webLogoutComplete()
      }
    }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    arguments?.let { bundle ->
      title = bundle.getString(ARG_TITLE)
      message = bundle.getString(ARG_MESSAGE)
      confirmButtonText = bundle.getString(ARG_CONFIRM_BUTTON_TEXT)
      cancelButtonText = bundle.getString(ARG_CANCEL_BUTTON_TEXT)
      isConfirmable = bundle.getBoolean(ARG_IS_CONFIRMABLE)
      // This is DialogFragment.isCancelable. When false, the back press does not dismiss the
      // dialog and the cancel button stays hidden.
      isCancelable = bundle.getBoolean(ARG_IS_CANCELABLE)
      isCancelableWithButton = bundle.getBoolean(ARG_IS_CANCELABLE_WITH_BUTTON)
      hasSessionExpired = bundle.getBoolean(ARG_HAS_EXPIRED)
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View {
    val root = inflater.inflate(R.layout.dialog_sign_out_fragment, container, false)
    // Touching outside never dismisses the dialog, even when it is cancelable.
    dialog?.setCanceledOnTouchOutside(false)
    val okString = resources.getString(R.string.ok)
    val cancelString = resources.getString(R.string.cancel)
    val messageView = root.findViewById<TextView>(R.id.dialog_heading)
    val subheadingView = root.findViewById<TextView>(R.id.dialog_subheading)

    val confirmButton = root.findViewById<Button>(R.id.button_dialog_confirm)
    val cancelButton = root.findViewById<Button>(R.id.button_dialog_cancel)

    messageView.text = title
    if (message != null) {
      subheadingView.text = message
      subheadingView.visibility = View.VISIBLE
    } else {
      subheadingView.visibility = View.GONE
    }

    // The exact text "Confirm" or "Cancel", or an empty text such as the newInstance default of "",
    // is swapped for the localized string.
    confirmButton.text = if (confirmButtonText.isNullOrEmpty() || confirmButtonText == "Confirm") okString else confirmButtonText
    cancelButton.text = if (cancelButtonText.isNullOrEmpty() || cancelButtonText == "Cancel") cancelString else cancelButtonText

    confirmButton.setOnClickListener { onConfirmClick(it) }
    // The cancel button needs both flags. With the newInstance default isCancelable = false, it
    // stays hidden even when hasNegativeButton is true.
    if (isCancelable && isCancelableWithButton) {
      cancelButton.visibility = View.VISIBLE
      cancelButton.setOnClickListener { onCancelClick(it) }
    } else {
      cancelButton.visibility = View.GONE
    }
    if (!isConfirmable) {
      confirmButton.visibility = View.GONE
    }

    return root
  }

  override fun onStart() {
    super.onStart()
    // Ensure the root can fill the screen as per MATCH_PARENT rule in the XML file
    dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    dialog?.window?.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val flow = viewModel.logoutPageFlow
    val state = Lifecycle.State.STARTED
    // Collection runs only while the view is at least STARTED, so the logout page is never
    // launched while stopped. It restarts each time the view returns to STARTED.
    viewLifecycleOwner.lifecycleScope.launch {
      viewLifecycleOwner.repeatOnLifecycle(state) {
        flow.collect {
          logoutLauncher.launch(it)
          Log.d(LOG_TAG, "Launch logout")
        }
      }
    }
    viewModel.logoutCompletedFlow.apply {
      viewLifecycleOwner.lifecycleScope.launch {
        viewLifecycleOwner.repeatOnLifecycle(state) {
          collect {
            IntentUtils.resetIntentData(activity)
            // An expired session reopens the login screen in a new task, flagged as a re-login.
            // Otherwise the app-wide logout process runs instead.
            if (hasSessionExpired) {
              val intent = Intent(requireActivity(), ComposeLoginActivity::class.java)
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
              intent.putExtra("Re-login", true)
              requireActivity().startActivity(intent)
            } else {
              UserLoginHandler.startLogoutProcess(requireActivity().application)
            }
            // The dialog closes only after logout completes. It stays up while the web logout page
            // is shown.
            dialog?.dismiss()
            Log.d(LOG_TAG, "Logout Done")
          }
        }
      }
    }
  }

  private fun handleConfirm() {
    // The fragment result is posted before the logout starts, under key "Request" with "Result"
    // set to "Confirm" or "Cancel".
    setFragmentResult("Request", bundleOf("Result" to "Confirm"))
    viewModel.logout()
  }

  private fun handleCancel() {
    setFragmentResult("Request", bundleOf("Result" to "Cancel"))
    // Cancelling does not wait on either flow; the dialog closes right after the token is marked.
    viewModel.corruptAccessToken()
    Log.d(LOG_TAG, "Access token is now corrupt")
    dismiss()
  }

  //Callback method for confirm button
  private fun onConfirmClick(view: View) {
    handleConfirm() // Call the confirm handler
    // The callback runs as soon as logout starts, not when it completes.
    onConfirmCallback?.invoke() // Invoke the confirm callback
  }

  //Callback method for cancel button
  private fun onCancelClick(view: View) {
    handleCancel() // Call the cancel handler
    onCancelCallback?.invoke() // Invoke the cancel callback
  }

  companion object {
    const val LOG_TAG = "[DialogSignOutFragment]"
    private const val ARG_TITLE = "ARG_TITLE"
    private const val ARG_MESSAGE = "ARG_MESSAGE"
    private const val ARG_CONFIRM_BUTTON_TEXT = "ARG_CONFIRM_BUTTON_TEXT"
    private const val ARG_CANCEL_BUTTON_TEXT = "ARG_CANCEL_BUTTON_TEXT"
    private const val ARG_IS_CANCELABLE = "ARG_IS_CANCELABLE"
    private const val ARG_IS_CONFIRMABLE = "ARG_IS_CONFIRMABLE"
    private const val ARG_IS_CANCELABLE_WITH_BUTTON = "ARG_IS_CANCELABLE_WITH_BUTTON"
    private const val ARG_HAS_EXPIRED = "ARG_HAS_EXPIRED"

    /**
     * @param title The prompt to show user in the dialog
     * @param message An optional message for the user in the dialog
     * @param positiveButtonText Text to show on the confirm button
     * @param cancelButtonText Text to show on the cancel button
     * @param isCancelable When false the cancel button will be hidden
     * @param hasPositiveButton When false the positive button will be hidden
     * @param hasNegativeButton When false the negative button will be hidden
     * @param isSessionExpired When true the login screen is opened again after logout
     */
    @JvmStatic
    fun newInstance(
      title: String? = null,
      message: String? = null,
      positiveButtonText: String = "",
      cancelButtonText: String = "",
      isCancelable: Boolean = false,
      hasPositiveButton: Boolean = true,
      hasNegativeButton: Boolean = true,
      isSessionExpired: Boolean = false,
    ): DialogSignOutFragment {
      return DialogSignOutFragment().apply {
        arguments = Bundle().apply {
          putString(ARG_TITLE, title)
          putString(ARG_MESSAGE, message)
          putString(ARG_CONFIRM_BUTTON_TEXT, positiveButtonText)
          putString(ARG_CANCEL_BUTTON_TEXT, cancelButtonText)
          putBoolean(ARG_IS_CANCELABLE, isCancelable)
          putBoolean(ARG_IS_CONFIRMABLE, hasPositiveButton)
          putBoolean(ARG_IS_CANCELABLE_WITH_BUTTON, hasNegativeButton)
          putBoolean(ARG_HAS_EXPIRED, isSessionExpired)
        }
      }
    }
  }
}
