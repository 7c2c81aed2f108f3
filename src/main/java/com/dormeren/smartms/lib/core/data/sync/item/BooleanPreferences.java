package com.dormeren.smartms.lib.core.data.sync.item;

import app.di.PreferenceStore;

import core.SdkEnvironment;

/**
 * Abstract utility class to read boolean preferences
 */
public abstract class BooleanPreferences {

    /**
     * Returns the current boolean value of a preference.
     *
     * @param key      the preference key
     * @param defValue the default value if it is not set.
     * @return Returns the current boolean value of the preference
     */
    public static boolean readBoolean(String key, boolean defValue) {
        return PreferenceStore.getPreferences(SdkEnvironment.sdkState.context).getBooleanLocked(key, defValue);
    }
}
