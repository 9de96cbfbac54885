/*
 * Shows the details of a group of call journal entries and lets the user call back, add a new
 * contact or open the known contact's details. onCreate reads the entries from the arguments.
 * onViewCreated obtains CallHistoryViewModel, feeds it the entries with initDetails and hands it
 * to the adapter each time its details change. A known contact rebuilds the toolbar menu, and a
 * change in the cached live contacts re-runs initDetails on the same entries. Adapter clicks come
 * back through OnClickListener, and calls pass a permission check first.
 */
package com.fennora.osmo.ui.fragments

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.lifecycle.ViewModelProvider
import com.telderen.osmc.dialogs.base.AppRetainDialogFragment
import com.fennora.osmo.cc.CallManager
import com.fennora.osmo.log.Log
import com.fennora.osmo.restservice.servlet.Contacts
import com.fennora.osmo.settings.DefaultPrefs
import com.fennora.osmo.ui.adapters.CallHistoryDetailsAdapter
import com.fennora.osmo.viewmodels.CallHistoryViewModel
import com.torrovo.osmo.R
import com.torrovo.osmo.util.permission.PermissionHandleListener
import com.torrovo.osmo.util.permission.PermissionManager
import com.torrovo.osmo.util.permission.PermissionType
import net.norrilio.webclient.protobuf.contact.Contact
import net.norrilio.webclient.protobuf.journal.JournalEntry

class CallHistoryDetailsFragment : AppRetainDialogFragment(), CallHistoryDetailsAdapter.OnClickListener {
    companion object {
        const val FRAGMENT_ID = "call_history_details_fragment"
    }

    private lateinit var toolbar: Toolbar
    private lateinit var adapter: CallHistoryDetailsAdapter
    /**
     * Null until onViewCreated assigns it, so the safe calls made before then do nothing.
     */
    private var viewModel: CallHistoryViewModel? = null
    private var callEntries: List<JournalEntry>? = null

    /**
     * Starts the call through CallManager and stores the number as the last dialed digits.
     */
    private fun placeCall(phoneNumber: String, contactId: String?) {
        Log.i("CallHistoryDetailsFragment", "onActionCall to $phoneNumber with contactId $contactId")
        val ctx = requireActivity()
        CallManager.makeCall(ctx, phoneNumber, false, contactId)
        DefaultPrefs.setLastDialedDigits(activity, phoneNumber)
    }

    private fun observeContacts() {
        viewModel?.contact?.observe(viewLifecycleOwner) { refreshToolbarMenu() }
        // A change in the cached live contacts rebuilds the details from the same entries.
        Contacts.getInstance().cachedUCLiveById.observe(viewLifecycleOwner) { viewModel?.initDetails(callEntries.orEmpty()) }
    }

    private fun openContactDetails() {
        viewModel?.let { viewModel ->
            val f = ContactDetailsFragment()
            val oPars = Bundle()
            // Passes the contact currently held by the view model; the menu item leading here
            // exists only when it is non-null.
            oPars.putSerializable("com.torrovo.osmo.extra.CONTACT_DETAILS", viewModel.contact.value)
            f.arguments = oPars
            navigateToDialogFragment(FRAGMENT_ID, f)
        }
    }

    private fun onNavigateUp(view: View) {
        activity?.onBackPressed()
    }

    private fun refreshToolbarMenu() {
        // Clearing first keeps repeated refreshes from stacking duplicate menus.
        toolbar.menu.clear()
        viewModel?.contact?.value?.let {
            toolbar.inflateMenu(R.menu.call_history_details)
            toolbar.setOnMenuItemClickListener { onToolbarMenuItemClick(it) }
        }
    }

    private fun onToolbarMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_details -> {
                openContactDetails()
            }
        }
        // Every item counts as handled, including ids with no branch.
        return true
    }

    override fun onActionCall(phoneNumber: String, contactId: String?) {
        // When the check returns true the call is placed at once; otherwise only a log is written
        // here, and the listener places the call if onPermissionGranted fires later.
        if (PermissionManager.getPermissionsGeneric(
                PermissionType.BASIC,
                requireActivity(),
                object : PermissionHandleListener {
                    override fun onPermissionGranted() {
                        placeCall(phoneNumber, contactId)
                    }
                }
            )
        ) {
            placeCall(phoneNumber, contactId)
        } else {
            Log.i("CallHistoryDetailsFragment", "onActionCall to $phoneNumber with contactId $contactId (missing permission)")
        }
    }

    override fun onActionNewContact(contact: Contact) {
        val f = AddContactFragment()
        val oPars = Bundle()
        oPars.putSerializable("com.torrovo.osmo.extra.ADD_CONTACT", contact)
        oPars.putString("com.torrovo.osmo.extra.IMG_URI", null)
        f.arguments = oPars
        navigateToDialogFragment(FRAGMENT_ID, f)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (arguments != null) {
            // The entries arrive as a serializable list under CALLS_LIST; the cast is unchecked.
            callEntries = requireArguments().getSerializable("com.torrovo.osmo.extra.CALLS_LIST") as List<JournalEntry>
        }

        if (callEntries.isNullOrEmpty()) {
            callEntries = emptyList()
            Log.d("CallHistoryDetailsFragment", "entries list is empty or not initialized")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.call_history_details_layout, container, false)
        toolbar = rootView.findViewById(R.id.toolbar)
        toolbar.setTitleTextColor(Color.WHITE)
        toolbar.setNavigationOnClickListener { onNavigateUp(it) }
        // On a first creation viewModel is still null here, so the menu stays empty until the
        // contact observer refreshes it.
        refreshToolbarMenu()

        adapter = CallHistoryDetailsAdapter(viewModel, this)

        with(rootView.findViewById<RecyclerView>(R.id.detailsList)) {
            layoutManager = LinearLayoutManager(activity)
            itemAnimator = DefaultItemAnimator()
            // The qualified this is needed because inside with a bare adapter would mean the
            // RecyclerView's own property.
            adapter = this@CallHistoryDetailsFragment.adapter
        }

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so the view model and its details are kept across view
        // recreation.
        viewModel = ViewModelProvider(this)[CallHistoryViewModel::class.java]
        viewModel?.initDetails(callEntries.orEmpty())
        // The owner is viewLifecycleOwner, so this observer lasts until the view is destroyed.
        viewModel?.details?.observe(viewLifecycleOwner) {
            Log.d("CallHistoryDetailsFragment", "observer ${it.toArray()}")
            // The adapter receives the whole view model on each emission rather than the emitted
            // list.
            adapter.updateViewModel(viewModel)
        }
        // Runs after viewModel is assigned, so the contact observer attaches to a real instance.
        observeContacts()
    }
}
