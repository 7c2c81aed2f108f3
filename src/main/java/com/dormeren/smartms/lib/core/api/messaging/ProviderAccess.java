package com.dormeren.smartms.lib.core.api.messaging;

import sql.SqlDatabase;

import app.db2.DatabaseManager;

public abstract class ProviderAccess {

    /**
     * This returns the shared database from DatabaseManager each time and does not open a new one.
     */
    public static SqlDatabase getProvider() {
        return DatabaseManager.getInstance().getDatabase();
    }

}
