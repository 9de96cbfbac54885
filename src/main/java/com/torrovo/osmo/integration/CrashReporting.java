/*
 * Sets up Firebase Crashlytics and attaches server details and log lines to crash reports.
 * initializeCrashlytics must run first, because it sets the initialized flag, and until then
 * addPbxDetails, addUcDetails and log return early. Blank or whitespace-only details are never
 * written, and non-blank ones are trimmed before they are stored.
 */
package com.torrovo.osmo.integration;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashReporting {
  public static final String BUILD_TYPE = "BUILD_TYPE";
  public static final String UC_SERVER = "UC_SERVER";
  public static final String UC_VERSION = "UC_VERSION";
  public static final String PBX_SERVER = "PBX_SERVER";
  public static final String PBX_VERSION = "PBX_VERSION";
  private static boolean initialized;

  /**
   * Returns whether a key was written, which callers use to choose a fallback value or to decide
   * whether to write a second key.
   */
  private static boolean setCrashKey(String crashKey, String detail) {
    if (TextUtils.isEmpty(detail) || TextUtils.isEmpty(detail.trim())) {
      return false;
    }
    FirebaseCrashlytics.getInstance().setCustomKey(crashKey, detail.trim());
    return true;
  }

  public static void addPbxDetails(String serverName1, String serverName2, String serverName3, String pbxVersion) {
    if (!initialized) return;
    // The second server name takes precedence over the first and third
    if (setCrashKey(PBX_SERVER, serverName2) || setCrashKey(PBX_SERVER, serverName1)
        || setCrashKey(PBX_SERVER, serverName3)) {
      // The short-circuit stops at the first non-blank name; with server2 "  " and server1 " pbx1
      // ", PBX_SERVER becomes "pbx1" and the version follows. If all three are blank, the version
      // is not written either.
      setCrashKey(PBX_VERSION, pbxVersion);
    }
  }

  public static void addUcDetails(String serverName, String ucVersion) {
    if (!initialized) return;
    // The UC server is recorded only when the version is non-blank, so a blank version leaves both
    // keys unset.
    if (setCrashKey(UC_VERSION, ucVersion)) {
      setCrashKey(UC_SERVER, serverName);
    }
  }

  private static boolean isCrashlyticsEnabled() {
    return true;
  }

  public static void initializeCrashlytics(Context context) {
    if (!isCrashlyticsEnabled()) return;
    // FirebaseApp is initialized before FirebaseCrashlytics.getInstance is called.
    FirebaseApp.initializeApp(context);
    FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
    crashlytics.setCustomKey(BUILD_TYPE, "release");
    crashlytics.setCrashlyticsCollectionEnabled(true);
    initialized = true;
  }

  public static void log(String message) {
    if (!initialized) return;
    FirebaseCrashlytics.getInstance().log(message);
  }
}
