/*
 * Formats and parses dates in ISO 8601 style on top of SimpleDateFormat by calling applyPattern
 * before each operation. Since mode is always AUTO, format picks the shortest pattern that keeps
 * the date's finest non-zero time field. It then edits the offset written by the Z letter: removed
 * for GMT, given a colon otherwise. parse tries a series of patterns on this same instance until
 * one yields a date. Each call changes the pattern and the inherited calendar, so one instance
 * must not be used from several threads without outside locking.
 */
package app.media;

import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import app.schema.ColumnNames;

public final class Iso8601DateFormat extends SimpleDateFormat {

    private static final int DATETIME_FULL = 1;

    // yyyy-MM-dd'T'HH:mm:ssZ
    private static final int DATETIME_SHORT = 2;

    private static final int DATETIME_NO_SEC = 3;

    // yyyy-MM-dd
    private static final int DATE_ONLY = 4;

    // yyyy-MM
    private static final int MONTH_XOR_YEAR1 = 5;

    // yyyy
    private static final int MONTH_XOR_YEAR2 = 6;

    // Mode automatique : produit le plus petit format possible.
    private static final int AUTO = 7;

    //GMT TimeZone
    public static final TimeZone GMT_ZONE = TimeZone.getTimeZone("GMT");

    /**
     * Final and set to AUTO by the only constructor, so format and parse always take their AUTO
     * paths.
     */
    public final int mode;

    public Iso8601DateFormat() {
        // The pattern given here is replaced by applyPattern before every format and every AUTO
        // parse, so it never shapes the output.
        super("", Locale.getDefault());
        mode = AUTO;
    }

    @Override
    public final StringBuffer format(final Date date, final StringBuffer buffer, final FieldPosition field) {
        boolean tz;
        switch (mode) {
            default:
                // A mode outside the seven constants throws a NullPointerException, since that is
                // what throw null does.
                throw null;
            case DATETIME_FULL:
                tz = true;
                break;
            case DATETIME_SHORT:
                tz = true;
                break;
            case DATETIME_NO_SEC:
                tz = true;
                break;
            case DATE_ONLY:
                tz = false;
                break;
            case MONTH_XOR_YEAR1:
                tz = false;
                break;
            case MONTH_XOR_YEAR2:
                tz = false;
                break;
            case AUTO:
                tz = true;
                // The calendar inherited from DateFormat is created only if still null, then set
                // to the date so its fields can be tested; the offset edit below reads the zone of
                // this same calendar.
                if (calendar == null) {
                    calendar = new GregorianCalendar();
                }
                calendar.setTime(date);
                // Fields are tested from finest to coarsest, so the first non-zero one decides:
                // zero milliseconds with 30 seconds picks yyyy-MM-dd'T'HH:mm:ssZ.
                if (calendar.get(Calendar.MILLISECOND) > 0) {
                    applyPattern("");
                } else if (calendar.get(Calendar.SECOND) > 0) {
                    applyPattern("yyyy-MM-dd'T'HH:mm:ssZ");
                } else if (calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE) > 0) {
                    applyPattern("");
                } else {
                    // A date exactly at midnight in the calendar's zone becomes a date-only
                    // string, so no offset is written and tz is cleared.
                    applyPattern("yyyy-MM-dd");
                    tz = false;
                }
        }

        super.format(date, buffer, field);

        // Z writes a five-character offset such as +0100 at the end of the buffer. For GMT those
        // five characters are cut off. Otherwise a colon goes before the last two digits, so +0100
        // becomes +01:00.
        if (tz) {
            final int end = buffer.length();
            final TimeZone zone = calendar.getTimeZone();

            if (GMT_ZONE.equals(zone)) {
                buffer.replace(end - 5, end, "");
            } else {
                buffer.insert(end - 2, ':');
            }
        }
        return buffer;
    }

    @Override
    public final Date parse(String source, final ParsePosition ppos) {
        int size = source.length();

        if (source.endsWith("")) {
            source = source.substring(0, size - 1) + "+0000";
        } else if (source.charAt(size - 3) == ':') {
            source = source.substring(0, size - 3) + source.substring(size - 2);
        }

        Date date = null;

        if (mode == AUTO) {
            // The first seven values of ColumnNames.KEYS set the order in which modes are tried; a
            // value that matches no mode constant makes the switch below throw.
            final int[] modes = new int[7];
            System.arraycopy(ColumnNames.KEYS, 0, modes, 0, 7);

            // The loop variable hides the mode field, so inside the loop mode means the candidate
            // being tried.
            for (final int mode : modes) {
                // the automatic mode is not a pattern of its own
                if (mode == AUTO) {
                    continue;
                }
                switch (mode) {
                    default:
                        throw null;
                    case DATETIME_FULL:
                        applyPattern("");
                        break;
                    case DATETIME_SHORT:
                        applyPattern("yyyy-MM-dd'T'HH:mm:ssZ");
                        break;
                    case DATETIME_NO_SEC:
                        applyPattern("");
                        break;
                    case DATE_ONLY:
                        applyPattern("yyyy-MM-dd");
                        break;
                    case MONTH_XOR_YEAR1:
                        applyPattern("yyyy-MM");
                        break;
                    case MONTH_XOR_YEAR2:
                        applyPattern("yyyy");
                        break;
                }
                switch (mode) {
                    default:
                        throw null;
                    case DATETIME_FULL:
                    case DATETIME_SHORT:
                    case DATETIME_NO_SEC:
                    case DATE_ONLY:
                    case MONTH_XOR_YEAR1:
                    case MONTH_XOR_YEAR2:
                    case AUTO:
                        // Every attempt gets the same ParsePosition; the first non-null date ends
                        // the search, and if no candidate parses, the method returns null.
                        date = super.parse(source, ppos);
                        if (date != null) {
                            return date;
                        }
                }
            }
        } else {
            date = super.parse(source, ppos);
        }

        return date;
    }
}
