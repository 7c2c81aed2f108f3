package app.contacts.query;

import androidx.room.RoomDatabase;

import app.data.entity.SystemFavoriteContact;
import app.db.insert.AssignedDayDao;
import app.db.insert.MultiTableInsertAdapter;

import java.util.concurrent.Callable;

/**
 * Code 0 inserts the request and returns the new row's Long; any other code counts matching rows
 * and returns an Integer.
 */
public final class CountOrInsertTask implements Callable {
    public final int opCode;
    public final AttachmentRepository holder;
    public final SystemFavoriteContact request;

    public CountOrInsertTask(AttachmentRepository repo, SystemFavoriteContact req, int op) {
        this.opCode = op;
        this.holder = repo;
        this.request = req;
    }

    @Override
    public final Object call() {
        int op = this.opCode;
        switch (op) {
            case 0: {
                RoomDatabase db = (RoomDatabase) this.holder.database;
                // db.r() runs only if the insert returns without throwing. db.m() in the finally
                // always runs.
                db.c();
                try {
                    Object adapter = this.holder.insertAdapter;
                    Object insertResult = ((MultiTableInsertAdapter) adapter).insert(this.request);
                    Long result = (Long) insertResult;
                    db.r();
                    return result;
                } finally {
                    db.m();
                }
            }
            default: {
                RoomDatabase db2 = (RoomDatabase) this.holder.database;
                db2.c();
                try {
                    Object query = this.holder.assignedDayDao;
                    Object countResult = ((AssignedDayDao) query).count(this.request);
                    Integer count = (Integer) countResult;
                    db2.r();
                    return count;
                } finally {
                    db2.m();
                }
            }
        }
    }
}
