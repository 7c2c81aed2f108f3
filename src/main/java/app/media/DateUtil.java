/*
 * Formats and parses dates for display and exchange: formatDateTime picks a day-first or
 * month-first pattern from the app language and appends the default zone's GMT offset, formatDate
 * and the UTC formatters build a new English-locale SimpleDateFormat on every call, parseDate
 * reads W3C dates, and formatDuration renders clock-style lengths. No formatter is kept between
 * calls.
 */
package app.media;

import com.dormeren.smartms.scheduling.util.W3CDateFormat;
import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;


public abstract class DateUtil {
    public static final Locale ENGLISH_LOCALE = Locale.ENGLISH;

    public static String formatDateTime(Context context, long value) {
        final Date date = new Date(value);
        String dateFormat;

        // The listed language indexes get day-first 24-hour time; any other index gets month-first
        // 12-hour time with an English AM/PM marker.
        switch (CommonUtil.getLanguageIndex(context.getResources())) {
            case 1:
            case 2:
            case 3:
            case 10:
            case 4:
            case 6:
            case 8:
            case 7:
            case 12:
            case 11:
            case 13:
            case 14:
                dateFormat = formatDate("dd/MM/yyyy H:mm:ss", date);
                break;
            default:
                dateFormat = formatDate("MM/dd/yyyy h:mm:ss a", date);
                break;
        }
        TimeZone timeZone = TimeZone.getDefault();
        // Uses the offset in force at the given time, so DST savings count only when the date falls
        // in DST; e.g. Paris gives +1 in winter and +2 in summer.
        long hours = TimeUnit.MILLISECONDS.toHours(timeZone.getOffset(value));
        // Minutes left after whole hours; toHours truncates toward zero, so for -3:30 hours is -3,
        // minutes are -210 - (-180) = -30, and abs makes the tail 30, printing GMT - 03:30.
        long abs = Math.abs(TimeUnit.MILLISECONDS.toMinutes(timeZone.getOffset(value)) - TimeUnit.HOURS.toMinutes(hours));

        StringBuilder builder = new StringBuilder(dateFormat);

        // The sign follows the whole offset, so UTC prints as " GMT + 00:00".
        if (timeZone.getOffset(value) >= 0) {
            builder.append(String.format(Locale.getDefault(), " GMT + %02d:%02d", hours, abs));
        } else {
            builder.append(String.format(Locale.getDefault(), " GMT - %02d:%02d", Math.abs(hours), abs));
        }
        return builder.toString();
    }

    /**
     * Any exception, such as an invalid pattern or a null date, gives an empty string instead of
     * propagating.
     */
    public static String formatDate(String format, Date date) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(format, ENGLISH_LOCALE);
            return formatter.format(date);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The literal Z matches because the zone is forced to UTC; seconds are the finest unit, e.g. 0
     * gives 1970-01-01T00:00:00Z.
     */
    public static String formatIso8601Utc(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", ENGLISH_LOCALE);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(date);
    }

    public static boolean isSameDay(long firstMillis, long secondMillis) {
        Date date1 = new Date(firstMillis);
        Date date2 = new Date(secondMillis);
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(date1);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(date2);
        // Fields 1 and 6 are Calendar.YEAR and Calendar.DAY_OF_YEAR in the default zone, so two
        // instants match only when they fall on the same local calendar day.
        return calendar1.get(1) == calendar2.get(1) && calendar1.get(6) == calendar2.get(6);
    }

    public static String getTimeZoneOffset() {
        TimeZone timeZone = TimeZone.getDefault();

        long hours = TimeUnit.MILLISECONDS.toHours(timeZone.getOffset(System.currentTimeMillis()));
        long minutes = TimeUnit.MILLISECONDS.toMinutes(timeZone.getOffset(System.currentTimeMillis()))
                - TimeUnit.HOURS.toMinutes(hours);
        Logger.d(Pair.create("STWDateUtil", "getTimeZone"), "MY_BUSINESS", "hours = " + hours);
        Logger.d(Pair.create("STWDateUtil", "getTimeZone"), "MY_BUSINESS", "minutes = " + String.valueOf(minutes));
        long abs = Math.abs(minutes);
        String offset;
        // The sign comes from the whole-hour part, so an offset with zero hours prints with a
        // minus; e.g. UTC gives -00:00 and +5:30 gives +05:30.
        if (hours > 0) {
            offset = String.format(Locale.getDefault(), "+%02d:%02d", hours, abs);
        } else {
            offset = String.format(Locale.getDefault(), "-%02d:%02d", Math.abs(hours), abs);
        }
        return offset;
    }

    public static String formatCompactUtc(long millis) {
        Date date = new Date(millis);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", ENGLISH_LOCALE);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        return formatter.format(date);
    }

    /**
     * Any parse failure, including null input, yields the current time, so callers cannot tell a
     * bad string from now.
     */
    public static Date parseDate(String dateString) {
        DateFormat formatter = new W3CDateFormat(W3CDateFormat.Pattern.AUTO);
        Date date;
        try {
            date = formatter.parse(dateString);
        } catch (Exception e) {
            date = new Date();
        }

        return date;
    }

    public static String formatDuration(long durationInMs) {
        int totalSeconds = (int) (durationInMs / 1000);
        int totalMinutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        String result;
        // Under one hour prints MM:SS with minutes up to 59; from one hour on prints H:MM:SS, e.g.
        // 3,725,000 ms is 3725 s, 62 min, so 1:02:05.
        if (durationInMs < 60 * 60 * 1000) {
            result = String.format(Locale.getDefault(), "%02d:%02d", totalMinutes, seconds);
        } else {
            int hours = totalMinutes / 60;
            int minutes = totalMinutes % 60;

            result = String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds);
        }

        return result;
    }
}
