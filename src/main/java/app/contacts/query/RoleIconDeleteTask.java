package app.contacts.query;

import androidx.room.RoomDatabase;

import K1.i_2;

import app.db.insert.MultiTableInsertAdapter;
import app.util6.ActivityHelper;
import app.text.StringFormatter;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Code 0 queries all given ids; any other code deletes the role icons with those ids and returns
 * the count.
 */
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
                db.c();
                try {
                    Object result = ((MultiTableInsertAdapter) this.holder.secondary).queryAll(this.ids);
                    Zl.c_2 booleanResult = (Zl.c_2) result;
                    db.r();
                    return booleanResult;
                } finally {
                    db.m();
                }
            }
            default: {
                StringBuilder builder = StringFormatter.newBuilder("DELETE FROM role_icon WHERE role_icon_id IN (");
                int size = this.ids.size();
                // One placeholder is appended per id, so the binds below must cover exactly
                // ids.size() positions.
                ActivityHelper.appendPlaceholders(size, builder);
                String sql = builder.append(")").toString();
                List list = this.ids;
                RoomDatabase db2 = (RoomDatabase) this.holder.primary;
                i_2 stmt = db2.e(sql);
                // Bind positions are 1-based, so the first id goes to position 1.
                int index = 1;
                for (Object idObj : list) {
                    Integer id = (Integer) idObj;
                    // Null ids are bound as null rather than skipped, keeping positions aligned
                    // with the placeholders.
                    if (id == null) {
                        stmt.N(index);
                    } else {
                        stmt.s(index, id.intValue());
                    }
                    ++index;
                }
                db2.c();
                try {
                    int updates = stmt.m();
                    Integer result = Integer.valueOf(updates);
                    db2.r();
                    return result;
                } finally {
                    db2.h();
                }
            }
        }
    }
}
