/*
 * Stores an int under a key in the given ContentValues, then returns the ThreadDataProvider
 * singleton for chained use.
 */
package com.dormeren.smartms.lib.core.api.messaging;

import android.content.ContentValues;

import com.dormeren.smartms.lib.core.data.provider.ThreadDataProvider;

public abstract class IntContentValues {

    public static ThreadDataProvider putIntValue(int value, ContentValues values, String key) {
        values.put(key, Integer.valueOf(value));
        return ThreadDataProvider.getInstance();
    }

}
