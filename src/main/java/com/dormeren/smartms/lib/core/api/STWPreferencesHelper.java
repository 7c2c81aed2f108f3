package com.dormeren.smartms.lib.core.api;

import android.content.Context;

import com.dormeren.smartms.lib.template.data.SharedPreferenceStrategy;

import app.di.PreferenceStore;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class STWPreferencesHelper {
    private static final ConcurrentHashMap<String, SharedPreferenceStrategy> mapOfPrefs = new ConcurrentHashMap<>();

    /**
     * Returns the one preferences instance kept for this suffix, creating it on first use.
     */
    public static SharedPreferenceStrategy getSharedPreferences(Context context, String suffixName) {
        Objects.requireNonNull(suffixName, "suffix for preferences must not be null");
        // An empty suffix throws NullPointerException, like a null one, rather than
        // IllegalArgumentException.
        if ("".equals(suffixName)) {
            throw new NullPointerException("suffix for preferences must not be empty");
        } else if ("preferences".equalsIgnoreCase(suffixName)) {
            throw new IllegalArgumentException("<preferences> as suffixName not allowed here, please try another one!");
        }
        // one cached preferences instance per suffix, created on first request
        SharedPreferenceStrategy preferences = mapOfPrefs.get(suffixName);
        // Two threads asking for a new suffix together can each build an instance; putIfAbsent
        // keeps only the first one stored, and both threads return that one.
        if (preferences == null) {
            SharedPreferenceStrategy created = new PreferenceStore(context, suffixName);
            preferences = mapOfPrefs.putIfAbsent(suffixName, created);
            if (preferences == null) {
                preferences = created;
            }
        }
        return preferences;
    }
}
