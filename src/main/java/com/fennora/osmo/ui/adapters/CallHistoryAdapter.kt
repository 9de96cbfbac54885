/*
 * Shows grouped call-journal entries from CallHistoryViewModel, one row per group. The group list
 * is read from the view model's groupedCalls value on every count and every bind. Each row is
 * drawn from the first call in its group, with the group size added after the name. Row actions go
 * to OnClickListener: tapping the row calls that first call, the arrow opens details for the whole
 * group, and a long-press context menu deletes all of the group's entries. With no view model, or
 * no value yet, the list is empty.
 */
package com.fennora.osmo.ui.adapters

import android.content.Context
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fennora.osmo.viewmodels.CallHistoryViewModel
import com.torrovo.osmo.R
import net.norrilio.webclient.protobuf.journal.JournalEntry

class CallHistoryAdapter(
        ctx: Context,
        private val callViewModel: CallHistoryViewModel?,
        val listener: OnClickListener?) : RecyclerView.Adapter<CallHistoryAdapter.ViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(ctx)

    override fun getItemCount(): Int {
        return if ((callViewModel != null) && (callViewModel.groupedCalls.value != null)) {
            callViewModel.groupedCalls.value!!.size
        } else {
            0
        }
    }

    /**
     * Ids are just positions, so they change whenever the data shifts.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position gets its own view type, so RecyclerView reuses a holder only for the same
     * position. onCreateViewHolder ignores the type and inflates the same layout every time.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = inflater.inflate(R.layout.callhistorylist_item, parent, false)
        return ViewHolder(view)
    }

    private fun onDetailsArrowClicked(adapter: CallHistoryAdapter, entry: Map.Entry<String, MutableList<JournalEntry>>, view: View) {
        adapter.listener?.onActionShowDetails(entry)
    }

    private fun onCallClicked(adapter: CallHistoryAdapter, firstCall: JournalEntry, view: View) {
        adapter.listener?.onActionCall(firstCall)
    }

    private fun onContextMenuCreated(adapter: CallHistoryAdapter, entry: Map.Entry<String, MutableList<JournalEntry>>, menu: ContextMenu, v: View?, menuInfo: ContextMenu.ContextMenuInfo?) {
        menu.add(R.string.Delete)
                .setOnMenuItemClickListener { menuItem -> onDeleteItemSelected(adapter, entry, menuItem) }
    }

    /**
     * Returns whether the listener handled the deletion, or false when there is no listener. The
     * menu item click callback reports this value.
     */
    private fun onDeleteItemSelected(adapter: CallHistoryAdapter, entry: Map.Entry<String, MutableList<JournalEntry>>, menuItem: MenuItem): Boolean {
        return adapter.listener?.onActionItemDelete(entry.value) ?: false
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Width and height are reset to WRAP_CONTENT on every bind, replacing whatever the
        // inflated layout params held.
        val lp: ViewGroup.LayoutParams = holder.itemView.layoutParams
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
        holder.itemView.layoutParams = lp
        val entry = callViewModel?.groupedCalls?.value?.get(position)
        if (entry != null) {
            val adapter = this
            // The group's list must not be empty, because first() throws on an empty list. This
            // first entry supplies the name, direction, day, time, avatar and presence.
            val firstCall = entry.value.first()
            holder.detailsArrow.setOnClickListener { view -> onDetailsArrowClicked(adapter, entry, view) }
            holder.parentView.setOnClickListener { view -> onCallClicked(adapter, firstCall, view) }
            holder.parentView.setOnCreateContextMenuListener { menu, v, menuInfo -> onContextMenuCreated(adapter, entry, menu, v, menuInfo) }
            val nameDisplay = callViewModel!!.getNameForDisplay(firstCall)
            holder.displayName.text = nameDisplay
            // The call-count text uses the group size, so a group of 3 entries passes 3 to
            // getNCalls and its text is added after the name.
            holder.displayName.text = holder.displayName.text.toString() + " " + callViewModel.getNCalls(entry.value.size)
            holder.status.text = callViewModel.getDirection(firstCall)
            holder.day.text = callViewModel.getDay(firstCall)
            holder.dateTime.text = callViewModel.getTime(firstCall)
            callViewModel.setAvatarAndPresence(firstCall, holder.avatar, holder.presence)
            val isVoiceMail = callViewModel.isVoiceMail(firstCall)
            // A null result is handled the same as false: the voicemail icon is hidden, so a
            // recycled row does not keep it.
            when {
                isVoiceMail == true -> holder.voiceMail.visibility = View.VISIBLE
                isVoiceMail == false || isVoiceMail == null -> holder.voiceMail.visibility = View.GONE
            }
        }
    }

    interface OnClickListener {
        fun onActionCall(journalEntry: JournalEntry)
        fun onActionItemDelete(journalEntries: List<JournalEntry>) : Boolean
        fun onActionShowDetails(entry: Map.Entry<String, List<JournalEntry>>)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var displayName: TextView = itemView.findViewById(R.id.displayName)
        var status: TextView = itemView.findViewById(R.id.status)
        var day: TextView = itemView.findViewById(R.id.day)
        var dateTime: TextView = itemView.findViewById(R.id.datetime)
        var avatar: ImageView = itemView.findViewById(R.id.avatar)
        var presence: ImageView = itemView.findViewById(R.id.presence)
        var avatar_layout: RelativeLayout = itemView.findViewById(R.id.avatar_layout)
        var detailsArrow: ImageButton = itemView.findViewById(R.id.arrowDetails)
        var parentView: RelativeLayout = itemView.findViewById(R.id.rellayout)
        var voiceMail: ImageView = itemView.findViewById(R.id.voicemail_icon_callhistory_list)
    }
}
