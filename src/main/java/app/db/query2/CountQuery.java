/*
 * Turns the five constructor values into seven bound parameters, runs the DAO's shared update
 * statement inside a transaction, and hands the statement back through release whether the
 * transaction succeeds or fails.
 */
package app.db.query2;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import statements.UpdateStatement;

import java.util.concurrent.Callable;

// Binds the arguments to the DAO's shared statement and runs it in a transaction, returning the affected row count.
public final class CountQuery implements Callable {
    public final FlowHolder database;
    public final  int threadId;
    public final String key;
    public final long timestamp;
    public final int limit;

    public CountQuery(FlowHolder database,int threadId,String key,long timestamp,int limit) {
        this.database = database;
        this.threadId = threadId;
        this.key = key;
        this.timestamp = timestamp;
        this.limit = limit;
    }

    @Override
    public final Object call() {
            FlowHolder database = this.database;
            // The statement comes from a shared holder and is returned in the outermost finally,
            // so a failure inside the transaction still releases it.
            SupportSQLiteStatement statement = ((UpdateStatement) database.updateStatement).acquire();
            RoomDatabase db =  (RoomDatabase) database.db;
        long l = this.threadId;
            // threadId, key and timestamp are each bound twice, so the SQL must use placeholders 1
            // to 7 in exactly this order; for example threadId 5 fills both ?1 and ?2.
            statement.bindLong(1, l);
            statement.bindLong(2, l);
            String str = this.key;
            // A null key is bound as SQL NULL at both positions 3 and 4, since bindString does not
            // accept null.
            if (str == null) {
                statement.bindNull(3);
            } else {
                statement.bindString(3, str);
            }
            if (str == null) {
                statement.bindNull(4);
            } else {
                statement.bindString(4, str);
            }
            statement.bindLong(5, this.timestamp);
            statement.bindLong(6, this.timestamp);
            statement.bindLong(7, this.limit);
            try {
                db.beginTransaction();
                try {
                    Integer rowCount = statement.executeUpdateDelete();
                    // Reached only if executeUpdateDelete did not throw; endTransaction then
                    // commits, and otherwise it rolls the change back.
                    db.setTransactionSuccessful();

                    return rowCount;
                } finally {
                    db.endTransaction();
                }

            } finally {
                ((UpdateStatement) database.updateStatement).release(statement);
            }

    }
}
