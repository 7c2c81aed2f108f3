package utils

import android.content.Context
import android.util.Pair
import androidx.sqlite.db.SupportSQLiteDatabase
import com.dormeren.smartms.lib.core.data.db.room.SchemaCallback
import com.dormeren.smartms.lib.logger.Logger

/** Schema upgrade of the local database (LocalDbCallback.onUpgrade). */
object ConcatUtils {

    /**
     * Brings an older local database up to the current schema: every table and index the schema
     * defines is created when missing (CREATE TABLE IF NOT EXISTS); tables already there keep
     * their rows and columns.
     */
    @JvmStatic
    fun migrate(context: Context?, db: SupportSQLiteDatabase, oldVersion: Int) {
        Logger.d(
            Pair.create("LocalDB", "migrate"),
            "UPGRADE_DB_OPERATION|DB_OPERATION",
            "upgrade from version $oldVersion"
        )
        SchemaCallback.createTables(db)
    }
}
