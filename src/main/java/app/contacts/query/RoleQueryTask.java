/*
 * Runs a Room query against the database held in holder.primary and turns the cursor rows into
 * role icon entities. The kind passed to the constructor selects the shape of the result. Kinds 0
 * and 1 give a list of RoleIconEntity. Kind 2 reads an extra number column and gives a list of
 * RoleIconWithPhoneNumber inside a transaction. Any other kind gives only the first row, or null.
 * Every kind except 2 releases the query statement in call's finally block, so for those kinds the
 * statement is given back after the first call.
 */
package app.contacts.query;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import app.data.entity.RoleIconEntity;
import app.data.entity.RoleIconWithPhoneNumber;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class RoleQueryTask implements Callable {
    /**
     * Selects the branch in call(); kinds 0 and 1 map rows the same way, and any value other than
     * 0 to 2 takes the single-row default branch.
     */
    public final int kind;
    /**
     * Only holder.primary is read, and it must be a RoomDatabase.
     */
    public final DataHolder holder;
    public final RoomSQLiteQuery query;

    public RoleQueryTask(DataHolder holder, RoomSQLiteQuery query, int kind) {
        this.kind = kind;
        this.holder = holder;
        this.query = query;
    }

    @Override
    public final Object call() {
        switch (kind) {
            case 0:
                String relatedNumber;
                Cursor _cursor = DBUtil.query((RoomDatabase) holder.primary, query, false);
                try {
                    // Column positions are looked up by name once per query rather than once per
                    // row, so the order of the query's select list does not matter.
                    int _id = CursorUtil.getColumnIndex(_cursor, "_id");
                    int roleiconid = CursorUtil.getColumnIndex(_cursor, "role_icon_id");
                    int nameTitle = CursorUtil.getColumnIndex(_cursor, "name");
                    int picture = CursorUtil.getColumnIndex(_cursor, "picture");
                    int lastModificationDate = CursorUtil.getColumnIndex(_cursor, "last_modification_date");
                    int pictureTimestamp = CursorUtil.getColumnIndex(_cursor, "picture_timestamp");
                    // Sized from the cursor's row count, so the list is built without growing.
                    List<RoleIconEntity> _result = new ArrayList(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        Integer id = _cursor.isNull(_id) ? null : Integer.valueOf(_cursor.getInt(_id));
                        // role_icon_id is read without a null check, so a NULL in that column is
                        // not reported as null, unlike the other columns.
                        long roleIconId = _cursor.getLong(roleiconid);
                        String name = _cursor.isNull(nameTitle) ? null : _cursor.getString(nameTitle);
                        String picture2 = _cursor.isNull(picture) ? null : _cursor.getString(picture);
                        String lastModificationDate2 = _cursor.isNull(lastModificationDate) ? null : _cursor.getString(lastModificationDate);
                        relatedNumber=null;
                        // The picture_timestamp text becomes the sixth constructor argument; it is
                        // reset to null on each row first, so a NULL never carries over the
                        // previous row's value.
                        if(!_cursor.isNull(pictureTimestamp)) relatedNumber=_cursor.getString(pictureTimestamp);
                        _result.add(new RoleIconEntity(id, roleIconId, name, picture2, lastModificationDate2, relatedNumber));
                    }

                    return _result;
                } finally {
                    _cursor.close();
                    query.release();
                }

            // Produces the same mapping as kind 0.
            case 1:
                String relatedNumber1;
                Cursor _cursor1= DBUtil.query((RoomDatabase) holder.primary, query, false);
                try {
                    int _id1= CursorUtil.getColumnIndex(_cursor1, "_id");
                    int roleiconid1= CursorUtil.getColumnIndex(_cursor1, "role_icon_id");
                    int nameTitle1= CursorUtil.getColumnIndex(_cursor1, "name");
                    int picture1= CursorUtil.getColumnIndex(_cursor1, "picture");
                    int lastModificationDate1= CursorUtil.getColumnIndex(_cursor1, "last_modification_date");
                    int pictureTimestamp1= CursorUtil.getColumnIndex(_cursor1, "picture_timestamp");
                    List<RoleIconEntity> _result1= new ArrayList(_cursor1.getCount());
                    while (_cursor1.moveToNext()) {
                        Integer id1= _cursor1.isNull(_id1) ? null : Integer.valueOf(_cursor1.getInt(_id1));
                        long roleIconId1= _cursor1.getLong(roleiconid1);
                        String name1= _cursor1.isNull(nameTitle1) ? null : _cursor1.getString(nameTitle1);
                        String picture3= _cursor1.isNull(picture1) ? null : _cursor1.getString(picture1);
                        String lastModificationDate3= _cursor1.isNull(lastModificationDate1) ? null : _cursor1.getString(lastModificationDate1);
                        relatedNumber1=null;
                        if(!_cursor1.isNull(pictureTimestamp1)) relatedNumber1=_cursor1.getString(pictureTimestamp1);
                        _result1.add(new RoleIconEntity(id1, roleIconId1, name1, picture3, lastModificationDate3, relatedNumber1));
                    }

                    return _result1;
                } finally {
                    _cursor1.close();
                    query.release();
                }
            case 2:
                Cursor _cursor2;
                String relatedNumber2;
                ((RoomDatabase) holder.primary).beginTransaction();
                try {
                    // The query runs inside the transaction begun just above, so all rows are read
                    // from one consistent snapshot.
                    _cursor2 = DBUtil.query((RoomDatabase) holder.primary, query, false);
                    try {
                        int _id2 = CursorUtil.getColumnIndex(_cursor2, "_id");
                        int roleiconid2 = CursorUtil.getColumnIndex(_cursor2, "role_icon_id");
                        int nameTitle2 = CursorUtil.getColumnIndex(_cursor2, "name");
                        int picture4 = CursorUtil.getColumnIndex(_cursor2, "picture");
                        int lastModificationDate4 = CursorUtil.getColumnIndex(_cursor2, "last_modification_date");
                        int pictureTimestamp2 = CursorUtil.getColumnIndex(_cursor2, "picture_timestamp");
                        // This column is the only one kind 2 reads beyond the entity columns; its
                        // value is paired with each entity.
                        int internationalNumber = CursorUtil.getColumnIndex(_cursor2, "international_number");
                        List<RoleIconWithPhoneNumber> _result2 = new ArrayList(_cursor2.getCount());
                        while (_cursor2.moveToNext()) {
                            relatedNumber2=null;
                            // Reset per row so that a NULL number gives null instead of the
                            // previous row's number.
                            if(!_cursor2.isNull(internationalNumber)) relatedNumber2=_cursor2.getString(internationalNumber);
                            Integer id2 = _cursor2.isNull(_id2) ? null : Integer.valueOf(_cursor2.getInt(_id2));
                            long roleIconId2 = _cursor2.getLong(roleiconid2);
                            String name2 = _cursor2.isNull(nameTitle2) ? null : _cursor2.getString(nameTitle2);
                            String picture5= _cursor2.isNull(picture4) ? null : _cursor2.getString(picture4);
                            String lastModificationDate5= _cursor2.isNull(lastModificationDate4) ? null : _cursor2.getString(lastModificationDate4);
                            String relatedNumber3=null;
                            if(!_cursor2.isNull(pictureTimestamp2)) relatedNumber3=_cursor2.getString(pictureTimestamp2);
                            // Example: a row with name "A" and international_number "+33..."
                            // becomes a wrapper holding the entity for "A" and that number string.
                            _result2.add(new RoleIconWithPhoneNumber(
                                new RoleIconEntity(id2, roleIconId2, name2, picture5, lastModificationDate5, relatedNumber3)
                                , relatedNumber2));
                        }
                        ((RoomDatabase) holder.primary).setTransactionSuccessful();

                        // The transaction is marked successful only after every row is read; if
                        // reading throws, the outer finally ends the transaction without that
                        // mark.
                        return _result2;
                    } finally {
                        // The inner finally closes the cursor before the outer finally ends the
                        // transaction; this branch does not release the query.
                        _cursor2.close();
                    }
                } finally {
                    ((RoomDatabase) holder.primary).endTransaction();
                }
            // Handles every kind other than 0, 1 and 2.
            default:
                String relatedNumber4;
                Cursor _cursor3 = DBUtil.query((RoomDatabase) holder.primary, query, false);
                try {
                    int _id3 = CursorUtil.getColumnIndex(_cursor3, "_id");
                    int roleiconid3 = CursorUtil.getColumnIndex(_cursor3, "role_icon_id");
                    int nameTitle3 = CursorUtil.getColumnIndex(_cursor3, "name");
                    int picture6 = CursorUtil.getColumnIndex(_cursor3, "picture");
                    int lastModificationDate6 = CursorUtil.getColumnIndex(_cursor3, "last_modification_date");
                    int pictureTimestamp3 = CursorUtil.getColumnIndex(_cursor3, "picture_timestamp");
                    // Stays null when the query returns no rows.
                    RoleIconEntity _result3 = null;
                    // Only the first row is mapped; for a query matching three rows, the entity
                    // built from the first is returned and the other two are ignored.
                    if (_cursor3.moveToFirst()) {
                        Integer id3 = _cursor3.isNull(_id3) ? null : Integer.valueOf(_cursor3.getInt(_id3));
                        long roleIconId3 = _cursor3.getLong(roleiconid3);
                        String name3 = _cursor3.isNull(nameTitle3) ? null : _cursor3.getString(nameTitle3);
                        String picture7= _cursor3.isNull(picture6) ? null : _cursor3.getString(picture6);
                        String lastModificationDate7= _cursor3.isNull(lastModificationDate6) ? null : _cursor3.getString(lastModificationDate6);
                        relatedNumber4=null;
                        if(!_cursor3.isNull(pictureTimestamp3)){
                            relatedNumber4=_cursor3.getString(pictureTimestamp3);
                        }
                        _result3=new RoleIconEntity(id3, roleIconId3, name3, picture7, lastModificationDate7, relatedNumber4);

                    }

                    return _result3;
                } finally {
                    _cursor3.close();
                    query.release();
                }
        }
    }

    // The transactional query (kind 2) does not release its statement in call(), so it is released here.
    @Override
    public void finalize() throws Throwable {
        switch (kind) {
            case 2:
                query.release();
                return;
            default:
                // For kind 2 the method returns after releasing, without calling super.finalize.
                super.finalize();
        }
    }
}
