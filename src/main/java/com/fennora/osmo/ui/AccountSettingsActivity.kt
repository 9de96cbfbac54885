/*
 * Hosts the account settings screen by placing one settings fragment under a fixed tag, then
 * finding it by that tag to pass on clicks, preference changes and configuration-file results. A
 * configuration file path can arrive as an intent extra when the activity is created or given a
 * new intent. checkConfigFile reads that path, falls back to a default file once storage
 * permission is granted, warns when a path was given but nothing usable was read, and hands the
 * result to the fragment. The preference listener is active only between onStart and onStop.
 */
package com.fennora.osmo.ui

import android.content.SharedPreferences
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

import com.fennora.osmo.ServerAddress
import com.fennora.osmo.log.Log
import com.fennora.osmo.ui.fragments.AccSettingsFragment
import com.fennora.osmo.ui.fragments.Settings
import com.fennora.osmo.util.UserLoginHandler
import com.torrovo.osmo.R
import com.torrovo.osmo.util.FileUtil
import com.torrovo.osmo.util.permission.PermissionHandleListener
import com.torrovo.osmo.util.permission.PermissionManager
import com.torrovo.osmo.util.permission.PermissionType

class AccountSettingsActivity : AppCompatActivity(), View.OnClickListener,
    SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Set in onCreate and null before it, which is why onStart and onStop use safe calls.
     */
    private var sharedPreferences: SharedPreferences? = null


    /*
     *  The class to store the user's account information.
     */
    class PrivateData {
        var oldServerAddr = "0.0.0.0"
        var oldPassword = ""
        var oldSubDN = ""
        var entryString = "0.0.0.0"
        var serverIP: ServerAddress? = null
    }

    /**
     * Runs the check only when the intent carries the path extra, so a plain launch never reads a
     * file or asks for storage permission.
     */
    private fun checkConfigFileForZTECPlugin(intent: Intent?) {
        if (intent != null) {
            if (intent.hasExtra(EXTRA_OPEN_CONFIG_FILE_PATH)) {
                checkConfigFile()
            }
        }
    }

    fun checkConfigFile() {

        var configurationPath: String? = null

        configurationPath = FileUtil.readConfigurationFileFromPath(
            this.applicationContext,
            intent?.getStringExtra(EXTRA_OPEN_CONFIG_FILE_PATH)
        )

        // Null and blank results both go to the fallback; for example, a read that returns "  " is
        // treated like no result.
        if (configurationPath?.isNotBlank() != true) {
            // A blank result is discarded; fall back to the default configuration file
            configurationPath = null
            // If permission has to be requested first, this listener runs the whole check again
            // once it is granted, so the fragment gets the fallback result on that second pass.
            val resultHandler = object : PermissionHandleListener {
                override fun onPermissionGranted() {
                    checkConfigFile()
                }

            }
            // The default file is read only when this call returns true; otherwise
            // configurationPath stays null for this pass.
            if (PermissionManager.getPermissionsGeneric(
                    PermissionType.STORAGE,
                    this,
                    resultHandler
                )
            ) {
                configurationPath = UserLoginHandler.readConfigurationFile(
                    this.applicationContext,
                    true
                )
            }
        }

        // The toast appears only when an explicit path was supplied and neither it nor the
        // fallback gave a result.
        if (intent?.hasExtra(EXTRA_OPEN_CONFIG_FILE_PATH) == true && configurationPath == null) {
            Toast.makeText(
                this,
                R.string.configuration_file_format_not_expected,
                Toast.LENGTH_LONG
            ).show()
        }

        // The result, which may be null, reaches the fragment only if one is attached under this
        // tag.
        val fragment =
            supportFragmentManager.findFragmentByTag("account_settings_fragment") as AccSettingsFragment?
        fragment?.checkConfigFile(configurationPath)
    }

    override fun onBackPressed() {
        val backStack = supportFragmentManager.backStackEntryCount
        Log.d("[AccountSettingsActivity]", "onBackPressed: $backStack ")
        // With an empty back stack, back behaves normally for the activity.
        if (backStack == 0) {
            super.onBackPressed()
        }  else if (supportFragmentManager.findFragmentByTag("barcode_scanner_fragment") != null){
            supportFragmentManager.beginTransaction().replace(R.id.settings,
                AccSettingsFragment(),"account_settings_fragment").commit()
        }
        else {
            supportFragmentManager.beginTransaction().remove(AccSettingsFragment()).commit()
            // In every other case, back opens the tab activity with FLAG_ACTIVITY_NEW_TASK.
            val intent = Intent(this, OsmoTabActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
    }

    /**
     * Every click routed to the activity only refreshes the fragment's summaries.
     */
    override fun onClick(view: View?) {
        val fragment =
            supportFragmentManager.findFragmentByTag("account_settings_fragment") as AccSettingsFragment?
        fragment?.updateSummaries()
    }


    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.account_settings_layout)

        checkConfigFileForZTECPlugin(intent)

        // Reuses a fragment restored under the tag, and replace keeps just one fragment under it
        // after recreation.
        var fragment: Fragment? =
            supportFragmentManager.findFragmentByTag("account_settings_fragment")

        if (fragment == null) {
            fragment = AccSettingsFragment()
        }

        // Intent extras, including any config path, become the fragment's arguments.
        if (intent != null && intent.extras != null) {
            fragment.arguments = intent.extras
        }

        supportFragmentManager.beginTransaction()
            .replace(R.id.settings, fragment, "account_settings_fragment").commit()

        // Show the Up button in the action bar.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        Settings.navigateToAccountSettings = false
    }

    // Handles a config file path delivered with a new intent.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // checkConfigFile reads the activity's intent property rather than this parameter, so
        // without setIntent the old path would be checked.
        setIntent(intent)
        Log.d("[AccountSettingsActivity]", "We have a new setting for account.")
        checkConfigFileForZTECPlugin(intent)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        val fragment =
            supportFragmentManager.findFragmentByTag("account_settings_fragment") as AccSettingsFragment?
        fragment?.onSharedPreferenceChanged(key)
    }

    override fun onStart() {
        Log.v("[AccountSettingsActivity]", "onStart()")
        super.onStart()
        // Paired with the unregister in onStop, so preference changes are forwarded only while the
        // activity is started.
        sharedPreferences?.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onStop() {
        super.onStop()
        sharedPreferences?.unregisterOnSharedPreferenceChangeListener(this)
    }


    companion object {
        const val EXTRA_START_LOGIN = "startLogin"
        const val EXTRA_OPEN_CONFIG_FILE_PATH = "EXTRA_OPEN_CONFIG_FILE_PATH"
        const val PERMISSION_REQUEST_CODE = 200
    }
}
