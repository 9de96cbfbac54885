package com.fennora.osmo.util;

import com.fennora.osmo.log.Log;

public class OsmoUriHelper {

    private static final String TAG = "[OsmoUriHelper]";
    public static final String EMAIL_URI = "mailto";

    public static String normalizeUri(String callSipUri) {
        Log.v(TAG, "normalizeUri Input string:" + callSipUri);

        // Input without a colon is returned unchanged. Otherwise everything up to the first colon
        // is replaced: "sips:alice%40host" gives "sip:alice@host".
        int colonIndex = callSipUri.lastIndexOf(':');
        if(colonIndex > -1) {
            callSipUri = "sip:" + stripUriPrefix(callSipUri);
            callSipUri = callSipUri.replace("%40", "@");
        }

        Log.v(TAG, "normalizeUri Output string:" + callSipUri);

        return callSipUri;
    }

    public static String stripUriPrefix(String callSipUri) {
        Log.v(TAG, "stripUriPrefix Input string:" + callSipUri);

        // Keeps only the text after the first colon: "sip:bob@x:5060" gives "bob@x:5060".
        int colonIndex = callSipUri.indexOf(':');
        if(colonIndex > -1) {
            callSipUri = callSipUri.substring(colonIndex + 1);
        }

        Log.v(TAG, "stripUriPrefix Output string:" + callSipUri);

        return callSipUri;
    }
}
