/*
 * Another single shared PreferenceHelper instance, reached via INSTANCE, with no added members.
 */
package app.business.process;

import rm.PreferenceHelper;

public final class SecondarySentinel extends PreferenceHelper {
    public static final SecondarySentinel INSTANCE = new SecondarySentinel();
}
