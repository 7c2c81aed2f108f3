/*
 * Each call borrows the pooled statement, binds the timestamp as its single parameter, runs it as
 * an update or delete in its own transaction and returns Unit.INSTANCE. The two branches differ
 * only in which pooled statement they take, so the SQL that runs is fixed by the statement objects
 * the merger holds.
 */
package app.engine;

import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.SharedSQLiteStatement;

import kotlin.Unit;

import com.dormeren.smartms.schedulingcore.data.local.db.SchedulingDatabase;

import java.util.concurrent.Callable;

/**
 * Runs a pooled single-parameter delete, bound to timestamp, inside a transaction. Kind 0 uses
 * holder.sink and other kinds use holder.props, both against holder.uniqueSessionId (the database).
 */
public final class ParamDeleteTask implements Callable {
    /**
     * 0 selects sink; every other value falls to the default branch and uses props.
     */
    public final int kind;
    public final UserPropertyMerger holder;
    public final long timestamp;

    public ParamDeleteTask(UserPropertyMerger userPropertyMerger, long timestamp, int kind) {
        this.kind = kind;
        this.holder = userPropertyMerger;
        this.timestamp = timestamp;
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            case 0: {
                UserPropertyMerger userPropertyMerger = this.holder;
                SharedSQLiteStatement pooledStatement = (SharedSQLiteStatement) userPropertyMerger.sink;

                SchedulingDatabase schedulingDatabase = (SchedulingDatabase) userPropertyMerger.uniqueSessionId;
                // acquire hands out a statement that belongs to the pool. It goes back through
                // release in the outer finally, even if the transaction fails.
                SupportSQLiteStatement statement = pooledStatement.acquire();
                // Binding replaces any value left from an earlier call, since the pooled statement
                // is reused.
                statement.bindLong(1, this.timestamp);
                Unit unit;
                try {
                    schedulingDatabase.beginTransaction();
                    try {
                        statement.executeUpdateDelete();
                        schedulingDatabase.setTransactionSuccessful();
                        unit = Unit.INSTANCE;
                    } finally {
                        // The transaction is closed before the statement is released. An exception
                        // from the delete skips setTransactionSuccessful, is rolled back here, and
                        // then propagates.
                        schedulingDatabase.endTransaction();
                    }
                } finally {
                    pooledStatement.release(statement);
                }
                return unit;
            }

            default: {
                UserPropertyMerger userPropertyMerger = this.holder;
                SharedSQLiteStatement pooledStatement = (SharedSQLiteStatement) userPropertyMerger.props;

                SchedulingDatabase schedulingDatabase = (SchedulingDatabase) userPropertyMerger.uniqueSessionId;
                SupportSQLiteStatement statement = pooledStatement.acquire();
                statement.bindLong(1, this.timestamp);
                Unit unit;
                try {
                    schedulingDatabase.beginTransaction();
                    try {
                        statement.executeUpdateDelete();
                        schedulingDatabase.setTransactionSuccessful();
                        unit = Unit.INSTANCE;
                    } finally {
                        schedulingDatabase.endTransaction();
                    }
                } finally {
                    // Same acquire, bind, transaction and release order as the kind 0 branch,
                    // applied to props.
                    pooledStatement.release(statement);
                }
                return unit;
            }
        }
    }
}
