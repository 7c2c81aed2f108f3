/*
 * Runs one parameterised update or delete inside a Room transaction, binding agencyId to the
 * statement's first parameter. Kind 0 treats owner as a ProcessDao, builds an SqlStatement over
 * its database and returns the affected row count. Any other kind treats owner as a ScreenBinding,
 * uses its slotDao as the statement and its target as the SchedulingDatabase, and returns
 * Unit.INSTANCE. In both branches the statement is acquired before the transaction begins and
 * released after it ends.
 */
package app.category;

import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.engine.ScreenBinding;

import app.message.db.SqlStatement;
import com.dormeren.smartms.lib.core.data.db.room.dao.ProcessDao;

import kotlin.Unit;

import com.dormeren.smartms.schedulingcore.data.local.db.SchedulingDatabase;

import java.util.concurrent.Callable;

public final class DatabaseCallable implements Callable {
    public final int kind;
    public final Object owner;
    public final long agencyId;

    public DatabaseCallable(Object owner, long agencyId, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.agencyId = agencyId;
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            case 0:
                ProcessDao processDao = (ProcessDao) this.owner;
                // A new SqlStatement is built on each call, with the argument 5 passed as given;
                // acquire and release both go through this same object.
                SharedSQLiteStatement statementPool = new SqlStatement(processDao.database, 5);
                RoomDatabase roomDatabase = processDao.database;
                SupportSQLiteStatement acquire = statementPool.acquire();
                acquire.bindLong(1, this.agencyId);
                try {
                    roomDatabase.beginTransaction();
                    try {
                        // executeUpdateDelete returns the number of rows changed, boxed so call()
                        // can return it as an Object; for example, 0 when no row matches agencyId.
                        Integer valueOf = Integer.valueOf(acquire.executeUpdateDelete());
                        roomDatabase.setTransactionSuccessful();
                        return valueOf;
                    } finally {
                        roomDatabase.endTransaction();
                    }
                } finally {
                    // The outer finally returns the statement to its pool even when
                    // beginTransaction or the update throws.
                    statementPool.release(acquire);
                }
            default:
                ScreenBinding screenBinding = (ScreenBinding) this.owner;
                SharedSQLiteStatement statementPool2 = (SharedSQLiteStatement) screenBinding.slotDao;
                SharedSQLiteStatement statementPool3 = (SharedSQLiteStatement) screenBinding.slotDao;
                RoomDatabase roomDatabase2 = (SchedulingDatabase) screenBinding.target;
                SupportSQLiteStatement acquire2 = statementPool2.acquire();
                acquire2.bindLong(1, this.agencyId);
                try {
                    roomDatabase2.beginTransaction();
                    try {
                        acquire2.executeUpdateDelete();
                        roomDatabase2.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        roomDatabase2.endTransaction();
                    }
                } finally {
                    statementPool3.release(acquire2);
                }
        }
    }
}
