/*
 * Shows contacts in a RecyclerView, narrows them by a text query through a Filter, and tracks
 * which contacts the user has selected. The constructor copies the given contacts into items,
 * which holds the rows on screen, and keeps the original list as allItems, which every filter pass
 * searches, so one query never narrows the result of an earlier one. Each row is bound by a view
 * type taken from contactType. Selections live in selectedItems and selectedImAddresses:
 * selectItem changes them, and onBindViewHolder reads them back so recycled rows show the right
 * state.
 */
package com.fennora.osmo.ui.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView

import com.fennora.osmo.restservice.servlet.Contacts
import com.torrovo.osmo.R
import com.torrovo.osmo.integration.GlideApp
import com.torrovo.osmo.ui.UiUtil
import com.torrovo.osmo.util.UcContactUtil

import java.util.Locale

import net.norrilio.webclient.protobuf.contact.Contact

/**
 * An adapter class to show contacts in a list and to select contacts from it
 * @param context  Current activity context
 * @param contacts List of contacts to show in the list
 * @param multiSelect  flag that specifies whether list supports multiselection
 */
class ContactsAdapter(private val context: Context, contacts: List<Contact>?, private val multiSelect: Boolean) : RecyclerView.Adapter<ContactsAdapter.ViewHolder>(), Filterable {
    /**
     * The rows currently shown; publishResults replaces this list, and getItemCount treats null as
     * zero rows.
     */
    var items: List<Contact>? = null

    /**
     * Survives filtering, because filtering only replaces items; membership checks use Contact
     * equality.
     */
    val selectedItems: ArrayList<Contact> = ArrayList()

    /**
     * Gains one entry for each contact added to selectedItems, which can be an empty address when
     * imRequired is false; deselecting removes the first equal string.
     */
    val selectedImAddresses: ArrayList<String> = ArrayList()

    /**
     * Only changes how rows are drawn (highlighting, and phone instead of status); it does not
     * choose which rows appear.
     */
    private var queryFilter: String = ""
    /**
     * Kept as passed in, not copied, and may be null; performFiltering copes with null by yielding
     * no rows.
     */
    private val allItems: List<Contact>?
    private val inflater = LayoutInflater.from(context)

    init {
        // Copied so that publishResults can swap items without touching allItems; a null list
        // still gives an empty items list.
        this.items = if (contacts != null) ArrayList(contacts) else ArrayList()
        allItems = contacts
    }

    /**
     * Does not refresh the list; the new text shows on the next bind, for example after
     * publishResults calls notifyDataSetChanged.
     */
    fun setQueryFilter(queryFilter: String) {
        this.queryFilter = queryFilter
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflater.inflate(R.layout.contactlist_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Guards against positions past the end, since the filter can replace items with a shorter
        // list.
        if (items == null || position >= items!!.size) {
            return
        }

        val contact = items!![position]
        when (getItemViewType(position)) {
            // A NO_CONTACT entry becomes a wrap-content label with the directory string in light
            // grey, with its avatar, presence and status hidden.
            NULLCONTACTVIEW -> {
                val obj = holder.itemView.layoutParams
                obj.height = ViewGroup.LayoutParams.WRAP_CONTENT
                obj.width = ViewGroup.LayoutParams.WRAP_CONTENT
                holder.itemView.layoutParams = obj
                holder.displayName.setText(R.string.directory)
                holder.avatarLayout.visibility = View.GONE
                holder.presence.visibility = View.GONE
                holder.status.visibility = View.GONE
                holder.displayName.setTextColor(Color.LTGRAY)
            }
            CONTACTVIEW -> {
                // Uses the same colours and tick as selectItem, so a recycled row matches the
                // current selection.
                if (selectedItems.contains(contact)) {
                    holder.itemView.background = AppCompatResources.getDrawable(holder.itemView.context, R.color.grey)
                    holder.tick.visibility = View.VISIBLE
                } else {
                    holder.itemView.background = AppCompatResources.getDrawable(holder.itemView.context, R.color.light_grey)
                    holder.tick.visibility = View.GONE
                }
                // In multi-select mode, contacts without an IM address are dimmed to 30%.
                if (multiSelect && TextUtils.isEmpty(contact.imaddress)) {
                    holder.itemView.alpha = 0.3f
                } else {
                    holder.itemView.alpha = 1.0f
                }
                holder.contact = contact
                val contactsImgUrl = Contacts.getContactsImgUrl(holder.avatar.context, contact)
                // The same single-avatar drawable covers loading, a null URL and a failed load.
                GlideApp.with(context).load(contactsImgUrl)
                    .placeholder(R.drawable.ic_avatar_single)
                    .fallback(R.drawable.ic_avatar_single)
                    .error(R.drawable.ic_avatar_single)
                    .circleCrop()
                    .into(holder.avatar)

                val resourceForPresence = UcContactUtil.getResourceForPresence(contact.presenceState)
                // A value of -1 means the presence state has no icon, so the icon is hidden.
                if (resourceForPresence != -1) {
                    holder.presence.setImageResource(resourceForPresence)
                    holder.presence.visibility = View.VISIBLE
                } else {
                    holder.presence.visibility = View.GONE
                }
                // With no query, the row shows name and status; with a query, the phone number
                // takes the status line and both texts highlight the match.
                if (TextUtils.isEmpty(queryFilter)) {
                    holder.displayName.text = UcContactUtil.getDisplayName(contact)
                    holder.status.text = UcContactUtil.getStatus(context, contact)
                } else {
                    val sText = UcContactUtil.getDisplayName(contact)
                    val displayName = UiUtil.highlightSearchText(sText, queryFilter)
                    holder.displayName.text = displayName
                    val phone = UcContactUtil.getDisplayPhone(contact, true)
                    val phoneDisplay = UiUtil.highlightSearchText(phone, queryFilter)
                    holder.status.text = phoneDisplay
                }
            }

            else -> {}
        }
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * An empty constraint restores a fresh copy of all items. Otherwise each entry of
             * allItems that matchesQuery accepts is kept, in its original order; for example,
             * "ann" keeps a contact whose first name is "Joanna".
             */
            override fun performFiltering(constraint: CharSequence): FilterResults {
                val myConstraint = constraint.toString()
                val filteredItems: MutableList<Contact> = ArrayList()
                val results = FilterResults()
                if (myConstraint.isEmpty()) {
                    val itemsList = if (allItems != null) ArrayList(allItems) else ArrayList()
                    results.values = itemsList
                } else {
                    if (allItems != null) {
                        for (item in allItems) {
                            if (matchesQuery(item, myConstraint)) {
                                filteredItems.add(item)
                            }
                        }
                    }
                    results.values = filteredItems
                }
                return results
            }

            @SuppressLint("NotifyDataSetChanged")
            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                // Null values give an empty list, so the adapter still has a list after filtering.
                items = if (results.values != null) results.values as? ArrayList<Contact> else ArrayList()
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Names are compared case-insensitively in the default locale. Phone fields are not lowercased
     * and are checked against the lowercased query, so digit queries match as typed. For example,
     * a mobile number "555-1234" matches the query "5551234" only through the final check.
     */
    private fun matchesQuery(contact: Contact, query: String): Boolean {
        // the last check also matches mobile numbers with their dashes removed
        return (!TextUtils.isEmpty(contact.firstName) && contact.firstName.lowercase(Locale.getDefault()).contains(query.lowercase(Locale.getDefault()))) ||
                (!TextUtils.isEmpty(contact.displayName) && contact.displayName.lowercase(Locale.getDefault()).contains(query.lowercase(Locale.getDefault()))) ||
                (!TextUtils.isEmpty(contact.lastName) && contact.lastName.lowercase(Locale.getDefault()).contains(query.lowercase(Locale.getDefault()))) ||
                (!TextUtils.isEmpty(contact.businessPhone) && contact.businessPhone!!.contains(query.lowercase(Locale.getDefault()))) ||
                (!TextUtils.isEmpty(contact.businessPhone2) && contact.businessPhone2!!.contains(query.lowercase(Locale.getDefault()))) ||
                (!TextUtils.isEmpty(contact.homePhone) && contact.homePhone!!.contains(query.lowercase(Locale.getDefault()))) ||
                (!TextUtils.isEmpty(contact.mobilePhone) && contact.mobilePhone!!.contains(query.lowercase(Locale.getDefault()))) ||
                (!TextUtils.isEmpty(contact.mobilePhone) && contact.mobilePhone!!.replace("-", "").contains(query.lowercase(Locale.getDefault())))
    }


    override fun getItemCount(): Int {
       return items?.size ?: 0
    }

    /**
     * A missing or blank contactType gives EMPTYVIEW, which onBindViewHolder leaves unbound.
     * "NO_CONTACT" in any letter case gives NULLCONTACTVIEW. Any other value gives CONTACTVIEW.
     */
    override fun getItemViewType(position: Int): Int {
        val contact = items?.get(position)
        return if (contact != null && !TextUtils.isEmpty(contact.contactType)) {
            if (!"NO_CONTACT".equals(contact.contactType, ignoreCase = true)) {
                CONTACTVIEW
            } else {
                NULLCONTACTVIEW
            }
        } else {
            EMPTYVIEW
        }
    }

    /**
     * Toggles a contact, and view must be the row containing R.id.tick. Deselecting is always
     * allowed. Selecting happens only when imRequired is false or the contact has a non-empty IM
     * address; otherwise nothing changes.
     */
    fun selectItem(view: View, contact: Contact, imRequired: Boolean) {
        if (selectedItems.contains(contact)) {
            selectedItems.remove(contact)
            selectedImAddresses.remove(contact.imaddress)
            view.background = AppCompatResources.getDrawable(view.context, R.color.light_grey)
            view.findViewById<ImageView>(R.id.tick).visibility = View.GONE
        } else {
            if ((!TextUtils.isEmpty(contact.imaddress) && imRequired) || !imRequired) {
                selectedItems.add(contact)
                selectedImAddresses.add(contact.imaddress)
                view.background = AppCompatResources.getDrawable(view.context, R.color.grey)
                view.findViewById<ImageView>(R.id.tick).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Looks up a row's subviews once per inflated view; contact is assigned only when a
     * CONTACTVIEW row is bound.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var displayName: TextView = itemView.findViewById(R.id.displayName)
        var status: TextView = itemView.findViewById(R.id.status)
        var avatar: ImageView = itemView.findViewById(R.id.avatar)
        var contact: Contact? = null
        var presence: ImageView = itemView.findViewById(R.id.presence)
        var avatarLayout: RelativeLayout =itemView.findViewById(R.id.avatar_layout)
        var tick: ImageView = itemView.findViewById(R.id.tick)
    }

    /**
     * View type codes returned by getItemViewType.
     */
    companion object {
        private const val EMPTYVIEW = 0
        private const val NULLCONTACTVIEW = 1
        private const val CONTACTVIEW = 2
    }
}
