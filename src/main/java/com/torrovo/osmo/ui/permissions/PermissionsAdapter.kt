/*
 * Shows a list of PermissionItem rows in a RecyclerView. onCreateViewHolder inflates each row from
 * permission_item, and onBindViewHolder hands the item at that position and the shared listener to
 * the holder. updateData swaps the whole list and redraws every row. Tapping a row, not its
 * switch, reports that row's item to the listener.
 */
package com.torrovo.osmo.ui.permissions

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import com.torrovo.osmo.R

class PermissionsAdapter(var permissions: ArrayList<PermissionItem>, val listener: OnClickListener) :
    RecyclerView.Adapter<PermissionsAdapter.ViewHolderItem>() {
    override fun getItemCount() = permissions.size

    interface OnClickListener{
        fun onItemClicked(item: PermissionItem)
    }

    class ViewHolderItem(view: View): RecyclerView.ViewHolder(view) {
        private val rootView = view.findViewById<View>(R.id.rootViewItem)
        private val titleView = view.findViewById<MaterialTextView>(R.id.title)
        private val descriptionView = view.findViewById<MaterialTextView>(R.id.description)
        private val iconView = view.findViewById<AppCompatImageView>(R.id.icon)
        private val switchView = view.findViewById<SwitchCompat>(R.id.switchCompat)

        fun bindData(item: PermissionItem, listener: OnClickListener?) {
            var title = rootView.context.getString(item.title)
            // A required item's title gets the required label appended after a space; trim removes
            // any whitespace left at either end of the joined text.
            if(item.isRequired){
                val requiredMsg = rootView.context.getString(R.string.permissionRequired)
                title = ("$title $requiredMsg").trim()
            }
            titleView.text = title
            descriptionView.setText(item.description)
            iconView.setImageResource(item.icon)
            // The switch only mirrors isGranted; making it not clickable leaves taps to the row's
            // click handler.
            switchView.isChecked = item.isGranted
            switchView.isClickable = false
            // The adapter always passes its non-null listener, so each bind sets a fresh handler
            // for this item and replaces the one left from the view's previous item.
            listener?.let {
                rootView.setOnClickListener { _ ->
                    it.onItemClicked(item)
                }
            }
        }
    }

    /**
     * Stores the passed list itself rather than a copy, so later changes to it show on the next
     * bind; notifyDataSetChanged rebinds all rows because no per-item changes are worked out.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updateData(permissionData: ArrayList<PermissionItem>) {
        permissions = permissionData
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolderItem, position: Int) {
        val item = permissions[position]
        holder.bindData(item, listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderItem {
        // attachToRoot is false because RecyclerView attaches the row itself, while passing parent
        // lets the row's layout params be resolved.
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.permission_item, parent, false)
        return ViewHolderItem(itemView)
    }
}
