/*
 * Shows and saves the account settings: desk phone DN, server, password and cell number override.
 * Values come from the decrypted secure preferences, or from a comma-separated config string
 * passed to checkConfigFile. onCreatePreferences must run first, because it assigns the lateinit
 * preference fields that every later method uses. Saving goes through loader 1: onCreateLoader
 * builds a PrivateData snapshot with the old stored values and the resolved server address.
 * onLoadFinished then writes the new values to the encrypted preferences, resets SIP/UC sessions
 * when credentials changed, and finishes the activity. The companion flags are shared by every
 * instance in the process, so they carry state across fragment recreation.
 */
package com.fennora.osmo.ui.fragments

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.preference.PreferenceScreen
import com.fennora.osmo.ServerAddress
import com.fennora.osmo.cc.UCEngine
import com.fennora.osmo.log.Log
import com.fennora.osmo.mdm.MDMManager
import com.fennora.osmo.restservice.connection.RestService
import com.fennora.osmo.securityutils.OsmoCrypto
import com.fennora.osmo.settings.DefaultPrefs
import com.fennora.osmo.settings.SecurePrefs
import com.fennora.osmo.ui.AccountSettingsActivity
import com.fennora.osmo.ui.AccountSettingsActivity.PrivateData
import com.fennora.osmo.ui.FailureDetail
import com.fennora.osmo.ui.MessageBox
import com.fennora.osmo.ui.OsmoService
import com.fennora.osmo.ui.loaders.BaseAsyncActionLoaderX
import com.fennora.osmo.util.UserLoginHandler
import com.torrovo.osmo.R

/**
 * Fragment to control all Account Settings.
 *
 */
class AccSettingsFragment : PreferenceFragmentCompat(), LoaderManager.LoaderCallbacks<PrivateData>, Preference.OnPreferenceClickListener {

    /**
     * Created only in onCreateLoader, and only when no config file was found; onLoaderReset and
     * onLoadFinished dismiss it if present.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Assigned in bindPreferences during onCreatePreferences; reading any of these four earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var deskphoneDnPreference: EditTextPreference
    private lateinit var serverPreference: EditTextPreference
    private lateinit var passwordPreference: EditTextPreference
    private lateinit var cellNumberPreference: EditTextPreference

    /**
     * Baseline of the last loaded or config-file values; onSharedPreferenceChanged compares the
     * edited text against these to decide whether settingsChanged becomes true.
     */
    private  var mDeskphoneDn: String? = null
    private  var mServer: String? = null
    private  var mPassword: String? = null
    private  var mOriginalCellNumber: String? = null

    /**
     * Cancelling the progress dialog destroys loader 1, the same id saveButtonPressed starts.
     */
    private val cancelListener =
        DialogInterface.OnCancelListener { dialog -> destroyLoaderOnCancel(this, dialog) }

    companion object {
        const val FRAGMENT_ID = "account_settings_fragment"
        /**
         * settingsChanged is only set to true by onSharedPreferenceChanged and only reset by a
         * successful onLoadFinished; checkConfigFile sets the other two flags, which onResume and
         * onCreateLoader read.
         */
        private var settingsChanged = false
        private var configFileExists = false
        private var passwordExists = false

        private fun destroyLoaderOnCancel(fragment: AccSettingsFragment, dialog: DialogInterface?) {
            Log.d("[AccountSettingsFragment]", "cancelListener - onCancel")
            LoaderManager.getInstance(fragment).destroyLoader(1)
        }

        /**
         * Called by the loader created in onCreateLoader; captures the currently stored server, DN
         * and password so onLoadFinished can detect changes. entryString keeps the PrivateData
         * default when the server preference has no text, and serverIP is resolved from it for the
         * isUnknown/isSIP/isHTTP checks.
         */
        private fun buildPrivateData(fragment: AccSettingsFragment, context: Context): PrivateData {
            val d = PrivateData()
            d.oldServerAddr = SecurePrefs.getDecryptedServer(context)
            d.oldSubDN = SecurePrefs.getDecryptedDN(context)
            d.oldPassword = SecurePrefs.getDecryptedPassword(context)
            val text = fragment.serverPreference.text
            if (text != null) {
                d.entryString = text.trim()
            }
            d.serverIP = ServerAddress.getServerIP(d.entryString)
            return d
        }

        /**
         * The password variation makes the dialog's edit field mask typed characters.
         */
        private fun makePasswordInput(editText: EditText) {
            editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }

        /**
         * Empties the stored text so the edit dialog opens blank; returning false lets the
         * preference continue with its normal click handling, which opens the dialog.
         */
        private fun clearPasswordText(preference: Preference): Boolean {
            (preference as EditTextPreference).setText("")
            return false
        }

    }

    /**
     * Throws if the key is absent from the inflated screen or belongs to a preference of another
     * type.
     */
    private fun findEditTextPreference(preferenceScreen: PreferenceScreen, key: String): EditTextPreference {
        return preferenceScreen.findPreference<Preference>(key) as EditTextPreference
    }

    /**
     * Without passwordExists the password field is cleared, even when mPassword holds a value. The
     * password summary is only masked when text is non-empty, so an empty password keeps whatever
     * summary it already had.
     */
    private fun refreshPreferenceValues() {
        deskphoneDnPreference.text = mDeskphoneDn
        serverPreference.text = mServer
        if (passwordExists) {
            passwordPreference.text = mPassword
        } else {
            passwordPreference.text = ""
        }
        deskphoneDnPreference.summary = mDeskphoneDn
        serverPreference.summary = mServer
        if (!passwordPreference.text.isNullOrEmpty()) {
            passwordPreference.summary = "********"
        }
        updateCellNumberSummary()
    }

    /**
     * Reloads the m-fields from the secure and default stores; called at creation and again after
     * a save, so the baseline matches what was just written.
     */
    private fun loadCurrentValues() {
        Log.w("[AccountSettingsFragment]", "setCurrentValues")
        mDeskphoneDn =  SecurePrefs.getDecryptedDN(context)
        mServer = SecurePrefs.getDecryptedServer(context)
        mPassword = SecurePrefs.getDecryptedPassword(context)
        val cellNumberOverride = DefaultPrefs.getCellNumberOverride(context)
        var cellNumber: String? = cellNumberOverride
        // The stored cell_override value is read only when the override is the empty string.
        // Otherwise mOriginalCellNumber holds the override.
        if (cellNumberOverride == "") {
            cellNumber = context?.let { PreferenceManager.getDefaultSharedPreferences(it).getString("cell_override", "") }
        }
        mOriginalCellNumber = cellNumber
    }

    /**
     * Keys must match those in R.xml.account_preferences; findEditTextPreference fails on any
     * mismatch.
     */
    private fun bindPreferences() {
        val addons = preferenceScreen
        deskphoneDnPreference = findEditTextPreference(addons, "deskphone_dn_config")
        serverPreference = findEditTextPreference(addons, "server_config")
        passwordPreference = findEditTextPreference( addons, "password_config")
        passwordPreference.setOnBindEditTextListener { editText -> makePasswordInput(editText) }
        passwordPreference.onPreferenceClickListener = Preference.OnPreferenceClickListener { preference -> clearPasswordText(preference) }
        cellNumberPreference = findEditTextPreference(addons, "cell_override")
    }

    /**
     * An empty or null cell number is displayed as the status_unavailable string instead of a
     * blank summary.
     */
    private fun updateCellNumberSummary() {
        var s = cellNumberPreference.text
        if (s.isNullOrEmpty() || "".equals(s, ignoreCase = true)) {
            s = getString(R.string.status_unavailable)
        }
        cellNumberPreference.summary = s
    }

    /**
     * Expects "dn,server[,base64password]". For "100,host," the trailing empty token is dropped,
     * giving ["100","host"], so getOrElse(2) yields "" and passwordExists is left unchanged. A
     * string with fewer than two tokens makes tokens[1] throw.
     */
    fun checkConfigFile(sConfigFile: String?) {
        if (null != sConfigFile) {
            Log.d("[AccountSettingsFragment]", "Configuration file exists.")
            configFileExists = true
            val delimString = ","
            val tokens = sConfigFile.split(delimString).dropLastWhile { it.isEmpty() }.toTypedArray()
            val mDeskphoneDn = tokens[0]
            val server = tokens[1]
            var password1 = tokens.getOrElse(2) { "" }
            Log.d("[AccountSettingsFragment]", "From the conf file --> username = " + mDeskphoneDn + ", baseURL = " + server + ", password = " + !TextUtils.isEmpty(password1))
            // Only a non-empty third token marks a password as present; it is Base64-decoded and
            // turned into a String with the platform default charset.
            if (!TextUtils.isEmpty(password1)) {
                passwordExists = true
                val bytes =
                    Base64.decode(password1, Base64.DEFAULT)
                password1 = String(bytes)
            }
            this.mDeskphoneDn = mDeskphoneDn
            this.mServer = server
            this.mPassword = password1
            Log.d("[AccountSettingsFragment]", "mDeskphoneDn = " + this.mDeskphoneDn + ", mServer = " + this.mServer + ", mPassword = " + !TextUtils.isEmpty(this.mPassword))
        } else {
            Log.d("[AccountSettingsFragment]", "Configuration file doesn't exist.")
            configFileExists = false
            // Without a config string, the password counts as present exactly when the decrypted
            // stored password is non-empty.
            passwordExists = !SecurePrefs.getDecryptedPassword(context).equals("", ignoreCase = true)
        }
        // Setting text on these preferences can write their values into the default shared
        // preferences. The keys are removed right afterwards, synchronously via commit, so the
        // values stay only in the secure store and in memory.
        refreshPreferenceValues()
        val preferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val editor = preferences.edit()
        editor.remove("deskphone_dn_config")
        editor.remove("password_config")
        editor.remove("server_config")
        editor.commit()
    }

    /**
     * The screen must be inflated before bindPreferences looks up the four keys, and
     * loadCurrentValues fills the m-fields that later refreshes read.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.account_preferences, rootKey)
        loadCurrentValues()
        Log.d("[AccountSettingsFragment]", "onCreate: DN = " + SecurePrefs.getDecryptedDN(context) + " Server= " + SecurePrefs.getDecryptedServer(context))
        bindPreferences()
    }

    /**
     * Only logs the argument keys; the view itself comes unchanged from the superclass.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val dump = arguments
        if (dump != null) {
            for (s in dump.keySet()) {
                Log.d("[AccountSettingsFragment]", "onCreateView: $s")
            }
            Log.d("[AccountSettingsFragment]", "onCreateView: " + Unit + " ")
        }
        val view = super.onCreateView(inflater, container, savedInstanceState)
        return view
    }

    /**
     * Same removal as at the end of checkConfigFile, so edited plain-text values are not left in
     * the default preferences after the fragment is gone.
     */
    override fun onDestroy() {
        super.onDestroy()

        val preferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val editor = preferences.edit()
        editor.remove("deskphone_dn_config")
        editor.remove("password_config")
        editor.remove("server_config")
        editor.commit()
    }

    override fun onLoaderReset(loader: Loader<PrivateData>) {
        progressDialog?.dismiss()
    }

    /**
     * Returning true marks the click as handled, so the preference's own click handling (opening
     * its edit dialog) is skipped.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        return true
    }

    override fun onResume() {
        super.onResume()
        val enableInput = false
        Log.d("[AccountSettingsFragment]", "onResume() - enableInput:$enableInput")
        if (!MDMManager.serverUserNameEnabled(requireContext())) {
            deskphoneDnPreference.isEnabled = false
        } else {
            deskphoneDnPreference.isEnabled = false
        }
        if (!MDMManager.serverUrlEnabled(requireContext())) {
            serverPreference.isEnabled = false
        } else {
            serverPreference.isEnabled = false
        }
        if (!MDMManager.serverPasswordEnabled(requireContext())) {
            passwordPreference.isEnabled = false
        } else {
            passwordPreference.isEnabled = false
        }
        if (!MDMManager.cellularNumberEnabled(requireContext())) {
            cellNumberPreference.isEnabled = false
        } else {
            cellNumberPreference.isEnabled = false
        }

        // When a config file supplied a password, the save runs immediately without user input,
        // after clearing Settings.navigateToAccountSettings.
        Log.d("[AccountSettingsFragment]", "onResume() - passwordExists = $passwordExists, configFileExists = $configFileExists, " +
                          "Settings.navigateToAccountSettings = " + Settings.navigateToAccountSettings)
        if (passwordExists && configFileExists) {
            Log.d("[AccountSettingsFragment]", "onResume() - trick system to login automatically.")
            Settings.navigateToAccountSettings = false
            saveButtonPressed()
        }
    }

    /**
     * Called with the key of a changed preference and returns the accumulated settingsChanged
     * flag, not just whether this key changed. The flag is never reset here.
     */
    fun onSharedPreferenceChanged(key: String?): Boolean {
        if (null != key) {
            when (key) {
                "password_config" -> {
                    if (passwordPreference.text != "") settingsChanged = true
                }
                "server_config" -> {
                    if (serverPreference.text != mServer) settingsChanged = true
                }
                "cell_override" -> {
                    var cellNum = DefaultPrefs.getCellNumberOverride(context)
                    Log.d("[AccountSettingsFragment]", "onSharedPreferenceChanged() - PREFERENCE_CELL_OVERRIDE - number = $cellNum")
                    // The pattern must match the whole string: a '+' followed by one or more
                    // digits. "12345" fails here, and "+12345" passes it but is rejected by the
                    // length check below (6 < 7). "+1234567" is accepted.
                    val numPattern = "[\\+]\\d+"
                    val isMatches = cellNum.matches(numPattern.toRegex())
                    if (!isMatches && !cellNum.equals("", ignoreCase = true)) {
                        MessageBox.instance().showAlert(context, getString(R.string.settings_cell_gnf), getString(R.string.invalid_number))
                        // An invalid entry is replaced by the last loaded number, the erase flag
                        // is cleared, and the stored override is rewritten with that original
                        // below.
                        cellNum = mOriginalCellNumber!!
                        DefaultPrefs.setBooleanPreference(context, "cell_override_erase_value", false)
                    } else if (cellNum.length < 7 && !cellNum.equals("", ignoreCase = true)) {
                        MessageBox.instance().showAlert(context, getString(R.string.settings_cell_override_message), getString(R.string.invalid_number))
                        cellNum = mOriginalCellNumber!!
                        DefaultPrefs.setBooleanPreference(context, "cell_override_erase_value", false)
                    } else if (TextUtils.isEmpty(cellNum)) {
                        Log.d("[AccountSettingsFragment]", "onSharedPreferenceChanged() - cell number override removed! Cell number will be cleared on the OSV in the next GetConfigurationData")
                        DefaultPrefs.setBooleanPreference(context, "cell_override_erase_value", true)
                        settingsChanged = true
                    } else {
                        //Save original entered number.
                        DefaultPrefs.setBooleanPreference(context, "cell_override_erase_value", false)
                    }
                    DefaultPrefs.setStringPreference(context, "cell_override", cellNum)
                    // A reverted invalid entry equals the original here, so only a real change
                    // marks settings as changed.
                    if (!cellNum.equals(mOriginalCellNumber, ignoreCase = true))  settingsChanged = true
                }
                "deskphone_dn_config" -> {
                    if (deskphoneDnPreference.text != mDeskphoneDn) settingsChanged = true
                }
            }
        }
        updateSummaries()
        return settingsChanged
    }

    /**
     * Runs after onCreatePreferences has bound the preferences, so the activity's config check can
     * safely refresh their texts. The four click listeners are installed afterwards.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as AccountSettingsActivity).checkConfigFile()
        deskphoneDnPreference.onPreferenceClickListener = this
        passwordPreference.onPreferenceClickListener = this
        serverPreference.onPreferenceClickListener = this
        cellNumberPreference.onPreferenceClickListener = this
    }

    /**
     * Puts back the last loaded values, including mPassword regardless of passwordExists, unlike
     * refreshPreferenceValues.
     */
    fun restorePreferences() {
        deskphoneDnPreference.text = mDeskphoneDn
        serverPreference.text = mServer
        passwordPreference.text = mPassword
        cellNumberPreference.text = mOriginalCellNumber
    }

    /**
     * Restarting an existing loader 1 forces a fresh buildPrivateData with the current preference
     * text; initLoader alone would return cached data.
     */
    fun saveButtonPressed() {
        val loader = LoaderManager.getInstance(this).getLoader<Any>(1)
        if (loader != null) {
            LoaderManager.getInstance(this).restartLoader(1, null, this)
        } else {
            LoaderManager.getInstance(this).initLoader(1, null, this)
        }
    }

    /**
     * Mirrors the current texts into the summaries; as in refreshPreferenceValues, the password
     * summary changes only when text is non-empty.
     */
    fun updateSummaries() {
        deskphoneDnPreference.summary = deskphoneDnPreference.text
        serverPreference.summary = serverPreference.text
        if (!TextUtils.isEmpty(passwordPreference.text)) {
            passwordPreference.summary = "********"
        }
        updateCellNumberSummary()
    }

    /**
     * With a config file present (the automatic save from onResume) no progress dialog is shown.
     * Otherwise an indeterminate, cancelable dialog is shown that uses cancelListener.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<PrivateData> {
        if (!configFileExists) {
            progressDialog = ProgressDialog.show(context, "", getString(R.string.config_save), true, true, cancelListener)
        }
        return BaseAsyncActionLoaderX(context) { context -> buildPrivateData(this@AccSettingsFragment, context) }
    }

    override fun onLoadFinished(loader: Loader<PrivateData>, data: PrivateData) {
        Log.d("[AccountSettingsFragment]", "Server address / subscriber DN / Password has changed; clearing server settings")
        // true when saving failed with an exception
        var closeActivity = false
        try {
            var s: String = deskphoneDnPreference.text?.trim() ?: ""
            val serverIP = data.serverIP
            // serverIP!! throws when resolution gave null, which the catch turns into a failed
            // save. For HTTP servers a DN without '@' or '\' gets "@system" appended, e.g. "1234"
            // becomes "1234@system", while "user@dom" is kept.
            if (serverIP!!.isHTTP) {
                //check if DN contains domain
                if (!s.contains("@") && !s.contains("\\")) {
                    s += "@system"
                }
            }
            // editor stays null when there is no context, and every later put or commit on it is
            // then skipped.
            val preferences = context?.let { OsmoCrypto.getInstance(it).sharedPreferences }
            var editor: SharedPreferences.Editor? = null
            preferences?.apply {
                editor = edit()
                editor!!.putString("deskphone_dn", s)
                editor!!.putString("server", data.entryString)
                editor!!.putString("server_ip", data.serverIP?.ipString?.trim())
            }
            var password = passwordPreference.text
            if (password == null) password = ""
            // An empty password is not written, so the previously stored password remains.
            if (!password.equals("", ignoreCase = true)) {
                editor?.putString("password", password)
            }
            // isValid!! throws without a context, which the catch handles; the encrypted_data
            // marker is added only if missing.
            val isValid = context?.let { OsmoCrypto.getInstance(it).sharedPreferences.contains("encrypted_data") }
            if (!isValid!!) editor?.putBoolean("encrypted_data", true)
            editor?.commit()

            loadCurrentValues()

            // The new values are already committed at this point; on an unresolved address the
            // method returns early, so the activity stays open and settingsChanged is not reset.
            if (serverIP.isUnknown) {
                progressDialog?.dismiss()
                FailureDetail.setBit(7)
                Log.w("[AccountSettingsFragment]", "Unable to resolve fqdn " + serverPreference.text)
                MessageBox.instance().showAlert(context, getString(R.string.short_fail_fqdn),
                    getString(R.string.app_name))
                return
            }

            //If something changed, cleanup SIP or HTTP config info
            var bWasSip = false
            var bWasUC = false
            // Any difference in server entry, DN (after the "@system" suffix) or password tears
            // down existing sessions. bWasUC and bWasSip record which sessions were active so only
            // those are restarted below.
            if (data.oldServerAddr == data.entryString && data.oldSubDN == s && data.oldPassword == password) {
                //Nothing important changed. We don't need to do anything special
            } else {
                Log.d("[AccountSettingsFragment]", "Server address / subscriber DN / Password has changed; clearing server settings")
                SecurePrefs.clearSipServerSettings(context)
                preferences?.edit()?.remove("osmo_dn")?.commit()
                if (data.serverIP?.isSIP == true) SecurePrefs.moveServerSettingsToSip(context)
                if (OsmoService.isUCMode()) {
                    UCEngine.instance(context).logout()
                    RestService.getInstance().logout()
                    bWasUC = true
                }
                OsmoService.initializeMode()
                if (OsmoService.isOn()) {
                    val engine = OsmoService.sip
                    engine?.shutdown()
                    bWasSip = true
                }
            }
            // first_login is cleared on every save that gets past the address check, whether or
            // not anything changed.
            val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
            val prefedit = prefs.edit()
            prefedit.putBoolean("first_login", false)
            prefedit.commit()
            //Try to log in using the new info
            if (data.serverIP?.isSIP == true) {
                SecurePrefs.moveServerSettingsToSip(context)
                if (bWasSip) OsmoService.startupSipEngine(context)
            } else if (data.serverIP?.isHTTP == true) {
                if (bWasSip || bWasUC) UCEngine.instance(context).login(context)
            }
        } catch (ex: Exception) {
            Log.e("[AccountSettingsFragment]", " ", ex)
            // Leaving closeActivity true keeps the activity open and settingsChanged set, so the
            // user can retry.
            closeActivity = true
        }
        progressDialog?.dismiss()
        if (!closeActivity) {
            settingsChanged = false
        }
        // finish runs only when closeActivity is false. With startLogin set, a true result from
        // startLoginProcess therefore leaves the activity open, while a false result finishes it.
        if (arguments?.getBoolean("startLogin", false) == true) {
            val result = UserLoginHandler.startLoginProcess(if (context == null) null else requireContext().applicationContext)
            closeActivity = result && !closeActivity
        }
        //Close Account Settings Activity
        if (!closeActivity) {
            Log.d("[AccountSettingsFragment]", "Calling to finish activity on saveButtonPressed")
            requireActivity().finish()
        }
    }

}
