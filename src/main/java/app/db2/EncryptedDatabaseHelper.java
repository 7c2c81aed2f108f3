/*
 * A SQLCipher open helper that forwards its lifecycle events to a Room
 * SupportSQLiteOpenHelper.Callback. The password and the schema version come in through the
 * constructor. On first creation it lets the callback build the schema, then runs the legacy
 * MigrationState migration and ProgressDialogs.show on the same open database. Upgrades go only to
 * the callback.
 */
package app.db2;

import android.content.Context;

import core.CoreConfig;
import core.SdkEnvironment;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.giphy.util.ProgressDialogs;

import logging.ErrorLogger;

import app.migration2.MigrationState;

import net.zetetic.database.sqlcipher.SQLiteDatabase;
import net.zetetic.database.sqlcipher.SQLiteOpenHelper;

public final class EncryptedDatabaseHelper extends SQLiteOpenHelper {
    public final SupportSQLiteOpenHelper.Callback config;

    public EncryptedDatabaseHelper(final Context context, final String name, final SupportSQLiteOpenHelper.Callback config, final String customPassword) {
        // The version comes from the Room callback, so SQLCipher decides between create and
        // upgrade against the same number Room expects.
        super(
                context,
                name,
                customPassword,
                null,
                config.version,
                0,
                // A corrupt database is handed to the Room callback, as the support helper does.
                corruptDb -> config.onCorruption(corruptDb),
                new ErrorLogger(),
                false
        );
        this.config = config;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // The callback creates the schema first, so the migration that follows writes into tables
        // that already exist.
        config.onCreate(db);
        final CoreConfig sdkState = SdkEnvironment.sdkState;
        // The MigrationState instance is created lazily without a lock, and the same one is reused
        // on later creations.
        if (MigrationState.instance == null) {
            MigrationState.instance = new MigrationState();
        }
        final MigrationState migrationState = MigrationState.instance;
        // Passes the int-constructor DatabaseManager, which skips the legacy open that is already
        // in progress here.
        migrationState.migrate(sdkState.context, db, new DatabaseManager(0));
        ProgressDialogs.show(sdkState.context, db);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        config.onUpgrade(db, oldVersion, newVersion);
    }
}
