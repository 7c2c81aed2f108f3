/*
 * Runs reads and writes on the attachments table through a Room database. Each write opens its own
 * transaction, marks it successful only after the adapter or statement returns, and ends it in
 * finally, so a thrown exception rolls the change back. Each read acquires a pooled
 * RoomSQLiteQuery, maps the cursor into AttachmentEntity objects, and closes the cursor and
 * releases the query even when mapping throws. The attachment_id column travels in an entity's
 * sortOrder, which reads fill and deletes bind.
 */
package app.database.queries;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import app.data.entity.AttachmentEntity;

import com.dormeren.smartms.lib.core.data.db.room.dao.MultiTableDeleteOrUpdateAdapter;
import app.db.insert.MultiTableInsertAdapter;

import android.database.Cursor;

/**
 * The attachments table DAO: the database, the insert adapter and the two update adapters in its
 * four untyped slots. Every method casts the slots to the types it expects.
 */
public final class AttachmentDao {
    public Object first;
    public Object second;
    public Object third;

    public Object fourth;

    public AttachmentDao(Object obj, Object obj2, Object obj3, Object obj4){
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
        this.fourth = obj4;

    }


    /**
     * Leaves all four slots null, so they must be filled before any method runs, because each
     * method casts a slot and calls through it.
     */
    public AttachmentDao() {
    }

    /**
     * Passes the entity to the adapter in the third slot inside a transaction and drops the count
     * that adapter returns.
     */
    public void replaceAttachment(AttachmentEntity attachment) {
        RoomDatabase roomDatabase = (RoomDatabase) this.first;
        roomDatabase.assertNotSuspendingTransaction();
        roomDatabase.beginTransaction();
        try {
            ((MultiTableDeleteOrUpdateAdapter)this.third).handle(attachment);
            roomDatabase.setTransactionSuccessful();
        } finally {
            roomDatabase.endTransaction();
        }
    }

    /**
     * Returns the first row whose attachment_id equals id, or null when no row does. A null id
     * binds SQL NULL, and because attachment_id = NULL is never true, that also yields null.
     */
    public AttachmentEntity findAttachmentById(final Integer id) {
        RoomSQLiteQuery i = RoomSQLiteQuery.acquire("SELECT * FROM attachments WHERE attachment_id=?", 1);
        if (id == null) i.bindNull(1); else i.bindLong(1, (long)id);

        RoomDatabase db = (RoomDatabase) this.first;
        db.assertNotSuspendingTransaction();
        Cursor c = DBUtil.query(db, i, false);
        try {
            // Most local names do not match the column they index. The AttachmentEntity
            // constructor takes the values in column order: server_id, type, transfer_type,
            // attachment_mime_type, original_path, thumbnail_path, attachment_size,
            // bytes_transfered, attachment_status, extra, attachment_removed_reason, request_id.
            // getColumnIndexOrThrow throws if any of these columns is absent.
            int serverId = CursorUtil.getColumnIndexOrThrow(c,"server_id");
            int type = CursorUtil.getColumnIndexOrThrow(c,"type");
            int original = CursorUtil.getColumnIndexOrThrow(c, "transfer_type");
            int mime = CursorUtil.getColumnIndexOrThrow(c, "attachment_mime_type");
            int originalPath = CursorUtil.getColumnIndexOrThrow(c, "original_path");
            int tum = CursorUtil.getColumnIndexOrThrow(c, "thumbnail_path");
            int status = CursorUtil.getColumnIndexOrThrow(c, "attachment_size");
            int removedReason = CursorUtil.getColumnIndexOrThrow(c, "bytes_transfered");
            int requestId = CursorUtil.getColumnIndexOrThrow(c, "attachment_status");
            int attachment_id = CursorUtil.getColumnIndexOrThrow(c, "extra");
            int index_11 = CursorUtil.getColumnIndexOrThrow(c, "attachment_removed_reason");
            int extra = CursorUtil.getColumnIndexOrThrow(c, "request_id");
            int attachmentIdIndex = CursorUtil.getColumnIndexOrThrow(c, "attachment_id");
            AttachmentEntity e = null;
            // Only the first row is read. Text columns map SQL NULL to null, while numeric columns
            // are read directly with getLong.
            if (c.moveToFirst()) {
                String string = c.isNull(serverId) ? null : c.getString(serverId);
                long type_index = c.getLong(type);
                long original_long = c.getLong(original);
                String mime_string = c.isNull(mime) ? null : c.getString(mime);
                String originalPath_string = c.isNull(originalPath) ? null : c.getString(originalPath);
                String tum_string = c.isNull(tum) ? null : c.getString(tum);
                long status_long = c.getLong(status);
                long removedReason_long = c.getLong(removedReason);
                long requestId_long = c.getLong(requestId);
                String attachment_id_string = c.isNull(attachment_id) ? null : c.getString(attachment_id);
                long index_11_long = c.getLong(index_11);
                String extra_string = c.isNull(extra) ? null : c.getString(extra);
                e = new AttachmentEntity(string, type_index, original_long, mime_string, originalPath_string, tum_string, status_long, removedReason_long, requestId_long, attachment_id_string, index_11_long, extra_string);
                // attachment_id goes into sortOrder, or null when the column is NULL, and
                // deleteAttachments later binds this value.
                e.setSortOrder(!c.isNull(attachmentIdIndex) ? Integer.valueOf(c.getInt(attachmentIdIndex)) : null);
            }
            return  e;
        } finally {
            c.close();
            i.release();
        }
    }

    /**
     * Inserts through the adapter in the second slot and returns the id it reports. If the insert
     * throws, the transaction ends unmarked and nothing is kept.
     */
    public long insertAttachment(final AttachmentEntity a) {
        final RoomDatabase database = (RoomDatabase) this.first;
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            long id = ((MultiTableInsertAdapter)this.second).insertAndReturnId(a);
            database.setTransactionSuccessful();
            return id;
        } finally {
            database.endTransaction();
        }
    }
    /**
     * Updates through the adapter in the fourth slot and returns the count that adapter reports.
     */
    public int updateAttachment(final AttachmentEntity attachment) {
        RoomDatabase database = (RoomDatabase) this.first;
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            int updated = ((MultiTableDeleteOrUpdateAdapter)this.fourth).handle(attachment);
            database.setTransactionSuccessful();
            return  updated;
        }finally {
            database.endTransaction();
        }
    }

    /**
     * Deletes the given attachment rows by attachment_id in one transaction and returns the number
     * of rows removed.
     */
    public int deleteAttachments(final java.util.List<AttachmentEntity> attachments) {
        RoomDatabase database = (RoomDatabase) this.first;
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            androidx.sqlite.db.SupportSQLiteStatement statement =
                    database.compileStatement("DELETE FROM `attachments` WHERE `attachment_id` = ?");
            int deleted = 0;
            try {
                for (AttachmentEntity attachment : attachments) {
                    // A null sortOrder binds NULL, which matches no row and adds 0. A duplicate
                    // entry also adds 0 on its second pass, so deleted counts only rows actually
                    // removed, and an empty list returns 0.
                    if (attachment.getSortOrder() == null) statement.bindNull(1); else statement.bindLong(1, attachment.getSortOrder());
                    deleted += statement.executeUpdateDelete();
                }
            } finally {
                // The statement is closed even when a delete throws. An IOException from close is
                // swallowed, so it cannot replace the result or the exception already in flight.
                try {
                    statement.close();
                } catch (java.io.IOException ignored) {
                }
            }
            database.setTransactionSuccessful();
            return deleted;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * The attachments to auto-delete: those of messages stored before the cutoff (epoch
     * milliseconds as a decimal string, compared with messages.local_date) whose file is still
     * held (original_path set) and that are not already auto-deleted (status 6). Rows are read as
     * findAttachmentById reads one.
     */
    public java.util.List<AttachmentEntity> getAttachmentToDelete(final String cutoffMillis) {
        // Both sides are cast to INTEGER so the date compares as a number, not as text. With
        // cutoff "1000" and local_date "999", text comparison ranks "999" after "1000", while the
        // cast gives 999 < 1000 and the row qualifies.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT a.* FROM attachments a INNER JOIN messages m ON m.ref_attachment_id = a.attachment_id"
                + " WHERE CAST(m.local_date AS INTEGER) < CAST(? AS INTEGER) AND a.original_path IS NOT NULL AND a.attachment_status != 6", 1);
        // A null cutoff makes the comparison NULL for every row, so the list comes back empty. The
        // inner join drops attachments that no message points to and repeats an attachment for
        // each message that points to it.
        if (cutoffMillis == null) query.bindNull(1); else query.bindString(1, cutoffMillis);
        RoomDatabase db = (RoomDatabase) this.first;
        db.assertNotSuspendingTransaction();
        Cursor c = DBUtil.query(db, query, false);
        try {
            java.util.List<AttachmentEntity> result = new java.util.ArrayList<>();
            while (c.moveToNext()) {
                AttachmentEntity e = new AttachmentEntity(str(c, "server_id"), c.getLong(c.getColumnIndexOrThrow("type")),
                        c.getLong(c.getColumnIndexOrThrow("transfer_type")), str(c, "attachment_mime_type"), str(c, "original_path"),
                        str(c, "thumbnail_path"), c.getLong(c.getColumnIndexOrThrow("attachment_size")),
                        c.getLong(c.getColumnIndexOrThrow("bytes_transfered")), c.getLong(c.getColumnIndexOrThrow("attachment_status")),
                        str(c, "extra"), c.getLong(c.getColumnIndexOrThrow("attachment_removed_reason")), str(c, "request_id"));
                int idIndex = c.getColumnIndexOrThrow("attachment_id");
                e.setSortOrder(!c.isNull(idIndex) ? Integer.valueOf(c.getInt(idIndex)) : null);
                result.add(e);
            }
            return result;
        } finally {
            c.close();
            query.release();
        }
    }

    /**
     * Returns the named column as a string, or null for SQL NULL, and throws
     * IllegalArgumentException if the column is absent.
     */
    private static String str(Cursor c, String column) {
        int index = c.getColumnIndexOrThrow(column);
        return c.isNull(index) ? null : c.getString(index);
    }
}
