/*
 * Routes app logging through static methods that tag every message with OSMO and split it into
 * 4000-character pieces. A lazily created singleton holds the level: it reads the saved level from
 * preferences and owns a LogService. Changing the level through setLogState saves it to
 * preferences, restarts the service, and passes it to the SIP stack trace level. File listing and
 * trimming are delegated to LogService.
 */
package com.fennora.osmo.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.fennora.osmo.cc.SipUA;
import com.fennora.osmo.settings.DefaultPrefs;

import java.io.File;
import java.util.ArrayList;

public class Log {

    public static final String OSMO_PREFIX = "OSMO";
    /**
     * Shared by every caller of the static methods. When it is 0, d, i and v print nothing; e and
     * w print regardless. The constructor overwrites the initial 2 with the saved preference.
     */
    public static int log_state = 2;
    private static Log instance;
    public LogService service;

    protected Log(Context context) {
        log_state = getSavedState(context);

        service = new LogService(context);
    }

    // Prints the message in chunks of at most 4000 characters
    private static void printChunked(int priority, String msg) {
        // Example: a 9000-character message gives chunkCount 2, so it prints [0,4000), [4000,8000)
        // and [8000,9000).
        int chunkCount = msg.length() / 4000;
        for (int i = 0; i <= chunkCount; i++) {
            int max = 4000 * (i + 1);
            if (max >= msg.length()) {
                android.util.Log.println(priority, OSMO_PREFIX, msg.substring(4000 * i, msg.length()));
            } else {
                android.util.Log.println(priority, OSMO_PREFIX, msg.substring(4000 * i, max));
            }
        }
    }

    /**
     * commit writes synchronously and reports whether the write succeeded, and that result picks
     * the log line.
     */
    private void saveState(Context context, int state) {
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("Log_State", state);
        if (editor.commit()) {
            android.util.Log.d(OSMO_PREFIX, "[Log] Log setSavedState - State set to " + state);
        } else {
            android.util.Log.w(OSMO_PREFIX, "[Log] Log setSavedState - Setting of state FAILED!");
        }
    }

    /**
     * If SipUA's static initialisation fails, the error is logged here instead of escaping
     * setLogState.
     */
    private void applyStackLogState() {
        int jniStackLogLevel = getStackLogState();
        try {
            SipUA.setTraceLevel(jniStackLogLevel);
            android.util.Log.d(OSMO_PREFIX, "[Log] setStackLogState: "
                    + jniStackLogLevel);
        } catch (ExceptionInInitializerError er) {
            android.util.Log.w(OSMO_PREFIX, "[Log] setStackLogState library interface Error : ", er);
        }
    }

    public static void d(String tag, String msg) {
        if (log_state > 0) {
            printChunked(android.util.Log.DEBUG, tag + " " + msg);
        }
    }

    /**
     * Not gated by log_state, so errors always print.
     */
    public static void e(String tag, String msg) {
        printChunked(android.util.Log.ERROR, tag + " " + msg);
    }

    public static boolean externalStorageAvailable() {
        String externalStorageAvailable = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equalsIgnoreCase(externalStorageAvailable);
    }

    /**
     * Returns null for a null context; otherwise it returns the singleton, creating it on first
     * use.
     */
    public static Log getLogInstance(Context ctx) {
        if (ctx == null) {
            android.util.Log.w(OSMO_PREFIX, "[Log]getLogInstance - Invalid Context parameter");
            return null;
        }

        initLog(ctx);
        return instance;
    }

    public static void i(String tag, String msg) {
        if (log_state > 0) {
            printChunked(android.util.Log.INFO, tag + " " + msg);
        }
    }

    /**
     * Only the first call's context is used to build the instance; later contexts are ignored.
     */
    public static Log initLog(Context context) {
        if (instance == null) {
            instance = new Log(context);
        }
        return instance;
    }

    public static void v(String tag, String msg) {
        if (log_state > 0) {
            printChunked(android.util.Log.VERBOSE, tag + " " + msg);
        }
    }

    public static void w(String tag, String msg) {
        printChunked(android.util.Log.WARN, tag + " " + msg);
    }

    public void deleteLogFiles(Context context, int leave) {
        LogService.trimLogFiles(context, leave);
    }

    public int getAllFileList(Context context, ArrayList<File> list) {
        return LogService.collectAllLogFiles(context, list);
    }

    public int getLogState() {
        return log_state;
    }

    public int getSavedState(Context context) {
        int saved_state = DefaultPrefs.getLogLevel(context);
        return saved_state;
    }

    /**
     * Levels 1 to 3 pass through unchanged; any other value, such as 5 or -1, maps to 0.
     */
    public int getStackLogState() {

        if (log_state == 3)
            return 3;
        else if (log_state == 2)
            return 2;
        else if (log_state == 1)
            return 1;

        return 0;
    }

    /**
     * Nothing is saved or restarted when the requested level equals the current one. Either way,
     * it returns the level now in effect.
     */
    public int setLogState(Context context, int log_state) {

        // The parameter shadows the static field, so Log.log_state is needed to reach the shared
        // value.
        if (log_state != Log.log_state) {
            Log.log_state = log_state;
            saveState(context, log_state);
            service.restart(context);

            applyStackLogState();
        } else
            android.util.Log.d(OSMO_PREFIX, "[Log] Log State NOT Changed: " + log_state);

        return Log.log_state;
    }

    /**
     * Unlike the two-argument e, this overload passes the throwable to android.util.Log and does
     * not split the message into pieces.
     */
    public static void e(String tag, String msg, Throwable exception) {
        android.util.Log.e(OSMO_PREFIX, tag + " Exception: " + msg, exception);
    }
}
