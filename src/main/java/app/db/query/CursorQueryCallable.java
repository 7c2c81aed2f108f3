/*
 * Runs a Room query on the database held by a GeolocationDataDao and turns each result row into a
 * GeoLocationDataEntity, returning them all as an ArrayList. The kind given at construction picks
 * a switch branch, but both branches do the same work. The cursor is closed and the query released
 * whether mapping succeeds or throws.
 */
package app.db.query;

import androidx.room.RoomSQLiteQuery;
import androidx.room.RoomDatabase;

import app.data.entity.GeoLocationDataEntity;
import com.dormeren.smartms.lib.core.data.db.room.dao.GeolocationDataDao;

import androidx.room.util.DBUtil;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class CursorQueryCallable implements Callable {
    public final int kind;
    public final GeolocationDataDao dbHolder;
    public final RoomSQLiteQuery query;

    public CursorQueryCallable(GeolocationDataDao geoLocationDao, RoomSQLiteQuery sqlQuery, int i) {
        this.kind = i;
        this.dbHolder = geoLocationDao;
        this.query = sqlQuery;
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            case 0:
                RoomDatabase roomDatabase = (RoomDatabase) this.dbHolder.database;
                RoomSQLiteQuery sqlQuery = this.query;
                // The dao's database field is cast to RoomDatabase before the query runs. Passing
                // false means the cursor is not copied into memory first.
                Cursor cursor = DBUtil.query(roomDatabase, sqlQuery, false);
                try {
                    // The list is sized by getCount up front; an empty result gives an empty list,
                    // not null.
                    ArrayList arrayList = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // Columns are read by position: 1 as long, 2 as int, and 3 and 4 as
                        // strings that stay null for a SQL NULL. The constructor takes them in the
                        // order 1, 3, 4, 2.
                        GeoLocationDataEntity geoLocationDataEntity = new GeoLocationDataEntity(cursor.getLong(1), cursor.isNull(3) ? null : cursor.getString(3), cursor.isNull(4) ? null : cursor.getString(4), cursor.getInt(2));
                        // Column 0 sets id after construction; a SQL NULL leaves id null instead
                        // of the 0 that getLong would return.
                        geoLocationDataEntity.id = cursor.isNull(0) ? null : Long.valueOf(cursor.getLong(0));
                        arrayList.add(geoLocationDataEntity);
                    }
                    // Close and release come before the return, so the cursor and query are freed
                    // on the normal path too.
                    cursor.close();
                    sqlQuery.release();
                    return arrayList;
                } catch (Throwable th) {
                    cursor.close();
                    sqlQuery.release();
                    throw th;
                }
            // Any kind other than 0 lands here and repeats the branch above step for step.
            default:
                RoomDatabase roomDatabase2 = (RoomDatabase) this.dbHolder.database;
                RoomSQLiteQuery sqlQuery2 = this.query;
                Cursor cursor2 = DBUtil.query(roomDatabase2, sqlQuery2, false);
                try {
                    ArrayList arrayList2 = new ArrayList(cursor2.getCount());
                    while (cursor2.moveToNext()) {
                        GeoLocationDataEntity geoLocationDataEntity2 = new GeoLocationDataEntity(cursor2.getLong(1), cursor2.isNull(3) ? null : cursor2.getString(3), cursor2.isNull(4) ? null : cursor2.getString(4), cursor2.getInt(2));
                        geoLocationDataEntity2.id = cursor2.isNull(0) ? null : Long.valueOf(cursor2.getLong(0));
                        arrayList2.add(geoLocationDataEntity2);
                    }
                    cursor2.close();
                    sqlQuery2.release();
                    return arrayList2;
                } catch (Throwable th2) {
                    cursor2.close();
                    sqlQuery2.release();
                    throw th2;
                }
        }
    }
}
