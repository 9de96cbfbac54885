/*
 * Feeds a RecyclerView with one header row showing the participant count, followed by one row per
 * participant of the chat held by a ChatInfoViewModel. Nothing shows beyond the header until
 * updateViewModel is called, which copies the participants map's values into a list and refreshes
 * every row. Position 0 is the header, and position n maps to list index n - 1. Each holder's
 * bindData gets an untyped value whose type depends on the row type, plus the view model for
 * looking up names, contacts and header text, and the optional click listener.
 */
package com.fennora.osmo.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.fennora.osmo.restservice.itemdata.DataChat
import com.fennora.osmo.restservice.itemdata.DataChatParticipant
import com.fennora.osmo.restservice.servlet.Contacts
import com.fennora.osmo.viewmodels.ChatInfoViewModel
import com.torrovo.osmo.R
import com.torrovo.osmo.integration.GlideApp
import com.torrovo.osmo.util.UcContactUtil

import de.hdodenhof.circleimageview.CircleImageView

import net.norrilio.webclient.protobuf.contact.Contact

/** Adapter showing a participants header followed by one row per chat participant. */
class ChatInfoAdapter(val listener: OnClickListener? = null) :
    RecyclerView.Adapter<ChatInfoAdapter.ViewHolderBase>() {
    private var viewModel: ChatInfoViewModel? = null
    private var participants: ArrayList<DataChatParticipant>? = null

    override fun getItemCount(): Int {
        // With no view model or no participants the count is 1, so the header still appears; three
        // participants give 4 rows.
        return EXTRA_ITEMS_COUNT + (participants?.size ?: 0)
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == EXTRA_ITEM_POSITION_HEADER) TYPE_HEADER else TYPE_PARTICIPANT
    }

    fun updateViewModel(viewModel: ChatInfoViewModel?) {
        this.viewModel = viewModel
        // The cast to DataChat? lets a null chatData fall through to an empty list, and the map's
        // value order sets the row order.
        this.participants = (viewModel?.chatData?.value as DataChat?)?.participants?.values?.toCollection(ArrayList())
            ?: arrayListOf()
        // The snapshot is replaced as a whole, so every row is rebound rather than diffed.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolderBase, position: Int) {
        val data: Any =
            when (position) {
                // The header row receives the participant count as an Int, which
                // ViewHolderParticipantsHeader casts back.
                0 -> participants?.size ?: 0
                else -> {
                    val list = participants
                    // Rows are shifted by the header, so position 3 binds list[2].
                    if (list.isNullOrEmpty()) "" else list[position - 1]
                }
            }
        holder.bindData(data, viewModel, listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderBase {
        val itemView = inflateItemView(parent, viewType)

        // Unknown view types get the base holder, whose bindData does nothing, matching the empty
        // layout chosen in inflateItemView.
        return when (viewType) {
            TYPE_HEADER -> ViewHolderParticipantsHeader(itemView)
            TYPE_PARTICIPANT -> ViewHolderChatParticipant(itemView)
            else -> ViewHolderBase(itemView)
        }
    }

    private fun inflateItemView(parent: ViewGroup, viewType: Int): View {
        val layoutResId: Int =
            when (viewType) {
                TYPE_HEADER -> R.layout.chat_info_header_item
                TYPE_PARTICIPANT -> R.layout.contactlist_item
                else -> R.layout.empty_view
            }

        return LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)
    }

    open class ViewHolderBase(itemView: View) : RecyclerView.ViewHolder(itemView) {
        open fun bindData(data: Any, viewModel: ChatInfoViewModel?, listener: OnClickListener?) {
        }
    }

    class ViewHolderParticipantsHeader(itemView: View) : ViewHolderBase(itemView) {
        private val headerText: TextView = itemView.findViewById(R.id.headerText)

        override fun bindData(data: Any, viewModel: ChatInfoViewModel?, listener: OnClickListener?) {
            // This cast holds only because onBindViewHolder passes an Int at the header position.
            val participants = data as Int

            headerText.text = viewModel?.getParticipantsHeader(participants)
        }
    }

    class ViewHolderChatParticipant(itemView: View) : ViewHolderBase(itemView) {

        private val container: View = itemView.findViewById(R.id.linlayout)
        private val avatar: CircleImageView = itemView.findViewById(R.id.avatar)
        private val name: TextView = itemView.findViewById(R.id.displayName)
        private val presenceIcon: ImageView = itemView.findViewById(R.id.presence)
        private val status: TextView = itemView.findViewById(R.id.status)

        override fun bindData(data: Any, viewModel: ChatInfoViewModel?, listener: OnClickListener?) {
            val participant: DataChatParticipant = data as DataChatParticipant
            // The contact is null when there is no view model, and that null then reaches the
            // image URL, presence and status helpers.
            val contact = viewModel?.getContact(participant)

            name.text = viewModel?.getName(participant)
            val imageView = GlideApp.with(avatar.context)
            // The same single-avatar drawable shows while loading, when the URL is null (fallback)
            // and on failure, and circleCrop rounds the loaded image.
            imageView.load(Contacts.getContactsImgUrl(avatar.context, contact))
                .placeholder(R.drawable.ic_avatar_single)
                .fallback(R.drawable.ic_avatar_single)
                .error(R.drawable.ic_avatar_single)
                .circleCrop()
                .into(avatar)

            val resId = UcContactUtil.getResourceForPresence(contact?.presenceState)
            // A result of -1 means there is no icon for this presence. Both branches set
            // visibility because holders are recycled and must not keep a previous row's state.
            if (resId != -1) {
                presenceIcon.setImageResource(resId)
                presenceIcon.visibility = View.VISIBLE
            } else {
                presenceIcon.visibility = View.GONE
            }

            val newStatus = UcContactUtil.getStatus(status.context, contact)
            if (newStatus.isNullOrEmpty()) {
                status.visibility = View.GONE
            } else {
                status.text = newStatus
                status.visibility = View.VISIBLE
            }

            // The click handler is set again on each bind, so a recycled row reports its current
            // contact. With no listener, any handler from an earlier bind stays attached.
            listener?.let {
                container.setOnClickListener { view: View -> onContactItemClick(it, contact, view) }
            }
        }

        private fun onContactItemClick(listener: OnClickListener, contact: Contact?, v: View?) {
            listener.onContactClicked(contact)
        }
    }

    interface OnClickListener {
        fun onContactClicked(contact: Contact?)
    }

    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_PARTICIPANT = 1
        /**
         * These values tie together getItemViewType, getItemCount and the position - 1 offset in
         * onBindViewHolder, so changing one means changing the others.
         */
        const val EXTRA_ITEM_POSITION_HEADER = 0
        const val EXTRA_ITEMS_COUNT = 1
    }
}
