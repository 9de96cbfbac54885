package com.fennora.osmo.util

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fennora.osmo.log.Log

/**
 * Vertical list layout for lists whose data are replaced while a layout runs (the dialpad's
 * contact suggestions follow every typed digit): no predictive item animations, and RecyclerView's
 * "Inconsistency detected" IndexOutOfBoundsException ends that layout pass instead of the app; the
 * next layout shows the new data.
 */
class CustomLayoutManager(context: Context?) : LinearLayoutManager(context) {

    override fun supportsPredictiveItemAnimations(): Boolean = false

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            Log.e("[CustomLayoutManager]", "layout skipped", e)
        }
    }
}
