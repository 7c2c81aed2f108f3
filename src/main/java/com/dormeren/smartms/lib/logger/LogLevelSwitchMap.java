/*
 * Precomputes a table from each LogLevel ordinal to a case number from 1 to 5, used by switch
 * statements over LogLevel.
 */
package com.dormeren.smartms.lib.logger;

public abstract class LogLevelSwitchMap {

    public static final int[] $SwitchMap$com$dormeren$smartms$lib$logger$LogLevel;

    // Maps each LogLevel ordinal to its switch case index.
    static {
        // Sized to the current enum, so slots for unlisted levels stay 0.
        int[] mapping = new int[LogLevel.values().length];
        try {
            // Each NoSuchFieldError is swallowed, so a missing constant leaves its slot at 0
            // instead of failing class loading.
            mapping[LogLevel.DEBUG.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[LogLevel.INFO.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[LogLevel.WARNING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[LogLevel.ERROR.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            mapping[LogLevel.NONE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$dormeren$smartms$lib$logger$LogLevel = mapping;
    }
}
