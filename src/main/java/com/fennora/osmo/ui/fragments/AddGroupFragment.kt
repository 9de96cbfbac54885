/*
 * A dialog fragment for creating or editing a contact group: the user types a title and builds a
 * member list, and the toolbar's save action turns both into a ContactGroup for the shared
 * GroupViewModel. Members are picked in a separate host activity opened by onAddPeople. They come
 * back through onActivityResult and are merged into contacts, which is pushed to the adapter on
 * every change. Callers may set groupName and contacts before the view is created, and
 * onCreateView applies them only if they are set. Both view models stay null until onViewCreated,
 * so every call through them uses a safe call.
 */
package com.fennora.osmo.ui.fragments

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telderen.osmc.activities.base.FragmentHostActivity
import com.telderen.osmc.dialogs.base.AppRetainDialogFragment
import com.fennora.osmo.log.Log
import com.fennora.osmo.restservice.servlet.Contacts
import com.fennora.osmo.ui.adapters.AddGroupAdapter
import com.fennora.osmo.viewmodels.ContactViewModel
import com.fennora.osmo.viewmodels.GroupViewModel
import com.torrovo.osmo.R
import net.norrilio.webclient.protobuf.contact.Contact
import net.norrilio.webclient.protobuf.contact.ContactGroup

class AddGroupFragment : AppRetainDialogFragment(), AddGroupAdapter.OnClickListener {
	private lateinit var toolbar: Toolbar
	private lateinit var titleEditText: EditText
	private lateinit var adapter: AddGroupAdapter
	private var groupViewModel: GroupViewModel? = null
	private var contactViewModel: ContactViewModel? = null
	lateinit var groupName: String
	lateinit var contacts: MutableList<Contact>

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
		super.onCreateView(inflater, container, savedInstanceState)
		val view = inflater.inflate(R.layout.add_group, container, false)
		titleEditText = view.findViewById(R.id.groupTitle)

		toolbar = view.findViewById(R.id.toolbar)
		toolbar.setTitleTextColor(Color.WHITE)
		toolbar.inflateMenu(R.menu.add_group_menu)
		toolbar.setOnMenuItemClickListener { item: MenuItem ->
			if (item.itemId == R.id.action_save) {
				val group: ContactGroup = buildGroup()
				// A null groupId is treated as a new group and goes to createGroup; any other
				// group goes to updateGroup.
				if (group.groupId == null) {
					Log.i("AddGroupFragment", "Create action!")
					groupViewModel?.createGroup(group)
				} else {
					Log.i("AddGroupFragment", "Update action!")
					groupViewModel?.updateGroup(group)
				}

				// The dialog closes right after the hand-off, and the state-loss variant avoids an
				// exception if the host has already saved its state.
				dismissAllowingStateLoss()
			}
			// Returning true marks every menu click as handled, not only clicks on save.
			true
		}
		toolbar.setNavigationOnClickListener { activity?.onBackPressed() }

		adapter = AddGroupAdapter(this)
		val contactsList: RecyclerView = view.findViewById(R.id.contactsList)
		contactsList.layoutManager = LinearLayoutManager(activity)
		contactsList.itemAnimator = DefaultItemAnimator()
		contactsList.adapter = adapter

		// groupName and contacts are lateinit and set from outside, so reading them without
		// isInitialized could throw.
		if (this::groupName.isInitialized) {
			titleEditText.setText(groupName)
			titleEditText.setSelection(groupName.length)
		}

		// This runs after any prefilled title is set, so a preset name starts with save enabled.
		updateSaveButtonState()
		addTitleWatcher(titleEditText)

		if (this::contacts.isInitialized) {
			adapter.updateData(contacts)
		}

		return view
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		groupViewModel =
			ViewModelProvider(requireActivity())[GroupViewModel::class.java]
		contactViewModel =
			ViewModelProvider(requireActivity())[ContactViewModel::class.java]
		adapter.addViewModels(groupViewModel, contactViewModel)

		observeContacts()
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// The same constant serves as the request code and the expected result code.
		if (requestCode == ADD_PEOPLE_RES && resultCode == ADD_PEOPLE_RES) {
			val contactList = if (data != null && (data.extras != null)) {
				data.extras?.getSerializable("com.torrovo.osmo.extra.CONTACT") as ArrayList<Contact>
			} else {
				null
			}
			if (contactList != null) {
				addContacts(contactList)
			}
		}
	}

	override fun onAddPeople() {
		val intent = Intent(activity, FragmentHostActivity::class.java)
		// The host activity reads "fragment_id" to choose which fragment to show.
		intent.putExtra("fragment_id", "group_fragment")

		val extras = Bundle()
		extras.putBoolean("com.torrovo.osmo.extra.GROUP_ADD_PARTICIPANT", true)
		intent.putExtras(extras)

		startActivityForResult(intent, ADD_PEOPLE_RES)
	}

	override fun onDeleteContact(contact: Contact) {
		removeContact(contact)
	}

	private fun addTitleWatcher(editText: EditText) {
		editText.addTextChangedListener(object : TextWatcher {
			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
			override fun afterTextChanged(s: Editable?) {
				updateSaveButtonState()
			}
		})
	}

	// The save action is only enabled while the title is not empty
	private fun updateSaveButtonState() {
		val menu = toolbar.menu
		// The first item of add_group_menu is taken to be the save action.
		val addContactMenuItem = menu.getItem(0)
		val nameList = titleEditText.text
		addContactMenuItem.isEnabled = !(nameList == null || nameList.isEmpty())
	}

	private fun buildGroup(): ContactGroup {
		// When the fragment was opened with an existing name, that group is looked up so its id is
		// kept and save becomes an update. With no name, or an empty one, a fresh ContactGroup is
		// made.
		val contactGroup: ContactGroup = if (this::groupName.isInitialized && groupName.isNotEmpty()) {
			Contacts.getInstance().getGroupForName(groupName)
		} else {
			null
		} ?: ContactGroup()

		// The member ids come from the adapter's current data rather than from the contacts field.
		contactGroup.contactIdList = adapter.getData()
		contactGroup.displayName = titleEditText.text.toString()
		return contactGroup
	}

	private fun observeContacts() {
		// Rows are redrawn only when a non-empty presence list arrives, and the observation ends
		// with the view's lifecycle.
		contactViewModel?.contactDataListPresence?.observe(viewLifecycleOwner) {
			if (!it.isNullOrEmpty()) {
				adapter.notifyDataSetChanged()
			}
		}
	}

	private fun addContacts(contactList: ArrayList<Contact>) {
		// Duplicates are matched by contactId. For example, with contacts [A] and incoming [A, B],
		// only B is added, and the adapter is refreshed once for each contact actually added.
		if (!this::contacts.isInitialized || contacts.isEmpty()) {
			contacts = ArrayList()
		}
		for (contact in contactList) {
			if (contacts.none { it.contactId == contact.contactId }) {
				contacts.add(contact)
				adapter.updateData(contacts)
			}
		}
	}

	private fun removeContact(contact: Contact) {
		if (this::contacts.isInitialized && contacts.isNotEmpty()) {
			// Matching by contactId lets a different Contact instance with the same id remove the
			// stored entry.
			val remove = contacts.firstOrNull { it.contactId == contact.contactId }
			if (remove != null) {
				contacts.remove(remove)
				adapter.updateData(contacts)
			}
		}
	}

	companion object {
		const val ADD_PEOPLE_RES = 5
		const val FRAGMENT_ID = "addGroup_fragment"
	}
}
