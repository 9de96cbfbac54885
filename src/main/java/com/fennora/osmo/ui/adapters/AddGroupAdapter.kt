/*
 * Feeds a RecyclerView that shows three fixed rows, namely an add-people row, a divider and a
 * participant count, followed by one row per contact. updateData replaces the contact list and
 * redraws everything. getItemViewType maps positions to row kinds, onCreateViewHolder picks a
 * matching holder, and onBindViewHolder gives each holder its item, both view models and the
 * listener. Taps on the add row and on each contact's delete button go back through
 * OnClickListener. addViewModels must have received non-null view models before the first bind,
 * because both are lateinit and are read on every bind.
 */
package com.fennora.osmo.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fennora.osmo.restservice.servlet.Contacts
import com.fennora.osmo.viewmodels.ContactViewModel
import com.fennora.osmo.viewmodels.GroupViewModel
import com.torrovo.osmo.R
import com.torrovo.osmo.integration.GlideApp
import com.torrovo.osmo.util.UcContactUtil
import de.hdodenhof.circleimageview.CircleImageView
import net.norrilio.webclient.protobuf.contact.Contact

class AddGroupAdapter(
        val listener: OnClickListener) : RecyclerView.Adapter<AddGroupAdapter.ViewHolderBase>() {
    /**
     * Null until the first updateData call. While it is null, only the add row and the divider are
     * shown.
     */
    private var contacts: ArrayList<Contact>? = null
    private lateinit var groupViewModel: GroupViewModel
    private lateinit var contactViewModel: ContactViewModel
    /**
     * The type values 0, 1 and 2 equal the positions of the three leading rows, so getItemViewType
     * can return the position itself for them.
     */
    companion object {
        const val TYPE_ADD_CONTACT = 0
        const val TYPE_CONTACT_COUNT = 2
        const val TYPE_CONTACT = 3
        const val TYPE_DIVIDER = 1
    }
    init {
        // Ids are not stable, so RecyclerView matches rows by position, which suits the whole-list
        // refresh done in updateData.
        setHasStableIds(false)
    }
    interface OnClickListener {
        fun onAddPeople()
        fun onDeleteContact(contact: Contact)
    }
    /**
     * Shared holder type. The default bindData does nothing, and the divider row relies on that.
     */
    open class ViewHolderBase(view: View) : RecyclerView.ViewHolder(view) {
        open fun bindData(item: Any, contactViewModel : ContactViewModel?, viewModel: GroupViewModel?, listener: OnClickListener?) {}
    }
    class ViewHolderContact(view: View) : ViewHolderBase(view) {
        private val avatar: CircleImageView = view.findViewById(R.id.avatar)
        var displayName: TextView = view.findViewById(R.id.displayName)
        var presence: ImageView = view.findViewById(R.id.presence)
        var delete: ImageButton = view.findViewById(R.id.delete)

        private fun onDeleteContactClicked(listener: OnClickListener?, contact: Contact, view: View) {
            listener?.onDeleteContact(contact)
        }

        /**
         * The cast to Contact holds because onBindViewHolder sends contacts only to positions 3
         * and up, and those are the only positions typed TYPE_CONTACT.
         */
        override fun bindData(item: Any, cvm: ContactViewModel?, vm: GroupViewModel?, listener: OnClickListener?) {
            val contact = item as Contact
            displayName.text = UcContactUtil.getDisplayName(contact)
            val description = avatar.context
            val resource: Int = R.drawable.ic_avatar_single
            val url = Contacts.getContactsImgUrl(description, contact)
            // The same single-person drawable is shown while loading, when there is no URL and
            // when loading fails, and the result is cropped to a circle.
            GlideApp.with(avatar.context)
                    .load(url)
                    .placeholder(resource)
                    .fallback(resource)
                    .error(resource)
                    .circleCrop()
                    .into(avatar)
            val presIcon = UcContactUtil.getResourceForPresence(contact.presenceState)
            // A value of -1 means there is no icon for this presence state. The indicator is then
            // hidden so a recycled row does not keep showing the previous contact's icon.
            if(presIcon != -1) {
                presence.setImageResource(presIcon)
                presence.visibility = View.VISIBLE
            } else {
                presence.visibility = View.GONE
            }
            // The click listener is set again on every bind, so a recycled row deletes the contact
            // it shows now.
            delete.setOnClickListener { view -> onDeleteContactClicked(listener, contact, view) }
        }
    }
        class ViewHolderConferenceParticipantCount(view: View) : ViewHolderBase(view) {
        val header: TextView = view.findViewById(R.id.headerText)
        override fun bindData(item: Any, cvm: ContactViewModel?, vm: GroupViewModel?, listener: OnClickListener?) {
            // With five contacts, the header reads the participants string followed by (5).
            val count = item as Int
            val participants = with(this.header.context) {
                getString(R.string.participants)
            }
            this.header.text = "$participants ($count)"
        }
    }
    class ViewHolderAddContact(view: View) : ViewHolderBase(view) {
        private val addContactView: TextView = view.findViewById(R.id.add_contact)
        private fun onAddContactClicked(listener: OnClickListener?, view: View) {
            listener?.onAddPeople()
        }
        override fun bindData(item: Any, cvm: ContactViewModel?, vm: GroupViewModel?, listener: OnClickListener?) {
            addContactView.setOnClickListener { view -> onAddContactClicked(listener, view) }
        }
    }
    private fun createItemView(parent: ViewGroup, viewType: Int): View {
        val layoutId = when (viewType) {
            TYPE_ADD_CONTACT -> R.layout.add_group_add_contact_item
            TYPE_CONTACT_COUNT -> R.layout.call_history_details_header_item
            TYPE_CONTACT -> R.layout.add_group_contact_item
            else -> R.layout.divider
        }
        return LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
    }
    /**
     * A null argument leaves the current value unchanged, so the two view models can be supplied
     * in separate calls.
     */
    fun addViewModels(groupViewModel: GroupViewModel?, contactViewModel: ContactViewModel?) {
        if(groupViewModel != null) {
            this.groupViewModel = groupViewModel
        }
        if(contactViewModel != null) {
            this.contactViewModel = contactViewModel!!
        }
    }

    /**
     * Returns the contact ids in display order, or an empty list before any data has been set.
     */
    fun getData() : List<String> {
        val list = ArrayList<String>()
        this.contacts?.forEach {
            list.add(it.contactId)
        }
        return list
    }
    override fun getItemCount(): Int {
        // Three leading rows plus one per contact, so 4 contacts give 7 rows. With no list the
        // count is 2, so the count row at position 2 is never bound while the list is missing.
        return this.contacts?.size?.plus(3) ?: 2
    }
    // Positions 0..2 are the add-contact row, a divider and the participant count; contacts follow.
    override fun getItemViewType(pos: Int): Int {
        return when {
            pos < TYPE_CONTACT -> pos
            this.contacts != null && pos >= 3 -> TYPE_CONTACT
            else -> TYPE_DIVIDER
        }
    }
    fun updateData(data: List<Contact>?) {
        this.contacts = data as ArrayList<Contact>
        notifyDataSetChanged()
    }
    override fun onBindViewHolder(holder: ViewHolderBase, position: Int) {
        // Rows 0 and 1 get an empty string that their holders ignore. Row 2 gets the contact
        // count, and each row n from 3 up gets contacts[n - 3].
        val item : Any? = this.contacts?.run {
            when {
                position < 2 -> ""
                position < 3 -> this.size
                else -> this[position - 3]
            }
        } ?: ""
        holder.bindData(item as Any, this.contactViewModel, this.groupViewModel, this.listener)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderBase {
        val view = createItemView(parent, viewType)
        return when (viewType) {
            TYPE_ADD_CONTACT -> ViewHolderAddContact(view)
            TYPE_CONTACT_COUNT -> ViewHolderConferenceParticipantCount(view)
            TYPE_CONTACT -> ViewHolderContact(view)
            else -> ViewHolderBase(view)
        }
    }
}
