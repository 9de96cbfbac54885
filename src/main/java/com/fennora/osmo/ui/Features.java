/*
 * Preference screen that loads its entries from the features XML and then appends two clickable
 * entries, voice mail and call forwarding, each identified by a key. onPreferenceClick matches the
 * clicked key and opens the matching screen: VoiceMailPreferences directly, or
 * FragmentHostActivity with an extra naming the fragment to show.
 */
package com.fennora.osmo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import com.telderen.osmc.activities.base.AppPreferenceActivity;
import com.telderen.osmc.activities.base.FragmentHostActivity;
import com.fennora.osmo.log.Log;
import com.torrovo.osmo.R;

public class Features extends AppPreferenceActivity implements Preference.OnPreferenceClickListener{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("[Features]", "onCreate()");
        addPreferencesFromResource(R.xml.features);
        Preference voiceMailPreference = new Preference(this);
        voiceMailPreference.setTitle(R.string.voice_mail);
        voiceMailPreference.setSummary(R.string.preference_feature_vm_summary);
        voiceMailPreference.setKey("preference_vm_key");
        voiceMailPreference.setOnPreferenceClickListener(this);
        // These entries are added after the XML ones, so they appear at the end of the screen.
        getPreferenceScreen().addPreference(voiceMailPreference);
        
        Preference cfwPreference = new Preference(this);
        cfwPreference.setTitle(R.string.preference_feature_cfw);
        cfwPreference.setSummary(R.string.preference_feature_cfw_summary);
        cfwPreference.setKey("preference_cfw_key");
        cfwPreference.setOnPreferenceClickListener(this);
        getPreferenceScreen().addPreference(cfwPreference);
    }

	@Override    
	public boolean onPreferenceClick(Preference preference) {   
		
		if ("preference_vm_key".equalsIgnoreCase(preference.getKey())) { 
			Intent vmPref = new Intent(getApplicationContext(),
                    VoiceMailPreferences.class);
			startActivity(vmPref);
			return false;
		}
		
		if ("preference_cfw_key".equalsIgnoreCase(preference.getKey())) {
		    // The fragment host chooses its content from the fragment_id extra, and the new-task
		    // flag applies to this launch only.
		    startActivity(new Intent(this, FragmentHostActivity.class)
		        .putExtra("fragment_id", "[CfwPreferencesFragment]").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	        return false;
		}
		
		// Returns false for every key, including unknown ones, so the click is always reported as
		// not handled.
		return false;
	}    
}
