/*
 * Performs app data migration. A process-wide flag lets only one run proceed at a time. Each run
 * moves two credential entries from the default shared preferences into the preference store,
 * renames log files, and calls ProgressDialogs.migrateLegacyDatabase. On tablet layouts it also
 * builds file, preference and secure-file jobs. With no jobs it marks migration complete;
 * otherwise each job gets a Cancelable recorded in jobTasks and is offered to the shared static
 * queue, and a launched coroutine drains that queue.
 */
package app.migration2;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineScope;
import app.di.PreferenceStore;
import app.dispatch3.Cancelable;
import app.giphy.util.ProgressDialogs;
import app.media.CommonUtil;
import app.migration.FileMigrationJob;
import app.model2.SessionKey;
import app.storage2.AppStorage;
import app.webchat.DrmHelper;
import config.UnsecuredPreferences;
import core.CoreConfig;
import core.SdkEnvironment;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import com.dormeren.smartms.lib.core.data.sync.item.BooleanPreferenceWriter;
import com.dormeren.smartms.lib.core.service.UpgradeManager;
import com.dormeren.smartms.lib.logger.Logger;
import com.dormeren.smartms.lib.template.security.SecureFile;

import java.io.File;
import java.util.AbstractCollection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.PriorityQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import net.zetetic.database.sqlcipher.SQLiteDatabase;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class MigrationState {
    public static MigrationState instance;
    /**
     * Static queue shared by every instance; the first constructor call creates it and later
     * instances reuse it.
     */
    public static DrmHelper jobQueue;
    /**
     * Maps each job handed to the queue step to its Cancelable. It is written before the duplicate
     * check, so a job skipped as already queued still has its entry replaced.
     */
    public final ConcurrentHashMap jobTasks = new ConcurrentHashMap();
    /**
     * Process-wide guard: migrate proceeds only when it can flip this from false to true. It is
     * cleared in this class only on the no-jobs path; when jobs are queued it stays set as migrate
     * returns.
     */
    public static final AtomicBoolean migrationRunning = new AtomicBoolean();

    public MigrationState() {
        super();
        if (MigrationState.jobQueue == null) {
            MigrationState.jobQueue = new DrmHelper(4);
        }
    }

    /**
     * Gives every entry directly inside dir the "debug_secure_" prefix. "debug_" and "secure_" are
     * first stripped from anywhere in the name, so "debug_app.log" and "secure_app.log" both
     * become "debug_secure_app.log". A missing directory returns at once, and a null listFiles
     * result skips the loop. Subdirectories are renamed but not entered, and a failed rename only
     * logs a warning before the loop moves on.
     */
    public static void renameLogFiles(final File dir) {
        if (!dir.exists()) {
            return;
        }
        final File[] files = dir.listFiles();
        if (files != null) {
            for (int count = files.length, i = 0; i < count; ++i) {
                final File file = files[i];
                if (file != null && file.exists()) {
                    final String newName = file.getName().replace("debug_", "").replace("secure_", "");
                    if (file.renameTo(SecureFile.createSecureFile(file.getParent(), "debug_secure_" + newName))) {
                        continue;
                    }
                    Logger.w(new Pair("ApplicationMigrationManager", "renameLogFiles"), "APPLICATION|MIGRATION", "File not renamed ");
                }
            }
        }
    }

    public final void migrate(final Context ctx, final SQLiteDatabase db, final Object dispatcher) {
        // A call made while another run holds the flag returns immediately without doing anything.
        if (!MigrationState.migrationRunning.compareAndSet(false, true)) {
            return;
        }
        final CoreConfig sdkState = SdkEnvironment.sdkState;
        final Context appContext = sdkState.context;
        // Package name plus "_preferences" is Android's default SharedPreferences file, opened in
        // private mode (0) from the SDK context rather than ctx.
        final SharedPreferences sharedPreferences = appContext.getSharedPreferences(appContext.getPackageName() + "_preferences", 0);
        // Move stored credentials from the default preferences into the preference store
        if (sharedPreferences.contains("encrypted_user_pwd")) {
            String s;
            // "&#34;" is turned back into a double quote before storing. The old key is removed
            // afterwards, so a later run finds nothing to copy.
            final String value = s = sharedPreferences.getString("encrypted_user_pwd", "");
            if (value != null) {
                s = value.replace("&#34;", "\"");
            }
            PreferenceStore.getPreferences(ctx).put("encrypted_user_pwd", s);
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.remove("encrypted_user_pwd");
            edit.commit();
        }
        // Same copy, unescape and remove sequence, applied to the plain "user_pwd" entry.
        if (sharedPreferences.contains("user_pwd")) {
            String s2;
            final String value2 = s2 = sharedPreferences.getString("user_pwd", "");
            if (value2 != null) {
                s2 = value2.replace("&#34;", "\"");
            }
            PreferenceStore.getPreferences(ctx).put("user_pwd", s2);
            final SharedPreferences.Editor edit2 = sharedPreferences.edit();
            edit2.remove("user_pwd");
            edit2.commit();
        }
        // Log renaming happens only when the support directory exists under the files dir; both
        // the logs and VoIP logs directories are then processed.
        if (SecureFile.createSecureFile(ctx.getFilesDir().getAbsolutePath(), AppStorage.supportDir).exists()) {
            final File logsDir = SecureFile.createSecureFile(ctx.getFilesDir().getAbsolutePath(), AppStorage.logsDir);
            final File voipLogsDir = SecureFile.createSecureFile(ctx.getFilesDir().getAbsolutePath(), AppStorage.voipLogsDir);
            renameLogFiles(logsDir);
            renameLogFiles(voipLogsDir);
        }
        // Called on every run regardless of layout; its result later decides whether
        // UpgradeManager.handleFinishUpgrade runs on the no-jobs path.
        final boolean migrateLegacyDatabase = ProgressDialogs.migrateLegacyDatabase(ctx, db);
        AbstractCollection<FileMigrationJob> migrationJobs;
        // Non-tablet layouts build no job set, and migrationJobs stays null.
        if (!sdkState.isTabletLayout()) {
            migrationJobs = null;
        }
        else {
            // Insertion order is kept, so jobs are visited as file, preferences, secure file. Each
            // is added only if its check passes: needsMigration for types 0 and 2, and a non-empty
            // UnsecuredPreferences map for type 1.
            migrationJobs = new LinkedHashSet<FileMigrationJob>();
            final FileMigrationJob fileJob = new FileMigrationJob(0);
            fileJob.note = "FileMigrationJob";
            fileJob.priority = 2;
            if (fileJob.needsMigration()) {
                Logger.d(new Pair("ApplicationMigrationManager", "getMigrationJobs"), "APPLICATION|MIGRATION", "migrate files");
                migrationJobs.add(fileJob);
            }
            final FileMigrationJob prefsJob = new FileMigrationJob(1);
            prefsJob.note = "PrefsMigrationJob";
            prefsJob.priority = 3;
            if (((HashMap)new UnsecuredPreferences(sdkState.context).getAll()).size() > 0) {
                Logger.d(new Pair("ApplicationMigrationManager", "getMigrationJobs"), "APPLICATION|MIGRATION", "migrate preference");
                migrationJobs.add(prefsJob);
            }
            final FileMigrationJob secureFileJob = new FileMigrationJob(2);
            secureFileJob.note = "SecureFileMigrationJob";
            secureFileJob.priority = 2;
            if (secureFileJob.needsMigration()) {
                migrationJobs.add(secureFileJob);
            }
        }
        // No jobs: the flag is released, completion is stored in the preference store, and the
        // finish hook runs only if the legacy database call returned true.
        if (!CommonUtil.isNotEmpty(migrationJobs)) {
            MigrationState.migrationRunning.set(false);
            BooleanPreferenceWriter.putBoolean(PreferenceStore.getPreferences(ctx), true, "MIGRATION_PROCESS_COMPLETED");
            if (migrateLegacyDatabase) {
                UpgradeManager.getInstance().getClass();
                UpgradeManager.handleFinishUpgrade(ctx);
            }
        }
        else {
            UpgradeManager.getInstance().getClass();
            // The start hook fires once, before any job is queued.
            UpgradeManager.handleStartMigration();
            for (final FileMigrationJob fileMigrationJob : migrationJobs) {
                final Cancelable cancelable = new Cancelable(this, ctx, fileMigrationJob, dispatcher);
                this.jobTasks.put(fileMigrationJob, cancelable);
                final DrmHelper drmHelper = MigrationState.jobQueue;
                final String note = fileMigrationJob.note;
                drmHelper.getClass();
                final PriorityQueue queue = (PriorityQueue)drmHelper.sessionForClearTypes;
                // Skip jobs that are already queued
                if (!!queue.contains(new SessionKey(fileMigrationJob))) {
                    continue;
                }
                // Each newly offered job launches its own coroutine on drmHelper.timeRemainingMs
                // running DrmHelper.processQueue; a skipped job launches none.
                queue.offer(new SessionKey(fileMigrationJob, cancelable));
                BuildersKt.launch((CoroutineScope)drmHelper.timeRemainingMs, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> DrmHelper.processQueue(drmHelper, continuation));
            }
        }
    }

}
