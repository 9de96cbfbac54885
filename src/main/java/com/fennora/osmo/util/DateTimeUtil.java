/*
 * Formats dates, times and durations for display. Medium dates and times follow the device's
 * locale and clock settings, second-based timestamps become HH:mm text or Calendar days, and
 * millisecond durations become compact strings built from localized unit suffixes.
 */
package com.fennora.osmo.util;

import android.content.Context;
import android.text.format.DateFormat;

import com.torrovo.osmo.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DateTimeUtil {

    public static String formatDateMedium(Context context, Date date) {
        java.text.DateFormat dateFormat = DateFormat.getMediumDateFormat(context);
        return dateFormat.format(date);
    }

    public static String formatTime(Context context, Date date){
        java.text.DateFormat dateFormat = DateFormat.getTimeFormat(context);
        return dateFormat.format(date);
    }

    /**
     * timestamp is in seconds and is multiplied by 1000; null or non-positive values give an empty
     * string. The pattern is a fixed 24-hour HH:mm in the default time zone, whatever the user's
     * 12/24-hour setting.
     */
    public static String getTime(Long timestamp) {
        String result = "";
        if(timestamp != null && (timestamp > 0)){
            Calendar cal = Calendar.getInstance(Locale.getDefault());
            cal.setTimeInMillis(timestamp*1000);
            result = DateFormat.format("HH:mm", cal).toString();
        }
        return result;
    }

    /**
     * Uses the same seconds convention as getTime; it returns null for null or non-positive input,
     * so callers must check for null.
     */
    public static Calendar getDay(Long timestamp) {
        Calendar day = null;
        if(timestamp != null && (timestamp > 0)){
            day = Calendar.getInstance(Locale.getDefault());
            day.setTimeInMillis(timestamp*1000);
        }
        return day;
    }

    /**
     * Splits the duration into days, hours, minutes and seconds, drops the zero parts and joins
     * the rest with spaces, each followed by its unit string resource. Example: 90061000 ms gives
     * 1 day, 1 hour, 1 minute and 1 second. Negative input, zero and anything under one second
     * give an empty string, and leftover milliseconds are discarded.
     */
    public static String getDuration(Context context, long milliseconds) {

        if(milliseconds < 0) {
            return "";
        }
        long days = TimeUnit.MILLISECONDS.toDays(milliseconds);
        // The modulo removes the part already counted in the larger unit; for example, 26 hours
        // yields 1 day and 2 hours.
        long hours = TimeUnit.MILLISECONDS.toHours(milliseconds) % TimeUnit.DAYS.toHours(1);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds) % TimeUnit.HOURS.toMinutes(1);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds) % TimeUnit.MINUTES.toSeconds(1);

        StringBuilder s = new StringBuilder();
        boolean day = false;
        boolean hour = false;
        boolean minute = false;

        if(days > 0) {
            s.append(days).append(context.getString(R.string.char_days));
            day = true;
        }
        if(hours > 0) {
            s.append(day ? " " : "").append(hours).append(context.getString(R.string.char_hours));
            hour = true;
        }
        if(minutes > 0) {
            // A space is added only when an earlier part was written, so the result never starts
            // with a space.
            s.append(day || hour ? " " : "").append(minutes).append(context.getString(R.string.char_minutes));
            minute = true;
        }
        if(seconds > 0) {
            s.append(day || hour || minute ? " " : "").append(seconds).append(context.getString(R.string.char_seconds));
        }
        return s.toString();
    }

}
