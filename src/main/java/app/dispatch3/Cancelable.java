package app.dispatch3;

import app.di.PreferenceStore;
import app.migration.FileMigrationJob;
import app.migration2.MigrationState;

import android.content.Context;
import android.util.Pair;

import com.dormeren.smartms.lib.core.data.sync.item.BooleanPreferenceWriter;
import com.dormeren.smartms.lib.core.service.UpgradeManager;
import com.dormeren.smartms.lib.logger.Logger;

/**
 * One queued migration job of MigrationState: the job queue (DrmHelper.processQueue) runs it. When
 * the last job of the run is done, migration ends as MigrationState's no-job path ends it.
 */
public final class Cancelable implements Runnable {
    public final MigrationState owner;
    public final Context ctx;
    public final FileMigrationJob job;
    public final Object dispatcher;

    public Cancelable(final MigrationState owner, final Context ctx, final FileMigrationJob job, final Object dispatcher) {
        this.owner = owner;
        this.ctx = ctx;
        this.job = job;
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
        try {
            this.job.performJob();
        }
        catch (Exception e) {
            Logger.e(new Pair("ApplicationMigrationManager", "performJob"), "APPLICATION|MIGRATION", this.job.note + " failed: " + e.getMessage());
        }
        this.owner.jobTasks.remove(this.job);
        if (this.owner.jobTasks.isEmpty()) {
            MigrationState.migrationRunning.set(false);
            BooleanPreferenceWriter.putBoolean(PreferenceStore.getPreferences(this.ctx), true, "MIGRATION_PROCESS_COMPLETED");
            UpgradeManager.handleFinishUpgrade(this.ctx);
        }
    }
}
