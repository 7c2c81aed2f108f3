/*
 * Runs a prebuilt template query inside a Room transaction and turns each row into a
 * TemplateApiHolder that pairs a ProcessTemplateEntity with its category. The cursor is walked
 * twice. The first pass gathers the distinct ref_category_uuid keys into an ArrayMap, which is
 * handed to the dao's populateCategories, and the second pass builds the entities and reads each
 * row's category back out of that map. The kind field picks a switch branch, but kind 0, kind 1
 * and any other value run the same code on the same query.
 */
package app.category;

import androidx.room.RoomDatabase;
import com.dormeren.smartms.lib.core.data.db.room.dao.TemplateDao;

import app.data.entity.ProcessTemplateEntity;
import app.data.entity.TemplateApiHolder;
import app.data.entity.TemplateCategoryEntity;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * call() returns an ArrayList of TemplateApiHolder with one entry per row, in cursor order; an
 * empty result gives an empty list.
 */
public final class TemplateQueryCallable implements Callable {
    /**
     * Set once in the constructor and final, so the branch a callable takes cannot change between
     * calls.
     */
    public final int kind;
    /**
     * Supplies the RoomDatabase (its database field, cast where used) and receives the
     * populateCategories call.
     */
    public final TemplateDao dao;
    /**
     * The query run on every call(); calling the same callable again re-runs it and builds a fresh
     * list.
     */
    public final androidx.sqlite.db.SupportSQLiteQuery query;

    /**
     * The arguments come in the order dao, query, kind, although the fields are declared with kind
     * first.
     */
    public TemplateQueryCallable(TemplateDao templateDao, androidx.sqlite.db.SupportSQLiteQuery builtQuery, int kind) {
        this.kind = kind;
        this.dao = templateDao;
        this.query = builtQuery;
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            case 0:
                TemplateDao templateDao = this.dao;
                RoomDatabase roomDatabase = (RoomDatabase) templateDao.database;
                // The transaction opens before the query, so both cursor passes and the
                // populateCategories call happen inside it. If anything throws before
                // setTransactionSuccessful, the outer finally ends the transaction without marking
                // it successful.
                roomDatabase.beginTransaction();
                try {
                    // The cursor is opened inside the transaction and closed by the inner finally,
                    // before the outer finally ends the transaction.
                    Cursor query = androidx.room.util.DBUtil.query(roomDatabase, this.query, true);
                    try {
                        // CursorUtil.getColumnIndex gives -1 when the query does not return a
                        // column. The row loop checks each index for -1, so a query that selects
                        // fewer columns still maps, with null or 0 in the missing fields.
                        int columnIndex = androidx.room.util.CursorUtil.getColumnIndex(query, "template_uuid");
                        int columnIndex2 = androidx.room.util.CursorUtil.getColumnIndex(query, "label");
                        int columnIndex3 = androidx.room.util.CursorUtil.getColumnIndex(query, "description");
                        int columnIndex4 = androidx.room.util.CursorUtil.getColumnIndex(query, "ref_category_uuid");
                        int columnIndex5 = androidx.room.util.CursorUtil.getColumnIndex(query, "version");
                        int columnIndex6 = androidx.room.util.CursorUtil.getColumnIndex(query, "icon");
                        int columnIndex7 = androidx.room.util.CursorUtil.getColumnIndex(query, "can_repeat");
                        int columnIndex8 = androidx.room.util.CursorUtil.getColumnIndex(query, "favorite_set");
                        int columnIndex9 = androidx.room.util.CursorUtil.getColumnIndex(query, "favorite_rank");
                        int columnIndex10 = androidx.room.util.CursorUtil.getColumnIndex(query, "downloaded_version");
                        int columnIndex11 = androidx.room.util.CursorUtil.getColumnIndex(query, "system_creation_date");
                        int columnIndex12 = androidx.room.util.CursorUtil.getColumnIndex(query, "system_modification_date");
                        int columnIndex13 = androidx.room.util.CursorUtil.getColumnIndex(query, "last_usage_date");
                        // _id is not passed to the entity constructor; it is read only to fill the
                        // usage count in the second pass.
                        int columnIndex14 = androidx.room.util.CursorUtil.getColumnIndex(query, "_id");
                        // Collect the referenced category keys, then load the categories in one pass
                        androidx.collection.ArrayMap categoryMap = new androidx.collection.ArrayMap(0);
                        // In the first pass keys are inserted with null values, so repeated keys
                        // collapse: rows with keys A, A, B leave a two-entry map {A, B}. Rows
                        // whose key is SQL NULL add nothing. This read has no -1 guard, so the
                        // query must select ref_category_uuid.
                        while (query.moveToNext()) {
                            String string = query.isNull(columnIndex4) ? null : query.getString(columnIndex4);
                            if (string != null) {
                                categoryMap.put(string, null);
                            }
                        }
                        // Rewinds to before the first row; without this, the second loop's
                        // moveToNext would return false at once and the list would be empty.
                        query.moveToPosition(-1);
                        // Called once per call(), even with an empty map when no row has a
                        // category key; the map's values are read back as TemplateCategoryEntity
                        // in the second pass.
                        templateDao.populateCategories(categoryMap);
                        // Sized to the row count, since the second pass adds exactly one holder
                        // per row.
                        ArrayList arrayList = new ArrayList(query.getCount());
                        while (query.moveToNext()) {
                            // Nullable text columns use a double check: both a missing column (-1)
                            // and SQL NULL give null.
                            String string2 = columnIndex == -1 ? null : query.isNull(columnIndex) ? null : query.getString(columnIndex);
                            String string3 = columnIndex2 == -1 ? null : query.isNull(columnIndex2) ? null : query.getString(columnIndex2);
                            String string4 = columnIndex3 == -1 ? null : query.isNull(columnIndex3) ? null : query.getString(columnIndex3);
                            String string5 = columnIndex4 == -1 ? null : query.isNull(columnIndex4) ? null : query.getString(columnIndex4);
                            // version stays an Integer, so SQL NULL is kept as null rather than
                            // becoming 0.
                            Integer valueOf = columnIndex5 == -1 ? null : query.isNull(columnIndex5) ? null : Integer.valueOf(query.getInt(columnIndex5));
                            String string6 = columnIndex6 == -1 ? null : query.isNull(columnIndex6) ? null : query.getString(columnIndex6);
                            // These four columns have no isNull check: a missing column gives 0 or
                            // 0L, and otherwise the cursor's getInt or getLong value is used as
                            // returned.
                            int canRepeat = columnIndex7 == -1 ? 0 : query.getInt(columnIndex7);
                            int favoriteSet = columnIndex8 == -1 ? 0 : query.getInt(columnIndex8);
                            long favoriteRank = columnIndex9 == -1 ? 0L : query.getLong(columnIndex9);
                            int downloadedVersion = columnIndex10 == -1 ? 0 : query.getInt(columnIndex10);
                            String string7 = columnIndex11 == -1 ? null : query.isNull(columnIndex11) ? null : query.getString(columnIndex11);
                            String string8 = columnIndex12 == -1 ? null : query.isNull(columnIndex12) ? null : query.getString(columnIndex12);
                            String string9 = columnIndex13 == -1 ? null : query.isNull(columnIndex13) ? null : query.getString(columnIndex13);
                            // Thirteen values go in, in the column order read above; _id is not
                            // among them.
                            ProcessTemplateEntity processTemplateEntity = new ProcessTemplateEntity(string2, string3, string4, string5, valueOf, string6, canRepeat, favoriteSet, favoriteRank, downloadedVersion, string7, string8, string9);
                            // setUsageCount is skipped entirely when _id is absent, so the entity
                            // keeps whatever usage count its constructor set; when _id is present,
                            // SQL NULL passes null.
                            if (columnIndex14 != -1) {
                                processTemplateEntity.setUsageCount(query.isNull(columnIndex14) ? null : Integer.valueOf(query.getInt(columnIndex14)));
                            }
                            // The key is read again from the cursor. A null key, or a key that
                            // populateCategories left mapped to null, gives a holder with a null
                            // category. For example, key B with the map {A: catA, B: null} yields
                            // category null.
                            String string10 = query.isNull(columnIndex4) ? null : query.getString(columnIndex4);
                            arrayList.add(new TemplateApiHolder(processTemplateEntity, string10 != null ? (TemplateCategoryEntity) categoryMap.get(string10) : null));
                        }
                        // The transaction is marked successful only after every row is mapped, so
                        // an exception during mapping ends it unsuccessfully.
                        roomDatabase.setTransactionSuccessful();
                        return arrayList;
                    } finally {
                        query.close();
                    }
                } finally {
                    // Runs after the cursor's finally, so the cursor is closed before the
                    // transaction ends, whether or not call() threw.
                    roomDatabase.endTransaction();
                }
            // This branch is identical to kind 0 line for line, so a change to the row mapping has
            // to be made in all three branches to keep them alike.
            case 1:
                TemplateDao templateDao2 = this.dao;
                RoomDatabase roomDatabase2 = (RoomDatabase) templateDao2.database;
                // The transaction and the cursor nest the same way as in kind 0: begin, query,
                // close the cursor, end the transaction.
                roomDatabase2.beginTransaction();
                try {
                    Cursor query2 = androidx.room.util.DBUtil.query(roomDatabase2, this.query, true);
                    try {
                        int columnIndex15 = androidx.room.util.CursorUtil.getColumnIndex(query2, "template_uuid");
                        int columnIndex16 = androidx.room.util.CursorUtil.getColumnIndex(query2, "label");
                        int columnIndex17 = androidx.room.util.CursorUtil.getColumnIndex(query2, "description");
                        int columnIndex18 = androidx.room.util.CursorUtil.getColumnIndex(query2, "ref_category_uuid");
                        int columnIndex19 = androidx.room.util.CursorUtil.getColumnIndex(query2, "version");
                        int columnIndex20 = androidx.room.util.CursorUtil.getColumnIndex(query2, "icon");
                        int columnIndex21 = androidx.room.util.CursorUtil.getColumnIndex(query2, "can_repeat");
                        int columnIndex22 = androidx.room.util.CursorUtil.getColumnIndex(query2, "favorite_set");
                        int columnIndex23 = androidx.room.util.CursorUtil.getColumnIndex(query2, "favorite_rank");
                        int columnIndex24 = androidx.room.util.CursorUtil.getColumnIndex(query2, "downloaded_version");
                        int columnIndex25 = androidx.room.util.CursorUtil.getColumnIndex(query2, "system_creation_date");
                        int columnIndex26 = androidx.room.util.CursorUtil.getColumnIndex(query2, "system_modification_date");
                        int columnIndex27 = androidx.room.util.CursorUtil.getColumnIndex(query2, "last_usage_date");
                        int columnIndex28 = androidx.room.util.CursorUtil.getColumnIndex(query2, "_id");
                        androidx.collection.ArrayMap categoryMap2 = new androidx.collection.ArrayMap(0);
                        // The first pass over query2 reads the key without a -1 guard, so this
                        // branch also requires ref_category_uuid in the results.
                        while (query2.moveToNext()) {
                            String string11 = query2.isNull(columnIndex18) ? null : query2.getString(columnIndex18);
                            if (string11 != null) {
                                categoryMap2.put(string11, null);
                            }
                        }
                        // moveToPosition(-1) places the cursor before row 0, which is where
                        // moveToNext expects to start.
                        query2.moveToPosition(-1);
                        templateDao2.populateCategories(categoryMap2);
                        ArrayList arrayList2 = new ArrayList(query2.getCount());
                        while (query2.moveToNext()) {
                            String string12 = columnIndex15 == -1 ? null : query2.isNull(columnIndex15) ? null : query2.getString(columnIndex15);
                            String string13 = columnIndex16 == -1 ? null : query2.isNull(columnIndex16) ? null : query2.getString(columnIndex16);
                            String string14 = columnIndex17 == -1 ? null : query2.isNull(columnIndex17) ? null : query2.getString(columnIndex17);
                            String string15 = columnIndex18 == -1 ? null : query2.isNull(columnIndex18) ? null : query2.getString(columnIndex18);
                            Integer valueOf2 = columnIndex19 == -1 ? null : query2.isNull(columnIndex19) ? null : Integer.valueOf(query2.getInt(columnIndex19));
                            String string16 = columnIndex20 == -1 ? null : query2.isNull(columnIndex20) ? null : query2.getString(columnIndex20);
                            // favoriteRank2 is read as a long with getLong; the other three
                            // unguarded columns are read as int.
                            int canRepeat2 = columnIndex21 == -1 ? 0 : query2.getInt(columnIndex21);
                            int favoriteSet2 = columnIndex22 == -1 ? 0 : query2.getInt(columnIndex22);
                            long favoriteRank2 = columnIndex23 == -1 ? 0L : query2.getLong(columnIndex23);
                            int downloadedVersion2 = columnIndex24 == -1 ? 0 : query2.getInt(columnIndex24);
                            String string17 = columnIndex25 == -1 ? null : query2.isNull(columnIndex25) ? null : query2.getString(columnIndex25);
                            String string18 = columnIndex26 == -1 ? null : query2.isNull(columnIndex26) ? null : query2.getString(columnIndex26);
                            String string19 = columnIndex27 == -1 ? null : query2.isNull(columnIndex27) ? null : query2.getString(columnIndex27);
                            ProcessTemplateEntity processTemplateEntity2 = new ProcessTemplateEntity(string12, string13, string14, string15, valueOf2, string16, canRepeat2, favoriteSet2, favoriteRank2, downloadedVersion2, string17, string18, string19);
                            if (columnIndex28 != -1) {
                                processTemplateEntity2.setUsageCount(query2.isNull(columnIndex28) ? null : Integer.valueOf(query2.getInt(columnIndex28)));
                            }
                            String string20 = query2.isNull(columnIndex18) ? null : query2.getString(columnIndex18);
                            // Holders follow cursor order, so any ORDER BY in the query carries
                            // over to the returned list.
                            arrayList2.add(new TemplateApiHolder(processTemplateEntity2, string20 != null ? (TemplateCategoryEntity) categoryMap2.get(string20) : null));
                        }
                        roomDatabase2.setTransactionSuccessful();
                        return arrayList2;
                    } finally {
                        query2.close();
                    }
                } finally {
                    roomDatabase2.endTransaction();
                }
            // Reached for every kind other than 0 and 1, including negative values.
            default:
                TemplateDao templateDao3 = this.dao;
                RoomDatabase roomDatabase3 = (RoomDatabase) templateDao3.database;
                roomDatabase3.beginTransaction();
                try {
                    Cursor query3 = androidx.room.util.DBUtil.query(roomDatabase3, this.query, true);
                    try {
                        int columnIndex29 = androidx.room.util.CursorUtil.getColumnIndex(query3, "template_uuid");
                        int columnIndex30 = androidx.room.util.CursorUtil.getColumnIndex(query3, "label");
                        int columnIndex31 = androidx.room.util.CursorUtil.getColumnIndex(query3, "description");
                        int columnIndex32 = androidx.room.util.CursorUtil.getColumnIndex(query3, "ref_category_uuid");
                        int columnIndex33 = androidx.room.util.CursorUtil.getColumnIndex(query3, "version");
                        int columnIndex34 = androidx.room.util.CursorUtil.getColumnIndex(query3, "icon");
                        int columnIndex35 = androidx.room.util.CursorUtil.getColumnIndex(query3, "can_repeat");
                        int columnIndex36 = androidx.room.util.CursorUtil.getColumnIndex(query3, "favorite_set");
                        int columnIndex37 = androidx.room.util.CursorUtil.getColumnIndex(query3, "favorite_rank");
                        int columnIndex38 = androidx.room.util.CursorUtil.getColumnIndex(query3, "downloaded_version");
                        int columnIndex39 = androidx.room.util.CursorUtil.getColumnIndex(query3, "system_creation_date");
                        int columnIndex40 = androidx.room.util.CursorUtil.getColumnIndex(query3, "system_modification_date");
                        int columnIndex41 = androidx.room.util.CursorUtil.getColumnIndex(query3, "last_usage_date");
                        int columnIndex42 = androidx.room.util.CursorUtil.getColumnIndex(query3, "_id");
                        androidx.collection.ArrayMap categoryMap3 = new androidx.collection.ArrayMap(0);
                        while (query3.moveToNext()) {
                            String string21 = query3.isNull(columnIndex32) ? null : query3.getString(columnIndex32);
                            if (string21 != null) {
                                categoryMap3.put(string21, null);
                            }
                        }
                        query3.moveToPosition(-1);
                        // On an empty cursor both loops are skipped, populateCategories still
                        // receives the empty map, and the method commits and returns an empty
                        // list.
                        templateDao3.populateCategories(categoryMap3);
                        ArrayList arrayList3 = new ArrayList(query3.getCount());
                        while (query3.moveToNext()) {
                            String string22 = columnIndex29 == -1 ? null : query3.isNull(columnIndex29) ? null : query3.getString(columnIndex29);
                            String string23 = columnIndex30 == -1 ? null : query3.isNull(columnIndex30) ? null : query3.getString(columnIndex30);
                            String string24 = columnIndex31 == -1 ? null : query3.isNull(columnIndex31) ? null : query3.getString(columnIndex31);
                            String string25 = columnIndex32 == -1 ? null : query3.isNull(columnIndex32) ? null : query3.getString(columnIndex32);
                            Integer valueOf3 = columnIndex33 == -1 ? null : query3.isNull(columnIndex33) ? null : Integer.valueOf(query3.getInt(columnIndex33));
                            String string26 = columnIndex34 == -1 ? null : query3.isNull(columnIndex34) ? null : query3.getString(columnIndex34);
                            int canRepeat3 = columnIndex35 == -1 ? 0 : query3.getInt(columnIndex35);
                            int favoriteSet3 = columnIndex36 == -1 ? 0 : query3.getInt(columnIndex36);
                            long favoriteRank3 = columnIndex37 == -1 ? 0L : query3.getLong(columnIndex37);
                            int downloadedVersion3 = columnIndex38 == -1 ? 0 : query3.getInt(columnIndex38);
                            String string27 = columnIndex39 == -1 ? null : query3.isNull(columnIndex39) ? null : query3.getString(columnIndex39);
                            String string28 = columnIndex40 == -1 ? null : query3.isNull(columnIndex40) ? null : query3.getString(columnIndex40);
                            String string29 = columnIndex41 == -1 ? null : query3.isNull(columnIndex41) ? null : query3.getString(columnIndex41);
                            ProcessTemplateEntity processTemplateEntity3 = new ProcessTemplateEntity(string22, string23, string24, string25, valueOf3, string26, canRepeat3, favoriteSet3, favoriteRank3, downloadedVersion3, string27, string28, string29);
                            // For example, _id present with value 7 sets usage count 7, present
                            // but NULL sets null, and absent leaves the count untouched.
                            if (columnIndex42 != -1) {
                                processTemplateEntity3.setUsageCount(query3.isNull(columnIndex42) ? null : Integer.valueOf(query3.getInt(columnIndex42)));
                            }
                            String string30 = query3.isNull(columnIndex32) ? null : query3.getString(columnIndex32);
                            arrayList3.add(new TemplateApiHolder(processTemplateEntity3, string30 != null ? (TemplateCategoryEntity) categoryMap3.get(string30) : null));
                        }
                        roomDatabase3.setTransactionSuccessful();
                        // The list is returned from inside both try blocks, so both finally blocks
                        // run after it is built and before the caller receives it.
                        return arrayList3;
                    } finally {
                        query3.close();
                    }
                } finally {
                    roomDatabase3.endTransaction();
                }
        }
    }
}
