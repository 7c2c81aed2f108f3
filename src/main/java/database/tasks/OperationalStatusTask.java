/*
 * Runs a write between the database's c and m calls: kind 0 passes the id list to the repository's
 * insert adapter and returns its InsertResult, while any other kind deletes the rows whose
 * server_id is in the list and returns the Integer from the statement's m call.
 */
package database.tasks;

import androidx.room.RoomDatabase;

import K1.i_2;

import app.util6.ActivityHelper;

import results.InsertResult;

import app.db.insert.MultiTableInsertAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import text.StringFormatter;

public final class OperationalStatusTask implements Callable {
    public final int kind;
    public final OperationalStatusStore repository;
    public final List ids;

    public OperationalStatusTask(OperationalStatusStore repository, ArrayList ids, int kind) {
        this.kind = kind;
        this.repository = repository;
        this.ids = ids;
    }

    @Override
    public final Object call() {
        switch(this.kind) {
            case 0 :
                OperationalStatusStore repo = this.repository;
                RoomDatabase dbRoom = (RoomDatabase) repo.database;
                // r is reached only if insert returns normally, while m in the finally block runs
                // on both success and failure.
                dbRoom.c();
                try {
                    InsertResult obj = ((MultiTableInsertAdapter) repo.insertAdapter).insert(this.ids);
                    dbRoom.r();
                    return obj;
                } finally {
                    dbRoom.m();
                }
            default:
        }

        StringBuilder de = StringFormatter.newBuilder("DELETE FROM operational_status WHERE server_id IN (");
        List codes = this.ids;
        // The placeholder count follows the list size, which must match the number of values bound
        // in the loop below.
        ActivityHelper.appendPlaceholders(codes.size(), de);
        de.append(")");
        final String sql = de.toString();
        OperationalStatusStore repo = this.repository;
        final i_2 stmt = ((RoomDatabase) repo.database).e(sql);
        // Bind positions start at 1; for ids [7, null] the loop calls s(1, 7) and then N(2).
        int i = 1;
        // Elements are cast to Long, so a list holding any other type throws ClassCastException
        // here.
        for (Long id: (List<Long>) codes) {
            if (id == null) {
                stmt.N(i);
            } else {
                stmt.s(i, id);
            }
            i++;
        }
        RoomDatabase dbRoom = (RoomDatabase) repo.database;
        dbRoom.c();
        try {
            final Integer result = stmt.m();
            dbRoom.r();
            return result;
        } finally {
            dbRoom.m();
        }
    }

}
