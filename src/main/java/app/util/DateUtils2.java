/*
 * Static helpers that turn Date, Calendar and millisecond values into display strings and answer
 * simple day comparisons. Most formatters ask LanguageUtil for the system language code and choose
 * a SimpleDateFormat pattern for that code in a switch. They then pass pattern, date and
 * LanguageUtil's supported locale to formatWithLocale, which turns a null date or a rejected
 * pattern into an empty string. The relative formatters first consult isToday and isYesterday,
 * which compare year and day-of-year in the default calendar, and only fall back to a pattern when
 * neither holds. Apart from the DAYS_IN_MONTH table the methods keep no state; each builds its own
 * Calendar and formatter per call.
 */
package app.util;

import android.content.Context;
import android.net.ParseException;
import android.util.Pair;

import com.dormeren.smartms.R;
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

public abstract class DateUtils2 {
    /**
     * Month lengths indexed from 0 to match Calendar.MONTH, so index 0 is January; index 1 holds
     * -1 instead of a day count, so a caller must treat that entry separately.
     */
    public static final int[] DAYS_IN_MONTH = {
            31, -1, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31
    };

    /**
     * True when the date falls on the current day in the default time zone; comparing YEAR and
     * DAY_OF_YEAR ignores the time of day. A null date makes Calendar.setTime throw.
     */
    public static boolean isToday(Date date) {
        Calendar expert = Calendar.getInstance();
        expert.setTime(date);

        Calendar now = Calendar.getInstance();

        return
                now.get(Calendar.YEAR) == expert.get(Calendar.YEAR)
                        &&
                        now.get(Calendar.DAY_OF_YEAR) == expert.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Steps the current date back one day before comparing. Calendar.add carries across year ends,
     * so on the first day of a year the target becomes the last day of the previous year and the
     * YEAR check still matches.
     */
    public static boolean isYesterday(Date date) {
        Calendar now = Calendar.getInstance();
        now.add(Calendar.DAY_OF_YEAR, -1);

        Calendar checkDate = Calendar.getInstance();
        checkDate.setTime(date);

        return
                now.get(Calendar.YEAR) == checkDate.get(Calendar.YEAR)
                        &&
                        now.get(Calendar.DAY_OF_YEAR) == checkDate.get(Calendar.DAY_OF_YEAR);
    }

    public static Date parseCalendarEventDate(String date) {
        // SimpleDateFormat matches the quoted T and Z as literal characters, so the Z carries no
        // zone and the fields are read in the default time zone.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.getDefault());

        // Stays null when parsing fails, so the caller receives null after the error is logged; a
        // null input throws inside parse and ends the same way.
        Date result = null;
        try {
            result = dateFormat.parse(date);
        } catch (Exception e) {
            STWLoggerHelper.LOGGER.e(Pair.create("DateUtil", "convertCalendarEventW3CToDate"), e, "APPLICATION", e.getMessage());
        }

        return result;
    }

    /**
     * Formats with the English locale whatever the device language, so month names and AM/PM
     * markers stay English. A null value, or a pattern SimpleDateFormat rejects, yields the empty
     * string rather than an exception.
     */
    public static String formatWithPattern(String pattern, Date value) {
        String formatedDate = "";
        if (value != null) {
            try {
                formatedDate = new SimpleDateFormat(pattern, Locale.ENGLISH).format(value);
            } catch (Exception ignored) {

            }
        }

        return formatedDate;
    }

    /**
     * Shared sink of the language-dependent formatters below: it gives the same empty-string
     * result for a null date or an invalid pattern, but month names and markers follow the given
     * locale.
     */
    public static String formatWithLocale(Date value, String format, Locale locale) {
        String formattedDate = "";
        if (value != null) {
            try {
                formattedDate = new SimpleDateFormat(format, locale).format(value);
            } catch (Exception ignored) {

            }
        }
        return formattedDate;
    }

    /**
     * Converts minutes since midnight into a wall-clock time, e.g. 570 becomes hour 9 and minute
     * 30, printed as 09:30 with HH:mm or 09:30 AM with hh:mm a.
     */
    public static String formatTrackingRuleTime(Context context, long minutesFromMidnight) {
        int hourOfDay = (int) (minutesFromMidnight / 60);
        int minute = (int) (minutesFromMidnight % 60);

        // Starts from the current moment and overwrites only hour and minute; the seconds left
        // over from now are never printed by the patterns getTimePattern returns. Calendar is
        // lenient by default, so 1500 minutes gives hour 25 and rolls to 01:00 on the next day.
        Calendar date = Calendar.getInstance();
        date.setTime(new Date());
        date.set(Calendar.HOUR_OF_DAY, hourOfDay);
        date.set(Calendar.MINUTE, minute);

        String result;
        try {
            Date dateObject = date.getTime();
            // The pattern comes from the same language table as getTimePattern, while the locale
            // for the AM/PM marker comes from LanguageUtil.
            String pattern = DateUtils2.getTimePattern(context);
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, LanguageUtil.getSupportedLocale());
            result = sdf.format(dateObject);
        } catch (Exception e) {
            result = "";
            STWLoggerHelper.LOGGER.e(Pair.create("DateUtil", "formatTrackingRuleTime"), e, "APPLICATION", "Exception ");
        }

        return result;
    }

    /**
     * Splits a millisecond count into days, hours, minutes and seconds by successive division and
     * remainder. The divisors are int products such as 86,400,000 ms per day, which fit in int
     * before the long division.
     */
    public static String formatVideoDuration(long durationMillis) {
        try {
            STWLoggerHelper.LOGGER.d(Pair.create("DateUtil", "formatVideoDuration"), "APPLICATION", "duration : " + durationMillis);
            long days = durationMillis / (24 * 60 * 60 * 1000);
            long remainingAfterDays = durationMillis % (24 * 60 * 60 * 1000);

            long hours = remainingAfterDays / (60 * 60 * 1000);
            long remainingAfterHours = remainingAfterDays % (60 * 60 * 1000);

            long minutes = remainingAfterHours / (60 * 1000);
            long remainingAfterMinutes = remainingAfterHours % (60 * 1000);

            long seconds = remainingAfterMinutes / 1000;


            // Leading fields are dropped while they are zero: 90,061,000 ms is 1 day, 1 hour, 1
            // minute and 1 second and prints 1:01:01:01, while 61,000 ms prints 01:01.
            if (days > 0)
                return String.format(Locale.getDefault(), "%d:%02d:%02d:%02d", days, hours, minutes, seconds);
            else if (hours > 0)
                return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
            else
                return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * Reads the first 24 characters as yyyy-MM-dd'T'HH:mm:ss.SSS'Z', which is exactly 24
     * characters long, and rewrites them as abbreviated month, day and year in the default locale.
     */
    public static String formatIsoDate(String value) {
        DateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        String formattedDate;
        try {
            // A null value or one shorter than 24 characters throws here and, like a parse
            // failure, is caught, logged and turned into an empty string; characters after the
            // 24th are ignored.
            Date date = iso8601Format.parse(value.substring(0, 24));
            formattedDate = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(date);
        } catch (Exception e) {
            formattedDate = "";
            STWLoggerHelper.LOGGER.e(Pair.create("DateUtil", "getDateInFormat"), e, "APPLICATION", e.getMessage());
        }
        return formattedDate;
    }

    /**
     * Whole seconds are taken first, so fractions of a second are truncated; 125,000 ms gives 2
     * minutes and 5 seconds.
     */
    public static String formatElapsedTime(long millis) {
        int seconds = (int) (millis / 1000);
        int minuties = seconds / 60;
        seconds = seconds % 60;
        String result;

        // Under one hour the minutes never exceed 59, so 125,000 ms prints 02:05. From one hour on
        // the minutes are split again, so 3,725,000 ms is 62 minutes and prints 1:02:05.
        if (millis < (60 * 60 * 1000)) {
            result = String.format(Locale.getDefault(), "%02d:%02d", minuties, seconds);
        } else {
            int hours = minuties / 60;
            minuties = minuties % 60;

            result = String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minuties, seconds);
        }
        return result;
    }

    /**
     * Returns null, not an empty string, for a null timestamp. It starts from the 12-hour pattern
     * and switches to HH:mm only for the listed language codes. Because formatting goes through
     * formatWithPattern, the AM/PM marker is always English.
     */
    public static String formatTime(Context context, Long timestamp) {
        if (timestamp == null) {
            return null;
        }
        Date date = new Date(timestamp);
        int language = LanguageUtil.getDefaultSystemLanguage(context.getResources());
        String pattern = "hh:mm a";
        switch (language) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            case 10:
            case 13:
            case 15:
            case 16:
                pattern = "HH:mm";
                break;

            default:
        }
        return formatWithPattern(pattern, date);
    }

    /**
     * Today and yesterday become the localized words from string resources. Other dates get day,
     * abbreviated month and year, with order and punctuation chosen by language code and month
     * first as the default.
     */
    public static String formatRelativeDate(Context context, Date date) {
        boolean today = DateUtils2.isToday(date);
        boolean yesterday = DateUtils2.isYesterday(date);
        int language = LanguageUtil.getDefaultSystemLanguage(context.getResources());

        if (today)
            return context.getResources().getString(R.string.today);
        else if (yesterday)
            return context.getResources().getString(R.string.yesterday);

        String formattedDate;

        switch (language) {
            case 1:
            case 2:
            case 3:
            case 6:
            case 8:
            case 9:
            case 13:
            case 14:
            case 15:
            case 16:
                formattedDate = formatWithLocale(date, "dd MMM yyyy", LanguageUtil.getSupportedLocale());
                break;
            case 7:
            case 10:
            case 11:
                formattedDate = formatWithLocale(date, "dd. MMM yyyy", LanguageUtil.getSupportedLocale());
                break;
            case 4:
                formattedDate = formatWithLocale(date, "dd MMM, yyyy", LanguageUtil.getSupportedLocale());
                break;
            case 12:
                formattedDate = formatWithLocale(date, "dd. MMM. yyyy.", LanguageUtil.getSupportedLocale());
                break;
            default:
                formattedDate = formatWithLocale(date, "MMM dd, yyyy", LanguageUtil.getSupportedLocale());
                break;
        }

        // For codes 1 and 2 every dot is removed from the finished text. Their pattern has none,
        // so this only strips dots the locale puts into month abbreviations.
        if (language == 1 ||
                language == 2) {
            formattedDate = formattedDate.replace(".", "");
        }
        return formattedDate;
    }

    /**
     * Puts the time first, then day and month, and adds a two-digit year only for dates outside
     * the current year; a date from today shows the time alone.
     */
    public static String formatDateTime(Context context, Date date, boolean lowercase) {
        // Codes in this set get 24-hour patterns. It also holds 11 and 12, which is24HourLocale's
        // set does not, so the two methods can answer differently for those codes.
        HashSet<Integer> languagesWith24Hours = new HashSet<>(Arrays.asList(
                1,
                2,
                3,
                4,
                6,
                8,
                10,
                7,
                11,
                12,
                13,
                14,
                15,
                16)
        );

        int language = LanguageUtil.getDefaultSystemLanguage(context.getResources());
        // Any code outside the set, including 9, takes the 12-hour branch. Code 9 then puts day
        // before month, so for code 9 a date in the current year uses hh:mm a dd/MM.
        boolean mmddyyyy = !languagesWith24Hours.contains(language);
        boolean yyyymmdd = language == 9;
        boolean today = DateUtils2.isToday(date);
        Calendar checkDate = Calendar.getInstance();
        checkDate.setTime(date);

        Calendar now = Calendar.getInstance();
        // The year is compared in the default calendar, so a date from any other year, past or
        // future, gets the /yy suffix.
        boolean currentYear = (now.get(Calendar.YEAR) == checkDate.get(Calendar.YEAR));

        String pattern;
        if (today) {
            pattern = mmddyyyy ? "hh:mm a" : "HH:mm";
        } else if (currentYear) {
            pattern = mmddyyyy ? (yyyymmdd ? "hh:mm a dd/MM" : "hh:mm a MM/dd") : "HH:mm dd/MM";
        } else {
            pattern = mmddyyyy ? (yyyymmdd ? "hh:mm a dd/MM/yy" : "hh:mm a MM/dd/yy") : "HH:mm dd/MM/yy";
        }
        String formattedDate = formatWithLocale(date, pattern, LanguageUtil.getSupportedLocale());

        // Only the 12-hour patterns contain the letter a, so lowercasing affects just the AM/PM
        // marker, turning PM into pm; 24-hour output is returned unchanged.
        if (lowercase && pattern.contains("a")) {
            formattedDate = formattedDate.toLowerCase(Locale.getDefault());
        }
        return formattedDate;
    }

    /**
     * The 24-hour codes get H:mm, with no leading zero on the hour, and the others get h:mm a;
     * formatTimeShort uses the same table and patterns.
     */
    public static String formatTimeOfDay(Context context, Date date) {
        int language = LanguageUtil.getDefaultSystemLanguage(context.getResources());

        String formattedTime;

        switch (language) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            case 8:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                formattedTime = formatWithLocale(date, "H:mm", LanguageUtil.getSupportedLocale());
                break;
            default:
                formattedTime = formatWithLocale(date, "h:mm a", LanguageUtil.getSupportedLocale());
                break;
        }

        return formattedTime;
    }

    /**
     * Numeric date plus time: day-first and 24-hour for the listed codes, year-first and 12-hour
     * for code 9, month-first and 12-hour otherwise.
     */
    public static String formatShortDateTime(Context context, Date date) {
        int language = LanguageUtil.getDefaultSystemLanguage(context.getResources());

        String formattedDate;

        switch (language) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            case 8:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                formattedDate = formatWithLocale(date, "dd/MM/yy HH:mm", LanguageUtil.getSupportedLocale());
                break;
            case 9:
                formattedDate = formatWithLocale(date, "yy/MM/dd hh:mm a", LanguageUtil.getSupportedLocale());
                break;
            default:
                formattedDate = formatWithLocale(date, "MM/dd/yy hh:mm a", LanguageUtil.getSupportedLocale());
        }
        return formattedDate;
    }

    /**
     * Uses the same three orders as formatShortDateTime, but with a four-digit year and no time.
     */
    public static String formatShortDate(Context context, Date date) {
        int language = LanguageUtil.getDefaultSystemLanguage(context.getResources());

        String formattedDate;

        switch (language) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            case 8:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                formattedDate = formatWithLocale(date, "dd/MM/yyyy", LanguageUtil.getSupportedLocale());
                break;
            case 9:
                formattedDate = formatWithLocale(date, "yyyy/MM/dd", LanguageUtil.getSupportedLocale());
                break;
            default:
                formattedDate = formatWithLocale(date, "MM/dd/yyyy", LanguageUtil.getSupportedLocale()).toLowerCase(Locale.getDefault());

        }
        return formattedDate;
    }

    /**
     * Returns the pattern rather than formatted text, so callers apply it to their own formatter.
     * The table is close to formatRelativeDate's but differs: here code 9 puts the year first and
     * code 10 has no dot.
     */
    public static String getDatePattern(Context context) {
        int language = LanguageUtil.getDefaultSystemLanguage(context.getResources());

        switch (language) {
            case 1:
            case 2:
            case 3:
            case 6:
            case 8:
            case 10:
            case 13:
            case 14:
            case 15:
            case 16:
                return "dd MMM yyyy";
            case 7:
            case 11:
                return "dd. MMM yyyy";
            case 4:
                return "dd MMM, yyyy";
            case 9:
                return "yyyy MMM dd";
            case 12:
                return "dd. MMM. yyyy.";
            default:
                return "MMM dd, yyyy";
        }
    }

    /**
     * This set matches the codes that getTimePattern maps to HH:mm, so it tells whether that
     * method yields a 24-hour pattern; a change to one list should be mirrored in the other.
     */
    public static boolean is24HourLocale(Context context) {
        HashSet<Integer> languagesWith24Hours = new HashSet<>(Arrays.asList(
                1,
                2,
                3,
                4,
                6,
                8,
                10,
                7,
                13,
                14,
                15,
                16)
        );

        int language = LanguageUtil.getDefaultSystemLanguage(context.getResources());
        return languagesWith24Hours.contains(language);
    }

    /**
     * Gives a zero-padded 24-hour pattern for the listed codes and a zero-padded 12-hour pattern
     * with marker for the rest; formatTrackingRuleTime formats with it.
     */
    public static String getTimePattern(Context context) {
        int language = LanguageUtil.getDefaultSystemLanguage(context.getResources());

        switch (language) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            case 8:
            case 10:
            case 13:
            case 14:
            case 15:
            case 16:
                return "HH:mm";
            default:
                return "hh:mm a";
        }
    }

    /**
     * Dot-separated form of formatShortDate with a two-digit year, in the same three orders.
     */
    public static String formatShortDateDots(Context context, Date date) {
        int language = LanguageUtil.getDefaultSystemLanguage(context.getResources());

        String formattedDate;

        switch (language) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            case 8:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                formattedDate = formatWithLocale(date, "dd.MM.yy", LanguageUtil.getSupportedLocale());
                break;
            case 9:
                formattedDate = formatWithLocale(date, "yy.MM.dd", LanguageUtil.getSupportedLocale());
                break;
            default:
                formattedDate = formatWithLocale(date, "MM.dd.yy", LanguageUtil.getSupportedLocale());
        }
        return formattedDate;
    }

    /**
     * Code 9 shares the day-first pattern here, unlike formatShortDate where it is year-first;
     * formatDateRange uses this method for its date part.
     */
    public static String formatDateNumeric(Context context, Date date) {
        int language = LanguageUtil.getDefaultSystemLanguage(context.getResources());

        String formattedDate;

        switch (language) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            case 8:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                formattedDate = formatWithLocale(date, "dd/MM/yyyy", LanguageUtil.getSupportedLocale());
                break;
            case 9:
                formattedDate = formatWithLocale(date, "dd/MM/yyyy", LanguageUtil.getSupportedLocale()).toLowerCase(Locale.getDefault());
                break;
            default:
                formattedDate = formatWithLocale(date, "MM/dd/yyyy", LanguageUtil.getSupportedLocale()).toLowerCase(Locale.getDefault());
        }
        return formattedDate;
    }

    public static String formatTimeShort(Context context, Date date) {
        int language = LanguageUtil.getDefaultSystemLanguage(context.getResources());

        String formattedTime;

        switch (language) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            case 8:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                formattedTime = formatWithLocale(date, "H:mm", LanguageUtil.getSupportedLocale());
                break;
            default:
                formattedTime = formatWithLocale(date, "h:mm a", LanguageUtil.getSupportedLocale());
                break;
        }

        return formattedTime;
    }

    /**
     * For today only the time from formatTimeOfDay is shown, lowercased. Other days add a full
     * numeric date after the time: 24-hour for the listed codes, 12-hour with the marker
     * lowercased for the rest.
     */
    public static String formatTimeWithDate(Context context, Date date) {
        boolean today = DateUtils2.isToday(date);
        if (today) {
            return formatTimeOfDay(context, date).toLowerCase(Locale.getDefault());
        }

        int language = LanguageUtil.getDefaultSystemLanguage(context.getResources());

        String formattedDate;

        switch (language) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            case 8:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                formattedDate = formatWithLocale(date, "HH:mm dd/MM/yyyy", LanguageUtil.getSupportedLocale());
                break;
            case 9:
                formattedDate = formatWithLocale(date, "hh:mm a dd/MM/yyyy", LanguageUtil.getSupportedLocale()).toLowerCase(Locale.getDefault());
                break;
            default:
                formattedDate = formatWithLocale(date, "hh:mm a MM/dd/yyyy", LanguageUtil.getSupportedLocale()).toLowerCase(Locale.getDefault());
                break;
        }
        return formattedDate;
    }

    /**
     * Expects a Calendar.DAY_OF_WEEK value, 1 for SUNDAY to 7 for SATURDAY. It moves the current
     * date to that weekday within the current week and prints the abbreviated weekday name in the
     * supported locale.
     */
    public static String formatDayOfWeek(int dayOfWeek) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        return new SimpleDateFormat("EEE", LanguageUtil.getSupportedLocale()).format(cal.getTime());
    }

    /**
     * Unlike formatRelativeDate, today shows the clock time rather than a word, and yesterday uses
     * context.getString. Older dates are numeric and day-first for every listed code, including 9.
     */
    public static String formatRelativeDayLabel(Context context, Date date) {
        boolean today = DateUtils2.isToday(date);
        if (today) {
            return formatTimeOfDay(context, date);
        }
        boolean yesterday = DateUtils2.isYesterday(date);
        if (yesterday) {
            return context.getString(R.string.yesterday);
        }

        int language = LanguageUtil.getDefaultSystemLanguage(context.getResources());

        String formattedDate;

        switch (language) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                formattedDate = formatWithLocale(date, "dd/MM/yyyy", LanguageUtil.getSupportedLocale());
                break;
            default:
                formattedDate = formatWithLocale(date, "MM/dd/yyyy", LanguageUtil.getSupportedLocale()).toLowerCase(Locale.getDefault());
        }
        return formattedDate;
    }

    /**
     * Builds <date> <start time>-<end time> from the start's numeric date. The end's own date is
     * not printed, so a range that crosses midnight shows only the start day.
     */
    public static String formatDateRange(Context context, Date startDate, Date endDate) {
        return formatDateNumeric(context, startDate)
                + " " + formatTimeShort(context, startDate)
                + "-" + formatTimeShort(context, endDate);
    }

    /**
     * True only when the given epoch milliseconds are strictly before the current time; a value
     * equal to now counts as not past.
     */
    public static boolean isInPast(long timeInMillis) {
        Date date = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.getTimeInMillis() > timeInMillis;
    }

    /**
     * The month is 0-based as Calendar.MONTH expects, so 0 is January, and the time of day is
     * taken from now. Out-of-range fields roll over because Calendar is lenient; month 1 with day
     * 30 moves into the following month.
     */
    public static String formatDateFields(int year, int month, int day, String format, Locale locale) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day);
        return DateUtils2.formatWithLocale(cal.getTime(), format, locale);
    }

    /**
     * Reads each calendar in its own time zone, so two calendars set to different zones are
     * compared by their local dates.
     */
    public static boolean isSameDay(Calendar date1, Calendar date2) {
        return date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR) &&
                date1.get(Calendar.DAY_OF_YEAR) == date2.get(Calendar.DAY_OF_YEAR);
    }
}
