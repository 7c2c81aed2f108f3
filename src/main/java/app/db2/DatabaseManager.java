package app.db2;

import license.CallStarter;
import license.NumberWidget;

import app.http.NetworkStateProvider;

import core.SdkEnvironment;

import database.DatabaseProvider;

import sqldb.DatabaseParams;
import androidx.sqlite.db.SupportSQLiteDatabase;

import text.SensitiveText;

import viewcompat.ViewCompatHelper;
import viewcompat.WindowInsetsWrapper;

import state.StateProvider;

import android.content.Context;
import android.view.View;

import com.dormeren.smartms.lib.crypto.crypto.data.DataSecretProvider;

import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.TimeUnit;

import net.zetetic.database.sqlcipher.SQLiteOpenHelper;

public class DatabaseManager implements NetworkStateProvider, StateProvider, NumberWidget {
    public static DatabaseManager instance;

    /**
     * Only opens the legacy encrypted database when the newer room database file does not exist
     * yet but a legacy file does.
     */
    public DatabaseManager() {
        final Context context = SdkEnvironment.sdkState.context;
        if (!context.getDatabasePath("smartms_room_db.db").exists()) {
            if (context.getDatabasePath("enc_smartms.db").exists() || context.getDatabasePath("smartms.db").exists()) {
                final DatabaseParams customConfig = new DatabaseParams(context, "enc_smartms.db", new LocalDbCallback(), false, false);
                // The sqlcipher native library has to be loaded before the encrypted helper is
                // created.
                System.loadLibrary("sqlcipher");
                final SQLiteOpenHelper sqLiteOpenHelper = new EncryptedDatabaseHelper(
                        customConfig.context,
                        customConfig.name,
                        customConfig.config,
                        new DataSecretProvider(customConfig.context).getOrCreateDataSecret().asString()
                );
                // Runs sqLiteOpenHelper.a(true) under the helper's own lock.
                synchronized (sqLiteOpenHelper) {
                    sqLiteOpenHelper.a(true);
                }
            }
        }
    }

    /**
     * Lazy singleton guarded by the class lock; the constructor may open the legacy database, so
     * it runs only once.
     */
    public static DatabaseManager getInstance() {
        synchronized (DatabaseManager.class) {
            if (instance == null)
                instance = new DatabaseManager();
        }
        return instance;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    public boolean isSensitiveText(final CharSequence text) {
        return text instanceof SensitiveText;
    }

    public static SupportSQLiteDatabase getDatabase() {
        return DatabaseProvider.Companion.getInstance(SdkEnvironment.sdkState.context).getOpenHelper().getWritableDatabase();
    }

    @Override
    public Object createMap() {
        return new ConcurrentSkipListMap();
    }

    @Override
    public WindowInsetsWrapper applyWindowInsets(final View view, final WindowInsetsWrapper insets, final CallStarter padding) {
        // Bottom, start and end insets are added to the existing padding, so applying twice with
        // the same CallStarter counts them twice.
        padding.bottom += insets.getBottom();
        final WeakHashMap<?, ?> viewTags = ViewCompatHelper.tags;
        final boolean rtl = view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        int systemWindowInsetLeft = insets.getLeft();
        int systemWindowInsetRight = insets.getRight();
        // In right-to-left layouts the start edge is the right side.
        padding.start += rtl ? systemWindowInsetRight : systemWindowInsetLeft;
        padding.end += rtl ? systemWindowInsetLeft : systemWindowInsetRight;
        view.setPaddingRelative(padding.start, padding.top, padding.end, padding.bottom);
        return insets;
    }

    @Override
    public void shutdown() {

    }

    /**
     * Based on nanoTime, so the value is only useful for measuring intervals, not as wall-clock
     * time.
     */
    public static long currentTimeMicros() {
        return TimeUnit.NANOSECONDS.toMicros(System.nanoTime());
    }

    /**
     * This constructor does nothing and skips the legacy database check.
     */
    public DatabaseManager(final int kind) {
    }
}
