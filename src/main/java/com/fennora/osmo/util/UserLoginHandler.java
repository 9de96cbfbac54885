/*
 * Turns the service on and off for the user and re-applies login after device-management settings
 * change. startLoginProcess checks for a data path. It then either starts the foreground service
 * directly or, when this is not the first login and a comma-separated configuration file is
 * present, opens account settings and starts the service only if the file holds a password.
 * refreshLoginForMDM writes first_login as false, which lets a later start use that file.
 * startLogoutProcess clears local data and stops the service, and readConfigurationFile loads the
 * file from the public app folder.
 */
package com.fennora.osmo.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BaseBundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.fennora.osmo.SdCardManager;
import com.fennora.osmo.ServerAddress;
import com.fennora.osmo.cc.UCEngine;
import com.fennora.osmo.log.Log;
import com.fennora.osmo.log.LogService;
import com.fennora.osmo.mdm.MDMManager;
import com.fennora.osmo.phone.Wifi;
import com.fennora.osmo.restservice.connection.OsmoCookieManager;
import com.fennora.osmo.restservice.connection.RestService;
import com.fennora.osmo.securityutils.OsmoCrypto;
import com.fennora.osmo.settings.DefaultPrefs;
import com.fennora.osmo.settings.SecurePrefs;
import com.fennora.osmo.ui.AccountSettingsActivity;
import com.fennora.osmo.ui.OsmoService;
import com.torrovo.osmo.R;
import com.torrovo.osmo.integration.Analytics;
import com.torrovo.osmo.service.OsmoServiceProcess;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.CookieHandler;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;

public class UserLoginHandler {

    public static final String CONFIGURATION_FILE_NAME = "configurationfile";
    public static final String CONFIGURATION_FILE_EXTENSION = ".txt";
    /**
     * The full name, configurationfile.txt, is looked up inside the folder returned by
     * GeneralUtils.getOsmoPublicPath.
     */
    public static final String CONFIGURATION_FILE = CONFIGURATION_FILE_NAME + CONFIGURATION_FILE_EXTENSION;

    private static final String TAG = "[" + UserLoginHandler.class.getSimpleName() + "]";

    /**
     * Order matters: stored SIP server settings and osmo_dn are cleared, the restriction bundle is
     * applied, any running engine is stopped, and only then is the engine matching serverUrl
     * restarted. An engine that was off stays off, so a SIP serverUrl with SIP previously off
     * leaves everything stopped.
     */
    public static void refreshLoginForMDM(final Context context, final MDMManager manager) {

        SecurePrefs.clearSipServerSettings(context);
        OsmoCrypto.Companion.getInstance(context).getSharedPreferences().edit().remove("osmo_dn").commit();

        // When no restrictions are set the bundle is null, and no engine is restarted at the end.
        BaseBundle bndl = manager.getManager().getApplicationRestrictions();
        if (bndl != null) {
            if (ServerAddress.getServerIP(bndl.getString("serverUrl")).isSIP()) {
                SecurePrefs.moveServerSettingsToSip(context);
            }
        }

        // These flags record what was running, so only that engine is brought back once the mode
        // has been reset.
        boolean bFacadeWasConnected = false;
        if (OsmoService.isUCMode()) {
            UCEngine.instance(context).logout();
            RestService.getInstance().logout();
            bFacadeWasConnected = true;
        }

        boolean bWasSipStarted = false;
        OsmoService.initializeMode();

        if (OsmoService.isOn()) {
            OsmoService.sip.shutdown();
            bWasSipStarted = true;
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("first_login", false);
        // commit writes synchronously, so first_login is false before any engine restarts below.
        editor.commit();       //end of writing file

        if (bndl != null) {
            if (ServerAddress.getServerIP(bndl.getString("serverUrl")).isSIP()) {
                if (bWasSipStarted)
                    OsmoService.startupSipEngine(context);
            } else if (ServerAddress.getServerIP(bndl.getString("serverUrl")).isHTTP()) {
                // An HTTP server brings back the UC engine if either SIP or the UC connection had
                // been up, since both were shut down above.
                if (bWasSipStarted || bFacadeWasConnected) {
                    UCEngine.instance(context).login(context);
                }
            }
        }
    }

    /**
     * Returns false after a toast only when there is no data path; otherwise it sets auto-start
     * and returns true, whichever branch ran.
     */
    public static boolean startLoginProcess(Context context) {
        if (!Wifi.isDataPathAvailable(context)) {
            Toast.makeText(context, R.string.fail_no_data_conn, Toast.LENGTH_SHORT).show();
            Log.i(TAG, "Cannot set OSMO to ON networking not possible.");
            return false;
        }

        LogService.writeLegibleLine(context, "User turned OSMO ON");
        // Installs the shared cookie manager as the process-wide default, so HttpURLConnection
        // requests keep their cookies.
        CookieHandler.setDefault(OsmoCookieManager.getInstance());

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean bFirstLogin = true;
        // With no stored value, first_login defaults to true, so the configuration file is ignored
        // until something writes false.
        if (pref != null) {
            bFirstLogin = pref.getBoolean("first_login", true);
        }

        boolean bOpenSetting = false;
        String sConfig = loadConfigurationText(context);
        if (sConfig != null && bFirstLogin == false && sConfig.split(",", -1).length >= 2) {
            Log.d(TAG, "ACTION_SVC_ON - Configuration file exists.");
            // Limit -1 keeps trailing empty fields, so "u,srv," gives ["u", "srv", ""] and an
            // empty password, as does "u,srv". The file must hold at least user and URL. Any
            // extra fields are ignored.
            String[] sData = sConfig.split(",", -1);
            String sUser = sData[0];
            String sUrl = sData[1];
            String sPass = sData.length > 2 ? sData[2] : "";

            Log.d(TAG, "ACTION_SVC_ON - From the conf file --> username = " + sUser + ", baseURL = " + sUrl + ", password = " + (TextUtils.isEmpty(sPass) ? "<empty>" : "****"));

            Intent account_settings_intent = new Intent(context, AccountSettingsActivity.class);
            account_settings_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(account_settings_intent);

            // With an empty password only the settings screen opens and the service is not started
            // here.
            if (!TextUtils.isEmpty(sPass)) {
                Log.d(TAG, "ACTION_SVC_ON - Password exists.");
                OsmoService.startForegroundOsmoService(context);
                Analytics.reportNetworkPreferences(context);

                Analytics.logEventOccurrence("use_config_file");
            }
        } else {
            // A missing or unreadable file, a first login, or fewer than two fields all land here
            // and start the service without opening settings.
            bOpenSetting = true;
        }

        if (bOpenSetting) {
            OsmoService.startForegroundOsmoService(context);
            Analytics.reportNetworkPreferences(context);
        }

        DefaultPrefs.setAutoStart(context, true);
        return true;
    }

    /**
     * Clears local data first, then signals and stops; user settings survive only when remember-me
     * is set.
     */
    public static void startLogoutProcess(Context context) {

        LogService.writeLegibleLine(context, "User turned OSMO OFF");
        SdCardManager.deleteFilesAsync();

        Utils.INSTANCE.deleteLocalCache(context);

        if (RestService.getInstance().isSocketConnected()) {
            Log.d(TAG, "RestService. Close session.");
            RestService.getInstance().disconnectSocket();
        }

        // A broadcast limited to this package tells listeners to turn the message-waiting
        // indicator off.
        Intent mwi_update = new Intent("com.torrovo.osmo.action.MWI_STATUS");
        mwi_update.putExtra("com.torrovo.osmo.extra.MWI_ON", "false");
        mwi_update.setPackage("com.torrovo.osmo");
        context.sendBroadcast(mwi_update);

        DefaultPrefs.setAutoStart(context, false);
        if (!DefaultPrefs.getRememberMe(context)) {
            SecurePrefs.clearUserSettings(context);
        }

        OsmoServiceProcess osmoServiceProcess = new OsmoServiceProcess();
        osmoServiceProcess.stopService(context);
    }


    private static String loadConfigurationText(final Context context) {
        return readConfigurationFile(context, false);
    }

    /**
     * Returns the file text, or null when the file is missing or any exception occurs. The file is
     * deleted only when delete is true and the file existed; deletion comes after reading, and a
     * failed delete is only logged.
     */
    @Nullable
    public static String readConfigurationFile(final Context context, boolean delete) {
        String text = null;
        try {
            String downloadsDir = GeneralUtils.getOsmoPublicPath(context);
            Log.d(TAG, "readConfigurationFile() - downloads dir: " + downloadsDir);

            String sConfigFilePath = downloadsDir + "/" + CONFIGURATION_FILE;
            File configFile = new File(sConfigFilePath);

            if (configFile.exists()) {
                text = readFileContents(configFile);
                Log.d(TAG, "readConfigurationFile() - sConfig ->" + (text != null ? "<" + text.length() + " chars>" : null));
                if(delete) {
                    boolean deleted = deleteFile(sConfigFilePath);
                    Log.d(TAG, "readConfigurationFile() - file cleaned " + deleted);
                }
            } else {
                Log.d(TAG, "readConfigurationFile() - Configuration file does not exist");
            }
        } catch (Exception e) {
            Log.d(TAG, "readConfigurationFile() - Reading configuration file failed");
        }
        return text;
    }

    /**
     * Maps the whole file read-only and decodes it as UTF-8, replacing malformed bytes rather than
     * failing, and returns null on IOException. Closing the stream also closes its channel, but an
     * established mapping stays valid.
     */
    private static String readFileContents(File configFile) {
        String text = null;
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(configFile);

            FileChannel channel = fin.getChannel();
            MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());

            text = StandardCharsets.UTF_8.decode(buffer).toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fin != null) {
                    fin.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return text;
    }

    /**
     * Returns false when the file could not be deleted.
     */
    private static boolean deleteFile(String path) {
        File f = new File(path);
        return f.delete();
    }


}
