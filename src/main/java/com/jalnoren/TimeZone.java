/*
 * Represents a time zone as an id, a raw offset in milliseconds and a flag for daylight saving.
 * Zone names come from a binary catalogue resource, which is parsed once into offset groups
 * holding region groups holding bare zone names, and then cached in a static field. Lookups join a
 * region and a zone as "region/zone", or use the zone alone when the region name is empty.
 * getLocalDate shifts a UTC Date by the raw offset, plus one hour between the second Sunday of
 * March and the first Sunday of November. Those boundaries fall at 02:00 on the JVM's default
 * calendar.
 */
package com.jalnoren;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Vector;

public class TimeZone {
    /**
     * name is the prefix placed before the slash, and it is empty when its zones stand alone;
     * timeZones holds bare zone name Strings.
     */
    public static class RegionGroup {
        public String name;
        public final Vector timeZones = new Vector();
    };

    /**
     * rawOffset is in milliseconds and applies to every zone listed under this group.
     */
    public static class OffsetGroup {
        public int rawOffset;
        public final Vector regionGroups = new Vector();
    }

    private final String id;
    private final int rawOffset;
    /**
     * When true, getFullOffset always adds an hour, and getLocalDate adds one inside the daylight
     * window.
     */
    private final boolean observesDst;
    /**
     * A Vector of OffsetGroup, shared by every lookup after the first successful load.
     */
    private static Vector zoneCache;

    TimeZone(String id, int rawOffset, boolean observesDst) {
        this.id = id;
        this.rawOffset = rawOffset;
        this.observesDst = observesDst;
    }

    /**
     * Returns the instant at 02:00:00.000 on a Sunday of the given 1-based month. A direction of 1
     * picks the first Sunday and 2 the second; if March 1 is a Friday, the first Sunday is the 3rd
     * and the second is the 10th.
     */
    private long getDstBoundaryMillis(int direction, int month, int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.HOUR_OF_DAY, 2);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        int day = 0;
        // Steps the day forward from 1 until the calendar reports Sunday, so day ends between 1
        // and 7.
        do {
            calendar.set(Calendar.DAY_OF_MONTH, ++day);
        } while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY);
        calendar.set(Calendar.DAY_OF_MONTH, day + (direction - 1) * 7);
        long result = calendar.getTime().getTime();
        return result;
    }

    private boolean isInDaylightTime(Date date) {
        long dstBegin = getDstBoundaryMillis(2, 3, date.year);
        long dstEnd = getDstBoundaryMillis(1, 11, date.year);

        // Both comparisons are strict, so an instant exactly on either boundary counts as outside
        // daylight time. The year used is the UTC year of date.
        boolean result = date.getValue() > dstBegin && date.getValue() < dstEnd;
        return result;
    }

    /**
     * The resource layout is: an int count of groups, then for each group an int offset and an int
     * region count. Each region has a length byte, that many UTF-8 name bytes and an int zone
     * count, and each zone has a length byte and its bytes.
     */
    private static Vector loadZones() throws Exception {
        if (zoneCache == null) {
            InputStream stream = Resources.getInstance().openInputStream(
                            "TimeZones.dat");
            if (stream == null) {
                throw new Exception("TimeZone description file missing");
            }

            try {
            DataInputStream dis = new DataInputStream(stream);
            int offsetCount = dis.readInt();
            Vector zones = new Vector(offsetCount);
            for (int i = 0; i < offsetCount; i++) {
                int offset = dis.readInt();
                OffsetGroup rOffsetGroup = new OffsetGroup();
                rOffsetGroup.rawOffset = offset;
                zones.addElement(rOffsetGroup);
                Vector regionsVec = rOffsetGroup.regionGroups;
                int regionCount = dis.readInt();
                for (int j = 0; j < regionCount; j++) {
                    // Lengths are read as signed bytes, so each name must fit in 127 bytes.
                    byte nameLength = dis.readByte();
                    byte stringBytes[] = new byte[nameLength];
                    dis.readFully(stringBytes);
                    RegionGroup region = new RegionGroup();
                    region.name = new String(stringBytes, "UTF-8");
                    regionsVec.addElement(region);

                    Vector timezonesVec = region.timeZones;
                    int zoneCount = dis.readInt();
                    for (int k = 0; k < zoneCount; k++) {
                        byte zoneNameLength = dis.readByte();
                        byte stringBytes2[] = new byte[zoneNameLength];
                        dis.readFully(stringBytes2);
                        timezonesVec.addElement(new String(stringBytes2,
                                        "UTF-8"));
                    }
                }
            }
            // The cache is assigned only after the whole file has parsed, so a failed read leaves
            // it null and the next call retries.
            zoneCache = zones;
            } finally {
                stream.close();
            }
        }
        return zoneCache;
    }

    public static TimeZone getDefault(boolean daylightObserved) {
        java.util.TimeZone TZ = java.util.TimeZone.getDefault();
        return new TimeZone(TZ.getID(), TZ.getRawOffset(), daylightObserved);
    }

    /**
     * For example, -18000000 gives "(UTC-5:00)" and 19800000 gives "(UTC+5:30)". Only the minutes
     * are padded to two digits.
     */
    public static String getOffsetString(int rawOffset) {
        int sign = 0;
        if (rawOffset < 0) {
            sign = 1;
            rawOffset = -rawOffset;
        }
        int minute = rawOffset / 1000 / 60 % 60;
        int hour = rawOffset / 1000 / 60 / 60;
        String minuteStr = String.valueOf(minute);
        while (minuteStr.length() < 2) {
            minuteStr = "0" + minuteStr;
        }
        return "(UTC" + (sign != 0 ? "-" : "+") + String.valueOf(hour) + ":"
                        + minuteStr + ")";
    }

    /**
     * Walks the catalogue in file order and returns the first full name that matches exactly,
     * case-sensitively. The result uses the requested name as its id, and its offset comes from
     * the enclosing group.
     */
    public static TimeZone getTimeZoneByName(String name,
                    boolean daylightObserved) {
        TimeZone timeZone = null;
        try {
            Vector zonesVec = TimeZone.loadZones();
            int timeZonesCounter = zonesVec.size();
            for (int i = 0; i < timeZonesCounter; i++) {
                OffsetGroup offsetGroup = (OffsetGroup)zonesVec.elementAt(i);
                Vector regionGroups = offsetGroup.regionGroups;
                int regionCounter = regionGroups.size();
                for (int j = 0; j < regionCounter; j++) {
                    RegionGroup region = (RegionGroup)regionGroups.elementAt(j);
                    Vector timezones = region.timeZones;
                    int timeCount = timezones.size();
                    for (int k = 0; k < timeCount; k++) {
                        String zoneName = (String)timezones.elementAt(k);
                        String realName = (region.name.length() > 0 ? region.name
                                        + "/"
                                        : "") + zoneName;
                        if (realName.equals(name)) {
                            return new TimeZone(name, offsetGroup.rawOffset,
                                            daylightObserved);
                        }
                    }
                }
            }
        } catch (Exception e) {}
        // Still null here when no name matched or when loading threw an exception, because that
        // exception is swallowed above.
        return timeZone;
    }

    /**
     * Flattens the catalogue in file order into zones that all have observesDst set to false, or
     * returns null if loading fails.
     */
    public static TimeZone[] getTimeZones() {
        try {
            Vector timeZones = new Vector();
            Vector tzVec = loadZones();
            int tzCount = tzVec.size();
            for (int i = 0; i < tzCount; i++) {
                OffsetGroup offsetGroup = (OffsetGroup)tzVec.elementAt(i);
                Vector regions = offsetGroup.regionGroups;
                int regionCount = regions.size();
                for (int j = 0; j < regionCount; j++) {
                    RegionGroup region = (RegionGroup)regions.elementAt(j);
                    Vector zoneVec = region.timeZones;
                    int zoneCount = zoneVec.size();
                    for (int k = 0; k < zoneCount; k++) {
                        String timeZone = (String)zoneVec.elementAt(k);
                        String realName = (region.name.length() > 0 ? region.name
                                        + "/"
                                        : "") + timeZone;
                        timeZones.addElement(new TimeZone(realName,
                                        offsetGroup.rawOffset, false));
                    }
                }
            }
            TimeZone arrayTimeZones[] = new TimeZone[timeZones.size()];
            timeZones.copyInto(arrayTimeZones);
            return arrayTimeZones;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Ids are compared ignoring case, unlike the exact match used by getTimeZoneByName.
     */
    @Override
    public boolean equals(Object other) {
        return (other instanceof TimeZone)
                        && id.equalsIgnoreCase(((TimeZone)other).getID());
    }

    public int getFullOffset() {
        // The hour is added whenever the flag is set, whatever the date; a raw offset of -18000000
        // becomes -14400000.
        return rawOffset + (observesDst ? 3600 * 1000 : 0);
    }

    public String getID() {
        return id;
    }

    /**
     * Returns a new Date whose fields read as local time. For example, with a raw offset of
     * 3600000, 12:00 UTC becomes 13:00 outside the window and 14:00 inside it.
     */
    public Date getLocalDate(Date date) {
        if (!observesDst || !isInDaylightTime(date)) {
            return new Date(date.getValue() + rawOffset);
        }
        return new Date(date.getValue() + rawOffset + 3600 * 1000);
    }

    int getRawOffset() {
        return rawOffset;
    }
}
