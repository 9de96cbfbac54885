/*
 * Runs a dial pad screen with a digits field, a contacts list filtered by what is typed, and call,
 * video and add-contact buttons. Each edit of the field enables or disables the call buttons and
 * refilters the contacts against the contact view model's list. Tapping a contact copies its phone
 * number into the field. A call goes through permission checks and then either to CallManager or,
 * once an action string has arrived from the call view model, back to the call screen through
 * navigation. The tone manager is set up in onResume and released in onPause.
 */
package com.torrovo.osmo.ui.dialpad

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.telderen.osmc.OsmoEngine
import com.telderen.osmc.activities.base.FragmentHostActivity
import com.telderen.osmc.dialogs.base.AppRetainDialogFragment
import com.fennora.osmo.cc.CallManager
import com.fennora.osmo.cc.OsmoStateManager
import com.fennora.osmo.log.Log
import com.fennora.osmo.settings.DefaultPrefs
import com.fennora.osmo.ui.OsmoService
import com.fennora.osmo.ui.adapters.ContactsAdapter
import com.fennora.osmo.ui.fragments.AddContactFragment
import com.fennora.osmo.ui.listeners.DialPadListener
import com.fennora.osmo.ui.listeners.RecyclerItemClickListener
import com.fennora.osmo.util.CustomLayoutManager
import com.fennora.osmo.viewmodels.CallCommunicatorViewModel
import com.fennora.osmo.viewmodels.ContactViewModel
import com.torrovo.osmo.CallGraphDirections
import com.torrovo.osmo.R
import com.torrovo.osmo.extension.activityViewModelBuilder
import com.torrovo.osmo.phone.HapticFeedback
import com.torrovo.osmo.phone.ToneManager
import com.torrovo.osmo.util.UcContactUtil
import com.torrovo.osmo.util.permission.PermissionManager
import com.torrovo.osmo.util.permission.PermissionType
import com.torrovo.osmo.widget.DigitsEditText
import net.norrilio.webclient.protobuf.contact.Contact

/**
 * Acts as its own click and long-click listener, so both handlers dispatch on the id of the view
 * that fired.
 */
class DialpadFragment : AppRetainDialogFragment(), View.OnLongClickListener, View.OnClickListener {

    private lateinit var callButton: AppCompatImageButton
    private lateinit var videoButton: AppCompatImageButton
    private lateinit var addContactButton: AppCompatImageButton
    private lateinit var digits: DigitsEditText
    private lateinit var contactsRecycler: RecyclerView
    private lateinit var toolbar: Toolbar
    /**
     * Set only by the callActionMsg observer; every reader checks isInitialized first, because
     * nothing arrives until the view model emits.
     */
    private lateinit var action: String
    private var contactsAdapter: ContactsAdapter? = null
    private var selectedContact: Contact? = null
    /**
     * Handed to each new ContactsAdapter; refreshContacts and filterContacts clear and refill this
     * same list in place.
     */
    private val contacts = ArrayList<Contact>()
    /**
     * The last filter text, reapplied by refreshContacts whenever a new contact list arrives.
     */
    private var query: String = ""
    private val contactViewModel by activityViewModels<ContactViewModel>()
    private lateinit var dialPadListener: DialPadListener
    private val callViewModel: CallCommunicatorViewModel by activityViewModelBuilder {
        CallCommunicatorViewModel(application)
    }
    private var toneManager: ToneManager = ToneManager.instance
    private var hapticFeedback = HapticFeedback()

    /**
     * The emitted value is ignored; each change just re-asks OsmoEngine whether video calling is
     * possible.
     */
    private fun observeVideoSupported() {
        OsmoStateManager.videoSupported().observe(viewLifecycleOwner) {
            updateVideoButtonVisibility()
        }
    }

    /**
     * Builds a fresh adapter over the new data, then reapplies the current query. filterContacts
     * empties the list again unless the query is non-empty, so with nothing typed the list ends up
     * empty.
     */
    private fun refreshContacts(contactDataList: List<Contact>?) {
        // Without an attached activity, createContactsAdapter would return null.
        if (!isAdded) {
            Log.d(FRAG_TAG, "refresh() ignored fragment is not Added to activity")
            return
        }
        contacts.clear()
        if (contactDataList != null)
            contacts.addAll(contactDataList)
        contactsAdapter = createContactsAdapter()
        contactsRecycler.swapAdapter(contactsAdapter, false)
        filterContacts(query)
    }

    companion object {
        const val FRAGMENT_ID = "dialpad_fragment"

        private const val FRAG_TAG = "DialpadFragment"
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        hapticFeedback.init(context, true)
    }

    override fun onClick(v: View) {
        Log.d(FRAG_TAG, "clicked: button!!!!!!!!!!!!!!!")
        when (v.id) {
            R.id.call -> {
                placeCall(v, false)
            }
            R.id.video -> {
                placeCall(v, true)
            }
            R.id.backspace -> {
                dialPadListener.onPressed(v, true)
            }
            R.id.digits -> {
                // The cursor appears on tap only when there is text to edit.
                if (!isDigitsEmpty())
                    digits.isCursorVisible = true
            }
            R.id.add -> {
                openAddContact()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialpad_fragment, container, false)
        toolbar = view.findViewById(R.id.toolbar)
        toolbar.inflateMenu(R.menu.contacts)
        toolbar.setTitleTextColor(Color.WHITE)
        toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        toolbar.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.action_search_contacts -> openGroupFragment()
            }; true
        }
        // Runs before any action can be observed, so the toolbar starts hidden unless action was
        // already set earlier.
        updateToolbarVisibility()
        digits = view.findViewById(R.id.digits)
        digits.isCursorVisible = false
        digits.setOnClickListener(this)
        digits.setOnLongClickListener(this)
        digits.addTextChangedListener(createDigitsWatcher())
        val delete = view.findViewById<AppCompatImageButton>(R.id.backspace)
        delete.setOnClickListener(this)
        delete.setOnLongClickListener(this)
        addContactButton = view.findViewById(R.id.add)
        addContactButton.setOnClickListener(this)
        callButton = view.findViewById(R.id.call)
        callButton.setOnClickListener(this)
        videoButton = view.findViewById(R.id.video)
        videoButton.setOnClickListener(this)
        updateVideoButtonVisibility()

        // The listener is built only when the layout contains the key views. The backspace click
        // and the zero long-press both call it, so they rely on that layout.
        if (view.findViewById<View>(R.id.one) != null) {
            //Initialize the Dialer
            dialPadListener =
                DialPadListener(view, toneManager, digits, hapticFeedback, activity, false, this)
        }
        return view
    }

    private fun createDigitsWatcher() = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        // Example: typing "12" enables both buttons and filters by "12". Clearing the field
        // filters by "" instead, which empties the list. The buttons then stay enabled only if a
        // last-dialed number is stored, since placeCall would recall it.
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            var q = ""
            if (isDigitsEmpty()) {
                digits.isCursorVisible = false
                val isActionEnabled =
                    !TextUtils.isEmpty(DefaultPrefs.getLastDialedDigits(context))
                callButton.isEnabled = isActionEnabled
                videoButton.isEnabled = isActionEnabled
            } else {
                callButton.isEnabled = true
                videoButton.isEnabled = true
                q = digits.text.toString()
            }
            filterContacts(q)
        }

        override fun afterTextChanged(s: Editable) {
        }
    }

    private fun updateToolbarVisibility() {
        toolbar.visibility =
            if (::action.isInitialized && !TextUtils.isEmpty(action)) View.VISIBLE else View.GONE
    }

    /**
     * Guarded because the observer can fire before onCreateView assigns the button, and context is
     * null once the fragment is detached.
     */
    private fun updateVideoButtonVisibility() {
        if (::videoButton.isInitialized) {
            context?.let {
                videoButton.visibility =
                    if (OsmoEngine.isVideoCallPossible(it)) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Only fills the field and does not dial; setDigits ignores an empty stored value.
     */
    private fun dialLastNumber() {
        val lastDialedDigits = DefaultPrefs.getLastDialedDigits(context)
        setDigits(lastDialedDigits)
    }

    /**
     * Stores the query, then reloads the view model's contacts only when the query is non-empty,
     * and hands the query to the adapter's filter. A null adapter skips the filtering silently.
     */
    private fun filterContacts(query: String) {
        this.query = query
        contacts.clear()
        if (!TextUtils.isEmpty(this.query)) {
            if (contactViewModel.contactDataList?.value != null)
                contacts.addAll(contactViewModel.contactDataList?.value as ArrayList<Contact>)
        }
        contactsAdapter?.setQueryFilter(this.query)
        contactsAdapter?.filter?.filter(this.query)
    }

    /**
     * With digits entered, the new contact is prefilled with them as its business phone; otherwise
     * a null contact is passed.
     */
    private fun openAddContact() {
        var contact: Contact? = null
        if (!isDigitsEmpty()) {
            contact = Contact()
            contact.businessPhone = digits.text.toString()
        }
        val addContactFragment = AddContactFragment()
        addContactFragment.arguments = Bundle().apply {
            putSerializable("com.torrovo.osmo.extra.ADD_CONTACT", contact)
            putString("com.torrovo.osmo.extra.IMG_URI", null)
        }
        navigateToDialogFragment(addContactFragment.tag, addContactFragment)
    }

    /**
     * Releases the tone manager, pairing with init in onResume; the field also loses focusability
     * while paused.
     */
    override fun onPause() {
        super.onPause()
        digits.isCursorVisible = false
        digits.isFocusable = false
        toneManager.deInit()
    }

    override fun onResume() {
        super.onResume()
        toneManager.init()
        if (isDigitsEmpty()) {
            digits.isCursorVisible = false
        } else { //Set cursor at the end
            // Puts the cursor after the last character so new keys append.
            digits.setSelection(
                digits.text!!.length,
                digits.text!!.length
            )
        }
    }

    /**
     * setupContactsList runs first so the contacts list and adapter exist before
     * applyDialAddressArgument sets text, which fires the watcher and filters.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupContactsList(view)
        observeCallActionMsg()
        observeVideoSupported()
        applyDialAddressArgument()
    }

    /**
     * After super handles the new extras, any dial address in them is copied into the field again.
     */
    override fun updateFragmentArguments(extras: Bundle?) {
        super.updateFragmentArguments(extras)
        applyDialAddressArgument()
    }

    private fun applyDialAddressArgument() {
        // setText triggers the text watcher, which enables the buttons and filters the contacts.
        arguments?.getString("com.torrovo.osmo.extra.DIAL_ADDRESS")?.let {
            digits.setText(it)
        }
    }

    /**
     * Returns null when no activity is attached; callers use safe calls on the result.
     */
    private fun createContactsAdapter(): ContactsAdapter? {
        return activity?.let {
            ContactsAdapter(it, contacts, false)
        }
    }

    /**
     * Removes the character just before the cursor. Example: "123" with the cursor at 3 deletes
     * range 2..3, leaving "12". At position 0 nothing changes.
     */
    private fun deleteLastDigit() {
        val selectionStart = digits.selectionStart
        if (selectionStart > 0) {
            digits.setSelection(selectionStart)
            digits.text?.delete(selectionStart - 1, selectionStart)
        }
    }

    private fun isDigitsEmpty(): Boolean = digits.text.isNullOrEmpty()

    /**
     * On an empty field, the first press only recalls the last number into the field, and a second
     * press dials it. The view is disabled while the call is started and then re-enabled.
     */
    private fun placeCall(v: View, isVideo: Boolean) {
        Log.d(FRAG_TAG, "clicked: call!!!!!!!!!!!!!!!")
        v.isEnabled = false
        if (isDigitsEmpty()) {
            dialLastNumber()
        } else {
            if (isVideo)
                startVideoCall(digits.text.toString())
            else
                startAudioCall(digits.text.toString())
        }
        v.isEnabled = true
    }

    @SuppressLint("MissingPermission")
    private fun startVideoCall(destination: String) {
        // A video call needs both checks to return true; the camera check runs only if the basic
        // one passed. The camera callback turns on camera capture and asks for an app restart
        // rather than placing the call.
        if (PermissionManager.getPermissionsGeneric(
                PermissionType.BASIC,
                requireActivity(),
                {}) && PermissionManager.getPermissionsGeneric(
                PermissionType.CAMERA, requireActivity(), {
                    OsmoService.sip?.setCaptureCamera(true)
                    PermissionManager.showRestartDialog(
                        requireActivity(),
                        R.string.restart_app, R.string.ask_for_restart
                    )
                }
            )
        ) makeCall(destination, true)
    }

    @SuppressLint("MissingPermission")
    private fun startAudioCall(destination: String) {
        // The callback also calls makeCall, so a call can be placed from the permission callback
        // as well as from the direct true result.
        if (PermissionManager.getPermissionsGeneric(
                PermissionType.BASIC,
                requireActivity(),
                {
                    makeCall(destination, false)
                }
            )
        ) makeCall(destination, false)
    }

    private fun setDigits(lastDialedDigits: String) {
        // An empty value leaves the current digits untouched.
        if (!TextUtils.isEmpty(lastDialedDigits)) {
            digits.setText(lastDialedDigits)
            digits.setSelection(lastDialedDigits.length)
        }
    }

    override fun onLongClick(v: View): Boolean {
        when (v.id) {
            // Clears the whole field and returns false, so the event is not consumed.
            R.id.backspace -> digits.clear()
            // Stops the key tone, deletes the character before the cursor and enters a plus
            // through the dial pad listener. Returns true so no further long-press handling runs.
            R.id.zero -> {
                toneManager.stopTone()
                deleteLastDigit()
                dialPadListener.keyPressed(KeyEvent.KEYCODE_PLUS)
                return true
            }
            R.id.digits -> {
                digits.isCursorVisible = true
                // Returning false lets the field's default long-press behaviour still run after
                // the cursor is shown.
                return false
            }
        }
        return false
    }


    private fun setupContactsList(view: View) {
        contactsRecycler = view.findViewById(R.id.contacts)
        contactsRecycler.layoutManager = CustomLayoutManager(activity)
        contactsRecycler.setHasFixedSize(true)
        contactsRecycler.isNestedScrollingEnabled = false
        // Each new contact list rebuilds the adapter through refreshContacts.
        contactViewModel.contactDataList.observe(viewLifecycleOwner) {
            refreshContacts(it)
        }

        contactsAdapter = createContactsAdapter()
        contactsRecycler.adapter = contactsAdapter
        contactsRecycler.addOnItemTouchListener(
            RecyclerItemClickListener(
                activity,
                contactsRecycler,
                object : RecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        contactClickedAt(position)
                    }

                    override fun onItemLongClick(view: View, position: Int) {
                    }
                })
        )
    }

    /**
     * Reads the adapter's items rather than the contacts field, so the position is taken from the
     * adapter's list. The contact's display phone is only put into the field, not dialed.
     */
    fun contactClickedAt(position: Int) {
        val contacts = contactsAdapter?.items
        selectedContact = contacts?.get(position)
        selectedContact?.let {
            setDigits(UcContactUtil.getDisplayPhone(it, true))
        }
    }

    private fun makeCall(destination: String, video: Boolean) {
        // Saves the destination as the last-dialed number before clearing. The watcher that fires
        // on clearing therefore finds a stored number and keeps the call buttons enabled.
        DefaultPrefs.setLastDialedDigits(activity, destination)
        digits.setText("")
        if (::action.isInitialized && !TextUtils.isEmpty(action)) {
            // Removing this fragment's observer first keeps the message it posts next from being
            // fed back into action.
            callViewModel.callActionMsg.removeObservers(viewLifecycleOwner)
            callViewModel.setCallActionMsgCommunicator(action, destination)
            Log.i(FRAG_TAG, "Completed call action $action with $destination")

            // Returns to an existing call screen in the back stack; if there is none, it navigates
            // to a new one with the action and destination.
            if (!findNavController().popBackStack(R.id.nav_call_fragment, false)) {
                findNavController().navigate(
                    CallGraphDirections.actionGlobalNavCallFragment(
                        action,
                        destination
                    )
                )
            }
        } else {
            Log.i(FRAG_TAG, "makeAudioVideoCall destination $destination, video: $video")
            // Without an action, the call goes straight to CallManager, with an empty string as
            // the last argument.
            CallManager.makeCall(requireActivity(), destination, video, "")
        }
    }

    private fun openGroupFragment() {
        // Opens the group screen inside FragmentHostActivity, selected by the fragment_id extra.
        val intent = Intent(activity, FragmentHostActivity::class.java)
        intent.putExtra("fragment_id", "group_fragment")
        startActivity(intent)
    }

    private fun observeCallActionMsg() {
        // Each emitted action replaces the current one and reshows or hides the toolbar.
        callViewModel.callActionMsg.observe(viewLifecycleOwner) {
            action = it
            updateToolbarVisibility()
        }
    }
}
