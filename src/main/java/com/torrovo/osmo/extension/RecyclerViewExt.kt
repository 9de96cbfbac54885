/*
 * Sets up a RecyclerView in one call with a non-reversed LinearLayoutManager, an optional divider
 * decoration and default item animator, and attaches an adapter when one is given.
 */
package com.torrovo.osmo.extension

import androidx.core.content.ContextCompat
import com.torrovo.osmo.R

fun <VH : androidx.recyclerview.widget.RecyclerView.ViewHolder> androidx.recyclerview.widget.RecyclerView.delegate(
    recyclerViewAdapter: androidx.recyclerview.widget.RecyclerView.Adapter<VH>? = null,
    addDivider: Boolean = true,
    addAnimator: Boolean = true,
    orientation: Int = androidx.recyclerview.widget.RecyclerView.VERTICAL,
) {
    val layoutManager = androidx.recyclerview.widget.LinearLayoutManager(
        context,
        orientation,
        false
    )
    if (addDivider) {
        val dividerItemDecoration: androidx.recyclerview.widget.DividerItemDecoration =
            androidx.recyclerview.widget.DividerItemDecoration(
                context,
                layoutManager.orientation
            )

        // If the divider drawable cannot be loaded, the decoration keeps its default drawable and
        // is still added.
        ContextCompat.getDrawable(context, R.drawable.divider)?.let {
            dividerItemDecoration.setDrawable(it)
        }
        // Decorations accumulate, so calling this twice with addDivider draws two dividers.
        this.addItemDecoration(dividerItemDecoration)
    }

    this.layoutManager = layoutManager
    if (addAnimator) {
        itemAnimator = androidx.recyclerview.widget.DefaultItemAnimator()
    }
    recyclerViewAdapter?.let { adapter = recyclerViewAdapter }
}
