package logging;

import android.util.Pair;

import com.dormeren.smartms.lib.logger.Logger;

import net.zetetic.database.sqlcipher.SQLiteConnection;
import net.zetetic.database.sqlcipher.SQLiteDatabaseHook;

/**
 * The sqlcipher hook of the encrypted database (EncryptedDatabaseHelper): it runs around the
 * keying of each connection and only logs it.
 */
public final class ErrorLogger implements SQLiteDatabaseHook {

    @Override
    public void preKey(SQLiteConnection connection) {
        Logger.d(Pair.create("EncryptedDatabaseHelper", "preKey"), "DATABASE", "keying the database connection");
    }

    @Override
    public void postKey(SQLiteConnection connection) {
        Logger.d(Pair.create("EncryptedDatabaseHelper", "postKey"), "DATABASE", "database connection keyed");
    }

    /** A file store write or object read of app.util3.AppHelper failed (the caller passes no detail). */
    public static void logFault() {
        Logger.e(Pair.create("AppHelper", "fileFault"), "file operation failed");
    }

    /** A text read of app.util3.AppHelper failed; the caller returns "" then. */
    public static void logReadFault() {
        Logger.e(Pair.create("AppHelper", "read"), "file read failed");
    }
}
