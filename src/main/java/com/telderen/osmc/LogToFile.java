package com.telderen.osmc;

import com.fennora.osmo.log.Log;

/**
 * Log of the older UC layer: hands each line with its android.util.Log priority to the app's Log;
 * LogService copies what it prints from logcat into the log files.
 */
public class LogToFile {

    public static void write(int priority, String tag, String msg) {
        switch (priority) {
            case android.util.Log.VERBOSE: Log.v(tag, msg); break;
            case android.util.Log.DEBUG: Log.d(tag, msg); break;
            case android.util.Log.INFO: Log.i(tag, msg); break;
            case android.util.Log.WARN: Log.w(tag, msg); break;
            default: Log.e(tag, msg); break;
        }
    }
}
