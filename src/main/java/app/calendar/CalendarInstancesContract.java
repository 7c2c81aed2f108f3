/*
 * Exposes the calendar provider's instances-by-time URI as CONTENT_URI, parsed once when the class
 * initializes, and a projection holding the single column "1". The _ID and _COUNT names come from
 * BaseColumns.
 */
package app.calendar;

import android.net.Uri;
import android.provider.BaseColumns;

public abstract class CalendarInstancesContract implements BaseColumns {

    public static final String[] DEFAULT_PROJECTION = new String[]{
            "1",
    };

    public static final Uri CONTENT_URI;

    static {
        Uri parse = Uri.parse("content://com.android.calendar/instances/when");

        CONTENT_URI = parse;

        Uri.parse("content://com.android.calendar/instances/whenbyday");

        Uri.parse("content://com.android.calendar/instances/search");

        Uri.parse("content://com.android.calendar/instances/searchbyday");
    }
}
