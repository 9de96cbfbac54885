/*
 * Builds the about text from the app name, its version, the optional facade and server versions,
 * and the about paragraphs.
 */
package com.fennora.osmo.util;

import android.content.Context;
import android.text.TextUtils;

import com.fennora.osmo.cc.UCEngine;
import com.fennora.osmo.restservice.connection.RestService;
import com.fennora.osmo.ui.OsmoService;
import com.torrovo.osmo.R;

public class Versions {

    /**
     * @return the formatted version text, followed by the about text unless simpleFormat is set.
     */
    public static String getVersionCodeFormatted(Context context, boolean simpleFormat) {
        // In the full format endLine puts each value on its own line. With simpleFormat the start
        // reads like "App Version: v" on one line, and each optional section still begins on a new
        // line.
        String endLine = simpleFormat? "" : "\n";
        String result = context.getString(R.string.app_name) + " " + endLine + context.getString(R.string.version) + ": " +
            endLine + OsmoService.getApplicationVersionName();

        try {
            // The facade and server versions are added only when non-empty, so when both are unset
            // only the app version section appears.
            if(!TextUtils.isEmpty(UCEngine.facadeVersion)) {
                result += "\n" + endLine + context.getString(R.string.FacadeVersion) + ": " +
                    endLine + UCEngine.facadeVersion;
            }
            if(!TextUtils.isEmpty(RestService.getGeneralInformationText())) {
                result += "\n" + endLine + context.getString(R.string.UCServerVersion) + ": " +
                    endLine + RestService.getGeneralInformationText();
            }

            // One trailing break separates the version block from the about paragraphs.
            result += "\n" + endLine;

            if(!simpleFormat) {
                result += context.getString(R.string.about1) + "\n\n";
                result += context.getString(R.string.about2) + "\n\n";
                result += context.getString(R.string.about3) + "\n\n";
                result += context.getString(R.string.about4);
            }
        } catch(Exception e) {
            // Any failure yields an empty string
            result = "";
        }
        return result;
	}
}
