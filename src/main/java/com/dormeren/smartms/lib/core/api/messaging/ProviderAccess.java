package com.dormeren.smartms.lib.core.api.messaging;

import androidx.sqlite.db.SupportSQLiteDatabase;

import app.db2.DatabaseManager;

public abstract class ProviderAccess {

    /**
     * This returns the shared database from DatabaseManager each time and does not open a new one.
     */
    public static SupportSQLiteDatabase getProvider() {
        return DatabaseManager.getInstance().getDatabase();
    }

}
