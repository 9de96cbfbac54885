/*
 * Voicemail preference screen that keeps two numbers: a switch number in the default preferences
 * and an override mirrored into the encrypted preferences from OsmoCrypto. onCreate loads the XML
 * screen and both stores, then setDefaultValues clears the numbers when no server is stored. While
 * started, the activity listens to the default preferences, and an edited override is checked,
 * copied to the encrypted store and broadcast as the callable number. getCallableVmNumber is the
 * static lookup: it returns the override when set and the switch number otherwise.
 */
package com.fennora.osmo.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.telderen.osmc.activities.base.AppPreferenceActivity;
import com.fennora.osmo.log.Log;
import com.fennora.osmo.securityutils.OsmoCrypto;
import com.torrovo.osmo.R;

public class VoiceMailPreferences  extends AppPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    
public static final String DEFAULT_OSV_VM_VALUE = "";
    
    /**
     * SECURE_VM_NUMBER and PREFERENCE_SERVER are looked up in the encrypted store here,
     * PREFERENCE_OSV_VM and PREFERENCE_OSV_VM_SWITCH in the default preferences.
     */
    public static final String	SECURE_VM_NUMBER                = "secure";
    public static final String  PREFERENCE_OSV_VM               = "osv_vm";
    public static final String  PREFERENCE_OSV_VM_SWITCH        = "osv_vm_switch";
    public static final String  PREFERENCE_SERVER               = "server";
    public static final String  PREFERENCE_LOG_STATE            = "Log_State";
    public static final String	PREFERENCE_OSV_VM_DEFLECT       = "osv_vm_deflect";
    
    /**
     * Both are assigned in onCreate and must be set before setDefaultValues, onStart or onStop use
     * them.
     */
    private SharedPreferences defaultPreferences, cryptoPreferences;
    
    private void setDefaultValues() {
    	try {
    		SharedPreferences.Editor editor = defaultPreferences.edit();

    		// With no stored server, the override, the switch number and the encrypted override
    		// are all reset to DEFAULT_OSV_VM_VALUE.
    		if(cryptoPreferences.getString(PREFERENCE_SERVER, "").equalsIgnoreCase("")) {
    			editor.putString(PREFERENCE_OSV_VM, DEFAULT_OSV_VM_VALUE);
    			editor.putString(PREFERENCE_OSV_VM_SWITCH, DEFAULT_OSV_VM_VALUE);
    			
    			SharedPreferences.Editor cryptoEditor = cryptoPreferences.edit();
    			cryptoEditor.putString(SECURE_VM_NUMBER, DEFAULT_OSV_VM_VALUE);
    			cryptoEditor.commit();
    		}
			editor.commit();
			updateSummaries();
        }
        catch(Exception e)
	    {
	    	Log.e("[VoiceMailPreferences]", "setDefaultValues ", e);
	    }
    }
    
    private void updateSummaries() {
        getPreferenceScreen().findPreference(PREFERENCE_OSV_VM_SWITCH).setSummary(defaultPreferences.getString(PREFERENCE_OSV_VM_SWITCH, DEFAULT_OSV_VM_VALUE));
        // The override summary never shows the number itself: an empty override shows as empty,
        // any other value as the enabled text.
        if(TextUtils.isEmpty(defaultPreferences.getString(PREFERENCE_OSV_VM, DEFAULT_OSV_VM_VALUE)))
    	{
    		getPreferenceScreen().findPreference(PREFERENCE_OSV_VM).setSummary(defaultPreferences.getString(PREFERENCE_OSV_VM, DEFAULT_OSV_VM_VALUE));
        }
        else
        {
        	getPreferenceScreen().findPreference(PREFERENCE_OSV_VM).setSummary(this.getString(R.string.settings_vm_enabled));
        }
    }
    
    public static String getCallableVmNumber(Context context) {
    	
    	String vmOverride = "";
    	try {
    		// A failure opening or reading the encrypted store falls back to DEFAULT_OSV_VM_VALUE,
    		// which selects the switch number below.
    		SharedPreferences prefs = OsmoCrypto.Companion.getInstance(context).getSharedPreferences();
    		
        	vmOverride = prefs.getString(SECURE_VM_NUMBER, DEFAULT_OSV_VM_VALUE);
        }
        catch(Exception e) {
            Log.e("[VoiceMailPreferences]", "getCallableVmNumber():  Exception while decrypting Voice Mail Number " + e);
            vmOverride = DEFAULT_OSV_VM_VALUE;
        }
        
        // For example, an unset override with switch number 8000 returns 8000, while an override
        // of 1234 returns 1234 whatever the switch number is.
        if(vmOverride.equalsIgnoreCase(DEFAULT_OSV_VM_VALUE)) {
        	Log.d("[VoiceMailPreferences]", "getCallableVmNumber() returning Voice Mail Switch Number");
        	 return PreferenceManager.getDefaultSharedPreferences(context).getString(PREFERENCE_OSV_VM_SWITCH, DEFAULT_OSV_VM_VALUE);
        }
        else {
        	Log.d("[VoiceMailPreferences]", "getCallableVmNumber() returning Voice Mail Override Number");
        	return vmOverride;
        }
    }
    
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.voicemail_preferences);
        setTitle(getString(R.string.menu_features));

        defaultPreferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        cryptoPreferences = OsmoCrypto.Companion.getInstance(this.getApplicationContext()).getSharedPreferences();
        setDefaultValues();
    }

    @Override
    public void onPause() {
        Log.v("[VoiceMailPreferences]", "onPause()");
        super.onPause();
    }

    @Override 
    public void onSharedPreferenceChanged(SharedPreferences sharedPrefs, String key) {
    	// Only the override key is handled; changes to the switch number do not refresh summaries
    	// or broadcast here.
    	if(key.equalsIgnoreCase(PREFERENCE_OSV_VM)) {

    		String vmOverride = sharedPrefs.getString(PREFERENCE_OSV_VM, DEFAULT_OSV_VM_VALUE);
    		
    		// A non-empty value is rejected if it contains *, whitespace, parentheses, /, N, $, .
    		// or -. For example, "12 34" fails on the space, and the reset below fires this
    		// listener again with an empty value, which passes and clears the encrypted override.
    		if(!vmOverride.matches("[^*\\s()/N$.-]+") && !vmOverride.equalsIgnoreCase("")) {
    			
    			MessageBox.instance().showAlert(this, this.getString(R.string.settings_vm_override_message), 
    					this.getString(R.string.invalid_number));
    			
    			SharedPreferences.Editor editor = defaultPreferences.edit();
                editor.putString(PREFERENCE_OSV_VM, DEFAULT_OSV_VM_VALUE);
                editor.commit();
    		}
    		else {
    			
    			// An encryption failure is only logged; the broadcast still goes out with whatever
    			// getCallableVmNumber now returns.
    			try {
    				SharedPreferences prefs = OsmoCrypto.Companion.getInstance(getApplicationContext()).getSharedPreferences();
    				SharedPreferences.Editor editor = prefs.edit();
    				editor.putString(SECURE_VM_NUMBER, vmOverride);
    				
    				editor.commit();
    				Log.e("[VoiceMailPreferences]", "onSharedPreferenceChanged(SECURE_VM_NUMBER): Voicemail Number Encrypted");
    			}
    			catch(Exception e) {
        			Log.e("[VoiceMailPreferences]", "onSharedPreferenceChanged(SECURE_VM_NUMBER): Exception occurred encrypting " + e);
        		}
    			
    			String number = VoiceMailPreferences.getCallableVmNumber(this);
    			
    			// Announces the number calls should now use, after the encrypted copy is written
    			// so the lookup sees it.
    			final Intent configurationChangedIntent = new Intent("com.torrovo.osmo.action.VM_CHG");
                configurationChangedIntent.putExtra("com.torrovo.osmo.extra.VM_NUMBER", number);
            	sendBroadcast(configurationChangedIntent);
            	Log.d("[VoiceMailPreferences]", "onSharedPreferenceChanged(PREFERENCE_OSV_VM) - Sending EVENT_VM_CHG, EXTRA_VM_NUMBER");
            	updateSummaries();
    		}
    	}
    }
    
	@Override
    protected void onStart() {
        super.onStart();
        Log.v("[VoiceMailPreferences]", "onStart()");
        // Registered here and removed in onStop, so edits are only handled while the screen is
        // started.
        defaultPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.v("[VoiceMailPreferences]", "onStop()");
        defaultPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }
	
}
