/*
 * Shows a fixed list of MoveItem options in a RecyclerView, each row with the item's text and
 * image. A tapped row's MoveItem goes to the OnClickListener given at construction. Each holder
 * stores its bound MoveItem in the row's tag and reads it back on click, so the item reported is
 * the one last bound to that row.
 */
package com.fennora.osmo.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fennora.osmo.ui.items.MoveItem
import com.torrovo.osmo.R

class MoveListOptionsAdapter(
    internal val listener: OnClickListener,
    private val options: ArrayList<MoveItem>,
    private val context: Context,
) : RecyclerView.Adapter<MoveListOptionsAdapter.MoveListOptionsHolder>() {

    interface OnClickListener {
        fun onAction(action: MoveItem)
    }

    class MoveListOptionsHolder(
        v: View,
        private val clickListener: OnClickListener,
    ) : RecyclerView.ViewHolder(v), View.OnClickListener {

        /**
         * The cast expects bindOption to have stored a MoveItem in the tag first.
         */
        override fun onClick(v: View?) {
            clickListener.onAction(rootView.tag as MoveItem)
        }

        private val rootView: View = v
        private val optionText = v.findViewById<TextView>(R.id.optionId)
        private val iconView: ImageView = v.findViewById(androidx.media.R.id.icon)

        /**
         * The holder is itself the row's click listener, so a tap anywhere on the row reaches
         * onClick.
         */
        init {
            v.setOnClickListener(this)
        }

        fun bindOption(option: MoveItem) {
            rootView.tag = option
            optionText.text = option.text
            iconView.setImageResource(option.image)
        }
    }

    override fun getItemCount(): Int {
        return options.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Every position is its own view type, so RecyclerView reuses a holder only for the same
     * position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onBindViewHolder(holder: MoveListOptionsHolder, position: Int) {
        holder.bindOption(options[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MoveListOptionsHolder {
        return MoveListOptionsHolder(
            LayoutInflater.from(context).inflate(R.layout.move_options_list_item, parent, false),
            listener
        )
    }
}
