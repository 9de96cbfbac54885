package com.torrovo.osmo.homescreen

import android.os.Bundle
import android.widget.FrameLayout
import com.telderen.osmc.activities.base.AppActivity
import com.torrovo.osmo.R

/**
 * The widget's configure activity (APPWIDGET_CONFIGURE, and the widget's settings button with
 * the extra "config"): hosts WidgetConfigFragment, which reads the widget id and "config" from
 * this activity's intent and sets the result.
 */
class WidgetConfigActivity : AppActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this)
        container.id = R.id.settings
        setContentView(container)

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.settings, WidgetConfigFragment.newInstance())
                .commit()
        }
    }
}
