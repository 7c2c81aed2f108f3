package com.dormeren.smartms.lib.core.api.environment.database;

/**
 * Class that allows to define callback methods to be called on database upgrade process.
 *
 */
public interface IDatabaseUpgradeCallback {
    /**
     * Called when database upgrade process starts
     *
     * @return nothing
     */
    void onDatabaseUpgradeStarted();

    /**
     * Called when database upgrade process is complete
     *
     * @return nothing
     */
    void onDataBaseUpgradeCompleted();
}
