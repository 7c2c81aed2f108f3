package database

import android.content.Context
import app.di.PreferenceStore
import room.OpenHelperDelegate
import sqlite.SqlDatabase

/**
 * Forwards every callback to the wrapped delegate and records in preferences whether a Room
 * migration finished.
 */
class MigrationCompletionCallback(val context: Context, val delegate: OpenHelperDelegate) :
    OpenHelperDelegate(delegate.version, 2) {

    override fun onCreate(db: SqlDatabase) = delegate.onCreate(db)
    override fun onOpen(db: SqlDatabase) = delegate.onOpen(db)
    override fun onConfigure(db: SqlDatabase) = delegate.onConfigure(db)
    override fun onDowngrade(db: SqlDatabase, oldVersion: Int, newVersion: Int) =
        delegate.onDowngrade(db, oldVersion, newVersion)
    override fun onUpgrade(db: SqlDatabase, oldVersion: Int, newVersion: Int) {
        // Cleared before upgrading so a crash partway through leaves the flag false.
        PreferenceStore.getPreferences(context).putBoolean("MIGRATION_ROOMDB_COMPLETED", false)
        delegate.onUpgrade(db, oldVersion, newVersion)
    }

    override fun onPostMigrate(db: SqlDatabase) {
        // Set only after migrations have run, then the delegate continues.
        PreferenceStore.getPreferences(context).putBoolean("MIGRATION_ROOMDB_COMPLETED", true)
        delegate.onPostMigrate(db)
    }
}
