/*
 * Breaks a millisecond instant into second, minute, hour, AM/PM, day, month and year using integer
 * arithmetic only, with no time zone applied, so the fields are UTC for whatever value it is
 * given. Every constructor ends up filling the same fields from one millis value, and the getters
 * and formatters only read them afterwards. getString_Fast turns the fields into text through
 * single-letter codes, and compareTo and isToday compare instants or calendar days.
 */
package com.jalnoren;

public class Date_Android {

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
    /**
     * Set only by the constructor that takes a Date, and null otherwise.
     */
    private Date source;
    private int minute;
    private int month;
    private int day;
    private int second;
    /**
     * The instant in milliseconds since the epoch; every other field is derived from it.
     */
    private long millis;

    /**
     * The year field
     */
    int year;

    public Date_Android() {
        computeFields(new java.util.Date().getTime());
    }

    /**
     * Fills every field from millis. Tracing millis 0 gives second, minute and hourOfDay 0, AM,
     * and the date 1970-01-01.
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

        // Whole days since the epoch are turned into a day count that the following steps split
        // into year, month and day. For millis 0 they give jp 2472632, jm 67, then jp 25508, jy
        // 69, then jp 306, and finally jq 10.
        long jd = millis / 86400000L + 2440588L;

        long jp = jd + 32044L;
        long jm = (jp * 4L + 3L) / 146097L;
        jp -= (146097L * jm) / 4L;

        long jy = (jp * 4L + 3L) / 1461L;
        jp -= (1461L * jy) / 4L;

        // jq counts months starting from March, so with jp 306 it is 10, and day works out to 306
        // - 306 + 1 = 1.
        long jq = (jp * 5L + 2L) / 153L;
        day = (int)(jp - (153L * jq + 2L) / 5L + 1L);

        // jq of 10 or 11 gives jqDiv 1, which wraps the month to January or February (10 + 3 - 12
        // = 1) and adds one to the year: 100*67 + 69 - 4800 + 1 = 1970.
        long jqDiv = jq / 10L;
        month = (int)(jq + 3L - 12L * jqDiv);

        year = (int)(100L * jm + jy - 4800L + jqDiv);
    }

    private static Date_Android now() {
        return new Date_Android(new java.util.Date().getTime());
    }

    /**
     * Compares UTC calendar days only, so the time of day is ignored.
     */
    private boolean isSameDay(Date_Android date) {
        boolean result = year == date.year && month == date.month
                        && day == date.day;
        return result;
    }

    /**
     * Orders by the instant alone, not by the derived fields.
     */
    public int compareTo(Date_Android date) {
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
     * @param   LocalizationObj   object of localization
     * @return  string representation of a date object
     */
    public String getDateString(ILocalization LocalizationObj) {
        // Produces month/day/four-digit year with zero padding, for example 03/07/2024.
        String format = "M/d/Y";
        return getString_Fast(format);
    }

    /**
     * Gets the day information from a date object.
     *  @return          day information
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
     * Each format character is handled on its own, and there is no escaping. A listed letter is
     * always replaced by its field, and any other character is copied as is. For example, "h:m:s
     * x" at 13:05:09 gives "01:05:09 pm".
     */
    public String getString_Fast(String s) {
        int length = s.length();
        if (length <= 0)
            return "";
        StringBuffer stringbuffer = new StringBuffer();
        for (int j = 0; j < length; j++) {
            String token = null;
            char c = s.charAt(j);
            // Fields default to a width of two; 'Y' uses four, and literal characters use one.
            int zeros = 2;
            switch (c) {
            case 121: // 'y'
                token = Integer.toString(year);
                break;

            case 89: // 'Y'
                token = Integer.toString(year);
                zeros = 4;
                break;

            case 77: // 'M'
                token = Integer.toString(month);
                break;

            case 100: // 'd'
                token = Integer.toString(day);
                break;

            case 109: // 'm'
                token = Integer.toString(minute);
                break;

            case 115: // 's'
                token = Integer.toString(second);
                break;

            case 72: // 'H'
                token = Integer.toString(hourOfDay);
                break;

            case 104: // 'h'
                int displayHour = hour;
                // Noon has hour 0 with PM and shows as 12, while midnight stays 0 and prints as
                // "00".
                if (hour == 0 && amPm == 1)
                    displayHour = 12;
                token = Integer.toString(displayHour);
                break;

            case 120: // 'x'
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
            int addZeros;
            // A short token is left-padded with zeros. A long one keeps only its last digits, so
            // 'y' with 2024 gives addZeros -2 and the text "24".
            for (addZeros = zeros - token.length(); addZeros > 0; addZeros--)
                stringbuffer.append('0');
            if (addZeros < 0)
                token = token.substring(-addZeros);
            stringbuffer.append(token);
        }

        return stringbuffer.toString();
    }

    /**
      * Gets the time string from the time value
      *
      * @param   LocalizationObj   object of localization
      * @return          string representation of the time object
     */
    public String getTimeString(ILocalization LocalizationObj) {
        // Produces zero-padded 12-hour time with a lowercase suffix, for example 01:05:09 pm.
        String format = "h:m:s x";
        return getString_Fast(format);
    }

    public long getValue() {
        return millis;
    }

    /**
     * Gets the year information from a date object.
     *
     * @return          year information from a date object.
     */
    public int getYear() {
        return year;
    }

    public boolean isToday() {
        // "Today" means the same UTC calendar day as the current instant.
        return isSameDay(Date_Android.now());
    }

    // Current time shifted by the given number of minutes
    public Date_Android(int offsetMinutes) {
        // This first pass only loads the current instant into millis. The second pass recomputes
        // every field after the shift.
        computeFields(new java.util.Date().getTime());

        // The shift is given in minutes, so -90 moves millis back by 5,400,000 ms.
        millis += (long)(offsetMinutes * 60000);

        computeFields(millis);
    }

    public Date_Android(long millis) {
        computeFields(millis);
    }

    /**
     * Copies the other object's instant and repeats the computeFields steps inline, so the fields
     * match those of new Date_Android(synDate.getValue()).
     */
    public Date_Android(Date synDate) {
        source = synDate;

        long millis = synDate.getValue();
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

        long jd = millis / 86400000L + 2440588L;

        long jp = jd + 32044L;
        long jm = (jp * 4L + 3L) / 146097L;
        jp -= (146097L * jm) / 4L;

        long jy = (jp * 4L + 3L) / 1461L;
        jp -= (1461L * jy) / 4L;

        long jq = (jp * 5L + 2L) / 153L;
        day = (int)(jp - (153L * jq + 2L) / 5L + 1L);

        long jqDiv = jq / 10L;
        month = (int)(jq + 3L - 12L * jqDiv);

        year = (int)(100L * jm + jy - 4800L + jqDiv);
    }
}
