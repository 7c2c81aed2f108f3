/*
 * Opens a legacy SQLCipher database once, before Room takes over, and gives access to the shared
 * Room database. The constructor acts only when the Room file "smartms_room_db.db" is missing but
 * an older "enc_smartms.db" or "smartms.db" file is present. In that case it opens
 * "enc_smartms.db" through EncryptedDatabaseHelper, keyed with the data secret, and closes it
 * again. That open runs the helper's create or upgrade path and, with it, the migration.
 * getInstance builds one shared instance lazily, and getDatabase returns a writable database from
 * DatabaseProvider.
 */
package app.db2;



import core.SdkEnvironment;

import database.DatabaseProvider;

import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;




import android.content.Context;

import com.dormeren.smartms.lib.crypto.crypto.data.DataSecretProvider;

import java.util.concurrent.TimeUnit;

import net.zetetic.database.sqlcipher.SQLiteOpenHelper;

public class DatabaseManager {
    public static DatabaseManager instance;

    public DatabaseManager() {
        final Context context = SdkEnvironment.sdkState.context;
        // Once the Room file exists, construction does nothing, so the legacy open happens at most
        // until Room has created its file.
        if (!context.getDatabasePath("smartms_room_db.db").exists()) {
            if (context.getDatabasePath("enc_smartms.db").exists() || context.getDatabasePath("smartms.db").exists()) {
                final SupportSQLiteOpenHelper.Configuration customConfig = SupportSQLiteOpenHelper.Configuration.builder(context).name("enc_smartms.db").callback(new LocalDbCallback()).noBackupDirectory(false).build();
                // The SQLCipher native library has to be loaded before the helper touches the
                // database.
                System.loadLibrary("sqlcipher");
                final SQLiteOpenHelper sqLiteOpenHelper = new EncryptedDatabaseHelper(
                        customConfig.context,
                        customConfig.name,
                        customConfig.callback,
                        new DataSecretProvider(customConfig.context).getOrCreateDataSecret().asString()
                );
                // Opens the database for writing under the helper's own lock, then closes it.
                synchronized (sqLiteOpenHelper) {
                    try {
                        // Opening for writing is what makes the helper run onCreate or onUpgrade.
                        // The finally block closes the helper even if that open throws.
                        sqLiteOpenHelper.getWritableDatabase();
                    } finally {
                        sqLiteOpenHelper.close();
                    }
                }
            }
        }
    }

    public static DatabaseManager getInstance() {
        synchronized (DatabaseManager.class) {
            // The null check sits inside the class lock, so two threads can't both run the costly
            // constructor.
            if (instance == null)
                instance = new DatabaseManager();
        }
        return instance;
    }

    public static SupportSQLiteDatabase getDatabase() {
        return DatabaseProvider.Companion.getInstance(SdkEnvironment.sdkState.context).getOpenHelper().getWritableDatabase();
    }

    /**
     * nanoTime is a monotonic clock, not wall time, so this suits measuring intervals only; for
     * example 1,500,000 ns becomes 1500 µs.
     */
    public static long currentTimeMicros() {
        return TimeUnit.NANOSECONDS.toMicros(System.nanoTime());
    }

    /**
     * Does nothing, so EncryptedDatabaseHelper.onCreate can pass an instance without re-entering
     * the legacy open above.
     */
    public DatabaseManager(final int kind) {
    }
}
