package com.dormeren.smartms.lib.core.data.sync.item;

import app.di.PreferenceStore;

/**
 * Abstract utility class to write boolean preferences
 */
public abstract class BooleanPreferenceWriter {

    /**
     * Sets a boolean {@code newValue} for a preference {@code name}.
     *
     * @param preferences The secured shared preferences
     * @param newValue    The new value to be set for the preference
     * @param name        The preference name
     */
    public static void putBoolean(PreferenceStore preferences, boolean newValue, String name) {
        preferences.putString(name, Boolean.toString(newValue));
    }
}
