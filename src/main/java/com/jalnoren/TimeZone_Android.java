/*
 * Models a time zone as an ID, a raw UTC offset in milliseconds and a DST flag, built either from
 * the system default zone or from the bundled TimeZones.dat resource. loadZones parses that
 * resource once into a static tree of offset groups, region groups and city names.
 * getTimeZoneByName searches that tree and getTimeZones flattens it, both naming each zone as
 * region/city. Local time is UTC plus the raw offset, plus one hour when DST is enabled and the
 * date lies between the second Sunday of March and the first Sunday of November, as computed with
 * the device calendar. Two static helpers format an offset as a (UTC±h:mm) label.
 */
package com.jalnoren;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Vector;

public class TimeZone_Android extends TimeZone {

    /**
     * Cache of parsed OffsetGroup entries; stays null until loadZones has read the whole file, so
     * a failed read leaves it unset and the next call reads again.
     */
    private static Vector offsetGroups = null;

    /**
     * Getters and offset math read these copies of the constructor arguments, not the superclass.
     */
    private final String zoneId;
    private final int rawOffset2;
    private final boolean useDst;

    public TimeZone_Android(final String id, int rawOffset, final boolean useDst) {
    	super(id, rawOffset, useDst);
        this.zoneId  = id;
        this.rawOffset2 = rawOffset;
        this.useDst = useDst;
    }

    /**
     * Returns epoch millis for 02:00:00.000 on the upLowDown-th Sunday of the 1-based month, read
     * in the device's default zone; for (2, 3, y) with March 1 a Friday, the loop stops on day 3
     * and the week step gives day 10.
     */
    private long getDstBoundaryMillis(final int upLowDown, final int month, final int year) {
        final Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        // Calendar months are 0-based, so March (3) becomes 2.
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.HOUR_OF_DAY, 2);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // Walks forward from day 1 until DAY_OF_WEEK is Sunday, which is always reached within
        // seven days.
        for (int day = 1;; day++) {
            calendar.set(Calendar.DAY_OF_MONTH, day);
            if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                break;
            }
        }

        // Adds whole weeks: upLowDown 1 keeps the first Sunday, 2 moves to the second.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + (upLowDown - 1) * 7);

        return calendar.getTime().getTime();
    }

    /**
     * Reads big-endian ints and length-prefixed UTF-8 strings: a group count, then per group its
     * raw offset and region count, per region a one-byte name length, the name and a city count,
     * per city a one-byte length and the name. Throws if the resource is missing or ends early;
     * the stream is closed either way.
     */
    private static Vector loadZones() throws Exception {
        if (offsetGroups == null) {
            final InputStream buffer = Resources.getInstance().openInputStream("TimeZones.dat");
            if (buffer == null) throw new Exception("TimeZone description file missing");
            final DataInputStream data = new DataInputStream(buffer);
            try {
            final int numOffsetGroups = data.readInt();
            final Vector groups = new Vector(numOffsetGroups);
            for (int i = 0; i < numOffsetGroups; i++) {
                final int rawOffset = data.readInt();
                final OffsetGroup offsetGroup = new OffsetGroup();
                offsetGroup.rawOffset = rawOffset;
                groups.addElement(offsetGroup);
                final int numRegionGroups = data.readInt();
                for (int j = 0; j < numRegionGroups; j++) {
                    final int nameLength = data.readByte();
                    final byte[] nameBytes = new byte[nameLength];
                    data.readFully(nameBytes);
                    final RegionGroup regionGroup = new RegionGroup();
                    regionGroup.name = new String(nameBytes, "UTF-8");
                    offsetGroup.regionGroups.addElement(regionGroup);
                    final int numCityTimezones = data.readInt();
                    for (int k = 0; k < numCityTimezones; k++) {
                        final int idLength = data.readByte();
                        final byte[] idBytes = new byte[idLength];
                        data.readFully(idBytes);
                        final String id = new String(idBytes, "UTF-8");
                        regionGroup.timeZones.addElement(id);
                    }
                }
            }
            // Published only after every group has been read, so callers never get a half-built
            // list.
            offsetGroups = groups;
            } finally {
                data.close();
            }
        }
        return offsetGroups;
    }

    private boolean isDaylightTime(final Date_Android date) {
        // DST runs from the second Sunday of March to the first Sunday of November of the date's
        // own year, with both ends excluded.
        final long dstStart = getDstBoundaryMillis(2, 3, date.year);
        final long dstEnd = getDstBoundaryMillis(1, 11, date.year);
        return date.getValue() > dstStart && date.getValue() < dstEnd;
    }

    /**
     * Takes both ID and raw offset from the JVM's default zone; only the DST flag comes from the
     * caller.
     */
    public static TimeZone_Android getDefault(final boolean useDst) {
        final java.util.TimeZone tz = java.util.TimeZone.getDefault();
        return new TimeZone_Android(tz.getID(), tz.getRawOffset(), useDst);
    }

    /**
     * Hours are unpadded and minutes are padded to two digits; for -19800000 the sign is dropped,
     * 19800000/60000 = 330 minutes gives 30 after %60 and 5 hours, so the result is (UTC-5:30).
     */
    public static String getOffsetString(int offset) {
        boolean negative = false;

        if (offset < 0) {
            offset = -offset;
            negative = true;
        }

        final int minutes = (offset / (1000 * 60)) % 60;
        final int hours = offset / (1000 * 60 * 60);

        String minutes_string = String.valueOf(minutes);
        while (minutes_string.length() < 2) minutes_string = "0" + minutes_string;

        return "(UTC" + (negative ? "-" : "+") + String.valueOf(hours) + ":" + minutes_string + ")";
    }    

    /**
     * Compares name exactly and case-sensitively with region/city, or with the bare city when the
     * region name is empty, and builds a new zone with that group's raw offset. Returns null both
     * when nothing matches and when loading the file throws.
     */
    public static TimeZone_Android getTimeZoneByName(final String name, final boolean useDst) {
        try {
            final Vector offsetGroups = loadZones();
            final int numOffsetGroups = offsetGroups.size();
            for (int i = 0; i < numOffsetGroups; i++) {
                final OffsetGroup offsetGroup = (OffsetGroup)offsetGroups.elementAt(i);
                final Vector regionGroups = offsetGroup.regionGroups;
                final int numRegionGroups = regionGroups.size();
                for (int j = 0; j < numRegionGroups; j++) {
                    final RegionGroup regionGroup = (RegionGroup)regionGroups.elementAt(j);
                    final Vector timeZones = regionGroup.timeZones;
                    final int numTimeZones = timeZones.size();
                    for (int k = 0; k < numTimeZones; k++) {
                        final String timeZoneName = (String) timeZones.elementAt(k);
                        final String timeZoneNameGenerated =
                                (regionGroup.name.length() > 0 ? regionGroup.name + "/" : "") + timeZoneName;
                        if (timeZoneNameGenerated.equals(name)) return new TimeZone_Android(name, offsetGroup.rawOffset, useDst);
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return null;  // not found
    }

    /**
     * Same arithmetic as getOffsetString, prefixed with the zone's ID and a space; a raw offset of
     * 3600000 gives the ID followed by (UTC+1:00).
     */
    public static String getTimeZoneDisplayName(final TimeZone timeZone) {
        int offset = timeZone.getRawOffset();
        boolean negative = false;
        if (offset < 0) {
            offset = -offset;
            negative = true;
        }
        final int minutes = (offset / (1000 * 60)) % 60;
        final int hours = offset / (1000 * 60 * 60);
        String minutes_string = String.valueOf(minutes);
        while (minutes_string.length() < 2) minutes_string = "0" + minutes_string;
        return timeZone.getID() + " (UTC" + (negative ? "-" : "+") + String.valueOf(hours) + ":" + minutes_string + ")";
    }

    /**
     * Lists every zone in file order, named as in getTimeZoneByName and all with DST off; returns
     * null if the file cannot be loaded.
     */
    public static TimeZone_Android[] getTimeZones() {
        try {
            final Vector allTimeZones = new Vector();
            final Vector offsetGroups = loadZones();
            final int numOffsetGroups = offsetGroups.size();
            for (int i = 0; i < numOffsetGroups; i++) {
                final OffsetGroup offsetGroup = (OffsetGroup)offsetGroups.elementAt(i);
                final Vector regionGroups = offsetGroup.regionGroups;
                final int numRegionGroups = regionGroups.size();
                for (int j = 0; j < numRegionGroups; j++) {
                    final RegionGroup regionGroup = (RegionGroup)regionGroups.elementAt(j);
                    final Vector timeZones = regionGroup.timeZones;
                    final int numTimeZones = timeZones.size();
                    for (int k = 0; k < numTimeZones; k++) {
                        final String timeZoneName = (String) timeZones.elementAt(k);
                        final String timeZoneNameGenerated =
                                (regionGroup.name.length() > 0 ? regionGroup.name + "/" : "") + timeZoneName;
                        allTimeZones.addElement(new TimeZone_Android(timeZoneNameGenerated, offsetGroup.rawOffset, false));
                    }
                }
            }
            // copyInto needs an array at least as large as the vector, hence the exact size.
            final TimeZone_Android[] result = new TimeZone_Android[allTimeZones.size()];
            allTimeZones.copyInto(result);
            return result;
        } catch (Exception ignored) {
        }
        return null;
    }

    public boolean equals(Object obj) {
        // Compares IDs only, ignoring case, so zones that differ just in offset or DST flag count
        // as equal.
        return obj instanceof TimeZone_Android ? zoneId.equalsIgnoreCase(((TimeZone_Android)obj).getID()) : false;
    }

    public int getFullOffset() {
        // Adds a flat hour whenever DST is enabled, without looking at any date; raw 3600000 with
        // DST gives 7200000.
        return rawOffset2 + (useDst ? 3600000 : 0);
    }

    public String getID() {
        return zoneId;
    }

    /**
     * Shifts the UTC millisecond value by the raw offset, plus one more hour when DST is enabled
     * and isDaylightTime holds for the date's year.
     */
    public Date_Android getLocalDate(final Date_Android utcDate) {
        if (useDst && isDaylightTime(utcDate)) {
            return new Date_Android(utcDate.getValue() + rawOffset2 + 3600000);
        } else {
            return new Date_Android(utcDate.getValue() + rawOffset2);
        }
    }

    public int getRawOffset() {
        return rawOffset2;
    }

    /**
     * One raw offset in milliseconds and the RegionGroup entries filed under it by loadZones.
     */
    public static class OffsetGroup {
        public final Vector regionGroups = new Vector();
        public int rawOffset;
    }

    /**
     * A region name, possibly empty, and the city-name strings listed under it.
     */
    public static class RegionGroup {
        public final Vector timeZones = new Vector();
        public String name;
    }

    /**
     * Pairs the caller's ID with the raw offset of the JVM's default zone, whichever zone that ID
     * names.
     */
    public static TimeZone_Android getDefault(final String id, final boolean useDst) {
        final java.util.TimeZone tz = java.util.TimeZone.getDefault();
        return new TimeZone_Android(id, tz.getRawOffset(), useDst);
    }
}
