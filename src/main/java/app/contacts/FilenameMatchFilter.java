/*
 * Filters file names in one of two ways picked by an integer mode, with the filter value's
 * expected type depending on that mode.
 */
package app.contacts;

import java.io.File;
import java.io.FilenameFilter;
import java.io.Serializable;

public final class FilenameMatchFilter implements FilenameFilter {
    public final int mode;
    public final Serializable filterValue;

    public FilenameMatchFilter(int mode, Serializable filterValue) {
        this.mode = mode;
        this.filterValue = filterValue;
    }

    @Override
    public final boolean accept(File file, String name) {
        // Mode 0 matches names containing any of the given parts, other modes match a name prefix
        switch (mode) {
            case 0:
                // Mode 0 requires a String array; for parts {"log", "tmp"} the name "app.tmp"
                // passes on the second part, and an empty array rejects every name.
                for (String part : (String[]) filterValue) {
                    if (name.contains(part)) {
                        return true;
                    }
                }
                return false;
            default:
                // Any non-zero mode requires a String value, otherwise the cast throws
                // ClassCastException.
                return name.startsWith((String) filterValue);
        }
    }
}
