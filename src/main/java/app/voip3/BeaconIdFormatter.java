package app.voip3;

/**
 * Joins three strings in order with no separator of its own: callers pass the separator as the
 * middle part ("a", ",", "b" gives "a,b"). A null part is written as "null", as in Java string
 * concatenation, so the same parts always give the same result.
 */
public final class BeaconIdFormatter {

    private BeaconIdFormatter() {
    }

    public static String concat(String first, String middle, String last) {
        return first + middle + last;
    }

    public static String join(String first, String separator, String last) {
        return concat(first, separator, last);
    }

    public static String formatRecipients(String first, String separator, String last) {
        return concat(first, separator, last);
    }

    public static String formatFullName(String firstName, String separator, String lastName) {
        return concat(firstName, separator, lastName);
    }

    public static String formatId(String prefix, String key, String value) {
        return concat(prefix, key, value);
    }

    /** The iBeacon id: the UUID hex, then major and minor as four hex digits each. */
    public static String buildBeaconId(String uuid, String major, String minor) {
        return concat(uuid, major, minor);
    }
}
