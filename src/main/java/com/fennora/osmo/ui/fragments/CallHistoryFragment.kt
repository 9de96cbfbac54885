/*
 * Shows the call journal as a list with a missed-calls filter, swipe-to-refresh, a dialpad button
 * and a delete-all menu entry. The list is rebuilt in updateCallList whenever the spinner
 * selection changes or the database calls, network calls or cached contacts live data emit; it
 * asks the history view model to filter and then reads its grouped calls. A tap on an entry goes
 * one of two ways. If a call action message arrived from the communicator view model, the number
 * is sent back to the call screen. Otherwise a call is placed directly after a basic permission
 * check.
 */
package com.fennora.osmo.ui.fragments

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSpinner
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.telderen.osmc.fragments.AppFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.fennora.osmo.cc.CallManager
import com.fennora.osmo.log.Log
import com.fennora.osmo.restservice.JsonParser
import com.fennora.osmo.restservice.servlet.Contacts
import com.fennora.osmo.settings.DefaultPrefs
import com.fennora.osmo.ui.OsmoService
import com.fennora.osmo.ui.adapters.CallHistoryAdapter
import com.fennora.osmo.util.getJournalClearedIntDevB
import com.fennora.osmo.viewmodels.CallCommunicatorViewModel
import com.fennora.osmo.viewmodels.CallHistoryViewModel
import com.torrovo.osmo.CallGraphDirections
import com.torrovo.osmo.R
import com.torrovo.osmo.extension.activityViewModelBuilder
import com.torrovo.osmo.ui.dialpad.DialpadFragment
import com.torrovo.osmo.util.permission.PermissionManager
import com.torrovo.osmo.util.permission.PermissionType
import net.norrilio.webclient.protobuf.journal.JournalEntry

class CallHistoryFragment : AppFragment(), CallHistoryAdapter.OnClickListener {

    private var adapter: CallHistoryAdapter? = null
    private lateinit var recycler: RecyclerView
    /**
     * Set only by the callActionMsg observer and uninitialized until it first emits, which is why
     * onActionCall checks isInitialized before reading it.
     */
    private lateinit var action: String
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var noCallsView: View
    private lateinit var dialpadButton: FloatingActionButton

    /**
     * Passed to filterCalls and also decides whether the empty-list view may show.
     */
    private var filterMissed: Boolean = false
    private val historyViewModel: CallHistoryViewModel by activityViewModelBuilder {
        CallHistoryViewModel(application)
    }
    private val communicatorViewModel: CallCommunicatorViewModel by activityViewModelBuilder {
        CallCommunicatorViewModel(application)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.call_history_menu, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.callhistory_list, container, false)
        swipeRefreshLayout = view.findViewById(R.id.swipeLayout)
        recycler = view.findViewById(R.id.callhistoryListRecycler)
        noCallsView = view.findViewById(R.id.noCallsView)
        dialpadButton = view.findViewById(R.id.phoneButton)

        val spinner: AppCompatSpinner = view.findViewById(R.id.callFilter)
        val spinnerAdapter = ArrayAdapter.createFromResource(view.context, R.array.callFilter, R.layout.simple_dropdown_item)

        spinnerAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item)
        spinner.adapter = spinnerAdapter
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, selectedView: View?, position: Int, id: Long) {
                // For an ArrayAdapter the item id equals the position, so id 1 means the second
                // entry of R.array.callFilter. A null parent leaves the filter off.
                filterMissed = parent?.getItemIdAtPosition(position) == 1L
                updateCallList()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        dialpadButton.setOnClickListener {
            openDialpad(it)
        }
        return view
    }

    /**
     * Display to user confirmation to delete all calls from journal.
     */
    private fun showDeleteAllDialog(): Boolean {
        // The dialog is shown without waiting, so the true returned below does not depend on the
        // user's answer.
        AlertDialog.Builder(requireActivity())
            .setTitle(R.string.app_name)
            .setMessage(R.string.delete_all_journal_alert)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setPositiveButton(R.string.yes) { dialog: DialogInterface, which: Int -> deleteAllCalls(dialog, which) }
            .setNegativeButton(R.string.no, null)
            .show()
        return true
    }

    /**
     * Delete all calls from journal (invoked from [showDeleteAllDialog])
     */
    private fun deleteAllCalls(dialog: DialogInterface, which: Int) {
        // The dialog and button arguments are ignored; only the Yes button is wired to this
        // method.
        historyViewModel.deleteAll()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        if (item.itemId == R.id.delete_all) {
            showDeleteAllDialog()
        }
        // Delete-all still falls through to the base class, so the returned value is whatever the
        // superclass reports.
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without this the fragment's onCreateOptionsMenu is not called and the delete-all entry
        // never appears.
        setHasOptionsMenu(true)

        // Observers are bound to viewLifecycleOwner and registered after onViewCreated has created
        // the adapter, so an immediate emission already finds it in place.
        observeCalls()
        observeCachedContacts()
    }

    private fun observeCalls() {
        historyViewModel.dbCalls.observe(viewLifecycleOwner) {
            if (it != null) {
                updateCallList()
            } else {
                Log.d("CallHistoryFragment", "db calls are null")
            }
        }

        // networkCalls is nullable. If it is null at this point, no observer is added and later
        // network updates do not rebuild the list.
        historyViewModel.networkCalls?.observe(viewLifecycleOwner) {
            if (it != null) {
                updateCallList()
            } else {
                Log.d("CallHistoryFragment", "network calls are null")
            }
        }
    }

    private fun observeCachedContacts() {
        val list = Contacts.getInstance().cachedUCLiveById
        list.observe(viewLifecycleOwner) {
            if (it != null) {
                // An empty contacts list is only logged; the call list is not rebuilt for it.
                if (it.size() > 0) {
                   Log.d("CallHistoryFragment","Successfully retrieved list of cached Contacts")
                   updateCallList()
                } else {
                    Log.d("CallHistoryFragment","List of cached contacts is empty")
                }
            } else {
                Log.d("CallHistoryFragment", "contactsAndPres are null")
            }
        }
    }

    private fun observeCallActionMessage() {
        // Each emission overwrites action. onActionCall removes this observer once the action is
        // used.
        communicatorViewModel.callActionMsg.observe(viewLifecycleOwner) {
            action = it
        }
    }

    private fun openDialpad(view: View?) {
        navigateToDialogFragment(FRAGMENT_ID, DialpadFragment())
    }

    override fun onResume() {
        super.onResume()
         // Contacts are refreshed on every resume unless only SIP is configured.
         if (!OsmoService.isSipOnlyConfigured(context)) {
             historyViewModel.refreshUCContacts()
         }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set up RecyclerView layout manager and disable nested scrolling
        recycler.layoutManager = LinearLayoutManager(activity)
        recycler.isNestedScrollingEnabled = false

        // Set OnRefreshListener to update contacts from a user swipe-to-refresh gesture on open fragment
        swipeRefreshLayout.setOnRefreshListener { refreshContacts(view) }

        // Set up adapter
        adapter = CallHistoryAdapter(
            requireActivity(),
            historyViewModel,
            this@CallHistoryFragment
        )

        recycler.adapter = adapter

        observeCallActionMessage()
    }

    private fun refreshContacts(view: View) {
        if (!OsmoService.isSipOnlyConfigured(view.context)) {
            historyViewModel.refreshUCContacts()
        } else {
            // Under SIP-only nothing will reload, so the refresh spinner is stopped here.
            // Otherwise updateCallList stops it once an observer fires.
            swipeRefreshLayout.isRefreshing = false
       }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun updateCallList() {
        // groupedCalls is read right after this call, so the filter must be applied first.
        historyViewModel.filterCalls(filterMissed)
        adapter?.notifyDataSetChanged()
        // Zero groups with the filter off shows the no-calls view. Zero groups with the missed
        // filter on keeps it hidden.
        if ((historyViewModel.groupedCalls.value?.size ?: 0) >= 1) {
            noCallsView.visibility = View.GONE
        } else {
            if (!filterMissed) {
                noCallsView.visibility = View.VISIBLE
            } else {
                noCallsView.visibility = View.GONE
            }
        }
        // Ends any swipe-refresh animation on every rebuild, whatever triggered it.
        swipeRefreshLayout.isRefreshing = false
    }

    override fun onActionCall(entry: JournalEntry) {
        // Call-action mode applies when a non-empty action has been received. The tap then returns
        // the number to the call screen instead of dialing.
        if (this::action.isInitialized) {
            if (!TextUtils.isEmpty(action)) {
                val number = getJournalClearedIntDevB(entry)
                if (number != null) {
                    // Detached first, so later changes to callActionMsg, including any caused by
                    // the next call, no longer reach action.
                    communicatorViewModel.callActionMsg.removeObservers(viewLifecycleOwner)
                    Log.i("CallHistoryFragment", "onActionCall: User selected '$action' to $number")
                    communicatorViewModel.setCallActionMsgCommunicator(action, number)
                    // Returns to an existing call fragment on the back stack. Only when none is
                    // found is a new one opened with the action and number as arguments.
                    if (!findNavController().popBackStack(R.id.nav_call_fragment, false)) {
                        findNavController().navigate(
                            CallGraphDirections.actionGlobalNavCallFragment(
                                action,
                                number
                            )
                        )
                    }
                } else {
                    Log.i(
                        "CallHistoryFragment", "onActionCall: User selected '" + action + "'"
                                + " to empty number for " + JsonParser.createJson(entry)
                    )

                    Toast.makeText(requireContext(), R.string.invalid_number, Toast.LENGTH_LONG).show()
                }
                // Leaves in call-action mode even when the number was null, so no direct call is
                // placed.
                return
            }
        }

        // If permissions are not yet granted nothing happens now. The listener has no fragment, so
        // a later grant does not place the call.
        if (PermissionManager.getPermissionsGeneric(
                PermissionType.BASIC, requireActivity(), PermissionGrantedListener())) {
            val number = getJournalClearedIntDevB(entry)
            if (number != null) {
                Log.i("CallHistoryFragment", "onActionCall to $number with $entry")
                CallManager.makeCall(requireActivity(), number, false, historyViewModel.getContactId(entry))
                // Stored only after a call with a non-null number was started.
                DefaultPrefs.setLastDialedDigits(activity, number)
            }
        }
    }

    override fun onActionItemDelete(entries: List<JournalEntry>): Boolean {
        historyViewModel.deleteCalls(entries)
        // Always reports the delete as handled.
        return true
    }

    override fun onActionShowDetails(entry: Map.Entry<String, List<JournalEntry>>) {
        val detailsFragment = CallHistoryDetailsFragment()
        val bundle = Bundle()
        // Copied into an ArrayList because putSerializable needs a Serializable value. The key
        // must match what CallHistoryDetailsFragment reads.
        bundle.putSerializable("com.torrovo.osmo.extra.CALLS_LIST", ArrayList<JournalEntry?>(entry.value))
        detailsFragment.arguments = bundle

        navigateToDialogFragment(FRAGMENT_ID, detailsFragment)
    }

    companion object {
        /**
         * Passed to navigateToDialogFragment for both the dialpad and the details dialog.
         */
        const val FRAGMENT_ID = "callhistory_fragment"
    }
}
