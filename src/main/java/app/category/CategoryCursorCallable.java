/*
 * Runs a prepared Room query against the DAO's database and turns rows of category_uuid,
 * is_default, category_name and _id into TemplateCategoryEntity objects. The kind value decides
 * the shape of the result and where the query is released. Kinds 0, 1 and 2 return an ArrayList of
 * every row in cursor order. Any other kind returns only the first row as one entity, or null when
 * there are none. Kind 2 and the default kind release the query in call's finally block, while
 * kinds 0 and 1 leave that to finalize.
 */
package app.category;

import androidx.room.RoomDatabase;
import com.dormeren.smartms.lib.core.data.db.room.dao.CategoryDao;

import app.data.entity.TemplateCategoryEntity;



import android.database.Cursor;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class CategoryCursorCallable implements Callable {
    /**
     * Chooses the branch in both call and finalize. Any value other than 0, 1 or 2 falls to
     * default, so kind 5 and kind -1 both yield a single entity or null.
     */
    public final int kind;
    /**
     * Only its database field is read here, cast to RoomDatabase each time a cursor is opened.
     */
    public final CategoryDao dao;
    /**
     * Bound query used by every call on this instance; when it is released depends on kind.
     */
    public final androidx.room.RoomSQLiteQuery query;

    public CategoryCursorCallable(CategoryDao dao, androidx.room.RoomSQLiteQuery query, int kind) {
        this.kind = kind;
        this.dao = dao;
        this.query = query;
    }

    // Kinds 0 and 1 keep the query alive across calls and release it only when collected.
    @Override
    public void finalize() throws Throwable {
        // Kinds 0 and 1 return right after release without calling super.finalize; only the other
        // kinds reach the superclass.
        switch(this.kind) {
            case 0:
                this.query.release();
                return;
            case 1:
                this.query.release();
                return;
            default:
                super.finalize();
        }
    }

    /**
     * Returns a list for kinds 0 to 2 and a single entity or null otherwise, so callers must cast
     * the Object according to kind. All four branches share the same per-row mapping and differ
     * only in list versus first row and in whether the query is released here.
     */
    @Override
    public final Object call() {
        ArrayList _tmpResult;
        // Holds the nullable _id and is shared by all branches; each row overwrites it before
        // setId, so no id carries over from one row to the next.
        Integer _tmp_1;
        switch(this.kind) {
            case 0: {
                String _tmp_2;
                String _tmp_3;
                // Opens a new cursor for this call; the try below owns it and closes it in finally
                // even when mapping throws.
                Cursor _cursor = androidx.room.util.DBUtil.query((RoomDatabase)this.dao.database, this.query, false);
                try {
                    // All four indexes are resolved before any row is read; getColumnIndexOrThrow
                    // throws if the result lacks one of these columns, so no partial list is
                    // built.
                    int _cursorIndexOfUuid = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "category_uuid");
                    int _cursorIndexOfIsDefault = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "is_default");
                    int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "category_name");
                    int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    // getCount only presizes the list; an empty result gives an empty list, not
                    // null.
                    _tmpResult = new ArrayList(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        // uuid and name are null-checked, so a NULL column becomes a null String
                        // instead of going through getString.
                        if (_cursor.isNull(_cursorIndexOfUuid)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _cursor.getString(_cursorIndexOfUuid);
                        }
                        // is_default is read with getInt and has no null check, unlike the other
                        // three columns.
                        final int _tmp_4 = _cursor.getInt(_cursorIndexOfIsDefault);
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _tmp_3 = null;
                        } else {
                            _tmp_3 = _cursor.getString(_cursorIndexOfName);
                        }
                        // Constructor order is uuid, is_default, name; the id is not a constructor
                        // argument and is set afterwards.
                        TemplateCategoryEntity _item = new TemplateCategoryEntity(_tmp_2, _tmp_4, _tmp_3);
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getInt(_cursorIndexOfId);
                        }
                        // A NULL _id stays null, so such rows produce entities whose id is null.
                        _item.setId(_tmp_1);
                        _tmpResult.add(_item);
                    }
                    return _tmpResult;
                } finally {
                    // Only the cursor is closed here, so the same instance can run call again with
                    // the same query.
                    _cursor.close();
                }
            }
            // Same mapping as kind 0, row for row; kinds 0 and 1 behave identically in both call
            // and finalize.
            case 1: {
                String _tmp_5;
                String _tmp_6;
                Cursor _cursor_1 = androidx.room.util.DBUtil.query((RoomDatabase)this.dao.database, this.query, false);
                try {
                    int _cursorIndexOfUuid_1 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor_1, "category_uuid");
                    int _cursorIndexOfIsDefault_1 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor_1, "is_default");
                    int _cursorIndexOfName_1 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor_1, "category_name");
                    int _cursorIndexOfId_1 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor_1, "_id");
                    _tmpResult = new ArrayList(_cursor_1.getCount());
                    while (_cursor_1.moveToNext()) {
                        if (_cursor_1.isNull(_cursorIndexOfUuid_1)) {
                            _tmp_5 = null;
                        } else {
                            _tmp_5 = _cursor_1.getString(_cursorIndexOfUuid_1);
                        }
                        final int _tmp_7 = _cursor_1.getInt(_cursorIndexOfIsDefault_1);
                        if (_cursor_1.isNull(_cursorIndexOfName_1)) {
                            _tmp_6 = null;
                        } else {
                            _tmp_6 = _cursor_1.getString(_cursorIndexOfName_1);
                        }
                        TemplateCategoryEntity _item_1 = new TemplateCategoryEntity(_tmp_5, _tmp_7, _tmp_6);
                        if (_cursor_1.isNull(_cursorIndexOfId_1)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor_1.getInt(_cursorIndexOfId_1);
                        }
                        _item_1.setId(_tmp_1);
                        _tmpResult.add(_item_1);
                    }
                    return _tmpResult;
                } finally {
                    _cursor_1.close();
                }
            }
            // Same list mapping as kinds 0 and 1, but this branch releases the query itself.
            case 2: {
                String _tmp_8;
                String _tmp_9;
                Cursor _cursor_2 = androidx.room.util.DBUtil.query((RoomDatabase)this.dao.database, this.query, false);
                try {
                    int _cursorIndexOfUuid_2 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor_2, "category_uuid");
                    int _cursorIndexOfIsDefault_2 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor_2, "is_default");
                    int _cursorIndexOfName_2 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor_2, "category_name");
                    int _cursorIndexOfId_2 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor_2, "_id");
                    _tmpResult = new ArrayList(_cursor_2.getCount());
                    while (_cursor_2.moveToNext()) {
                        if (_cursor_2.isNull(_cursorIndexOfUuid_2)) {
                            _tmp_8 = null;
                        } else {
                            _tmp_8 = _cursor_2.getString(_cursorIndexOfUuid_2);
                        }
                        final int _tmp_10 = _cursor_2.getInt(_cursorIndexOfIsDefault_2);
                        if (_cursor_2.isNull(_cursorIndexOfName_2)) {
                            _tmp_9 = null;
                        } else {
                            _tmp_9 = _cursor_2.getString(_cursorIndexOfName_2);
                        }
                        TemplateCategoryEntity _item_2 = new TemplateCategoryEntity(_tmp_8, _tmp_10, _tmp_9);
                        if (_cursor_2.isNull(_cursorIndexOfId_2)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor_2.getInt(_cursorIndexOfId_2);
                        }
                        _item_2.setId(_tmp_1);
                        _tmpResult.add(_item_2);
                    }
                    return _tmpResult;
                } finally {
                    _cursor_2.close();
                    // Release comes after the cursor close in the same finally block, so it runs
                    // on both return and exception; finalize then skips release for this kind.
                    this.query.release();
                }
            }
            // Every kind other than 0, 1 or 2 lands here and maps at most one row.
            default: {
                String _tmp_11;
                String _tmp_12;
                Cursor _cursor_3 = androidx.room.util.DBUtil.query((RoomDatabase)this.dao.database, this.query, false);
                try {
                    int _cursorIndexOfUuid_3 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor_3, "category_uuid");
                    int _cursorIndexOfIsDefault_3 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor_3, "is_default");
                    int _cursorIndexOfName_3 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor_3, "category_name");
                    int _cursorIndexOfId_3 = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor_3, "_id");
                    // Stays null when moveToFirst finds no row, and that null is what this branch
                    // returns for an empty result.
                    TemplateCategoryEntity _result = null;
                    // Only the first row is read and any others are ignored; for example, a query
                    // that matches three categories yields just the first one in cursor order.
                    if (_cursor_3.moveToFirst()) {
                        if (_cursor_3.isNull(_cursorIndexOfUuid_3)) {
                            _tmp_11 = null;
                        } else {
                            _tmp_11 = _cursor_3.getString(_cursorIndexOfUuid_3);
                        }
                        final int _tmp_13 = _cursor_3.getInt(_cursorIndexOfIsDefault_3);
                        if (_cursor_3.isNull(_cursorIndexOfName_3)) {
                            _tmp_12 = null;
                        } else {
                            _tmp_12 = _cursor_3.getString(_cursorIndexOfName_3);
                        }
                        _result = new TemplateCategoryEntity(_tmp_11, _tmp_13, _tmp_12);
                        if (_cursor_3.isNull(_cursorIndexOfId_3)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor_3.getInt(_cursorIndexOfId_3);
                        }
                        // Same nullable-id handling as the list branches.
                        _result.setId(_tmp_1);
                    }
                    return _result;
                } finally {
                    _cursor_3.close();
                    // Released here as in kind 2, after the cursor is closed.
                    this.query.release();
                }
            }
        }
    }
}
