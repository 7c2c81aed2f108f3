/*
 * Static lookups for two database handles: the raw SupportSQLiteDatabase from the DatabaseManager
 * singleton, and the Room database from DatabaseProvider for a given context.
 */
package com.dormeren.smartms.lib.core.api.messaging;

import database.DatabaseProvider;
import com.dormeren.smartms.lib.core.data.db.room.AbstractSmartMSDB;
import android.content.Context;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.db2.DatabaseManager;

public abstract class ProviderAccess {

    public static SupportSQLiteDatabase getProvider() {
        return DatabaseManager.getInstance().getDatabase();
    }

    /** The shared Room database (its DAOs). */
    public static AbstractSmartMSDB getInstance(Context context) {
        return DatabaseProvider.getInstance(context);
    }
}
