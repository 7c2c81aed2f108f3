/*
 * Deletes assigned_day rows whose timestamp lies between rangeStart and rangeEnd, both ends
 * included, except the timestamps listed in keptDays. The delete runs in one transaction on the
 * database held in holder.value. The SQL is built on each call because the NOT IN list needs one
 * placeholder per kept day. The statement is compiled, bound, executed and then closed.
 */
package app.engine;

import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Unit;


import androidx.room.util.StringUtil;

import com.dormeren.smartms.schedulingcore.data.local.db.SchedulingDatabase;

import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.Callable;

public final class AssignedDayDeleter implements Callable {
    public final MultiTaskHandler holder;
    /**
     * Elements are Long timestamps; a null element is bound as SQL NULL.
     */
    public final HashSet keptDays;
    public final long rangeStart;
    public final long rangeEnd;

    public AssignedDayDeleter(MultiTaskHandler holder, HashSet hashSet, long rangeStart, long rangeEnd) {
        this.holder = holder;
        this.keptDays = hashSet;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
    }

    @Override
    public final Object call() {
        StringBuilder builder = new StringBuilder("DELETE FROM assigned_day where timestamp >= ? and timestamp <= ? AND timestamp NOT IN (");
        HashSet hashSet = this.keptDays;
        // one placeholder per day to keep
        StringUtil.appendPlaceholders(builder, hashSet.size());
        builder.append(")");
        String sql = builder.toString();
        MultiTaskHandler multiTaskHandler = this.holder;

        SupportSQLiteStatement statement = ((SchedulingDatabase) multiTaskHandler.value).compileStatement(sql);
        statement.bindLong(1, this.rangeStart);
        statement.bindLong(2, this.rangeEnd);
        // Indexes 1 and 2 hold the range, so kept days start at 3. With keptDays {100, 200}, the
        // SQL ends in NOT IN (?,?) and 100 and 200 are bound at 3 and 4, in set iteration order.
        int i = 3;
        Iterator it = hashSet.iterator();
        while (it.hasNext()) {
            Long l = (Long) it.next();
            if (l == null) {
                statement.bindNull(i);
            } else {
                statement.bindLong(i, l.longValue());
            }
            i++;
        }
        SchedulingDatabase schedulingDatabase = (SchedulingDatabase) multiTaskHandler.value;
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
                // The statement is closed after the transaction ends. An IOException from close is
                // swallowed, so it cannot replace the result or an earlier exception.
                statement.close();
            } catch (java.io.IOException ignored) {
            }
        }
    }
}
