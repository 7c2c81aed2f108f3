/*
 * Reads assigned_day rows whose timestamp lies in the inclusive range startTime..endTime, ordered
 * by timestamp. Mode 0 returns a Room Flow that runs the query again when the table changes. Any
 * other mode does a single blocking read into a list. Both branches bind the same two parameters.
 * The result is typed Any, so callers must cast it to the flow or to
 * MutableList<AssignedDayEntity>, depending on the mode they passed.
 */
package app.scheduling.work

import androidx.room.CoroutinesRoom
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import androidx.room.RoomSQLiteQuery
import app.database.queries.AssignedDaysQuery
import app.entity.AssignedDayEntity
import com.dormeren.smartms.schedulingcore.data.local.db.SchedulingDatabase

// mode 0 observes the assigned days as a flow, any other mode reads them once
internal class AssignedDayQuery(private val repository: ServiceOrderRepository, private val startTime: Long, private val endTime: Long, private val mode: Int) : () -> Any {

    override fun invoke(): Any {
        val assignedDayDao = repository.assignedDayDao
        when (mode) {
            0 -> {
                // Both bounds are inclusive: with startTime 100 and endTime 200, rows stamped 100,
                // 150 and 200 are kept, and a row stamped 201 is not.
                val query: RoomSQLiteQuery = RoomSQLiteQuery.acquire(
                    "SELECT * FROM assigned_day WHERE timestamp >= ? and timestamp <= ? order by timestamp",
                    2
                )
                query.bindLong(1, startTime)
                query.bindLong(2, endTime)
                val tables = arrayOf("assigned_day")
                val callable = AssignedDaysQuery(assignedDayDao, query)
                // The bound query is passed on rather than released here, and createFlow invokes
                // AssignedDaysQuery again whenever Room reports a change to the listed tables.
                return CoroutinesRoom.createFlow(assignedDayDao.value as SchedulingDatabase, false, tables, callable)
            }
            else -> {
                val query: RoomSQLiteQuery = RoomSQLiteQuery.acquire(
                    "SELECT * FROM assigned_day WHERE timestamp >= ? and timestamp <= ? order by timestamp",
                    2
                )
                query.bindLong(1, startTime)
                query.bindLong(2, endTime)
                val database = assignedDayDao.value as SchedulingDatabase
                // Throws if called inside a suspending Room transaction, because the read below
                // blocks the calling thread.
                database.assertNotSuspendingTransaction()
                val cursor = DBUtil.query(database, query, false, null)
                try {
                    val itemId: Int = CursorUtil.getColumnIndexOrThrow(cursor, "day")
                    val itemId1: Int = CursorUtil.getColumnIndexOrThrow(cursor, "id")
                    val itemTimestamp: Int = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp")
                    // The list is presized from the cursor's row count, so an empty range gives an
                    // empty list rather than null.
                    val _collectionWorkingDay: MutableList<AssignedDayEntity> = ArrayList(cursor.getCount())
                    while (cursor.moveToNext()) {
                        val _item: AssignedDayEntity
                        val _tmpPreviousDay: Long
                        _tmpPreviousDay = cursor.getLong(itemId)
                        _item = AssignedDayEntity(_tmpPreviousDay)
                        val _tmpCurrentDay: Long
                        _tmpCurrentDay = cursor.getLong(itemId1)
                        _item.previousDay = _tmpCurrentDay
                        val _tmpTimestamp: Long
                        _tmpTimestamp = cursor.getLong(itemTimestamp)
                        _item.currentDay = _tmpTimestamp
                        _collectionWorkingDay.add(_item)
                    }
                    return _collectionWorkingDay
                } finally {
                    // The cursor is closed and the query is returned to Room's pool even if a
                    // column lookup throws, and the query must not be bound or used again
                    // afterwards.
                    cursor.close()
                    query.release()
                }
            }
        }
    }

}
