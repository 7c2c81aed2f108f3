/*
 * Runs one of three bulk database writes, each inside its own Room transaction, and returns the
 * count that write reports as an Integer. The kind given at construction picks the branch: 0
 * deletes attachment rows whose attachment_id is in the id list, 1 deletes voip_session rows whose
 * ref_message_id is in the list, and any other value passes the whole list to the batch handler of
 * the database object. The two delete branches size their IN clause from the list, bind each id in
 * list order, and then execute the compiled statement.
 */
package app.message.db;

import androidx.sqlite.db.SupportSQLiteStatement;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import app.util6.ActivityHelper;
import androidx.room.RoomDatabase;
import app.db.insert.AssignedDayDao;
import text.StringFormatter;

public final class DeleteCallable implements Callable {
    /**
     * Selects the branch in call(); 0 and 1 pick the two deletes, and every other value goes to
     * the batch handler.
     */
    public final int kind;
    public final AccountAvailabilityCallback database;
    /**
     * Each element is cast to Integer while binding, so an element of any other type fails with
     * ClassCastException before anything is executed.
     */
    public final List ids;

    public DeleteCallable(AccountAvailabilityCallback database, List ids, int index) {
        this.kind = index;
        this.database = database;
        this.ids = ids;
    }

    @Override
    public final Object call() {
        switch (kind) {
            case 0: {
                StringBuilder builder = StringFormatter.newBuilder("DELETE FROM attachments WHERE attachment_id IN (");
                List ids = this.ids;
                // The bind loop below fills positions 1 through ids.size(), so the parameter list
                // appended here has to hold exactly that many slots.
                ActivityHelper.appendPlaceholders(ids.size(), builder);
                builder.append(") ");
                String sql = builder.toString();
                AccountAvailabilityCallback database = this.database;
                SupportSQLiteStatement statement = ((RoomDatabase) database.roomDatabase).compileStatement(sql);
                // SQLite bind positions are 1-based. For ids [4, null, 9] the loop binds 4 at
                // position 1, NULL at 2 and 9 at 3; a NULL inside IN matches no row.
                int bindIndex = 1;
                Iterator iterator = ids.iterator();
                while (true) {
                    boolean hasNext = iterator.hasNext();
                    if (!hasNext) {
                        break;
                    }
                    Object item = iterator.next();
                    Integer value = (Integer) item;
                    if (value == null) {
                        statement.bindNull(bindIndex);
                    } else {
                        int val = value.intValue();
                        statement.bindLong(bindIndex, val);
                    }
                    int nextIndex = bindIndex + 1;
                    bindIndex = nextIndex;
                }

                RoomDatabase roomDatabase = (RoomDatabase) database.roomDatabase;
                roomDatabase.beginTransaction();
                Integer result;
                try {
                    // executeUpdateDelete returns the number of rows removed.
                    // setTransactionSuccessful runs only after it succeeds, so an exception leaves
                    // the transaction unmarked and endTransaction does not commit the delete.
                    int val = statement.executeUpdateDelete();
                    result = Integer.valueOf(val);
                    roomDatabase.setTransactionSuccessful();
                } finally {
                    roomDatabase.endTransaction();
                }

                return result;
            }

            case 1: {
                StringBuilder builder = StringFormatter.newBuilder("DELETE FROM voip_session WHERE ref_message_id IN (");
                List ids = this.ids;
                ActivityHelper.appendPlaceholders(ids.size(), builder);
                // Same bind-then-execute steps as the attachments branch, applied to voip_session
                // rows keyed by message id.
                builder.append(")");
                String sql = builder.toString();
                AccountAvailabilityCallback database = this.database;
                SupportSQLiteStatement statement = ((RoomDatabase) database.roomDatabase).compileStatement(sql);
                int bindIndex = 1;
                Iterator iterator = ids.iterator();
                while (true) {
                    boolean hasNext = iterator.hasNext();
                    if (!hasNext) {
                        break;
                    }
                    Object item = iterator.next();
                    Integer value = (Integer) item;
                    if (value == null) {
                        statement.bindNull(bindIndex);
                    } else {
                        int val = value.intValue();
                        statement.bindLong(bindIndex, val);
                    }
                    int nextIndex = bindIndex + 1;
                    bindIndex = nextIndex;
                }

                RoomDatabase roomDatabase = (RoomDatabase) database.roomDatabase;
                roomDatabase.beginTransaction();
                Integer result;
                try {
                    int val = statement.executeUpdateDelete();
                    result = Integer.valueOf(val);
                    roomDatabase.setTransactionSuccessful();
                } finally {
                    roomDatabase.endTransaction();
                }

                return result;
            }

            default: {
                AccountAvailabilityCallback database = this.database;
                RoomDatabase roomDatabase = (RoomDatabase) database.roomDatabase;
                roomDatabase.beginTransaction();

                try {
                    // The handler's int result is returned from inside try; finally still ends the
                    // transaction, which commits because setTransactionSuccessful ran first.
                    int result = ((AssignedDayDao) database.batchInsertDao).handleMultiple(this.ids);
                    roomDatabase.setTransactionSuccessful();
                    return result;
                } finally {
                    roomDatabase.endTransaction();
                }
            }
        }
    }
}
