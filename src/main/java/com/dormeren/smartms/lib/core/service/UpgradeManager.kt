/*
 * Tracks the database upgrade and migration lifecycle through the MIGRATION_PROCESS_COMPLETED
 * preference and the MigrationState running flag. Starting an upgrade or migration sets the
 * preference to false and queues the registered callbacks' start actions on TaskExecutor.
 * Finishing proceeds only when the preference reads true (true when absent) and no migration is
 * running. It then starts logged-in services, runs emergency alert checks for an authenticated
 * user, and queues the completion actions.
 */
package com.dormeren.smartms.lib.core.service

import android.content.Context
import android.util.Pair
import account.AccountManager
import app.di.PreferenceStore
import app.account.events.EmergencyStatusCoroutine
import app.valviro.ValviRoManager
import app.migration2.MigrationState
import app.sip.SipManager
import app.timer.TaskExecutor
import app.util.DeferredActionRunnable
import com.dormeren.smartms.lib.core.data.sync.item.BooleanPreferenceWriter
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Instances carry no state; the companion holds the lazily created singleton and the lifecycle
 * handlers.
 */
class UpgradeManager {
    companion object {

        /**
         * singleton info
         */
        @JvmField
        var instance: UpgradeManager? = null

        /**
         * Singleton getter
         *
         */
        @JvmStatic
        fun getInstance(): UpgradeManager {
            // Locking on the class object makes concurrent first calls create a single instance.
            synchronized(UpgradeManager::class.java) {
                if (instance == null) {
                    Logger.i(Pair.create("UpgradeManager", "getInstance"),
                            "UPGRADE_DB_OPERATION", "initialize UpgradeManager singleton")
                    instance = UpgradeManager()
                }
            }
            return instance!!
        }

        /**
         * Handle finish upgrade
         *
         * @param context
         *         application context
         */
        @JvmStatic
        fun handleFinishUpgrade(context: Context) {
            Logger.d(Pair.create("UpgradeManager", "handleFinishUpgrade"), "UPGRADE_DB_OPERATION", "Finish upgrade")
            val sdkConfig = SdkEnvironment.sdkState
            // An absent preference counts as completed, so a fresh install goes straight on; false
            // from either start handler stops it here.
            if (!PreferenceStore.getPreferences(sdkConfig.context).getBooleanLocked("MIGRATION_PROCESS_COMPLETED", true)) {
                Logger.d(Pair.create("UpgradeManager", "handleFinishUpgrade"), "UPGRADE_DB_OPERATION", "Still upgrade running...")
                return
            }
            // MigrationState is created if missing before its running flag is checked.
            if (MigrationState.instance == null) {
                MigrationState.instance = MigrationState()
            }
            // A migration still in progress defers the finish work; a later call must run
            // handleFinishUpgrade again.
            if (MigrationState.migrationRunning.get()) {
                Logger.d(Pair.create("UpgradeManager", "handleFinishUpgrade"), "UPGRADE_DB_OPERATION", "Still migration running...")
                return
            }
            // The singleton is obtained before initializeLoggedInServices runs, and services start
            // whether or not the user is authenticated.
            SmartMsManager.getInstance()
            SmartMsManager.initializeLoggedInServices()
            if (AccountManager.isUserAuthenticated(context)) {
                SipManager.getInstance().sendEvent(14, null)
                Logger.d(Pair.create("EmergencyAlertProviderImpl", "checkPendingEmergencyAlert"), "EMERGENCY", "check pending emergency alert")
                // Runs on the IO dispatcher, so the caller is not blocked and the check overlaps
                // the ValviRo check below.
                SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) {
                    // checkPendingEmergencyAlert reads the stored emergency thread, not the constructor's
                    EmergencyStatusCoroutine("").checkPendingEmergencyAlert()
                }
                ValviRoManager.getInstance().checkPendingDradaVoEmergencyAlert(context)
            }
            //execute migration callback
            if (sdkConfig.migrationCallback != null) {
                // Each callback action is queued only when its callback is registered, and runs on
                // TaskExecutor rather than inline.
                TaskExecutor.execute(DeferredActionRunnable(5))
            }
            //execute database upgrade callback
            if (sdkConfig.databaseUpgradeCallback != null) {
                TaskExecutor.execute(DeferredActionRunnable(6))
            }
        }

        /**
         * Handle start migration
         */
        @JvmStatic
        fun handleStartMigration() {
            val sdkConfig = SdkEnvironment.sdkState
            // Stored as the string "false", which makes handleFinishUpgrade return early until the
            // preference becomes true again.
            PreferenceStore.getPreferences(sdkConfig.context).putStringLocked("MIGRATION_PROCESS_COMPLETED", false.toString())
            Logger.d(Pair.create("UpgradeManager", "handleStartMigration"), "UPGRADE_DB_OPERATION", "Start migration")
            //execute migration callback
            if (sdkConfig.migrationCallback != null) {
                TaskExecutor.execute(DeferredActionRunnable(9))
            }
        }

        /**
         * Handle start upgrade
         */
        @JvmStatic
        fun handleStartUpgrade() {
            Logger.d(Pair.create("UpgradeManager", "handleStartUpgrade"), "UPGRADE_DB_OPERATION", "Start upgrade")
            val sdkConfig = SdkEnvironment.sdkState
            // Same effect as in handleStartMigration, written through BooleanPreferenceWriter; the
            // two actions below are queued independently.
            BooleanPreferenceWriter.putBoolean(PreferenceStore.getPreferences(sdkConfig.context), false, "MIGRATION_PROCESS_COMPLETED")
            //execute migration callback
            if (sdkConfig.migrationCallback != null) {
                TaskExecutor.execute(DeferredActionRunnable(7))
            }
            //execute database upgrade callback
            if (sdkConfig.databaseUpgradeCallback != null) {
                TaskExecutor.execute(DeferredActionRunnable(8))
            }
        }
    }

}
