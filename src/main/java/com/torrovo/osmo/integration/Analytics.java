/*
 * Sends app settings and call events to Firebase Analytics through one shared static instance.
 * initializeAnalytics must run first, because until it does every report and log method returns
 * without doing anything. Each report method reads boolean settings through DefaultPrefs or
 * OsmoFcm, turns each into "ENABLED" or "DISABLED", and sets it as a user property. reportUserMode
 * instead maps a ConnectionState to a mode label. The log methods send an event with a Bundle of
 * parameters, either a free-text occurrence name or a call's elapsed seconds.
 */
package com.torrovo.osmo.integration;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.fennora.osmo.cc.Call;
import com.fennora.osmo.settings.DefaultPrefs;
import com.fennora.osmo.ui.OsmoService;
import com.torrovo.osmo.network.ConnectionState;
import com.torrovo.osmo.push.OsmoFcm;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.TimeUnit;

public class Analytics {
  public static final String LOG_TAG = "[Analytics]";

  @SuppressWarnings("SpellCheckingInspection")
  @Retention(RetentionPolicy.SOURCE)
  public @interface Mode {
    String MODE_UC = "UC";
    String MODE_SIP = "SIP";
    String MODE_FULL = "Mixed";
    String MODE_OTHER = "Other";
  }

  public static final String ANALYTICS_ANSWER_VOICE_CALL = "answer_voice_call";
  public static final String ANALYTICS_ANSWER_VIDEO_CALL = "answer_video_call";
  public static final String ANALYTICS_MAKE_VOICE_CALL = "make_voice_call";
  public static final String ANALYTICS_MAKE_VIDEO_CALL = "make_video_call";
  public static final String ANALYTICS_CERTIFICATES = "invalid_certificates";
  public static final String ANALYTICS_WIFI_ONLY = "network_wifi_only";
  public static final String ANALYTICS_PREFER_WIFI = "network_prefer_wifi";
  public static final String ANALYTICS_CELLULAR_VOIP = "network_cellular_voip";
  public static final String ANALYTICS_CELLULAR_ONLY = "network_cellular_only";
  public static final String ANALYTICS_PREFER_CELLULAR = "network_prefer_cellular";
  public static final String ANALYTICS_WIDGET = "widget_enabled";
  public static final String ANALYTICS_PUSH = "push_enabled";
  public static final String ANALYTICS_MDM_SETTINGS = "mdm_settings";
  public static final String ANALYTICS_CONFIG_FILE = "use_config_file";
  public static final String ANALYTICS_MODE = "user_mode";
  public static final String ANALYTICS_CALL_DURATION = "call_duration";
  public static final String ANALYTICS_PUSH_NOTIFICATION_RECEIVED = "push_notification_received";
  public static final String ANALYTICS_DURATION_FIELD = "time_secs";
  public static final String ANALYTICS_OCCURRENCE = "occurrence";

  /**
   * Maps true to "ENABLED" and false to "DISABLED", the only two values the settings properties
   * take.
   */
  private static String statusOf(boolean preferEnabled) {
    return preferEnabled ? "ENABLED" : "DISABLED";
  }

  @Nullable
  private static FirebaseAnalytics firebaseAnalytics;

  public static void initializeAnalytics(Context context) {
    // Only the first call's context is used; later calls keep the existing instance.
    if (firebaseAnalytics == null) {
      firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }
  }

  public static void reportInvalidCertificates(Context context) {
    if (firebaseAnalytics == null) {
      return;
    }
    String status = statusOf(DefaultPrefs.getAllowInvalidSSLCertificates(context));
    firebaseAnalytics.setUserProperty(ANALYTICS_CERTIFICATES, status);
  }

  public static void reportNetworkPreferences(Context context) {
    if (firebaseAnalytics == null) {
      return;
    }
    // Each of the five network settings is read and written on its own, under its own property
    // name.
    String status1 = statusOf(DefaultPrefs.getUseWifiOnly(context));
    firebaseAnalytics.setUserProperty(ANALYTICS_WIFI_ONLY, status1);

    String status2 = statusOf(DefaultPrefs.getUseWifiDataWithFallbackToCell(context));
    firebaseAnalytics.setUserProperty(ANALYTICS_PREFER_WIFI, status2);

    String status3 = statusOf(DefaultPrefs.getDirectModeIsActive(context));
    firebaseAnalytics.setUserProperty(ANALYTICS_CELLULAR_VOIP, status3);

    String status4 = statusOf(DefaultPrefs.getCellDataOnly(context));
    firebaseAnalytics.setUserProperty(ANALYTICS_CELLULAR_ONLY, status4);

    String status5 = statusOf(DefaultPrefs.getUseCellDataWithFallbackToWifi(context));
    firebaseAnalytics.setUserProperty(ANALYTICS_PREFER_CELLULAR, status5);
  }

  public static void reportUserMode(@NonNull Context context, @NonNull ConnectionState state) {
    if (firebaseAnalytics == null) {
      return;
    }
    String mode;
    // SIP_REGISTERED, CALLBACK and MIXED_MODE_CONNECTED become "SIP" when OsmoService reports a
    // SIP-only setup and "Mixed" otherwise, UC_LOGGED_IN becomes "UC", and any other state becomes
    // "Other".
    switch (state) {
      case SIP_REGISTERED:
      case CALLBACK:
      case MIXED_MODE_CONNECTED:
        if (OsmoService.isSipOnlyConfigured(context)) {
          mode = Analytics.Mode.MODE_SIP;
        } else {
          mode = Analytics.Mode.MODE_FULL; // SIP + UC
        }
        break;
      case UC_LOGGED_IN:
        mode = Analytics.Mode.MODE_UC;
        break;
      default:
        mode = Analytics.Mode.MODE_OTHER;
        break;
    }
    // Throw away uninitialized connection states
    if (!Analytics.Mode.MODE_OTHER.equals(mode)) {
      // Because "Other" is never written, the property keeps whatever mode was last reported.
      firebaseAnalytics.setUserProperty(ANALYTICS_MODE, mode);
    }
  }

  public static void reportWidgetUsage(Context context) {
    if (firebaseAnalytics == null) {
      return;
    }
    String status = statusOf(DefaultPrefs.getWidgetEnabled(context));
    firebaseAnalytics.setUserProperty(ANALYTICS_WIDGET, status);
  }

  public static void reportPushNotifications(Context context) {
    if (firebaseAnalytics == null) {
      return;
    }
    String status = statusOf(OsmoFcm.getPushNotificationSupport(context));
    firebaseAnalytics.setUserProperty(ANALYTICS_PUSH, status);
  }

  public static void logEventOccurrence(String message) {
    if (firebaseAnalytics == null) {
      return;
    }
    Bundle eventName = new Bundle();
    // Every message goes out under the one "occurrence" event name, with the text carried only in
    // the "item_name" parameter.
    eventName.putString("item_name", message);
    firebaseAnalytics.logEvent(ANALYTICS_OCCURRENCE, eventName);
  }

  public static void logCallDuration(@Nullable Call call) {
    if (firebaseAnalytics == null) {
      return;
    }
    // A null call, or one whose base is zero or negative, logs nothing.
    if (call == null || call.base <= 0) {
      return;
    }
    final Bundle bundle = new Bundle();
    // base is subtracted from SystemClock.elapsedRealtime, so it must be on that clock in
    // milliseconds; for example base 10000 and now 75500 give 65500 ms.
    long timeLapsed = (SystemClock.elapsedRealtime() - call.base);
    // toSeconds truncates, so 65500 ms becomes 65 and anything under 1000 ms becomes 0.
    int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(timeLapsed);
    bundle.putInt(ANALYTICS_DURATION_FIELD, seconds);
    firebaseAnalytics.logEvent(ANALYTICS_CALL_DURATION, bundle);
  }

}
