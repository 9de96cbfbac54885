/*
 * Shows the rule profiles held by an activity-scoped RulesViewModel in a RecyclerView, with a
 * toolbar whose navigation button triggers the activity's back press. onCreateView inflates the
 * layout, looks up the views and fetches the ViewModel, and onViewCreated then attaches the
 * adapter and subscribes to profiles, so that order is required. Each emitted list replaces the
 * field, switches the empty-state text and refreshes the whole adapter.
 */
package com.fennora.osmo.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telderen.osmc.dialogs.base.AppRetainDialogFragment
import com.fennora.osmo.ui.adapters.RuleProfilesAdapter
import com.fennora.osmo.viewmodels.RulesViewModel
import com.torrovo.osmo.R
import net.norrilio.webclient.protobuf.rules.RuleProfile

class RulesFragment : AppRetainDialogFragment() {

    /**
     * Latest list from the ViewModel; it starts empty so the adapter built in onViewCreated has a
     * list before the first emission.
     */
    private var ruleProfiles: List<RuleProfile> = mutableListOf()
    private lateinit var ruleProfilesAdapter: RuleProfilesAdapter
    private lateinit var ruleProfilesView: RecyclerView
    /**
     * Obtained from ViewModelProvider(activity), so fragments of the same activity share one
     * instance and its profiles data.
     */
    private lateinit var rulesViewModel: RulesViewModel
    private lateinit var rulesInfoView : TextView
    private lateinit var rulesEmptyView : TextView

    private fun navigateBack(view : View){
        activity?.onBackPressed()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Keeps this fragment instance, and so its fields, across activity recreation.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.rules_layout, container, false)

        ruleProfilesView =  rootView.findViewById(R.id.profile_rules_list)
        rulesInfoView = rootView.findViewById(R.id.rules_info)
        rulesEmptyView = rootView.findViewById(R.id.rules_empty)

        val toolbar = rootView.findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle(R.string.rules)
        toolbar.setNavigationOnClickListener { view ->
           navigateBack(view)
        }

        activity?.let{
            // Assigned only while attached to an activity; onViewCreated reads it, so the fragment
            // must be attached when its view is built.
            rulesViewModel = ViewModelProvider(it).get(RulesViewModel::class.java)
        }

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ruleProfilesView.layoutManager = activity?.let { LinearLayoutManager(it) }
        ruleProfilesView.addItemDecoration(DividerItemDecoration(context, RecyclerView.VERTICAL))
        ruleProfilesAdapter = RuleProfilesAdapter(ruleProfiles)
        ruleProfilesView.adapter = ruleProfilesAdapter

        // Bound to viewLifecycleOwner, so delivery stops when the view is destroyed; an empty list
        // shows the rules_empty text, otherwise the text is GONE, and notifyDataSetChanged redraws
        // every row because no diff is computed.
        rulesViewModel.profiles.observe(viewLifecycleOwner, object: androidx.lifecycle.Observer<List<RuleProfile>>{
            override fun onChanged(newProfiles: List<RuleProfile>) {
                ruleProfiles = newProfiles
                if (ruleProfiles.isEmpty()){
                    rulesEmptyView.setText(R.string.rules_empty)
                    rulesEmptyView.visibility = View.VISIBLE
                }else
                    rulesEmptyView.visibility = View.GONE

                ruleProfilesAdapter.setItems(ruleProfiles)
                ruleProfilesAdapter.notifyDataSetChanged()
            }
        })

        // Set once, independent of profile updates.
        rulesInfoView.setText(R.string.rules_default)
    }

    companion object{
        const val FRAGMENT_ID = "rules_fragment"
    }
}
