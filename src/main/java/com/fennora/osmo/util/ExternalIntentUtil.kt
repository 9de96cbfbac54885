/*
 * Turns incoming intents into intents for this app's screens: tel and sip links open the dialpad
 * with the number filled in, .osmc files open the certificate installation dialog, and
 * configuration text files open account settings. Each resolver returns null when the intent is
 * not of its kind.
 */
package com.fennora.osmo.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.telderen.osmc.activities.base.FragmentHostActivity
import com.telderen.osmc.dialogs.CertificateInstallationDialog
import com.fennora.osmo.log.Log
import com.fennora.osmo.ui.AccountSettingsActivity
import com.fennora.osmo.ui.fragments.Settings

@SuppressLint("Range")
object ExternalIntentUtil {

    fun resolveCallUriIntent(context: Context, intent: Intent?): Intent? {
        val uri = intent?.data
        val isTelCall = uri?.scheme == "tel"
        val isSipCall = uri?.scheme == "sip"
        if(isTelCall || isSipCall){
            Log.i("[ExternalIntentUtil]", "Identified click to call: '$uri'")
            val telIntent = Intent(context, FragmentHostActivity::class.java)

            var callNumber = uri.toString()
            // Decoding runs only when a percent sign is present, so "tel:%2B4930" becomes
            // "tel:+4930".
            if(callNumber.contains("%")){
                callNumber = Uri.decode(callNumber)
            }
            // Only the first scheme prefix is removed: "sip:100@host" becomes "100@host", keeping
            // the domain part.
            callNumber = if(callNumber.startsWith("tel")){
                callNumber.replaceFirst("tel:", "")
            }else{
                callNumber.replaceFirst("sip:", "")
            }

            Log.i("[ExternalIntentUtil]", "Click to call converted to number '$callNumber'")

            telIntent.putExtra("com.torrovo.osmo.extra.DIAL_ADDRESS", callNumber )
            telIntent.putExtra("fragment_id", "dialpad_fragment" )
            // SINGLE_TOP with CLEAR_TOP reuses a running host activity and removes activities
            // above it instead of stacking a new dialpad.
            telIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP

            return telIntent
        }
        return null
    }

    fun resolveCertificateIntent(context: Context, intent: Intent?): Intent? {
        val uri = intent?.data
        // The name is taken from the URI, not the intent's type; both file resolvers also require
        // ACTION_VIEW.
        val osmcFileName = GeneralUtils.getFileName(context, uri)

        // The .osmc suffix check is case-sensitive, unlike the configuration file check below.
        if(Intent.ACTION_VIEW == intent?.action && osmcFileName != null && osmcFileName.endsWith(".osmc")){
            Log.i("[ExternalIntentUtil]", "Identified view for certificate $osmcFileName")
            // Pass data to the certificate installation
            val certificateIntent = Intent()
            certificateIntent.action = intent.action
            // Extras and the data URI are copied so the dialog opens the same file the viewer was
            // asked to show.
            certificateIntent.putExtras(intent)
            certificateIntent.data = uri
            certificateIntent.setClass(context, CertificateInstallationDialog::class.java)
            certificateIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or  Intent.FLAG_ACTIVITY_CLEAR_TOP
            return certificateIntent
        }
        return null
    }

    fun resolveConfigurationFileIntent(context: Context, intent: Intent?): Intent? {
        val uri = intent?.data
        val osmcFileName = GeneralUtils.getFileName(context, uri)

        // Matches names such as "MyConfigurationFile.TXT", since both the substring and the suffix
        // checks ignore case.
        if(Intent.ACTION_VIEW == intent?.action && osmcFileName != null && osmcFileName.contains("configurationfile", true) && osmcFileName.endsWith(".txt", true)) {
            val filePath = uri.toString()
            Log.i("[ExternalIntentUtil]", "Identified configurationfile.txt in $filePath")
            // The shared flag is set while resolving, before any activity starts, and stays set
            // even if the caller discards the returned intent.
            Settings.navigateToAccountSettings = true
            val accountSettingsIntent = Intent(context, AccountSettingsActivity::class.java)
            // The extra carries the URI string, not a file system path.
            accountSettingsIntent.putExtra("EXTRA_OPEN_CONFIG_FILE_PATH",  filePath)
            accountSettingsIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or  Intent.FLAG_ACTIVITY_CLEAR_TOP
            return accountSettingsIntent
        }
        return null
    }
}
