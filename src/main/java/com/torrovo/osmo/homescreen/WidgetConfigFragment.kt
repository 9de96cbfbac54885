/*
 * Shows the widget preference screen. In config mode the "add" entry is hidden; otherwise tapping
 * it returns RESULT_OK with the widget id and closes the activity. While the fragment is started,
 * preference changes to the feature keys are forwarded to the view model. The view model's
 * LiveData then decides which feature switches may be toggled, so at least one feature stays on.
 * Leaving the screen broadcasts a widget update.
 */
package com.torrovo.osmo.homescreen

import android.annotation.SuppressLint
import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.torrovo.osmo.R

class WidgetConfigFragment : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener {

    private val viewModel: WidgetConfigViewModel by viewModels()

    override fun onCreatePreferences(savedInstanceState: Bundle?,
                                     rootKey: String?) {
        setPreferencesFromResource(R.xml.widget_preferences, rootKey)

        // Falls back to 0 when the activity or its extras are missing, and that 0 is what gets
        // returned as the widget id.
        val widgetId: Int = activity?.intent?.extras?.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0) ?: 0
        // A null result (no activity or no extras) is treated like false below, so the add entry
        // is shown.
        val isConfig: Boolean? = activity?.intent?.extras?.getBoolean(
            "config", false)


        viewModel.initWith(requireContext())

        val addToHome = findPreference<Preference>("key_widget_add")
        if (isConfig == true) {
            // hide addToHome
            addToHome?.isVisible = false
        } else {
            val clickedListener = Preference.OnPreferenceClickListener(fun(preference: Preference): Boolean {
                requireActivity().setResult(Activity.RESULT_OK, Intent().apply {
                    putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                })
                requireActivity().finish()
                return true
            })
            addToHome?.onPreferenceClickListener = clickedListener
            addToHome?.isVisible = true
        }

    }

    override fun onPause() {
        // Sent before super.onPause, so widgets refresh every time this screen leaves the
        // foreground, not only after a change.
        val updateIntent = Intent("com.torrovo.osmo.action.WIDGET_UPDATE")
        WidgetUtils.broadcastWidget(requireContext(), updateIntent)
        super.onPause()
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // Keys outside the feature list are ignored; a missing preferences object is read as
        // false.
        if (key != null && WidgetConfigViewModel.getOneOf().contains(key))
            viewModel.keyChanged(key, sharedPreferences?.getBoolean(key, false) == true)
    }

    override fun onStart() {
        super.onStart()
        // Paired with the unregister in onStop, so only changes made while the fragment is started
        // reach the view model.
        preferenceManager.sharedPreferences?.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onStop() {
        preferenceManager.sharedPreferences?.unregisterOnSharedPreferenceChangeListener(this)
        super.onStop()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.enabledFeatures.observe(viewLifecycleOwner) {
            // Keeps only features that are on; for example, {icon=true, mode=false, switch=false}
            // leaves one entry, and the icon preference gets locked.
            val state = it.filter { entry -> entry.value }

            // The last enabled feature cannot be switched off
            if (state.size == 1) {
                findPreference<Preference>(state.keys.first())?.isEnabled = false
            } else {
                // With two or more features on, or none, every feature preference is re-enabled,
                // which undoes an earlier lock.
                for (key in WidgetConfigViewModel.getOneOf()) {
                    findPreference<Preference>(key)?.isEnabled = true
                }
            }
        }
    }

    companion object {
        fun newInstance(): WidgetConfigFragment {
            return WidgetConfigFragment()
        }
    }


}
