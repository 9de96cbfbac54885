/*
 * Turns the RestUser rule book and forwarding settings into LiveData for the UI. Both RestUser
 * LiveData sources are observed with observeForever from init, and the observers are removed in
 * onCleared. Each rule book change rebuilds a filtered profile list, records whether any kept
 * profile is active, and posts the list to profiles. Forwarding settings are copied into
 * forwarding_settings as they arrive. Creation also starts both requests, but only when RestUser
 * reports that rule profiles are available.
 */
package com.fennora.osmo.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.fennora.osmo.Constants
import com.fennora.osmo.restservice.servlet.RestUser
import net.norrilio.webclient.protobuf.rules.ForwardingSettings
import net.norrilio.webclient.protobuf.rules.RuleBook
import net.norrilio.webclient.protobuf.rules.RuleProfile
import java.util.Locale

class RulesViewModel(application: Application) : AndroidViewModel(application) {
    private var ruleBook: MutableLiveData<RuleBook>? = MutableLiveData()
    var profiles: MutableLiveData<List<RuleProfile>> = MutableLiveData()

    var forwarding_settings: MutableLiveData<ForwardingSettings> = MutableLiveData()

    private val ruleBookLiveData = RestUser.getInstance().getRuleBookData()
    private lateinit var ruleBookObserver: Observer<RuleBook?>
    private val forwardSettingsLiveData = RestUser.getInstance().getForwardingSettings()
    private lateinit var forwardSettingsObserver: Observer<ForwardingSettings?>

    init {
        // The observer ignores its argument. It fetches RestUser's rule book LiveData again and
        // reads that LiveData's current value.
        ruleBookObserver = Observer { pb: RuleBook? ->
            ruleBook = RestUser.getInstance().getRuleBookData()
            var hasActiveProfile = false
            val profilesList: MutableList<RuleProfile> = ArrayList()
            ruleBook?.let {
                it.value?.let {
                    for (pro in it.profilesList) {
                        // Profiles whose lowercased name contains "smartclient", or whose name
                        // contains Constants.defaultRuleSet, are kept only if they are active and
                        // have at least one rule card. All other profiles are kept whatever their
                        // state. For example, an inactive "SmartClient" profile is dropped, while
                        // an inactive "Home" profile is kept and leaves hasActiveProfile false.
                        if (pro.name.lowercase(Locale.getDefault())
                                .contains("smartclient") || pro.name
                                .contains(Constants.defaultRuleSet)
                        ) {
                            if (pro.ruleCardsList != null && pro.ruleCardsList.size > 0 && pro.getActive()) {
                                profilesList.add(pro)
                                hasActiveProfile = true
                            }
                        } else {
                            profilesList.add(pro)
                            if (pro.getActive()) {
                                hasActiveProfile = true
                            }
                        }
                    }
                    // This runs only when the rule book value is non-null, so a null value leaves
                    // RestUser's earlier flag unchanged.
                    RestUser.getInstance().setHasActiveProfile(hasActiveProfile)
                }
            }
            // The list is posted even without a rule book, so the UI then receives an empty list.
            profiles.postValue(profilesList)
        }
        ruleBookLiveData.observeForever(ruleBookObserver)

        forwardSettingsObserver = Observer {
            // setValue is used because LiveData delivers observer calls on the main thread.
            forwarding_settings.value = it
        }
        forwardSettingsLiveData.observeForever(forwardSettingsObserver)

        // Without available profiles, no request is made here, and the LiveData only changes when
        // RestUser updates it through other calls.
        if (RestUser.getInstance().isRulesProfilesAvailable()) {
            RestUser.getInstance().getRuleBook()
            RestUser.getInstance().requestForwardingSettings()
        }
    }

    fun getForwardSettings(): ForwardingSettings? {
        return forwarding_settings.value
    }

    override fun onCleared() {
        ruleBookLiveData.removeObserver(ruleBookObserver)
        forwardSettingsLiveData.removeObserver(forwardSettingsObserver)
        super.onCleared()
    }
}
