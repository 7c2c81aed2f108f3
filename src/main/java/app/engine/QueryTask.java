/*
 * Runs a prepared RoomSQLiteQuery against the scheduling database held in holder.uniqueSessionId
 * and converts the cursor. Kind 0 reads a single nullable Integer; any other kind maps every row
 * to an OrderUpdate list. The cursor is closed on both the return path and the exception path. The
 * query goes back to Room's pool only when the task itself is finalized.
 */
package app.engine;

import androidx.room.RoomSQLiteQuery;

import androidx.room.util.CursorUtil;

import androidx.room.util.DBUtil;

import app.engine.model.OrderUpdate;

import android.database.Cursor;

import com.dormeren.smartms.schedulingcore.data.local.db.SchedulingDatabase;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class QueryTask implements Callable {
    public final int kind;
    public final UserPropertyMerger holder;
    /**
     * Owned by this task and released in finalize, not at the end of call, so call can run more
     * than once on it.
     */
    public final RoomSQLiteQuery query;

    public QueryTask(UserPropertyMerger userPropertyMerger, RoomSQLiteQuery sqlQuery, int kind) {
        this.kind = kind;
        this.holder = userPropertyMerger;
        this.query = sqlQuery;
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            case 0: {
                Cursor cursor = DBUtil.query((SchedulingDatabase) this.holder.uniqueSessionId, this.query, false);
                try {
                    // No rows and a NULL first column both give null; otherwise the first column
                    // of the first row is returned.
                    if (cursor.moveToFirst() && !cursor.isNull(0)) {
                        Integer count = Integer.valueOf(cursor.getInt(0));
                        cursor.close();
                        return count;
                    }
                    cursor.close();
                    return null;
                } catch (Throwable throwable) {
                    cursor.close();
                    throw throwable;
                }
            }

            default: {
                Cursor cursor = DBUtil.query((SchedulingDatabase) this.holder.uniqueSessionId, this.query, false);
                try {
                    // Column indexes are looked up by name once, before the loop; a missing column
                    // throws IllegalArgumentException before any row is read.
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
                    int serviceOrderIndex = CursorUtil.getColumnIndexOrThrow(cursor, "service_order");
                    int serviceNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "service_name");
                    int processUuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "process_uuid");
                    int actionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "action");
                    int readIndex = CursorUtil.getColumnIndexOrThrow(cursor, "read");
                    // Sized to the row count, so the list doesn't need to grow while rows are
                    // added.
                    ArrayList arrayList = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        OrderUpdate orderUpdate = new OrderUpdate();
                        orderUpdate.id = cursor.getLong(idIndex);
                        orderUpdate.timestamp = cursor.getLong(timestampIndex);
                        orderUpdate.serviceOrder = cursor.getLong(serviceOrderIndex);
                        String str = null;
                        // service_name and process_uuid may be NULL and become null fields; each
                        // is checked with isNull before it is read.
                        orderUpdate.serviceName = cursor.isNull(serviceNameIndex) ? null : cursor.getString(serviceNameIndex);
                        if (!cursor.isNull(processUuidIndex)) {
                            str = cursor.getString(processUuidIndex);
                        }
                        orderUpdate.processUuid = str;
                        boolean read = false;
                        orderUpdate.action = cursor.getInt(actionIndex);
                        // read is stored as an integer, and any nonzero value counts as true: 2
                        // gives true and 0 gives false.
                        if (cursor.getInt(readIndex) != 0) {
                            read = true;
                        }
                        orderUpdate.read = read;
                        arrayList.add(orderUpdate);
                    }
                    cursor.close();
                    return arrayList;
                } catch (Throwable throwable) {
                    cursor.close();
                    throw throwable;
                }
            }
        }
    }

    /**
     * Both kinds release the query the same way. After release Room may hand the query object out
     * again, so call must not run on this task afterwards.
     */
    public final void finalize() {
        switch (this.kind) {
            case 0:
                this.query.release();
                return;
            default:
                this.query.release();
                return;
        }
    }
}
