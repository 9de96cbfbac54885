/*
 * Feeds an expandable device list in which each group is a header Device paired with its child
 * Devices. Both kinds of row get their names, icons and preferred-device state from a
 * DeviceViewModel. updateData must run before the list draws, because it sets the lateinit
 * viewModel that every view method reads; it also replaces the whole group list and triggers a
 * redraw. Taps go to an optional OnClickListener: the header check mark and first-group rows ask
 * to set a preferred device, and the arrow asks to navigate to one.
 */
package com.fennora.osmo.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.fennora.osmo.viewmodels.DeviceViewModel
import com.torrovo.osmo.R
import net.norrilio.webclient.protobuf.user.Device

class EditDevicesAdapter() : BaseExpandableListAdapter() {

    /**
     * Each pair is one group: first is the header device and second holds its children, and group
     * and child positions index straight into these lists.
     */
    private var groups: ArrayList<Pair<Device, List<Device>>> = ArrayList()
    /**
     * Only updateData sets this, so a view method that runs before it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: DeviceViewModel

    /**
     * While this is null, every tap is dropped, because each call goes through ?..
     */
    private var clickListener: OnClickListener? = null

    interface OnClickListener {
        fun setPreferredDevice(device: Device?)
        fun navigateToDevice(device: Device?)
    }

    fun setOnClickListener(listener: OnClickListener?) {
        clickListener = listener
    }

    /**
     * The passed list is kept by reference, not copied.
     */
    fun updateData(viewModel: DeviceViewModel, devices: ArrayList<Pair<Device, List<Device>>>) {
        this.viewModel = viewModel
        this.groups = devices
        notifyDataSetChanged()
    }

    /**
     * The holder is kept in the row's tag, so a recycled group row skips the findViewById lookups.
     */
    class GroupViewHolder(view: View) {
        var groupHeader: TextView = view.findViewById(R.id.groupText)
        var checkMark: ImageView = view.findViewById(R.id.ImageViewPreferedDeviceList)
    }
    class ChildViewHolder(view: View) {
        var layout: ConstraintLayout = view.findViewById(R.id.root)
        var childName: TextView = view.findViewById(R.id.displayName)
        var preferredText: TextView = view.findViewById(R.id.preferred_tv)
        var icon: ImageView = view.findViewById(R.id.ivStatus)
        var editDeviceButton: ImageButton = view.findViewById(R.id.arrowDetails)
    }

    override fun getGroup(groupPosition: Int): Device {
        return groups[groupPosition].first
    }

    override fun getGroupCount(): Int = groups.size

    /**
     * Ids are plain positions and hasStableIds returns false, so an id names a slot, not a device.
     */
    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup?,
    ): View? {
        val group = getGroup(groupPosition)
        var cView = convertView

        // A null convertView means there is no recycled row, so one is inflated and its holder
        // stored in the tag; otherwise the holder is read back from the tag.
        val holder = if (cView == null) {
            val context = parent?.context
            val inflater = LayoutInflater.from(context)
            val view =
                inflater.inflate(R.layout.contactlist_group_layout, parent, false)
            val viewHolder = GroupViewHolder(view)
            cView = view
            cView.tag = viewHolder
            viewHolder
        } else {
            cView.tag as GroupViewHolder
        }

        // The group with this fixed id shows the generic Devices string instead of a device name.
        if (group.id != "all-devices-default-group") {
            holder.groupHeader.text = viewModel.getDeviceName(holder.groupHeader.context, group)
        } else {
            holder.groupHeader.setText(R.string.Devices)
        }

        // The view model chooses the check-mark drawable from the group device, so the icon tracks
        // the preferred state on every bind.
        holder.checkMark.setImageResource(viewModel.preferredDeviceCheck(group))

        // The listener is set again on every bind, so a recycled row reports the group it now
        // shows and not the one it was created for.
        holder.checkMark.setOnClickListener { clickListener?.setPreferredDevice(group) }
        holder.checkMark.visibility = View.VISIBLE

        return cView
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Device {
        return groups[groupPosition].second[childPosition]
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup?,
    ): View? {
        val child = getChild(groupPosition, childPosition)
        var cView = convertView

        val holder = if (cView == null) {
            val context = parent?.context
            val inflater = LayoutInflater.from(context)
            val view =
                inflater.inflate(R.layout.device_list_item, parent, false)
            val viewHolder = ChildViewHolder(view)
            cView = view
            cView.tag = viewHolder
            viewHolder

        } else {
            cView.tag as ChildViewHolder
        }

        holder.childName.text = viewModel.getDeviceName(holder.childName.context, child)
        holder.icon.setImageResource(viewModel.getTypeIcon(child))

        // A child is preferred only when the view model has a preferred device with an equal id; a
        // null preferred device gives false.
        val preferred = viewModel.preferredDevice?.id?.equals(child.id) == true
        holder.preferredText.visibility = if (preferred) { View.VISIBLE} else { View.GONE }

        holder.editDeviceButton.setOnClickListener {
            clickListener?.navigateToDevice(child)
        }

        holder.layout.setOnClickListener {
            clickListener?.setPreferredDevice(getChild(groupPosition, childPosition))
        }

        // Only group 0 keeps the arrow and row taps. For groupPosition 1 or more, the arrow is
        // hidden and the row listener cleared, which replaces the listener set just above.
        val hyperlink = groupPosition > 0
        // only the global device config can be navigated to
        holder.editDeviceButton.visibility = if (hyperlink) { View.GONE }  else { View.VISIBLE }
        // only the global device config is clickable (to set preferred device)
        if (hyperlink) { holder.layout.setOnClickListener(null) }  else { holder.layout.setOnClickListener { clickListener?.setPreferredDevice(child) } }

        return cView
    }

    /**
     * With no groups this returns 0 instead of indexing into the empty list.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return if (groups.size > 0) { groups[groupPosition].second.size } else { 0 }
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    /**
     * Returning true lets every child row take selection and clicks from the list.
     */
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }
}
