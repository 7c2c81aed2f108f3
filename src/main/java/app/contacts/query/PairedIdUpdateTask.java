/*
 * Runs one pooled two-parameter update or delete statement inside a Room transaction and returns
 * the affected row count as an Integer. The constructor used fixes opCode. The ContactCache form
 * sets 0 and uses the cache's statements and database. The DataHolder form sets 1 and uses the
 * holder's fallback statement and primary database.
 */
package app.contacts.query;

import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

import app.db.insert.SqlStatements;

import java.util.concurrent.Callable;

public final class PairedIdUpdateTask implements Callable {
    public final int opCode;
    public final Object owner;
    public final int primaryId;
    public final long secondaryId;

    public PairedIdUpdateTask(ContactCache cache, int pId, long sId) {
        this.opCode = 0;
        this.owner = cache;
        this.primaryId = pId;
        this.secondaryId = sId;
    }

    public PairedIdUpdateTask(DataHolder holder, long sId, int pId) {
        this.opCode = 1;
        this.owner = holder;
        this.secondaryId = sId;
        this.primaryId = pId;
    }

    @Override
    public final Object call() {
        switch (this.opCode) {
            case 0: {
                ContactCache cache = (ContactCache) this.owner;
                SharedSQLiteStatement pool = (SqlStatements) cache.statements;
                RoomDatabase db = (RoomDatabase) cache.database;
                SupportSQLiteStatement stmt = pool.acquire();
                // Op 0 binds primaryId to the first parameter and secondaryId to the second, so
                // new PairedIdUpdateTask(cache, 5, 9L) binds 5 then 9.
                stmt.bindLong(1, this.primaryId);
                stmt.bindLong(2, this.secondaryId);
                // The outer finally returns the statement to the shared pool even when the update
                // or the transaction throws. The inner finally ends the transaction, which commits
                // only if setTransactionSuccessful was reached.
                try {
                    db.beginTransaction();
                    try {
                        Integer result = Integer.valueOf(stmt.executeUpdateDelete());
                        db.setTransactionSuccessful();
                        return result;
                    } finally {
                        db.endTransaction();
                    }
                } finally {
                    pool.release(stmt);
                }
            }
            default: {
                DataHolder holder = (DataHolder) this.owner;
                SharedSQLiteStatement pool2 = (SqlStatements) holder.fallback;
                RoomDatabase db2 = (RoomDatabase) holder.primary;
                SupportSQLiteStatement stmt2 = pool2.acquire();
                // Op 1 reverses the order: new PairedIdUpdateTask(holder, 9L, 5) binds 9 to the
                // first parameter and 5 to the second.
                stmt2.bindLong(1, this.secondaryId);
                stmt2.bindLong(2, this.primaryId);
                try {
                    db2.beginTransaction();
                    try {
                        Integer result2 = Integer.valueOf(stmt2.executeUpdateDelete());
                        db2.setTransactionSuccessful();
                        return result2;
                    } finally {
                        db2.endTransaction();
                    }
                } finally {
                    pool2.release(stmt2);
                }
            }
        }
    }
}
