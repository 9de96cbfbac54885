/*
 * Lists devices by display name in a simple list. The devices list it is given backs getCount and
 * getItem, not ArrayAdapter's own storage. Row views are reused through a ViewHolder stored in
 * each view's tag.
 */
package com.fennora.osmo.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.fennora.osmo.viewmodels.DeviceViewModel
import com.torrovo.osmo.R

import net.norrilio.webclient.protobuf.user.Device

class DeviceAdapter(context: Context, private val devices: List<Device>)
    : ArrayAdapter<Device>(context, R.layout.simple_list_item) {

    private val viewModel = DeviceViewModel()

    override fun getCount(): Int {
        return devices.size
    }

    override fun getItem(position: Int): Device? {
        return devices[position]
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        // A recycled view already carries its holder in its tag; otherwise a new row is inflated
        // and tagged, so lookups happen once per view.
        var viewHolder = view?.tag as ViewHolder? ?: run {
            view = LayoutInflater.from(context).inflate(R.layout.simple_list_item, parent, false)
            ViewHolder(view).also {
                view?.tag = it
            }
        }

        // DeviceViewModel turns each device into the text shown.
        viewHolder.textView.text = viewModel.getDeviceName(context, getItem(position))

        return view!!
    }

    class ViewHolder(view: View) {
        var textView: TextView = view.findViewById(R.id.textElement)
    }
}
