/*
 * Defines the logging levels, each pairing a name with a numeric index. The index halves from
 * DEBUG at 32 down to ERROR at 4, and NONE is 0.
 */
package com.dormeren.smartms.lib.core.api.environment.logger;

public enum LogLevel {

    DEBUG("DEBUG", 32),
    INFO("INFO", 16),
    WARNING("WARNING", 8),
    ERROR("ERROR", 4),
    NONE("NONE", 0);

    private String mName;
    private int mIndex;

    LogLevel(String name, int index) {
        mName = name;
        mIndex = index;
    }

    /**
     * Matches the exact, case-sensitive name, so null, an unknown string or "debug" in lower case
     * all fall through to NONE.
     */
    public static LogLevel fromValue(String value) {
        for (LogLevel value1 : values()) {
            if (value1.mName.equals(value)) {
                return value1;
            }
        }
        return NONE; //default NONE level
    }

    public int getIndex() {
        return mIndex;
    }

    public String getName() {
        return mName;
    }
}
