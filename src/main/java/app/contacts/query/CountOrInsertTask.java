package app.contacts.query;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;

import app.data.entity.SystemFavoriteContact;
import app.db.insert.MultiTableInsertAdapter;
import com.dormeren.smartms.lib.core.data.db.room.dao.SysFavoriteContactDao;

import java.util.concurrent.Callable;

/**
 * The write callables of the sys_favorite_contact DAO. Code 0 inserts the favorite and returns the
 * new row's Long; any other code deletes it and returns the Integer count of deleted rows.
 */
public final class CountOrInsertTask implements Callable {
    public final int opCode;
    public final SysFavoriteContactDao holder;
    public final SystemFavoriteContact request;

    public CountOrInsertTask(SysFavoriteContactDao dao, SystemFavoriteContact req, int op) {
        this.opCode = op;
        this.holder = dao;
        this.request = req;
    }

    @Override
    public final Object call() {
        RoomDatabase db = this.holder.db;
        switch (this.opCode) {
            case 0: {
                // setTransactionSuccessful runs only if the insert returns without throwing;
                // endTransaction in the finally always runs.
                db.beginTransaction();
                try {
                    MultiTableInsertAdapter adapter = this.holder.insertAdapter;
                    Long result = adapter.insertAndReturnId(this.request);
                    db.setTransactionSuccessful();
                    return result;
                } finally {
                    db.endTransaction();
                }
            }
            default: {
                db.beginTransaction();
                try {
                    EntityDeletionOrUpdateAdapter deleteAdapter = this.holder.deleteAdapter;
                    Integer count = deleteAdapter.handle(this.request);
                    db.setTransactionSuccessful();
                    return count;
                } finally {
                    db.endTransaction();
                }
            }
        }
    }
}
