package com.jalnoren;

/**
 * Calendar fields derived from a millisecond value with no time-zone adjustment, so they read as
 * UTC unless the value was shifted first, as TimeZone.getLocalDate does.
 */
public class Date {
    /**
     * Flag for 12-hour clock offset (0=AM, 1=PM)
     */
    private int amPm;

    /**
     * Hour field 0-11 (For 12-hour clock)
     */
    private int hour;

    /**
     * Hour field 0-23 (For 24-hour clock)
     */
    private int hourOfDay;
    private int minute;
    private int month;
    private int day;
    private int second;
    private long millis;

    /**
     * The year field
     */
    int year;

    public Date() {
        computeFields(new java.util.Date().getTime());
    }

    /**
     * Splits millis into time of day, then converts the whole day count to a Gregorian year, month
     * and day.
     */
    private void computeFields(long millis) {
        this.millis = millis;
        long millis1 = millis / 1000L;
        second = (int)(millis1 % 60L);
        millis1 /= 60L;
        minute = (int)(millis1 % 60L);
        millis1 /= 60L;
        hourOfDay = (int)(millis1 % 24L);
        millis1 /= 24L;
        if (hourOfDay >= 12) {
            hour = hourOfDay - 12;
            amPm = 1;
        } else {
            hour = hourOfDay;
            amPm = 0;
        }

        // Whole days since 1970-01-01 plus 2440588, the Julian Day Number of that date.
        long jd = millis / 86400000L + 2440588L;

        // Worked example for millis 0: jp = 2472632, jm = 67, jp = 25508, jy = 69, jp = 306, jq =
        // 10, giving day 1, month 1, year 1970.
        long jp = jd + 32044L;
        long jm = (jp * 4L + 3L) / 146097L;
        jp -= (146097L * jm) / 4L;

        long jy = (jp * 4L + 3L) / 1461L;
        jp -= (1461L * jy) / 4L;

        // jq counts months from March (0 = March), so January and February come out as 10 and 11;
        // jqDiv is 1 for them and moves them into the following year.
        long jq = (jp * 5L + 2L) / 153L;
        day = (int)(jp - (153L * jq + 2L) / 5L + 1L);

        long jqDiv = jq / 10L;
        month = (int)(jq + 3L - 12L * jqDiv);

        year = (int)(100L * jm + jy - 4800L + jqDiv);
    }

    private static Date now() {
        return new Date(new java.util.Date().getTime());
    }

    private boolean isSameDay(Date date) {
        boolean result = year == date.year && month == date.month
                        && day == date.day;
        return result;
    }

    /**
     * Ordering uses millis only, never the derived fields.
     */
    public int compareTo(Date date) {
        if (millis > date.millis)
            return 1;
        else if (millis < date.millis)
            return -1;
        return 0;
    }

    public int getAM_PM() {
        return amPm;
    }

    /**
     * Gets the date string from the date value.
     *
     * @param LocalizationObj object of localization
     * @return string representation of a date object
     */
    public String getDateString(ILocalization LocalizationObj) {
        String format = LocalizationObj.getLocalized("ShortDate", "M/d/Y");
        return getString_Fast(format);
    }

    /**
     * Gets the day information from a date object.
     *
     * @return day information
     */
    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public int getHourOfDay() {
        return hourOfDay;
    }

    public int getMinute() {
        return minute;
    }

    public int getMonth() {
        return month;
    }

    public int getSecond() {
        return second;
    }

    /**
     * Each known letter becomes a number padded with leading zeros to 2 digits ('Y' to 4). Longer
     * values keep only their last digits, so 'y' turns 2024 into "24". Any other character is
     * copied as is; there is no escaping, and an empty format gives "".
     */
    public String getString_Fast(String format) {
        final int length = format.length();
        if (length <= 0)
            return "";
        final StringBuffer buff = new StringBuffer();
        String token;
        for (int i = 0; i < length; i++) {
            token = null;
            char c = format.charAt(i);
            int zeros = 2;
            switch (c) {
            case 'y': //year abbreviation
                token = Integer.toString(year);
                break;
            case 'Y': //year 4 digits
                token = Integer.toString(year);
                zeros = 4;
                break;
            case 'M': //month 2 digits
                token = Integer.toString(month);
                break;
            case 'd': //day 2 digits
                token = Integer.toString(day);
                break;
            case 'm': //minute
                token = Integer.toString(minute);
                break;
            case 's': //second
                token = Integer.toString(second);
                break;
            case 'H': //24-hour
                token = Integer.toString(hourOfDay);
                break;
            case 'h': //12-hour
                // Noon (hour 0, pm) prints 12; midnight keeps hour 0 and prints "00".
                int hour1 = hour;
                if (hour == 0 && amPm == 1)
                    hour1 = 12;
                token = Integer.toString(hour1);
                break;
            case 'x': //AM/PM
                if (amPm == 0)
                    token = "am";
                else
                    token = "pm";
                break;
            default:
                token = String.valueOf(c);
                zeros = 1;
                break;
            }
            // "am" and "pm" are already 2 characters, so they pass through unchanged.
            int addZeros = zeros - token.length();
            while (addZeros > 0) {
                buff.append('0');
                addZeros--;
            }
            if (addZeros < 0) {
                token = token.substring(-addZeros);
            }
            buff.append(token);
        }
        return buff.toString();
    }

    /**
     * Gets the time string from the time value
     *
     * @param   LocalizationObj object of localization
     * @return  string representation of the time object
     */
    public String getTimeString(ILocalization LocalizationObj) {
        String format = LocalizationObj.getLocalized("ShortTime", "h:m:s x");
        return getString_Fast(format);
    }

    public long getValue() {
        return millis;
    }

    /**
     * Gets the year information from a date object.
     *
     * @return year information from a date object.
     */
    public int getYear() {
        return year;
    }

    /**
     * now() carries no offset, so this matches days only when this value is also unshifted.
     */
    public boolean isToday() {
        return isSameDay(Date.now());
    }

    // Current time shifted by the given number of minutes
    public Date(int offsetMinutes) {
        // The first pass only sets millis to the current time; the second recomputes every field
        // from the shifted value. For example, -90 moves the time back 5400000 ms.
        computeFields(new java.util.Date().getTime());

        millis += (long)(offsetMinutes * 60000);

        computeFields(millis);
    }

    public Date(long millis) {
        computeFields(millis);
    }
}
