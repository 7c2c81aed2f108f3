/*
 * Runs one prepared Room query on the owner DAO's database when called and maps the rows, with
 * queryKind choosing the mapping. Kinds 0 and 2 read column 0 of each row into a list of nullable
 * Long values. Kind 1 builds a GmkEntity for each row, and any other kind builds one from the
 * first row only, or returns null. Every branch closes the cursor and releases the query in
 * finally, so a second call would run a query already handed back to Room's pool.
 */
package app.db.contactgroup;

import androidx.room.RoomSQLiteQuery;
import persistence.Database;

import app.data.entity.GmkEntity;

import androidx.room.util.CursorUtil;

import androidx.room.util.DBUtil;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class
ContactGroupQuery implements
        Callable {
    /**
     * Owned by this task: it is released after the single run in call().
     */
    public final RoomSQLiteQuery query;
    /**
     * Selects the branch in call(): 0 and 2 give a List of Long, 1 gives a List of GmkEntity, and
     * anything else gives a single GmkEntity or null.
     */
    public final int queryKind;
    /**
     * Supplies the database the query runs on, through its database field.
     */
    public final GmkDao owner;

    public ContactGroupQuery(GmkDao gmk, RoomSQLiteQuery sqlQuery, int queryKind) {
        this.queryKind = queryKind;

        this.owner = gmk;
        this.query = sqlQuery;
    }

    @Override
    public final Object call() {
        switch (queryKind) {
            case 0: {
                ArrayList arrayList;
                RoomSQLiteQuery sqlQuery = query;
                // The false argument tells DBUtil not to copy the cursor into memory, so rows are
                // read straight from the database cursor.
                Cursor cursor = DBUtil.query((Database) this.owner.database, sqlQuery, false);
                try {
                    // The list is sized from the row count so it does not regrow; an empty result
                    // gives an empty list, not null.
                    arrayList = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // Only column 0 is read, by position, so the query must select the id
                        // first; a SQL NULL there becomes a null element.
                        arrayList.add((cursor.isNull(0) ? null : Long.valueOf(cursor.getLong(0))));
                    }
                    return arrayList;
                } finally {
                    cursor.close();
                    sqlQuery.release();
                }
            }
            case 1: {
                Cursor cursor = DBUtil.query((Database) this.owner.database, this.query, false);
                try {
                    // Columns are looked up by name once, before the loop; a missing column throws
                    // before any row is read.
                    int groupIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "contact_group_id");
                    int timestampColumn = CursorUtil.getColumnIndexOrThrow(cursor, "cug_timestamp");
                    int imessageColumn = CursorUtil.getColumnIndexOrThrow(cursor, "gmk_imessage");
                    int valueColumn = CursorUtil.getColumnIndexOrThrow(cursor, "gmk_value");
                    int gmkIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "gmk_id");
                    int randColumn = CursorUtil.getColumnIndexOrThrow(cursor, "gmk_rand");
                    int csbIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "csb_id");
                    int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "_id");

                    ArrayList arrayList = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // Only these two columns are read without an isNull check; the five text
                        // columns keep SQL NULL as null.
                        int groupId = cursor.getInt(groupIdColumn);
                        long timestamp = cursor.getLong(timestampColumn);
                        String imessage = cursor.isNull(imessageColumn) ? null : cursor.getString(imessageColumn);
                        String value = cursor.isNull(valueColumn) ? null : cursor.getString(valueColumn);
                        String gmkId = cursor.isNull(gmkIdColumn) ? null : cursor.getString(gmkIdColumn);
                        String rand = cursor.isNull(randColumn) ? null : cursor.getString(randColumn);
                        String csbId = cursor.isNull(csbIdColumn) ? null : cursor.getString(csbIdColumn);
                        GmkEntity gmkEntity = new GmkEntity(groupId, timestamp, imessage, value, gmkId, rand, csbId);
                        // _id is not a constructor argument, so it is set after construction and
                        // is null when the column is NULL.
                        gmkEntity.id = cursor.isNull(idColumn) ? null : cursor.getLong(idColumn);
                        arrayList.add(gmkEntity);
                    }
                    return arrayList;
                } finally {
                    cursor.close();
                    this.query.release();
                }
            }
            case 2: {
                ArrayList arrayList;
                RoomSQLiteQuery sqlQuery = query;
                Cursor cursor = DBUtil.query((Database) owner.database, sqlQuery, false);
                try {
                    arrayList = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // Same mapping as kind 0: column 0 by position, with NULL kept as a null
                        // element.
                        arrayList.add((cursor.isNull(0) ? null : Long.valueOf(cursor.getLong(0))));
                    }
                    return arrayList;
                } finally {
                    cursor.close();
                    sqlQuery.release();
                }
            }
            default: {
                RoomSQLiteQuery sqlQuery = query;
                Cursor cursor = DBUtil.query((Database) owner.database, sqlQuery, false);
                try {
                    int groupIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "contact_group_id");
                    int timestampColumn = CursorUtil.getColumnIndexOrThrow(cursor, "cug_timestamp");
                    int imessageColumn = CursorUtil.getColumnIndexOrThrow(cursor, "gmk_imessage");
                    int valueColumn = CursorUtil.getColumnIndexOrThrow(cursor, "gmk_value");
                    int gmkIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "gmk_id");
                    int randColumn = CursorUtil.getColumnIndexOrThrow(cursor, "gmk_rand");
                    int csbIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "csb_id");
                    int idColumn = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
                    // Only the first row is mapped and any further rows are ignored; an empty
                    // result returns null.
                    if (cursor.moveToFirst()) {
                        int groupId = cursor.getInt(groupIdColumn);
                        long timestamp = cursor.getLong(timestampColumn);
                        String imessage = cursor.isNull(imessageColumn) ? null : cursor.getString(imessageColumn);
                        String value = cursor.isNull(valueColumn) ? null : cursor.getString(valueColumn);
                        String gmkId = cursor.isNull(gmkIdColumn) ? null : cursor.getString(gmkIdColumn);
                        String rand = cursor.isNull(randColumn) ? null : cursor.getString(randColumn);
                        String csbId = cursor.isNull(csbIdColumn) ? null : cursor.getString(csbIdColumn);
                        GmkEntity gmkEntity = new GmkEntity(groupId, timestamp, imessage, value, gmkId, rand, csbId);
                        gmkEntity.id = cursor.isNull(idColumn) ? null : cursor.getLong(idColumn);
                        return gmkEntity;
                    }
                    return null;
                } finally {
                    cursor.close();
                    sqlQuery.release();
                }
            }
        }
    }
}
