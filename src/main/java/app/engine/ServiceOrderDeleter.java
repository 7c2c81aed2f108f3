/*
 * Deletes service_order rows that touch the day starting at timestamp, keeping rows whose
 * server_id is listed in serverIds. The delete runs in one transaction on the database held in the
 * ScreenBinding's target. A row matches if it starts within the 86400000 ms (24 h) after
 * timestamp, or if it starts before timestamp and ends after it. The SQL is built on each call to
 * fit one placeholder per kept id.
 */
package app.engine;

import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Unit;


import androidx.room.util.StringUtil;

import com.dormeren.smartms.schedulingcore.data.local.db.SchedulingDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Callable;

public final class ServiceOrderDeleter implements Callable {
    public final ScreenBinding database;
    public final long timestamp;
    /**
     * Elements are Long server ids; a null element is bound as SQL NULL.
     */
    public final ArrayList serverIds;

    public ServiceOrderDeleter(ScreenBinding database, ArrayList arrayList, long timestamp) {
        this.database = database;
        this.serverIds = arrayList;
        this.timestamp = timestamp;
    }

    @Override
    public final Object call() {
        // With T as the timestamp: an order from T-1h to T+1h matches the second clause, one
        // starting at T+23h matches the first, and one starting at T+25h matches neither.
        StringBuilder builder = new StringBuilder("DELETE FROM service_order where ((scheduled_start >= ? and scheduled_start < ? + 86400000) or (scheduled_start < ? and scheduled_end > ?)) AND server_id NOT IN (");
        ArrayList arrayList = this.serverIds;
        // one placeholder per server id to keep
        StringUtil.appendPlaceholders(builder, arrayList.size());
        builder.append(")");
        String sql = builder.toString();
        ScreenBinding serviceOrderDao = this.database;

        SupportSQLiteStatement statement = ((SchedulingDatabase) serviceOrderDao.target).compileStatement(sql);
        long timestamp = this.timestamp;
        // The same timestamp fills all four range placeholders; SQLite adds 86400000 to get the
        // upper bound.
        statement.bindLong(1, timestamp);
        statement.bindLong(2, timestamp);
        statement.bindLong(3, timestamp);
        statement.bindLong(4, timestamp);
        // Ids start at index 5; with serverIds [7, 9], 7 is bound at 5 and 9 at 6.
        int i = 5;
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            Long l = (Long) it.next();
            if (l == null) {
                statement.bindNull(i);
            } else {
                statement.bindLong(i, l.longValue());
            }
            i++;
        }
        SchedulingDatabase schedulingDatabase = (SchedulingDatabase) serviceOrderDao.target;
        schedulingDatabase.beginTransaction();
        try {
            // If the delete throws, setTransactionSuccessful is skipped and endTransaction in
            // finally rolls the transaction back.
            statement.executeUpdateDelete();
            schedulingDatabase.setTransactionSuccessful();
            Unit unit = Unit.INSTANCE;
            return unit;
        } finally {
            schedulingDatabase.endTransaction();
            try {
                // An IOException from close is swallowed, so it cannot mask the delete's result or
                // exception.
                statement.close();
            } catch (java.io.IOException ignored) {
            }
        }
    }
}
