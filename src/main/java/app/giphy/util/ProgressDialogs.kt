package app.giphy.util

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.util.Pair
import com.dormeren.smartms.lib.core.service.UpgradeManager
import com.dormeren.smartms.lib.logger.Logger
import net.zetetic.database.sqlcipher.SQLiteDatabase

/**
 * Brings the data of the plain database of older versions (smartms.db, the file DatabaseManager
 * also looks for) into the encrypted database that has just been created.
 */
object ProgressDialogs {

    /** The unencrypted database file of the versions before the local data was encrypted. */
    private const val LEGACY_DATABASE_NAME = "smartms.db"

    /** Set once migrateLegacyDatabase has copied every table of the legacy file; show then deletes it. */
    private var legacyCopied = false

    /**
     * Called by MigrationState.migrate with the newly created encrypted database (null when the
     * migration is started without one). When a legacy database file exists, an upgrade is
     * started (UpgradeManager.handleStartUpgrade), every table both databases have gets the
     * legacy rows (the columns both have; a row with the same key replaces the new one); the
     * legacy file is left for show, which EncryptedDatabaseHelper calls after migrate, to delete
     * once all is copied, so it is brought over once. Returns true when an upgrade was
     * started, which tells migrate to finish it once no migration job is left.
     */
    @JvmStatic
    fun migrateLegacyDatabase(context: Context, db: SQLiteDatabase?): Boolean {
        val legacyFile = context.getDatabasePath(LEGACY_DATABASE_NAME)
        if (db == null || !legacyFile.exists()) {
            return false
        }
        Logger.d(Pair.create("UpgradeManager", "migrateLegacyDatabase"), "UPGRADE_DB_OPERATION",
            "legacy database found, start upgrade")
        UpgradeManager.getInstance()
        UpgradeManager.handleStartUpgrade()
        // The legacy file has no password; it is read through its own connection, because the
        // new database is still inside the transaction of its creation, where ATTACH is refused.
        var legacy: SQLiteDatabase? = null
        try {
            legacy = SQLiteDatabase.openDatabase(legacyFile.absolutePath, "", null,
                SQLiteDatabase.OPEN_READONLY, null, null)
            for (table in tableNames(legacy)) {
                val targetColumns = columnNames(db, table)
                // A table the new schema no longer has is left behind.
                if (targetColumns.isEmpty()) continue
                val columns = columnNames(legacy, table).filter { it in targetColumns }
                if (columns.isEmpty()) continue
                copyRows(legacy, db, table, columns)
            }
            // Marked only once everything is copied, so a failed copy leaves the legacy data on disk.
            legacyCopied = true
        } catch (e: Exception) {
            Logger.e(Pair.create("UpgradeManager", "migrateLegacyDatabase"), e, "UPGRADE_DB_OPERATION",
                "legacy database could not be copied")
        } finally {
            legacy?.close()
        }
        return true
    }

    /**
     * The step after MigrationState.migrate on the newly created encrypted database [db]: the
     * legacy file whose rows migrateLegacyDatabase has copied into it is deleted, so a later
     * start does not bring it over again. Nothing is done when no copy was completed.
     */
    @JvmStatic
    fun show(context: Context, db: SQLiteDatabase?) {
        if (!legacyCopied) {
            return
        }
        legacyCopied = false
        val deleted = context.deleteDatabase(LEGACY_DATABASE_NAME)
        Logger.d(Pair.create("UpgradeManager", "migrateLegacyDatabase"), "UPGRADE_DB_OPERATION",
            "legacy database deleted : $deleted")
    }

    /** The data tables of [database], without SQLite's and Android's own tables. */
    private fun tableNames(database: SQLiteDatabase): List<String> {
        val names = ArrayList<String>()
        database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", arrayOf<String>()).use { cursor ->
            while (cursor.moveToNext()) {
                val name = cursor.getString(0)
                if (!name.startsWith("sqlite_") && name != "android_metadata") names.add(name)
            }
        }
        return names
    }

    /** The columns of [table] in [database]; empty when the table does not exist there. */
    private fun columnNames(database: SQLiteDatabase, table: String): List<String> {
        val names = ArrayList<String>()
        database.rawQuery("PRAGMA table_info(\"$table\")", arrayOf<String>()).use { cursor ->
            val nameIndex = cursor.getColumnIndex("name")
            while (cursor.moveToNext()) names.add(cursor.getString(nameIndex))
        }
        return names
    }

    private fun copyRows(from: SQLiteDatabase, to: SQLiteDatabase, table: String, columns: List<String>) {
        val select = columns.joinToString(",", "SELECT ", " FROM \"$table\"") { "\"$it\"" }
        var copied = 0
        from.rawQuery(select, arrayOf<String>()).use { cursor ->
            while (cursor.moveToNext()) {
                val values = ContentValues()
                for (i in columns.indices) {
                    when (cursor.getType(i)) {
                        Cursor.FIELD_TYPE_NULL -> values.putNull(columns[i])
                        Cursor.FIELD_TYPE_INTEGER -> values.put(columns[i], cursor.getLong(i))
                        Cursor.FIELD_TYPE_FLOAT -> values.put(columns[i], cursor.getDouble(i))
                        Cursor.FIELD_TYPE_BLOB -> values.put(columns[i], cursor.getBlob(i))
                        else -> values.put(columns[i], cursor.getString(i))
                    }
                }
                if (to.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1L) copied++
            }
        }
        Logger.d(Pair.create("UpgradeManager", "migrateLegacyDatabase"), "UPGRADE_DB_OPERATION",
            "table $table : $copied rows copied")
    }
}
