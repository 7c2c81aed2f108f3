/*
 * Wraps another SQLite open helper callback, reports the same version and forwards every lifecycle
 * call unchanged. The one exception is onUpgrade, which brackets the delegate's upgrade with a
 * MIGRATION_ROOMDB_COMPLETED preference flag.
 */
package database

import android.content.Context
import app.di.PreferenceStore
import androidx.sqlite.db.SupportSQLiteOpenHelper.Callback
import androidx.sqlite.db.SupportSQLiteDatabase

class MigrationCompletionCallback(val context: Context, val delegate: Callback) :
    Callback(delegate.version) {

    override fun onCreate(db: SupportSQLiteDatabase) = delegate.onCreate(db)
    override fun onOpen(db: SupportSQLiteDatabase) = delegate.onOpen(db)
    override fun onConfigure(db: SupportSQLiteDatabase) = delegate.onConfigure(db)
    override fun onDowngrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) =
        delegate.onDowngrade(db, oldVersion, newVersion)
    override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // The flag is cleared first, so if the delegate's upgrade throws, it stays false and
        // anyone reading the preference can tell the migration did not finish.
        PreferenceStore.getPreferences(context).putBoolean("MIGRATION_ROOMDB_COMPLETED", false)
        delegate.onUpgrade(db, oldVersion, newVersion)
        // Set only after migrations have run (the Room open helper runs them, and its post-migrate
        // step, inside onUpgrade).
        PreferenceStore.getPreferences(context).putBoolean("MIGRATION_ROOMDB_COMPLETED", true)
    }
}
