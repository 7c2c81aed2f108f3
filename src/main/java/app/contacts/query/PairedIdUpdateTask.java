package app.contacts.query;

import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomDatabase;

import K1.i_2;

import app.db.insert.SqlStatements;

import java.util.concurrent.Callable;

/**
 * The constructor used picks the variant: (cache, int, long) sets code 0 and (holder, long, int)
 * sets code 1.
 */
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
                i_2 stmt = pool.a();
                // Code 0 binds the primary id first and the secondary id second. The other variant
                // binds them in the reverse order.
                stmt.s(1, this.primaryId);
                stmt.s(2, this.secondaryId);
                try {
                    // r() is reached only when m() on the statement succeeds. The inner finally
                    // always calls db.m(), and the outer finally always returns the statement to
                    // the pool, even on failure.
                    db.c();
                    try {
                        Integer result = Integer.valueOf(stmt.m());
                        db.r();
                        return result;
                    } finally {
                        db.m();
                    }
                } finally {
                    pool.j(stmt);
                }
            }
            default: {
                DataHolder holder = (DataHolder) this.owner;
                SharedSQLiteStatement pool2 = (SqlStatements) holder.fallback;
                RoomDatabase db2 = (RoomDatabase) holder.primary;
                i_2 stmt2 = pool2.a();
                stmt2.s(1, this.secondaryId);
                stmt2.s(2, this.primaryId);
                try {
                    db2.c();
                    try {
                        Integer result2 = Integer.valueOf(stmt2.m());
                        db2.r();
                        return result2;
                    } finally {
                        db2.m();
                    }
                } finally {
                    pool2.j(stmt2);
                }
            }
        }
    }
}
