/*
 * Lists rule profiles, each with a name and an active checkbox, and sends checkbox taps through
 * the RestUser singleton. onBindViewHolder hands each holder its RuleProfile, name and active
 * flag. The holder keeps the profile so that a later tap can flip that profile's active field and
 * pass it to setRuleProfileActive.
 */
package com.fennora.osmo.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fennora.osmo.restservice.servlet.RestUser
import com.torrovo.osmo.R
import net.norrilio.webclient.protobuf.rules.RuleProfile

class RuleProfilesAdapter(private var profiles: List<RuleProfile>) : RecyclerView.Adapter<RuleProfilesAdapter.ViewHolder>() {

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        private val ruleName: TextView = v.findViewById(R.id.rule)
        private val enabledCheck: CheckBox = v.findViewById(R.id.rule_enabled)
        /**
         * Set on each bind, so the click listener acts on whichever profile the recycled row shows
         * now.
         */
        private var profile: RuleProfile? = null

        init {
            enabledCheck.isEnabled = true
            // The update is made in a click listener, not the checked-change listener, so
            // bindCheck can set the box without writing to the profile or calling RestUser.
            enabledCheck.setOnClickListener {
                // The profile object is changed in place, so the adapter's list holds the new
                // active value at the next bind.
                profile?.active = enabledCheck.isChecked
                RestUser.getInstance().setRuleProfileActive(profile, 2, 81)
            }
            enabledCheck.setOnCheckedChangeListener { buttonView, isChecked ->
                enabledCheck.isChecked = isChecked
            }
        }
        fun bindCheck(check: Boolean) {
            enabledCheck.isChecked = check
        }
        fun bindProfile(profileTmp: RuleProfile) {
            profile = profileTmp
        }
        fun bindProfileName(profileNameTxt: String) {
            ruleName.text = profileNameTxt
        }
    }

    override fun getItemCount(): Int {
        return profiles.size
    }

    /**
     * Only the list reference is replaced; getItemCount and later binds read the new list.
     */
    fun setItems(profilesTmp: List<RuleProfile>) {
        profiles = profilesTmp
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindProfile(profiles[position])
        val profileNameTxt = profiles[position].name
        holder.bindProfileName(profileNameTxt)
        val active = profiles[position].active
        holder.bindCheck(active)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return ViewHolder(inflater.inflate(R.layout.rules_element_layout, parent, false))
    }
}
