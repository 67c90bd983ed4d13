/*
 * A selectable time zone with an id and display text. The no-argument constructor describes the
 * device's default zone: it marks the zone local, uses id -1 and formats a GMT label from the
 * zone's raw offset. toRequestString and toDetailString both switch on that local flag.
 */
package ru.rt.audioconference.model;

public class TimeSet {

    public static final String LOCAL = "local";
    /**
     * Prefix that toDetailString shows before the label of the local zone.
     */
    public static final String PRE = "Стандартное время";

    private String timeZone;
    private int id;
    private String desc;
    private boolean isLocal = false;

    public TimeSet(String timeZone, int id, String desc) {
        this.timeZone = timeZone;
        this.id = id;
        this.desc = desc;
    }

    public int getId() {
        return id;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public TimeSet() {
        this(java.util.TimeZone.getDefault().getID(), -1, formatGmtString(java.util.TimeZone.getDefault(), false));
        this.isLocal = true;
    }

    private static String formatGmtString(java.util.TimeZone tz, boolean forceDST) {
        // The raw offset excludes daylight saving. Only forceDST adds it, and the no-argument
        // constructor passes false.
        int offset = tz.getRawOffset();
        if (forceDST) {
            offset += tz.getDSTSavings();
        }
        // For example, -12,600,000 ms becomes -210 minutes, then sign '-' with 210, giving
        // "GMT-03:30".
        offset /= 60000;
        char sign = '+';
        if (offset < 0) {
            sign = '-';
            offset = -offset;
        }
        StringBuilder buf = new StringBuilder(9);
        buf.append("GMT").append(sign);
        appendNumber(buf, 2, offset / 60);
        buf.append(':');
        appendNumber(buf, 2, offset % 60);
        return buf.toString();
    }

    /**
     * Left-pads with zeros to count digits; values that are already longer are appended whole.
     */
    private static void appendNumber(StringBuilder buf, int count, int value) {
        String string = Integer.toString(value);
        for (int i = 0; i < count - string.length(); i++) {
            buf.append('0');
        }
        buf.append(string);
    }

    public boolean isLocal() {
        return isLocal;
    }

    public String toRequestString() {
        // For example, zone "Europe/Berlin" with id 4 gives "Europe/Berlin_4", while the local set
        // sends "local".
        return isLocal ? LOCAL : timeZone + "_" + id;
    }

    public String toDetailString() {
        return isLocal ? PRE + " " + desc : timeZone + " " + desc;
    }

    @Override
    public String toString() {
        return desc;
    }
}
