/*
 * Formats epoch milliseconds as yyyy-MM-dd HH:mm:ss in the default time zone with English symbols,
 * and returns null if formatting throws.
 */
package ui.seekbar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class DurationFormatter
{
    public static final Locale LOCALE = Locale.ENGLISH;

    public static String formatTimestamp(long timestamp) {
        String formattedTimestamp = null;
        try {
            // Creating a new SimpleDateFormat per call avoids sharing a class that is not
            // thread-safe between callers.
            formattedTimestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LOCALE).format(new Date(timestamp));
        }
        catch (Exception exception) {}
        return formattedTimestamp;
    }
}
