/*
 * Carries a list of role icon ids for one of two writes on the DataHolder's primary Room database.
 * With opCode 0 the whole list goes to the holder's secondary insert adapter. Any other code
 * deletes the role_icon rows whose role_icon_id is in the list and returns how many were removed.
 */
package app.contacts.query;

import androidx.room.RoomDatabase;

import androidx.sqlite.db.SupportSQLiteStatement;

import app.db.insert.MultiTableInsertAdapter;
import androidx.room.util.StringUtil;
import text.StringFormatter;

import java.util.List;
import java.util.concurrent.Callable;

public final class RoleIconDeleteTask implements Callable {
    public final int opCode;
    public final DataHolder holder;
    public final List ids;

    public RoleIconDeleteTask(DataHolder holder, List ids, int opCode) {
        this.opCode = opCode;
        this.holder = holder;
        this.ids = ids;
    }

    @Override
    public final Object call() {
        switch (this.opCode) {
            case 0: {
                RoomDatabase db = (RoomDatabase) this.holder.primary;
                db.beginTransaction();
                try {
                    // Op 0 is the DAO's insert-all (a Room EntityInsertionAdapter) in one transaction.
                    ((MultiTableInsertAdapter) this.holder.secondary).insert(this.ids);
                    db.setTransactionSuccessful();
                    return kotlin.Unit.INSTANCE;
                } finally {
                    db.endTransaction();
                }
            }
            default: {
                // The SQL is built on each call with one placeholder per id, so three ids give
                // DELETE FROM role_icon WHERE role_icon_id IN (?,?,?).
                StringBuilder builder = StringFormatter.newBuilder("DELETE FROM role_icon WHERE role_icon_id IN (");
                int size = this.ids.size();
                StringUtil.appendPlaceholders(builder, size);
                String sql = builder.append(")").toString();
                List list = this.ids;
                RoomDatabase db2 = (RoomDatabase) this.holder.primary;
                SupportSQLiteStatement stmt = db2.compileStatement(sql);
                // SQLite parameters are 1-based. Each element must be an Integer or the cast
                // throws, and a null element is bound as SQL NULL, which matches no row under IN.
                int index = 1;
                for (Object idObj : list) {
                    Integer id = (Integer) idObj;
                    if (id == null) {
                        stmt.bindNull(index);
                    } else {
                        stmt.bindLong(index, id.intValue());
                    }
                    ++index;
                }
                // Only execution runs inside the transaction. The row count is returned only after
                // setTransactionSuccessful, and endTransaction rolls back if executeUpdateDelete
                // throws.
                db2.beginTransaction();
                try {
                    int updates = stmt.executeUpdateDelete();
                    Integer result = Integer.valueOf(updates);
                    db2.setTransactionSuccessful();
                    return result;
                } finally {
                    db2.endTransaction();
                }
            }
        }
    }
}
