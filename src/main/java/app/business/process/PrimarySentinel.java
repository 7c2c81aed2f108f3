/*
 * Single shared PreferenceHelper instance reached through INSTANCE; it adds no members of its own.
 */
package app.business.process;

import rm.PreferenceHelper;

public final class PrimarySentinel extends PreferenceHelper {
    public static final PrimarySentinel INSTANCE = new PrimarySentinel();
}
