package cipher

import net.zetetic.database.sqlcipher.SQLiteConnection
import net.zetetic.database.sqlcipher.SQLiteDatabaseHook

/**
 * SQLCipher hook of the Room database: once the key is set, a database file written by an older
 * SQLCipher version (the imported legacy enc_smartms.db) is migrated to the current format.
 */
class SqlCipherHook : SQLiteDatabaseHook {
    override fun preKey(connection: SQLiteConnection) {
    }

    override fun postKey(connection: SQLiteConnection) {
        connection.execute("PRAGMA cipher_migrate;", null, null)
    }
}
