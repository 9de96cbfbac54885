/*
 * Runs a one-time preferences migration when the installed app's version code is newer than the
 * one saved in default shared preferences. checkVersionUpgrade reads both versions. On an upgrade
 * it removes some config entries, sets a video quality preference, passes the stored credential
 * and server values through convertOldEncryption and reencryptPreference into OsmoCrypto's
 * preferences, and records the new version. The static savedVersion, currentVersion and editor are
 * filled by checkVersionUpgrade and read by saveNewVersion, so saveNewVersion depends on that
 * earlier assignment.
 */
package com.fennora.osmo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.fennora.osmo.log.Log;
import com.fennora.osmo.securityutils.OsmoCrypto;
import com.fennora.osmo.securityutils.SimpleCrypto;

public class VersionUpgrade {

    /**
     * Version code last recorded in default preferences; 0 when none was stored, as on a first
     * install.
     */
    private static int savedVersion = 0;
    /**
     * Version code of the installed package, read in checkVersionUpgrade.
     */
    private static int currentVersion = 0;
    private static SharedPreferences preferences;
    /**
     * Editor over default preferences, created only when an upgrade is detected; saveNewVersion
     * writes into it.
     */
    private static SharedPreferences.Editor editor;

    // Saved versions in [floor, ceiling) are converted with method 1, older ones with method 2
    private static int methodOneVersionFloor = 64;
    /**
     * Example: saved 70 uses method 1, saved 40 uses method 2, and saved 84 or higher converts
     * nothing.
     */
    private static int methodOneVersionCeiling = 84;

    private static void convertOldEncryption(Context context, int method) {

        Log.d("[VersionUpgrade]", "OldEncrToNewEncr - encrypting existing parameters from older encryption method");
        try {
            String oldEncrContent;

            oldEncrContent = PreferenceManager.getDefaultSharedPreferences(context).getString("deskphone_dn", "");
            if (!"".equalsIgnoreCase(oldEncrContent)) {
                reencryptPreference(context, oldEncrContent, "deskphone_dn", method);
            }
            oldEncrContent = PreferenceManager.getDefaultSharedPreferences(context).getString("server", "");
            if (!"".equalsIgnoreCase(oldEncrContent)) {
                reencryptPreference(context, oldEncrContent, "server", method);

                if (!PreferenceManager.getDefaultSharedPreferences(context).contains("server_ip")) {
                    oldEncrContent = "0.0.0.0"; // insert default
                    reencryptPreference(context, oldEncrContent, "server_ip", method);
                } else {
                    oldEncrContent = PreferenceManager.getDefaultSharedPreferences(context).getString("server_ip", "0.0.0.0");
                    reencryptPreference(context, oldEncrContent, "server_ip", method);
                }
            }
            oldEncrContent = PreferenceManager.getDefaultSharedPreferences(context).getString("password", "");
            if (!"".equalsIgnoreCase(oldEncrContent)) {
                reencryptPreference(context, oldEncrContent, "password", method);
            }
            oldEncrContent = PreferenceManager.getDefaultSharedPreferences(context).getString("secure", "");
            if (!"".equalsIgnoreCase(oldEncrContent)) {
                reencryptPreference(context, oldEncrContent, "secure", method);
            }

        } catch (Exception ex) {
            Log.e("[VersionUpgrade]", String.format("OldEncrToNewEncr:  Exception while encrypting data"), ex);
        }
    }

    /**
     * Decrypts one stored value with the decryptor that method selects and saves the result under
     * the same key in OsmoCrypto's preferences. Method 1 also receives the default preferences and
     * the key. Any other method leaves the result null, and that null is what is passed to
     * putString. commit() is synchronous, so each value is written before the caller moves to the
     * next key.
     */
    private static void reencryptPreference(Context context, String value, String config, int method) {
        String contentOldEncr, contentNewEncr;

        contentOldEncr = value;
        contentNewEncr = null;
        switch (method) {
            case 1:
                //Decrypt using the old algo (OsmoCrypto)
                contentNewEncr = OsmoCrypto.Companion.decrypt(PreferenceManager.getDefaultSharedPreferences(context), config, contentOldEncr);
                break;
            case 2:
                //Decrypt using the old algo (SimpleCrypto)
                contentNewEncr = SimpleCrypto.decrypt(contentOldEncr);
                break;
            default:
                break;
        }
        // Now store it through the OsmoCrypto preferences
        OsmoCrypto.Companion.getInstance(context).getSharedPreferences().edit().putString(config, contentNewEncr).commit();
    }

    /**
     * Only stages the version on the shared editor; it is persisted by the caller's later
     * editor.commit(), and editor must already be assigned.
     */
    private static void saveNewVersion() {

        editor.putInt("application_saved_version", currentVersion);
        Log.d("[VersionUpgrade]", "setNewSavedVersion - Version " + currentVersion);
    }

    /**
     * Returns the version saved before this run on every path, including a failed package lookup.
     * Example: saved 70 and installed 90 clears the config entries, runs the method-1 conversion,
     * stores 90 and returns 70. A fresh install (saved 0) also takes the upgrade path with method
     * 2, but has no stored values to convert.
     */
    public static int checkVersionUpgrade(Context context) {


        savedVersion = PreferenceManager.getDefaultSharedPreferences(context).getInt("application_saved_version", 0);
        PackageInfo packageInfo;
        try {

            packageInfo = context.getPackageManager().getPackageInfo("com.torrovo.osmo", 128);
            currentVersion = packageInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            Log.e("[VersionUpgrade]", "checkVersionUpgrade " + e);

            Log.w("[VersionUpgrade]", "checkVersionUpgrade - ERROR EXIT !!");
            // Preferences stay untouched here, so the upgrade is attempted again on the next call.
            return savedVersion;
        }

        Log.d("[VersionUpgrade]", "checkVersionUpgrade - Saved version " + savedVersion + " Current version " + currentVersion);
        // An equal or lower installed version, as after a downgrade, skips all migration.
        if (savedVersion < currentVersion) {

            editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            //Remove config entries
            editor.remove("deskphone_dn_config");
            editor.remove("password_config");
            editor.remove("server_config");
            editor.putString("pref_video_quality", String.valueOf(3));

            try {
                // A failure here is only logged; the finally block still runs the conversion.
                preferences = OsmoCrypto.Companion.getInstance(context).getSharedPreferences();
            } catch (Exception ex) {
                Log.d("[VersionUpgrade]", ex.getMessage());
            } finally {
                if (savedVersion < methodOneVersionCeiling && savedVersion >= methodOneVersionFloor) {
                    convertOldEncryption(context, 1);
                } else if (savedVersion < methodOneVersionCeiling) {
                    convertOldEncryption(context, 2);
                }
            }

            saveNewVersion();

            // Single write of the removals, the video setting and the new version; none of them is
            // persisted before this point.
            editor.commit();
        } else { // Same version don't do anything
            Log.d("[VersionUpgrade]", "checkVersionUpgrade - Same version - No upgrade processing required ");
        }

        return savedVersion;
    }
}
