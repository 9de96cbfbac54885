/*
 * Overlay that inflates its own layout into itself and shows a loading message. setLoading
 * switches the inner layout between VISIBLE and GONE and sets the text even when hiding.
 */
package com.torrovo.osmo.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.torrovo.osmo.R

class LoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    RelativeLayout(context, attrs, defStyle) {

    private var loadingLayout: RelativeLayout
    private var loadingText: TextView

    init {
        // Inflating with this as the root attaches the layout, so the findViewById calls below
        // must come after it.
        View.inflate(context, R.layout.widget_loading_overlay, this)
        loadingLayout = findViewById(R.id.loadingLayout)
        loadingText = findViewById(R.id.loadingText)
    }

    private fun setText(text: CharSequence) {
        loadingText.text = text
    }

    private fun setVisible(visible: Boolean) {
        loadingLayout.visibility = if (visible) VISIBLE else GONE
    }

    fun setLoading(show: Boolean, reason: String) {
        setVisible(show)
        setText(reason)
    }
}
