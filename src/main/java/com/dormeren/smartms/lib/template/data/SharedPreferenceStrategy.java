package com.dormeren.smartms.lib.template.data;

import android.content.SharedPreferences;
import android.net.Uri;

import java.util.Map;
import java.util.Set;

/**
 * Storage strategy behind the SDK preferences: a plain or an encrypted preferences file.
 */
public interface SharedPreferenceStrategy {

    void clearAll();

    boolean contains(String key);

    Map<String, ?> getAll();

    boolean getBoolean(String key, boolean defaultValue);

    float getFloat(String key, float defaultValue);

    int getInt(String key, int defaultValue);

    long getLong(String key, long defaultValue);

    String getString(String key, String defaultValue);

    Set getStringSet(String key, Set defaultValue);

    void put(String key, Object value);

    void putBoolean(String key, boolean value);

    void putFloat(String key, float value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putString(String key, String value);

    void remove(String key);

    void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener);

    void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener);

    /**
     * Writes the preferences to a file named after the given name and returns its uri.
     */
    Uri dumpSharedPrefs(String name);

    /**
     * Returns the preferences as text.
     */
    String dumpSharedPrefs();
}
