/*
 * Receives one notification when a migration starts and another when it completes.
 */
package com.dormeren.smartms.lib.core.api.environment.migrations;

public interface IMigrationCallback {
    void onMigrationStarted();
    void onMigrationCompleted();
}
