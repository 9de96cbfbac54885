/*
 * Shows a contact list whose rows depend on the group picked in a dropdown dialog, and lets the
 * user search, open a contact, call, email or chat with the shown contacts, or pick contacts for a
 * chat or group. Rows arrive through view-model observers that call refreshContactList. That
 * method rebuilds the contacts list, sorts it by the view model's sort config and swaps in a fresh
 * ContactsAdapter. The dropdown is built from groupHeaders and groupItems. Picking a child passes
 * its name to onGroupItemChange on the handy-contacts view model, which leads to new rows. Launch
 * arguments set actionType, which turns row taps from opening details into selecting or calling.
 * onCreateView binds the views that onViewCreated and every observer use, so it must run first.
 */
package com.fennora.osmo.ui.fragments

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.TextUtils
import android.view.ContextMenu
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ExpandableListView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.telderen.osmc.activities.ChatContainerActivity
import com.telderen.osmc.dialogs.ChatNameDialog
import com.telderen.osmc.fragments.AppFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.fennora.osmo.IntentUtils
import com.fennora.osmo.cc.CallManager
import com.fennora.osmo.dbutils.ReadDeviceContactsUtil
import com.fennora.osmo.log.Log
import com.fennora.osmo.restservice.connection.RestService
import com.fennora.osmo.restservice.itemdata.DataChat
import com.fennora.osmo.restservice.servlet.Contacts
import com.fennora.osmo.restservice.servlet.InstantMessaging
import com.fennora.osmo.restservice.servlet.RestUser
import com.fennora.osmo.ui.OsmoService
import com.fennora.osmo.ui.adapters.ContactGroupListAdapter
import com.fennora.osmo.ui.adapters.ContactsAdapter
import com.fennora.osmo.ui.listeners.RecyclerItemClickListener
import com.fennora.osmo.viewmodels.CallCommunicatorViewModel
import com.fennora.osmo.viewmodels.ContactViewModel
import com.fennora.osmo.viewmodels.GroupViewModel
import com.torrovo.osmo.CallGraphDirections
import com.torrovo.osmo.R
import com.torrovo.osmo.extension.activityViewModelBuilder
import com.torrovo.osmo.handycontacts.HandyContactsViewModel
import com.torrovo.osmo.ui.UiUtil
import com.torrovo.osmo.util.Resource
import com.torrovo.osmo.util.UcContactUtil
import com.torrovo.osmo.util.permission.PermissionManager
import com.torrovo.osmo.util.permission.PermissionType
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import net.norrilio.webclient.protobuf.contact.Contact
import net.norrilio.webclient.protobuf.contact.PhoneProperty

/**
 * Acts as the click listener for the group label, drop arrow and more button, and as the
 * ChatNameDialog listener that receives the name typed for a multi-party chat.
 */
class ContactsGroupsFragment : AppFragment(), View.OnClickListener, ChatNameDialog.ChatNameDialogListener {
  /**
   * Set to true in initFromArguments for CHAT_ADD_PARTICIPANT or DIRECT_CHAT and handed to each
   * new ContactsAdapter. The first adapter, built in onViewCreated before initFromArguments runs,
   * always gets false; adapters from updateContactAdapter get the current value.
   */
  private var isChatMode = false
  /**
   * Set only for CHAT_ADD_PARTICIPANT, falling back to "" when the argument is absent;
   * addParticipantsToChat removes the fragment when it is empty.
   */
  private var chatId: String? = null
  /**
   * Title for a new chat activity; onDialogButtonClick overwrites it with the name typed in the
   * dialog.
   */
  private var chatTitle: String? = null
  private var toolbar: Toolbar? = null
  private lateinit var recyclerView: RecyclerView
  private var contactsAdapter: ContactsAdapter? = null
  internal var swipeRefreshLayout: SwipeRefreshLayout? = null
  private var noContactView: View? = null
  private var noPermissionView: View? = null
  internal lateinit var groupChoice: TextView
  private lateinit var groupMore: ImageButton
  private var topView: RelativeLayout? = null
  /**
   * Tracks whether the group dialog is open so toggleGroupDialog knows whether to open or close
   * it; dismissGroupDialog and the dialog's cancel listener reset it.
   */
  private var isGroupDialogShowing = false
  private var groupDialog: Dialog? = null
  private lateinit var searchDirectory: RelativeLayout
  private var searchDirectoryText: TextView? = null
  private lateinit var addContactButton: FloatingActionButton
  private lateinit var addGroupButton: FloatingActionButton
  private lateinit var progress: ProgressBar
  private lateinit var progressSearch: ProgressBar
  private var groupsList: ExpandableListView? = null
  private var searchView: SearchView? = null
  /**
   * Latest text from the search bar; an empty or null value makes closeSearch reset the search UI.
   */
  private var searchQuery: String? = null
  /**
   * True only after directory search results have been merged into the list; the query listener
   * then resets the list to allContacts before filtering again.
   */
  private var isSearching = false
  /**
   * Index of the last local row before directory results were appended, e.g. 5 shown rows give 4;
   * an empty list gives -1, which stops onQueryTextChange from resetting the list.
   */
  private var searchResultStart = 0
  /**
   * An empty value means plain browsing: taps open contact details and the add buttons may show.
   * Otherwise it holds one of the argument keys, or a value from callActionMsg, which selects the
   * tap behaviour.
   */
  private var actionType = ""
  /**
   * List the current adapter is built over; refreshContactList and sortContacts replace it and
   * updateContactAdapter wraps it in a new adapter.
   */
  private var contacts: MutableList<Contact> = mutableListOf()
  /**
   * Last full list from contactDataList, kept so the list can be restored after directory results
   * were merged in.
   */
  private var allContacts: MutableList<Contact> = mutableListOf()
  /**
   * Section order of the group dialog; addHeader keeps each title at most once.
   */
  private val groupHeaders: MutableList<String> = mutableListOf()
  /**
   * Maps each header to its child names: a default header maps to a one-item list holding itself,
   * and the groups header maps to the names from groupViewModel.
   */
  private val groupItems: HashMap<String, List<String>> = HashMap()

  internal val contactViewModel: ContactViewModel by activityViewModelBuilder {
    ContactViewModel(application)
  }

  private val groupViewModel: GroupViewModel by activityViewModelBuilder {
    GroupViewModel(application)
  }

  internal val handyContactsViewModel: HandyContactsViewModel by activityViewModelBuilder {
    HandyContactsViewModel(application)
  }

  private val callCommunicatorViewModel: CallCommunicatorViewModel by activityViewModelBuilder {
    CallCommunicatorViewModel(application)
  }

  /**
   * Numbers of the contact last tapped for a call; onCreateContextMenu lists them in this order.
   */
  private var phoneProperties = arrayListOf<PhoneProperty>()

  interface OnContactsFragmentListener {
    fun messageFromContactsFragment(intent: Intent?)
  }

  private fun dismissGroupDialog() {
    groupDialog?.dismiss()
    // Resetting the flag makes the next toggle open the dialog again.
    isGroupDialogShowing = false
  }

  override fun onClick(v: View) {
    when (v.id) {
      R.id.drop_arrow, R.id.group_choice -> toggleGroupDialog()
      R.id.groupMore -> showGroupMenu()
      else -> return
    }
  }

  /**
   * Passes the participants and title to the chat activity. When the arguments hold a shared
   * attachment URI, all arguments are copied into the intent and the activity is kept out of
   * history and recents. The fragment is then removed and the host activity finished, whether or
   * not any activity resolved the intent.
   */
  private fun startChatActivity(chatTitle: String?, participants: ArrayList<String>) {
    val intent = Intent(requireContext(), ChatContainerActivity::class.java)
    intent.putExtra("com.torrovo.osmo.extra.CHAT_PARTICIPANTS", participants)
    intent.putExtra("com.torrovo.osmo.extra.CHAT_TITLE", chatTitle)
    val args = arguments
    if (args != null && args.containsKey("com.torrovo.osmo.extra.SHARE_ATTACHMENT_URI_CHAT")) {
      intent.putExtras(args)
      intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
    }
    if (intent.resolveActivity(requireContext().packageManager) != null) {
      startActivityForResult(intent, 1)
    }
    parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    requireActivity().finish()
  }

  /**
   * Keeps the typed name so later startChat calls that skip the dialog reuse it.
   */
  override fun onDialogButtonClick(theChatName: String, participants: ArrayList<String>) {
    chatTitle = theChatName
    startChatActivity(theChatName, participants)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    super.onCreateView(inflater, container, savedInstanceState)
    val v = inflater.inflate(R.layout.contacts_list, container, false)
    recyclerView = v.findViewById(R.id.contactList)
    swipeRefreshLayout = v.findViewById(R.id.swipeLayout)
    noContactView = v.findViewById(R.id.noContactView)
    noPermissionView = v.findViewById(R.id.noPermissionView)
    searchDirectory = v.findViewById(R.id.search_directory)
    searchDirectoryText = v.findViewById(R.id.searchDirectory)
    val searchButton = v.findViewById<ImageView>(R.id.search)
    searchView = v.findViewById(R.id.searchView)
    addContactButton = v.findViewById(R.id.addNewContact)
    addGroupButton = v.findViewById(R.id.addNewGroup)
    // A vertical list; nested scrolling is turned off so the list scrolls on its own inside the
    // surrounding layout.
    recyclerView.layoutManager = LinearLayoutManager(activity)
    recyclerView.isNestedScrollingEnabled = false
    val dropArrow = v.findViewById<ImageView>(R.id.drop_arrow)
    topView = v.findViewById(R.id.top_view)
    groupChoice = v.findViewById(R.id.group_choice)
    groupMore = v.findViewById(R.id.groupMore)
    progress = v.findViewById(R.id.list_progress)
    progress.indeterminateDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.progressbar_circle)
    progressSearch = v.findViewById(R.id.searchProgress)
    val noPermissionSettings = v.findViewById<AppCompatButton>(R.id.noPermissionSettings)
    // When getPermissionsGeneric returns true, device contacts are read at once from cache;
    // otherwise PermissionGrantedListener receives this fragment.
    noPermissionSettings.setOnClickListener {
      if (PermissionManager.getPermissionsGeneric(PermissionType.CONTACTS, requireActivity(), PermissionGrantedListener(this))) {
        readDeviceContacts(true)
      }
    }
    dropArrow.setOnClickListener(this)
    groupChoice.setOnClickListener(this)
    groupMore.setOnClickListener(this)
    searchButton.setOnClickListener { setupSearch() }
    return v
  }

  override fun onResume() {
    super.onResume()
    // Reloads the selected group from cache on each resume, so returning from the add or edit
    // screens shows current rows.
    loadContacts(true)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Starts with an adapter over the current, usually empty, contacts list; updateContactAdapter
    // replaces it once rows arrive.
    contactsAdapter = ContactsAdapter(requireActivity(), contacts, isChatMode)
    recyclerView.adapter = contactsAdapter
    searchDirectory.setOnClickListener { performSearch() }
    addContactButton.setOnClickListener {
      addContactButton.isActivated = true
      val fragment = AddContactFragment()
      val bundle = Bundle()
      // Stores explicit nulls, so AddContactFragment gets both keys with no values.
      bundle.putSerializable("com.torrovo.osmo.extra.ADD_CONTACT", null)
      bundle.putString("com.torrovo.osmo.extra.IMG_URI", null)
      fragment.arguments = bundle
      navigateToDialogFragment(FRAGMENT_ID, fragment)
    }
    addGroupButton.setOnClickListener {
      addGroupButton.isActivated = true
      navigateToDialogFragment(FRAGMENT_ID, AddGroupFragment())
    }
    // On a fresh view contacts is empty and the no-contacts view shows; when the fragment instance
    // is reused, rows kept in the field show straight away.
    if (contacts.size == 0) {
      showEmptyState(3)
    } else {
      showEmptyState(0)
    }
    // Pull-to-refresh bypasses the cache; updateContactAdapter stops the spinner when rows arrive.
    swipeRefreshLayout?.setOnRefreshListener { loadContacts(false) }
    // The observers are registered before initFromArguments, which adds the contact observers and
    // may change actionType, and before addDefaultHeaders, which may reselect a group.
    observeCommands()
    observeCallActionAndGroups()
    observeEditedGroup()
    observeDbContent()
    toolbar = view.findViewById(R.id.toolbar)
    initFromArguments()
    addDefaultHeaders()
    // collectLatest cancels work for the previous title when a new one arrives.
    viewLifecycleOwner.lifecycleScope.launch {
      handyContactsViewModel.handyTitle.collectLatest { title ->
        KeywordWatcher(this@ContactsGroupsFragment).invoke(title)
      }
    }
  }

  /**
   * The first true flag, checked in the order CHAT_ADD_PARTICIPANT, GROUP_ADD_PARTICIPANT,
   * DIRECT_CHAT, sets actionType to that key string. Only the two chat actions turn on chat mode.
   * The contact observers and the row tap listener are registered in every case. Both add buttons
   * are hidden in a SIP-only setup or whenever an action is set.
   */
  private fun initFromArguments() {
    if (arguments != null) {
      if (arguments?.getBoolean("com.torrovo.osmo.extra.CHAT_ADD_PARTICIPANT", false) == true) {
        actionType = "com.torrovo.osmo.extra.CHAT_ADD_PARTICIPANT"
        chatId = arguments?.getString("com.torrovo.osmo.extra.CHAT_ID") ?: ""
        chatTitle = arguments?.getString("com.torrovo.osmo.extra.CHAT_TITLE") ?: ""
      } else if (arguments?.getBoolean("com.torrovo.osmo.extra.GROUP_ADD_PARTICIPANT", false) == true) {
        actionType = "com.torrovo.osmo.extra.GROUP_ADD_PARTICIPANT"
      } else if (arguments?.getBoolean("com.torrovo.osmo.extra.DIRECT_CHAT", false) == true) {
        actionType = "com.torrovo.osmo.extra.DIRECT_CHAT"
      }
      if ("com.torrovo.osmo.extra.CHAT_ADD_PARTICIPANT".equals(actionType,
          ignoreCase = true) || "com.torrovo.osmo.extra.DIRECT_CHAT".equals(actionType, ignoreCase = true)) {
        isChatMode = true
      }
    }
    observeContacts(contactViewModel)
    recyclerView.addOnItemTouchListener(RecyclerItemClickListener(activity, recyclerView, object : RecyclerItemClickListener.OnItemClickListener {
      override fun onItemClick(view: View, position: Int) {
        onContactItemClick(view, position)
      }

      // Long presses are ignored.
      override fun onItemLongClick(view: View, position: Int) {}
    }))
    if (OsmoService.isSipOnlyConfigured(requireContext()) || !TextUtils.isEmpty(actionType)) {
      addContactButton.hide()
      addGroupButton.hide()
    }
  }

  /**
   * Uses the label text as the group key and the user-group names as values; the values are null
   * when no user groups exist.
   */
  private fun notifyGroupSelected(fromCache: Boolean) {
    val groupValues = groupItems[getString(R.string.groups)]
    val groupKey : String = groupChoice.text.toString()
    handyContactsViewModel.onGroupItemChange(groupKey, groupValues, fromCache)
  }

  /**
   * Device-contact reads and the no-permission state are handled here; every other event goes to
   * FragmentEventCollector.
   */
  private fun observeCommands() {
    viewLifecycleOwner.lifecycleScope.launch {
      handyContactsViewModel.command.collect { event ->
        when (event) {
          is HandyContactsViewModel.Event.ReadDeviceContacts -> readDeviceContacts(event.fromCache)
          is HandyContactsViewModel.Event.NoPermission -> showEmptyState(2)
          // The contact source events (UC, device, handy, groups) load that source.
          else -> FragmentEventCollector(this@ContactsGroupsFragment).emit(event)
        }
      }
    }
  }

  private fun observeEditedGroup() {
    // Observers registered with the fragment itself as owner are removed before a new one is tied
    // to the view lifecycle.
    Contacts.getInstance().editedGroup.removeObservers(this)
    Contacts.getInstance().editedGroup.observe(viewLifecycleOwner) { contactGroup ->
      if (contactGroup != null) {
        groupChoice.text = contactGroup.displayName
        contactViewModel.getContactsForGroup(contactGroup, true)
        setGroupMoreVisible(true)
      }
    }
  }

  private fun observeDbContent() {
    // Collection runs only while the fragment is at least STARTED. Loading shows the spinner,
    // Error shows the no-contacts view and any other resource shows the list.
    viewLifecycleOwner.lifecycleScope.launchWhenStarted {
      handyContactsViewModel.getDBContentFlow.flowWithLifecycle(lifecycle).collectLatest { resource ->
        when (resource) {
          is Resource.Loading -> showEmptyState(1)
          is Resource.Error -> showEmptyState(3)
          else -> showEmptyState(0)
        }
        // Handy contacts go into the list while the handy group is chosen.
        HandyContactsCollector(this@ContactsGroupsFragment).invoke(resource)
      }
    }
  }

  private fun observeCallActionAndGroups() {
    // Any non-null message replaces actionType. handleContactCall removes this observer before
    // posting its own message, so that message does not come back here.
    callCommunicatorViewModel.callActionMsg.observe(viewLifecycleOwner, { msgAction ->
      if (msgAction != null) {
        actionType = msgAction
      }
    })
    groupViewModel.groups.observe(viewLifecycleOwner, { groups ->
      if (groups != null && groups.size > 0) {
        addDefaultHeaders()
        if (!groupHeaders.contains(getString(R.string.groups))) {
          groupHeaders.add(getString(R.string.groups))
        }
        groupItems[getString(R.string.groups)] = groups
      } else {
        groupHeaders.remove(getString(R.string.groups))
        groupItems.remove(getString(R.string.groups))
      }
    })
  }

  /**
   * Hooks up four sources: the main contact list, presence updates, directory search results and
   * the sort setting.
   */
  private fun observeContacts(viewModel: ContactViewModel) {
    viewModel.contactDataList.observe(viewLifecycleOwner, { contacts ->
      showEmptyState(0)
      searchDirectory.visibility = View.GONE
      if (contacts != null) {
        Log.d("ContactsGroupsFragment", "Contact list updated with " + contacts.size + " contacts.")
        allContacts = contacts as MutableList<Contact>
        refreshContactList(contacts, false)
      }
    })
    // Presence changes only redraw the current rows without rebuilding them; they are skipped
    // while the search bar is visible or when the list is empty.
    viewModel.contactDataListPresence.observe(viewLifecycleOwner, { contacts ->
      if (!isSearchVisible() && contacts != null) {
        if (!contacts.isEmpty()) {
          contactsAdapter?.notifyDataSetChanged()
        }
      }
    })
    viewModel.contactDataListSearch.observe(viewLifecycleOwner, { contacts ->
      progressSearch.visibility = View.GONE
      // Results are merged only while the search bar is visible, the list is non-empty and a query
      // exists. With a query but no usable results, the row shows the no-results text. The spinner
      // hides in every case.
      if (isSearchVisible() && contacts != null && !contacts.isEmpty()
        && !TextUtils.isEmpty(searchQuery)) {
        Log.d("ContactsGroupsFragment", "Contact search updated with " + contacts.size + " contacts.")
        isSearching = true
        // E.g. 3 rows on screen give searchResultStart 2; refreshContactList then keeps those
        // rows, appends a NO_CONTACT row and the sorted results.
        searchResultStart = this.contacts.size - 1
        refreshContactList(contacts, true)
      } else if (!TextUtils.isEmpty(searchQuery)) {
        val searchTitle = (getString(R.string.no_contacts_search) + " " + searchQuery)
        searchDirectoryText?.text = searchTitle
      }
    })
    viewModel.liveSortByDisplayNameConfig.observe(viewLifecycleOwner, { newSortConfig ->
      if (newSortConfig != null && this.contacts.isNotEmpty()) {
        sortContacts(this.contacts, newSortConfig)
      }
    })
  }

  /**
   * Hands the name and the currently shown contacts to AddGroupFragment as the group being edited.
   */
  private fun navigateToEditGroup(groupName: String, contacts: List<Contact>) {
    val fragment = AddGroupFragment()
    fragment.groupName = groupName
    fragment.contacts = contacts as MutableList<Contact>
    navigateToDialogFragment(FRAGMENT_ID, fragment)
  }

  /**
   * Shows the spinner only; fetchContacts reports its results through the observers registered
   * elsewhere.
   */
  internal fun readDeviceContacts(isFromCache: Boolean) {
    Log.i("ContactsGroupsFragment", "readDeviceContacts from cache $isFromCache")
    showEmptyState(1)
    ReadDeviceContactsUtil.fetchContacts(viewLifecycleOwner, activity, isFromCache)
  }

  /**
   * Results are ignored once the fragment is detached. For normal loads the list starts empty. For
   * search results the adapter's current rows are kept and a NO_CONTACT row is added as a divider.
   * The sorted input is appended in both cases, e.g. rows [A, B] and results [C] give [A, B,
   * NO_CONTACT, C].
   */
  internal fun refreshContactList(fullContactDataList: List<Contact>, fromSearch: Boolean) {
    if (!isAdded) {
      Log.d("ContactsGroupsFragment", "refresh() ignored fragment is not Added to activity")
      return
    }
    if (!fromSearch) {
      contacts = mutableListOf()
    } else {
      // Let's add the items from the last search otherwise
      contacts = contactsAdapter?.items as MutableList<Contact>
      val noContact = Contact()
      noContact.contactType = "NO_CONTACT"
      contacts.add(noContact)
    }
    // This local list shadows the field; the next line appends it to the field.
    val contacts = contactViewModel.sortContactsByConfig(fullContactDataList)
    this.contacts.addAll(contacts)
    updateContactAdapter()
  }

  /**
   * Outside SIP-only mode the selected group is announced again. In SIP-only mode device contacts
   * are read only with contacts permission, and nothing happens without it.
   */
  private fun loadContacts(fromCache: Boolean) {
    if (!OsmoService.isSipOnlyConfigured(context)) {
      notifyGroupSelected(fromCache)
    } else if (PermissionManager.hasContactPermissions(requireContext())) {
      readDeviceContacts(fromCache)
    }
  }

  /**
   * Starts a directory lookup for the current query. Results come back through
   * contactDataListSearch, which sets isSearching again, so it is cleared here until they arrive.
   */
  private fun performSearch() {
    progressSearch.visibility = View.VISIBLE
    Contacts.getInstance().findContact(searchQuery)
    isSearching = false
    UiUtil.hideKeyboardFrom(context, view)
  }

  private fun selectGroupListItem(groupPosition: Int, childPosition: Int) {
    if (!isAdded) {
      return
    }
    Log.d("ContactsGroupsFragment", "selectGroupListItem ($groupPosition, $childPosition)")
    var selectGroupPosition = groupPosition
    var selectChildPosition = childPosition
    // A group index past the end falls back to the first child of the first header, e.g. 2 headers
    // and position 3 give (0, 0).
    if (groupHeaders.size <= selectGroupPosition) {
      selectGroupPosition = 0
      selectChildPosition = 0
    }
    val header = groupHeaders[selectGroupPosition]
    val groupItem = groupItems[header]
    val groupValues = groupItems[getString(R.string.groups)]
    // The label and view model change only when the child exists. The position is still saved and
    // the dialog closed in every case.
    if (groupItem != null && selectChildPosition < groupItem.size && groupItem[selectChildPosition] != null) {
      val groupKey = groupItem[selectChildPosition]
      handyContactsViewModel.onGroupItemChange(groupKey, groupValues, true)
      groupChoice.text = groupKey
    }
    groupViewModel.updateSelectedGroup(selectGroupPosition, selectChildPosition)
    dismissGroupDialog()
  }

  /**
   * Alternates between building and showing the dialog and dismissing it, and stores the new state
   * in the flag.
   */
  private fun toggleGroupDialog() {
    isGroupDialogShowing = if (!isGroupDialogShowing) {
      createGroupDialog()
      true
    } else {
      dismissGroupDialog()
      false
    }
  }

  /**
   * Worked through the index: with no headers the title goes to position 0; with three headers it
   * goes to position 1.
   */
  internal fun addGroupsHeader(title: String) {
    // The handy title header goes second, after UC contacts, or first when that header is not there.
    addHeader(minOf(1, groupHeaders.size), title)
  }

  /**
   * Puts the UC header first when logged in and appends the device header when the service is on,
   * then reapplies the saved selection. addHeader skips existing titles, so repeated calls from
   * the groups observer add nothing.
   */
  private fun addDefaultHeaders() {
    if (RestService.isLoggedIn()) {
      addHeader(0, getString(R.string.uc_contacts))
    }
    if (OsmoService.isOsmoServiceOn(requireContext())) {
      addHeader(-1, getString(R.string.device_contacts))
      selectGroupListItem(groupViewModel.uiSelectedGroup.first, groupViewModel.uiSelectedGroup.second)
    }
  }

  // 0: list shown, 1: loading, 2: no permission, 3: no contacts
  internal fun showEmptyState(emptyView: Int) {
    when (emptyView) {
      0 -> {
        progress.visibility = View.GONE
        noContactView?.visibility = View.GONE
        noPermissionView?.visibility = View.GONE
      }
      1 -> {
        progress.visibility = View.VISIBLE
        noContactView?.visibility = View.GONE
        noPermissionView?.visibility = View.GONE
      }
      2 -> {
        progress.visibility = View.GONE
        noContactView?.visibility = View.GONE
        noPermissionView?.visibility = View.VISIBLE
      }
      3 -> {
        progress.visibility = View.GONE
        noContactView?.visibility = View.VISIBLE
        noPermissionView?.visibility = View.GONE
      }
    }
  }

  /**
   * Shows an existing dialog only when it is not already on screen; it does nothing before
   * createGroupDialog has built one.
   */
  private fun showGroupDialog() {
    if (groupDialog != null && !groupDialog!!.isShowing) {
      groupDialog?.show()
    }
  }

  /**
   * Calling is dropped without ad-hoc conferencing; chatting is dropped without chat or when no
   * shown contact has a chat address. Every action works on the rows currently in contacts.
   */
  private fun showGroupMenu() {
    val activity = requireActivity()
    val groupMenu = PopupMenu(activity, groupMore)
    val groupAddresses: ArrayList<String> = Contacts.extractChatAddresses(contacts)
    groupMenu.menuInflater.inflate(R.menu.group_menu, groupMenu.menu)
    if (!RestUser.getInstance().isAdHocConferenceAvailable) {
      groupMenu.menu.removeItem(R.id.action_call_group)
    }
    if (!RestUser.getInstance().isChatAvailable) {
      groupMenu.menu.removeItem(R.id.action_chat_group)
    }
    if (groupAddresses.isEmpty()) {
      groupMenu.menu.removeItem(R.id.action_chat_group)
    }
    groupMenu.setOnMenuItemClickListener(PopupMenu.OnMenuItemClickListener { item: MenuItem ->
      Log.i("ContactsGroupsFragment", "Group menu item clicked for $item")
      when (item.itemId) {
        R.id.action_call_group -> {
          val phoneAddresses = Contacts.extractPhoneAddresses(contacts)
          // Calls at once when the permission is already granted; otherwise the lambda places the
          // call after the grant.
          if (PermissionManager.getPermissionsGeneric(PermissionType.BASIC, requireActivity(), {
              CallManager.makeCall(requireContext(), phoneAddresses)
            })) {
            CallManager.makeCall(requireContext(), phoneAddresses)
          }
        }
        R.id.action_email_group -> {
          val emailAddresses: List<String> = Contacts.extractEmailAddresses(contacts)
          // Email opens only when at least one shown contact has an address.
          if (emailAddresses.size > 0) {
            IntentUtils.sendEmail(requireActivity(), emailAddresses.toTypedArray(), null, null)
          }
        }
        R.id.action_chat_group -> {
          startChat(groupAddresses)
        }
        R.id.action_edit_group -> {
          navigateToEditGroup(groupChoice.text.toString(), contacts)
        }
        R.id.action_delete_group -> {
          AlertDialog.Builder(requireContext())
            .setTitle(R.string.app_name)
            .setMessage(R.string.delete_group_confirmation)
            .setPositiveButton(R.string.Delete) { _, _ ->
              groupViewModel.deleteGroup(groupChoice.text.toString())
              // After deleting, the selection falls back to the first child of the first header.
              selectGroupListItem(0, 0)
            }
            .setNegativeButton(R.string.Cancel, null).show()
        }
      }
      // Returning true marks every item click as handled.
      true
    })
    groupMenu.show()
  }

  /**
   * Sorts with the given config into a new list; a null input leaves the list empty.
   */
  private fun sortContacts(fullContactData: List<Contact>?, newSortConfig: String) {
    val contacts = fullContactData?.let { contactViewModel.sortContactsByConfig(it, newSortConfig) }
    this.contacts = mutableListOf()
    if (contacts != null) {
      this.contacts.addAll(contacts)
    }
    updateContactAdapter()
  }

  private fun updateContactAdapter() {
    swipeRefreshLayout?.isRefreshing = false
    // A new adapter is built each time so it picks up the current list and chat mode. With false,
    // swapAdapter keeps the existing item views instead of removing and recycling them first.
    contactsAdapter = ContactsAdapter(requireActivity(), contacts, isChatMode)
    recyclerView.swapAdapter(contactsAdapter, false)
    contactsAdapter?.notifyDataSetChanged()
    // An adapter with no rows shows the no-contacts view; otherwise the list shows.
    if (contactsAdapter != null && contactsAdapter!!.itemCount == 0) {
      showEmptyState(3)
    } else {
      showEmptyState(0)
    }
    searchDirectory.visibility = View.GONE
  }

  /**
   * Rebuilds the toolbar menu on each tap so Done is visible only while at least one row is
   * selected. Done returns Contact objects for group-add, but chat addresses for a direct chat or
   * for adding chat participants. The listener returns false.
   */
  private fun showSelectionToolbar() {
    if (toolbar != null) {
      toolbar!!.visibility = View.VISIBLE
      toolbar!!.menu?.clear()
      toolbar!!.inflateMenu(R.menu.select_contacts_done)
      val doneMenuItem = toolbar!!.menu?.findItem(R.id.done)
      if (doneMenuItem != null) {
        val selectedSize = contactsAdapter?.selectedItems?.size ?: 0
        doneMenuItem.isVisible = selectedSize > 0
      }
      toolbar!!.setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener {
        override fun onMenuItemClick(item: MenuItem): Boolean {
          if (item.itemId == R.id.done) {
            if (actionType.equals("com.torrovo.osmo.extra.GROUP_ADD_PARTICIPANT", ignoreCase = true)) {
              val selected = contactsAdapter?.selectedItems ?: ArrayList()
              finishWithContacts(selected)
            } else if (actionType.equals("com.torrovo.osmo.extra.DIRECT_CHAT", ignoreCase = true)) {
              val participants = contactsAdapter?.selectedImAddresses ?: ArrayList()
              startChat(participants)
            } else if (actionType.equals("com.torrovo.osmo.extra.CHAT_ADD_PARTICIPANT", ignoreCase = true)) {
              val participants = contactsAdapter?.selectedImAddresses ?: ArrayList()
              addParticipantsToChat(participants)
            }
          }
          return false
        }
      })
      toolbar!!.setNavigationOnClickListener { activity?.onBackPressed() }
    }
  }

  private fun onContactItemClick(view: View, position: Int) {
    val contacts = contactsAdapter?.items
    // Taps at positions outside the adapter's rows are ignored.
    if (contacts != null && !contacts.isEmpty() && position < contacts.size) {
      val contact = contacts[position]
      // With no action the contact's details open. Group-add selects the row with false and the
      // chat actions select it with true. Any other non-empty action, such as one set by
      // callActionMsg, goes to call handling.
      if (!TextUtils.isEmpty(actionType)) {
        if (actionType.equals("com.torrovo.osmo.extra.GROUP_ADD_PARTICIPANT", ignoreCase = true)) {
          contactsAdapter?.selectItem(view, contact, false)
          showSelectionToolbar()
        } else if (actionType.equals("com.torrovo.osmo.extra.CHAT_ADD_PARTICIPANT", ignoreCase = true) ||
          actionType.equals("com.torrovo.osmo.extra.DIRECT_CHAT", ignoreCase = true)) {
          contactsAdapter?.selectItem(view, contact, true)
          showSelectionToolbar()
        } else {
          handleContactCall(view, contact)
        }
      } else {
        val fragment = ContactDetailsFragment()
        val bundle = Bundle()
        bundle.putSerializable("com.torrovo.osmo.extra.CONTACT_DETAILS", contact)
        fragment.arguments = bundle
        navigateToDialogFragment(FRAGMENT_ID, fragment)
      }
    }
  }

  /**
   * Several numbers open a context menu to choose one, a single number is used directly, and a
   * contact without numbers does nothing. The call screen is reused by popping back to it when it
   * is on the back stack; otherwise it is navigated to with the action and number.
   */
  private fun handleContactCall(view: View, contact: Contact) {
    callCommunicatorViewModel.callActionMsg.removeObservers(viewLifecycleOwner)
    phoneProperties = UcContactUtil.getPhonesAndTypes(contact)
    if (phoneProperties.size > 1) {
      registerForContextMenu(view)
      requireActivity().openContextMenu(view)
    } else if (phoneProperties.size == 1) {
      val number = phoneProperties[0].value
      Log.i("ContactsGroupsFragment", "Completed call action for '$actionType' with $number")
      callCommunicatorViewModel.setCallActionMsgCommunicator(actionType, number)
      val navController = NavHostFragment.findNavController(this)
      if (!navController.popBackStack(R.id.nav_call_fragment, false)) {
        val action = CallGraphDirections.actionGlobalNavCallFragment(actionType, number)
        navController.navigate(action)
      }
    }
  }

  /**
   * A negative index appends. Each new header gets a one-item child list holding itself, e.g.
   * addHeader(-1, "Device") on ["UC"] gives ["UC", "Device"] and maps "Device" to ["Device"].
   */
  private fun addHeader(index: Int, header: String) {
    if (!groupHeaders.contains(header)) {
      if (index < 0) {
        groupHeaders.add(header)
      } else {
        groupHeaders.add(index, header)
      }
      val groupValues: MutableList<String> = ArrayList()
      groupValues.add(header)
      groupItems[header] = groupValues
    }
  }

  private fun closeSearch() {
    // The search views are reset only when the query is empty; the add buttons and the group
    // reload run in every case.
    if ((searchQuery == null || searchQuery!!.isEmpty())) {
      UiUtil.hideKeyboardFrom(context, view)
      if (topView != null && topView!!.visibility == View.GONE) {
        topView!!.visibility = View.VISIBLE
      }
      if (isSearchVisible()) {
        searchDirectory.visibility = View.GONE
        searchView?.visibility = View.INVISIBLE
      }
      swipeRefreshLayout?.isEnabled = true
    }
    if (!OsmoService.isSipOnlyConfigured(requireContext())) {
      addContactButton.show()
      addGroupButton.show()
    }
    notifyGroupSelected(true)
  }

  /**
   * More than one participant asks for a chat name unless the dialog is already showing, and the
   * name returns through onDialogButtonClick. Otherwise the chat starts at once with the stored
   * title.
   */
  private fun startChat(participants: ArrayList<String>) {
    if (participants.size > 1 &&
      !ChatNameDialog.isShowing(parentFragmentManager)) {
      ChatNameDialog.showDialog(parentFragmentManager, this, participants)
    } else {
      startChatActivity(chatTitle, participants)
    }
  }

  private fun createGroupDialog() {
    // The dialog is built once and reused: no title, no dimming, placed at the top left 200 pixels
    // down.
    if (groupDialog == null) {
      groupDialog = Dialog(requireContext())
      groupDialog!!.setCanceledOnTouchOutside(true)
      groupDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
      val lInflater = LayoutInflater.from(context)
      val groupView = lInflater.inflate(R.layout.contact_groups, null)
      groupDialog?.setContentView(groupView)
      val winParams = groupDialog?.window?.attributes
      winParams?.dimAmount = 0f
      winParams?.gravity = Gravity.TOP or Gravity.LEFT
      winParams?.y = 200
      groupDialog?.window?.attributes = winParams
      groupDialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER)
      groupsList = groupView.findViewById(R.id.groups)
    }
    // On each open the UC header is re-added when logged in and a new adapter is built over the
    // current headers with every group expanded. The child listener returns false, leaving the
    // click unconsumed.
    groupDialog?.setOnCancelListener { isGroupDialogShowing = false }
    if (RestService.isLoggedIn()) {
      addHeader(0, getString(R.string.uc_contacts))
    }
    val listAdapter = ContactGroupListAdapter(requireActivity(), groupHeaders, groupItems)
    groupsList?.setAdapter(listAdapter)
    for (i in 0 until listAdapter.groupCount) {
      groupsList?.expandGroup(i)
    }
    groupsList?.visibility = View.VISIBLE
    isGroupDialogShowing = true
    groupsList?.setOnChildClickListener { _: ExpandableListView?, _: View?, groupPosition: Int, childPosition: Int, _: Long ->
      selectGroupListItem(groupPosition, childPosition)
      false
    }
    showGroupDialog()
  }

  /**
   * The intent is never started; it only carries the selected contacts back with result code 5
   * before the activity finishes.
   */
  private fun finishWithContacts(contacts: ArrayList<Contact>) {
    val intent = Intent(requireContext(), AddGroupFragment::class.java)
    intent.putExtra("com.torrovo.osmo.extra.CONTACT", contacts)
    requireActivity().setResult(5, intent)
    requireActivity().finish()
  }

  /**
   * Hides the top bar, disables pull-to-refresh and hides the add buttons while the search bar is
   * open, and sets its text and icon colours.
   */
  private fun setupSearch() {
    topView?.visibility = View.GONE
    searchView?.visibility = View.VISIBLE
    swipeRefreshLayout?.isEnabled = false
    addContactButton.hide()
    addGroupButton.hide()
    searchView?.queryHint = getString(R.string.search)
    searchView?.isIconified = false
    val searchTextView: TextView? =
      searchView?.findViewById<SearchView.SearchAutoComplete>(R.id.search_src_text)
    searchTextView?.setHintTextColor(ContextCompat.getColor(requireContext(), R.color.white))
    searchTextView?.setTextColor(Color.DKGRAY)
    val searchClose: ImageView? = searchView?.findViewById(R.id.search_close_btn)
    searchClose?.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP)
    searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
      override fun onQueryTextChange(newText: String): Boolean {
        // Typing after directory results were merged resets the list to allContacts, then filters
        // the rows locally and shows or hides the directory-search row.
        if (searchResultStart >= 0 && isSearching) {
          refreshContactList(allContacts, false)
        }
        searchQuery = newText
        contactsAdapter?.filter?.filter(searchQuery)
        if (TextUtils.isEmpty(newText)) {
          searchDirectory.visibility = View.GONE
        } else {
          showSearchDirectory()
        }
        return true
      }

      override fun onQueryTextSubmit(query: String): Boolean {
        // Submitting also filters locally, then starts a directory lookup.
        if (isSearching) {
          refreshContactList(allContacts, false)
        }
        searchQuery = query
        contactsAdapter?.filter?.filter(searchQuery)
        performSearch()
        return true
      }
    })
    // Returning false leaves the SearchView's default close behaviour in place.
    searchView?.setOnCloseListener(SearchView.OnCloseListener {
      closeSearch()
      false
    })
  }

  private fun showSearchDirectory() {
    // Offers a directory lookup for the query, except in SIP-only mode.
    if (!OsmoService.isSipOnlyConfigured(requireContext())) {
      val searchTitle = (getString(R.string.search_contacts_for) + " " + searchQuery)
      searchDirectoryText?.text = searchTitle
      searchDirectory.visibility = View.VISIBLE
    }
  }

  override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
    super.onCreateContextMenu(menu, v, menuInfo)
    menu.setHeaderTitle(R.string.select_number)
    // One item per number, in list order, with the view id as item id and the number as title;
    // onContextItemSelected reads the number back from the title.
    for (i in phoneProperties.indices) {
      menu.add(0, v.id, i, phoneProperties[i].value)
    }
  }

  override fun onContextItemSelected(menuItem: MenuItem): Boolean {
    super.onContextItemSelected(menuItem)
    val number = menuItem.title.toString()
    // Takes the same route to the call screen as the single-number path in handleContactCall.
    callCommunicatorViewModel.setCallActionMsgCommunicator(actionType, number)
    Log.i("ContactsGroupsFragment", "Completed call action on context menu for $actionType with $number")
    val navController = NavHostFragment.findNavController(this)
    if (!navController.popBackStack(R.id.nav_call_fragment, false)) {
      val action = CallGraphDirections.actionGlobalNavCallFragment(actionType, number)
      navController.navigate(action)
    }
    return true
  }

  private fun isSearchVisible(): Boolean {
    return searchView != null && searchView!!.visibility == View.VISIBLE
  }

  private fun addParticipantsToChat(addresses: ArrayList<String>) {
    // An empty chat id removes the fragment, and an empty selection does nothing. For a chat that
    // is not a group, its participants join the selection and a new chat starts, possibly asking
    // for a name. For a group chat, or a chat id not found, the addresses are added to it and the
    // back stack popped.
    if (!TextUtils.isEmpty(chatId)) {
      val chats: DataChat? = InstantMessaging.getInstance().getChatById(chatId)
      if (addresses.size > 0) {
        if (chats != null && !chats.isGroup) {
          addresses.addAll(chats.participantsList)
          startChat(addresses)
        } else {
          InstantMessaging.getInstance().addParticipants(chatId, addresses)
          parentFragmentManager.popBackStack()
        }
      }
    } else {
      Log.d("ContactsGroupsFragment", "cannot add participant, chat id is empty!")
      parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }
  }

  internal fun setGroupMoreVisible(visible: Boolean) {
    groupMore.visibility = if (visible) View.VISIBLE else View.GONE
  }

  companion object {
    /**
     * Passed to navigateToDialogFragment on every navigation from this screen.
     */
    const val FRAGMENT_ID = "group_fragment"
  }
}
