package app.scheduling.work

import android.database.Cursor
import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import com.dormeren.smartms.schedulingcore.data.local.db.SchedulingDatabase
import kotlinx.coroutines.flow.Flow
import java.util.concurrent.Callable

/**
 * The notification rows of the SchedulingDatabase (table notification: id, timestamp,
 * service_order, service_name, process_uuid, action, read), as SchedulingApiImpl reads them through
 * ServiceOrderRepository.assignmentDao. The rows are written by ServiceOrderRepository
 * (insertProcessEvent adds an unread row, upsertServiceOrder drops an order's rows).
 */
class AssignmentDao(private val database: SchedulingDatabase) {

    /** One notification row. */
    class NotificationRow(
        @JvmField val id: Long,
        @JvmField val timestamp: Long,
        @JvmField val serviceOrder: Long,
        @JvmField val serviceName: String?,
        @JvmField val action: Int,
        @JvmField val read: Boolean
    )

    /** The number of unread notifications, read again whenever the table changes. */
    val notificationCountFlow: Flow<Int?>
        get() = CoroutinesRoom.createFlow(database, false, arrayOf("notification"), Callable { countUnread() })

    /** All notifications, newest first, read again whenever the table changes. */
    val notificationsFlow: Flow<List<NotificationRow>>
        get() = CoroutinesRoom.createFlow(database, false, arrayOf("notification"), Callable { getNotifications() })

    /** All notifications, newest first. */
    fun getNotifications(): List<NotificationRow> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM notification ORDER BY timestamp DESC", 0)
        val cursor = database.query(query)
        try {
            val rows = ArrayList<NotificationRow>(cursor.count)
            while (cursor.moveToNext()) {
                rows.add(readRow(cursor))
            }
            return rows
        } finally {
            cursor.close()
            query.release()
        }
    }

    /** Removes the notifications with these ids; an empty list removes nothing. */
    fun deleteNotifications(ids: List<Long>): Int {
        if (ids.isEmpty()) return 0
        val placeholders = ids.joinToString(",") { "?" }
        return execute("DELETE FROM notification WHERE id IN ($placeholders)", ids)
    }

    /** Marks one notification as read. */
    fun markNotificationRead(id: Long): Int =
        execute("UPDATE notification SET read = 1 WHERE id = ?", listOf(id))

    private fun countUnread(): Int? {
        val query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM notification WHERE read = 0", 0)
        val cursor = database.query(query)
        try {
            return if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getInt(0) else null
        } finally {
            cursor.close()
            query.release()
        }
    }

    private fun readRow(cursor: Cursor): NotificationRow {
        val nameIndex = cursor.getColumnIndexOrThrow("service_name")
        return NotificationRow(
            cursor.getLong(cursor.getColumnIndexOrThrow("id")),
            cursor.getLong(cursor.getColumnIndexOrThrow("timestamp")),
            cursor.getLong(cursor.getColumnIndexOrThrow("service_order")),
            if (cursor.isNull(nameIndex)) null else cursor.getString(nameIndex),
            cursor.getInt(cursor.getColumnIndexOrThrow("action")),
            cursor.getInt(cursor.getColumnIndexOrThrow("read")) != 0
        )
    }

    /** Runs one write statement with these values in a transaction. */
    private fun execute(sql: String, args: List<Long>): Int {
        database.assertNotSuspendingTransaction()
        val statement = database.compileStatement(sql)
        args.forEachIndexed { i, value -> statement.bindLong(i + 1, value) }
        database.beginTransaction()
        try {
            val count = statement.executeUpdateDelete()
            database.setTransactionSuccessful()
            return count
        } finally {
            database.endTransaction()
            statement.close()
        }
    }
}
