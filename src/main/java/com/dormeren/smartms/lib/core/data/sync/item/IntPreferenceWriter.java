package com.dormeren.smartms.lib.core.data.sync.item;

import app.di.PreferenceStore;

/**
 * Abstract utility class to write int preferences
 */
public abstract class IntPreferenceWriter {
    /**
     * Sets an Integer {@code newValue} for a preference {@code name}.
     *
     * @param preferences The secured shared preferences
     * @param newValue    The new value to be set for the preference
     * @param name        The preference name
     */
    public static void putInt(PreferenceStore preferences, int newValue, String name) {
        preferences.putString(name, Integer.toString(newValue));
    }
}
