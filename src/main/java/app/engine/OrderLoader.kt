/*
 * Reads service order rows from a Room query on a SchedulingDatabase and turns each row, column by
 * column, into a ServiceOrderEntity. It does this as a Callable whose call method picks a reading
 * path from the mode fixed at construction. Modes 0, 1 and 2, and any value not listed in the
 * companion, read at most the first row and return one entity or null; modes 3 and 4 read every
 * row into a list. Every path casts holder.target to SchedulingDatabase, runs the shared query,
 * looks up the same 48 columns by name and closes the cursor in a finally block. The single-row
 * paths release the query as soon as reading ends, while the list paths leave that to finalize, so
 * the loader, not its caller, is what gives the query up.
 */
package app.engine

import androidx.room.util.CursorUtil
import app.entity.ServiceOrderEntity
import androidx.room.RoomSQLiteQuery
import androidx.room.util.DBUtil
import com.dormeren.smartms.schedulingcore.data.local.db.SchedulingDatabase
import java.util.concurrent.Callable

/**
 * Keeps its three constructor values for its whole life: holder supplies the database through its
 * target, query is the prepared Room statement that every path runs, and mode chooses the path in
 * call. All three are vals, so one loader always runs the same query in the same mode, and a
 * different mode needs a new loader. The result is typed Any? so that one class can return a
 * single entity, null, or an ArrayList of entities. Callers must cast according to the mode they
 * passed.
 */
class OrderLoader(
    val holder: ScreenBinding,
    val query: RoomSQLiteQuery,
    val mode: Int,
) : Callable<Any?> {
    /**
     * Serves MODE_FIRST. It runs the query, maps only the first row into a ServiceOrderEntity and
     * returns it, or returns null when the result has no rows. Rows after the first are never
     * read, so a query that yields three orders gives back only the one in position zero. The
     * cursor is closed and the query released in the finally block, whether mapping succeeds or
     * throws.
     */
    private fun loadFirstOrder(): Any? {
        // When target is not a SchedulingDatabase, this cast throws ClassCastException before any
        // cursor exists, so there is nothing to close on that failure.
        val db = holder.target as SchedulingDatabase
        // false asks Room not to copy the rows into a separate in-memory cursor, and null passes
        // no cancellation signal, so the read cannot be cancelled from outside once it starts.
        val cursor = DBUtil.query(db, query, false, null)
        // The try opens only after the cursor exists, so the finally block can close it without a
        // null check.
        return try {
            // Every column position is looked up by name once, before any row is read.
            // getColumnIndexOrThrow throws if any of these 48 names is absent from the result, and
            // the finally block still closes the cursor and releases the query. The query may list
            // the columns in any order and may carry extra ones, but it must include all of these.
            val columnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "server_id")
            val columnIndex2 = CursorUtil.getColumnIndexOrThrow(cursor, "id")
            val columnIndex3 = CursorUtil.getColumnIndexOrThrow(cursor, "title")
            val columnIndex4 = CursorUtil.getColumnIndexOrThrow(cursor, "status")
            val columnIndex5 = CursorUtil.getColumnIndexOrThrow(cursor, "service_name")
            val columnIndex6 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_uuid")
            val columnIndex7 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_type")
            val columnIndex8 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_organization_name")
            val columnIndex9 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_title")
            val columnIndex10 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_first_name")
            val columnIndex11 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_last_name")
            val columnIndex12 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_phone")
            val columnIndex13 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_email")
            val columnIndex14 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_street_address")
            val columnIndex15 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_city")
            val columnIndex16 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_state")
            val columnIndex17 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_zip_code")
            val columnIndex18 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_country")
            val columnIndex19 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_notes")
            val columnIndex20 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_attribute_values")
            // duration and the four text duration columns that follow are separate fields. Only
            // duration is numeric; the others are strings.
            val columnIndex21 = CursorUtil.getColumnIndexOrThrow(cursor, "duration")
            val columnIndex22 = CursorUtil.getColumnIndexOrThrow(cursor, "service_duration")
            val columnIndex23 = CursorUtil.getColumnIndexOrThrow(cursor, "scheduled_duration")
            val columnIndex24 = CursorUtil.getColumnIndexOrThrow(cursor, "real_duration")
            val columnIndex25 = CursorUtil.getColumnIndexOrThrow(cursor, "friendly_duration")
            val columnIndex26 = CursorUtil.getColumnIndexOrThrow(cursor, "scheduled_start")
            val columnIndex27 = CursorUtil.getColumnIndexOrThrow(cursor, "real_start")
            val columnIndex28 = CursorUtil.getColumnIndexOrThrow(cursor, "scheduled_end")
            val columnIndex29 = CursorUtil.getColumnIndexOrThrow(cursor, "real_end")
            val columnIndex30 = CursorUtil.getColumnIndexOrThrow(cursor, "priority")
            // This name is written in camel case while the others are snake case. Renaming the
            // column to match the rest would require changing this string in every path.
            val columnIndex31 = CursorUtil.getColumnIndexOrThrow(cursor, "processUUID")
            val columnIndex32 = CursorUtil.getColumnIndexOrThrow(cursor, "process_type")
            val columnIndex33 = CursorUtil.getColumnIndexOrThrow(cursor, "is_recurrent")
            val columnIndex34 = CursorUtil.getColumnIndexOrThrow(cursor, "initial_order_uuid")
            val columnIndex35 = CursorUtil.getColumnIndexOrThrow(cursor, "notes")
            val columnIndex36 = CursorUtil.getColumnIndexOrThrow(cursor, "prefer_previous_team_member")
            val columnIndex37 = CursorUtil.getColumnIndexOrThrow(cursor, "accepted_at")
            val columnIndex38 = CursorUtil.getColumnIndexOrThrow(cursor, "initiator_msisdn")
            val columnIndex39 = CursorUtil.getColumnIndexOrThrow(cursor, "validation_enabled")
            val columnIndex40 = CursorUtil.getColumnIndexOrThrow(cursor, "dispatcher_msisdn")
            val columnIndex41 = CursorUtil.getColumnIndexOrThrow(cursor, "start_stop_date_format")
            val columnIndex42 = CursorUtil.getColumnIndexOrThrow(cursor, "start_stop_time_format")
            val columnIndex43 = CursorUtil.getColumnIndexOrThrow(cursor, "preferred_start_date_format")
            val columnIndex44 = CursorUtil.getColumnIndexOrThrow(cursor, "preferred_start_time_format")
            val columnIndex45 = CursorUtil.getColumnIndexOrThrow(cursor, "preferred_end_date_format")
            val columnIndex46 = CursorUtil.getColumnIndexOrThrow(cursor, "preferred_end_time_format")
            // The coordinate columns are looked up last but are read like any other column; their
            // position in the query result does not matter.
            val columnIndex47 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_address_latitude")
            val columnIndex48 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_address_longitude")
            // moveToFirst returns false when the result is empty, which sends control to the null
            // branch. A query that matches nothing therefore yields null rather than an exception.
            if (cursor.moveToFirst()) {
                // server_id is passed to the constructor; every other field is assigned
                // afterwards. Android cursors return 0 from getLong for a NULL value, so a NULL
                // server_id becomes 0.
                val serviceOrderEntity = ServiceOrderEntity(cursor.getLong(columnIndex))
                // id is read without an isNull check, so a NULL id also arrives as 0.
                serviceOrderEntity.id = cursor.getLong(columnIndex2)
                // Optional text columns are checked with isNull first, so a database NULL stays
                // null on the entity instead of being read as a value. The same pattern repeats
                // for every nullable String and Float below.
                serviceOrderEntity.title = if (cursor.isNull(columnIndex3)) null else cursor.getString(columnIndex3)
                serviceOrderEntity.status = cursor.getString(columnIndex4)
                serviceOrderEntity.serviceName = if (cursor.isNull(columnIndex5)) null else cursor.getString(columnIndex5)
                serviceOrderEntity.customerUuid = if (cursor.isNull(columnIndex6)) null else cursor.getString(columnIndex6)
                serviceOrderEntity.customerType = if (cursor.isNull(columnIndex7)) null else cursor.getString(columnIndex7)
                serviceOrderEntity.customerOrganizationName = if (cursor.isNull(columnIndex8)) null else cursor.getString(columnIndex8)
                serviceOrderEntity.customerTitle = if (cursor.isNull(columnIndex9)) null else cursor.getString(columnIndex9)
                serviceOrderEntity.customerFirstName = if (cursor.isNull(columnIndex10)) null else cursor.getString(columnIndex10)
                serviceOrderEntity.customerLastName = if (cursor.isNull(columnIndex11)) null else cursor.getString(columnIndex11)
                serviceOrderEntity.customerPhone = if (cursor.isNull(columnIndex12)) null else cursor.getString(columnIndex12)
                serviceOrderEntity.customerEmail = if (cursor.isNull(columnIndex13)) null else cursor.getString(columnIndex13)
                serviceOrderEntity.customerStreetAddress = if (cursor.isNull(columnIndex14)) null else cursor.getString(columnIndex14)
                serviceOrderEntity.customerCity = if (cursor.isNull(columnIndex15)) null else cursor.getString(columnIndex15)
                serviceOrderEntity.customerState = if (cursor.isNull(columnIndex16)) null else cursor.getString(columnIndex16)
                serviceOrderEntity.customerZipCode = if (cursor.isNull(columnIndex17)) null else cursor.getString(columnIndex17)
                serviceOrderEntity.customerCountry = if (cursor.isNull(columnIndex18)) null else cursor.getString(columnIndex18)
                serviceOrderEntity.customerNotes = if (cursor.isNull(columnIndex19)) null else cursor.getString(columnIndex19)
                serviceOrderEntity.customerAttributeValues = if (cursor.isNull(columnIndex20)) null else cursor.getString(columnIndex20)
                // duration is read with getInt and has no null check, so a NULL duration becomes 0
                // and cannot be told apart from a stored zero.
                serviceOrderEntity.duration = cursor.getInt(columnIndex21)
                // These duration fields are text and keep NULL as null, unlike the integer
                // duration above.
                serviceOrderEntity.serviceDuration = if (cursor.isNull(columnIndex22)) null else cursor.getString(columnIndex22)
                serviceOrderEntity.scheduledDuration = if (cursor.isNull(columnIndex23)) null else cursor.getString(columnIndex23)
                serviceOrderEntity.realDuration = if (cursor.isNull(columnIndex24)) null else cursor.getString(columnIndex24)
                serviceOrderEntity.friendlyDuration = if (cursor.isNull(columnIndex25)) null else cursor.getString(columnIndex25)
                // The start and end times are copied as raw longs with no unit conversion, so the
                // entity holds exactly the number stored in the table. A NULL time reads as 0.
                serviceOrderEntity.scheduledStart = cursor.getLong(columnIndex26)
                serviceOrderEntity.realStart = cursor.getLong(columnIndex27)
                serviceOrderEntity.scheduledEnd = cursor.getLong(columnIndex28)
                serviceOrderEntity.realEnd = cursor.getLong(columnIndex29)
                // priority has the same NULL-to-0 behaviour as duration, so a missing priority
                // looks like priority 0.
                serviceOrderEntity.priority = cursor.getInt(columnIndex30)
                serviceOrderEntity.processUUID = if (cursor.isNull(columnIndex31)) null else cursor.getString(columnIndex31)
                serviceOrderEntity.processType = if (cursor.isNull(columnIndex32)) null else cursor.getString(columnIndex32)
                // Booleans are stored as integers. Any non-zero value, such as 1 or -1, becomes
                // true, while 0 becomes false. NULL also becomes false because getInt returns 0
                // for it.
                serviceOrderEntity.isRecurrent = cursor.getInt(columnIndex33) != 0
                serviceOrderEntity.initialOrderUuid = if (cursor.isNull(columnIndex34)) null else cursor.getString(columnIndex34)
                serviceOrderEntity.notes = if (cursor.isNull(columnIndex35)) null else cursor.getString(columnIndex35)
                // The same integer-to-boolean rule applies here: only an exact 0 or a NULL gives
                // false.
                serviceOrderEntity.preferPreviousTeamMember = cursor.getInt(columnIndex36) != 0
                // acceptedAt is a plain long; an order with no acceptance time stored as NULL
                // reads as 0, not null.
                serviceOrderEntity.acceptedAt = cursor.getLong(columnIndex37)
                serviceOrderEntity.initiatorMsisdn = if (cursor.isNull(columnIndex38)) null else cursor.getString(columnIndex38)
                serviceOrderEntity.validationEnabled = cursor.getInt(columnIndex39) != 0
                serviceOrderEntity.dispatcherMsisdn = if (cursor.isNull(columnIndex40)) null else cursor.getString(columnIndex40)
                serviceOrderEntity.startStopDateFormat = if (cursor.isNull(columnIndex41)) null else cursor.getString(columnIndex41)
                serviceOrderEntity.startStopTimeFormat = if (cursor.isNull(columnIndex42)) null else cursor.getString(columnIndex42)
                serviceOrderEntity.preferredStartDateFormat = if (cursor.isNull(columnIndex43)) null else cursor.getString(columnIndex43)
                serviceOrderEntity.preferredStartTimeFormat = if (cursor.isNull(columnIndex44)) null else cursor.getString(columnIndex44)
                serviceOrderEntity.preferredEndDateFormat = if (cursor.isNull(columnIndex45)) null else cursor.getString(columnIndex45)
                serviceOrderEntity.preferredEndTimeFormat = if (cursor.isNull(columnIndex46)) null else cursor.getString(columnIndex46)
                // Coordinates are read with getFloat, so a stored value such as 12.345678901 is
                // narrowed to about seven significant digits, giving 12.345679. The isNull check
                // keeps a missing position as null instead of 0.0, which would be a real point on
                // the map.
                serviceOrderEntity.customerAddressLatitude = if (cursor.isNull(columnIndex47)) null else cursor.getFloat(columnIndex47)
                serviceOrderEntity.customerAddressLongitude = if (cursor.isNull(columnIndex48)) null else cursor.getFloat(columnIndex48)
                // The filled entity is the value of the if expression, and so of the try. The
                // finally block runs after this value is chosen and does not replace it.
                serviceOrderEntity
            } else {
                // Empty result: null is returned, and the finally block still closes the cursor
                // and releases the query.
                null
            }
        } finally {
            // Closing runs on success, on the empty branch, and on any exception thrown by a
            // column lookup or a read.
            cursor.close()
            // release hands the statement back to Room's shared query pool, where it can be
            // rebound for other work. A loader in this mode therefore serves a single call.
            query.release()
        }
    }

    /**
     * Serves MODE_FIRST_COPY. It follows exactly the same steps and column mapping as
     * loadFirstOrder: first row or null, then close and release. A change to the column list or to
     * a field's conversion has to be made here as well, or the two modes will return different
     * entities for the same query.
     */
    private fun loadFirstOrderCopy(): Any? {
        // The database is taken from holder on every call, not cached in a field, so each run uses
        // whatever target holds at that moment.
        val db = holder.target as SchedulingDatabase
        // The same cursor options as the other paths: no in-memory copy and no cancellation
        // signal.
        val cursor = DBUtil.query(db, query, false, null)
        // Everything from the column lookups to the return value sits inside the try, so any
        // failure still reaches the close and release below.
        return try {
            // All 48 lookups must succeed before the first row is touched, so a missing name
            // throws before a partial entity is built.
            val columnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "server_id")
            val columnIndex2 = CursorUtil.getColumnIndexOrThrow(cursor, "id")
            val columnIndex3 = CursorUtil.getColumnIndexOrThrow(cursor, "title")
            val columnIndex4 = CursorUtil.getColumnIndexOrThrow(cursor, "status")
            val columnIndex5 = CursorUtil.getColumnIndexOrThrow(cursor, "service_name")
            val columnIndex6 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_uuid")
            val columnIndex7 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_type")
            val columnIndex8 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_organization_name")
            val columnIndex9 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_title")
            val columnIndex10 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_first_name")
            val columnIndex11 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_last_name")
            val columnIndex12 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_phone")
            val columnIndex13 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_email")
            val columnIndex14 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_street_address")
            val columnIndex15 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_city")
            val columnIndex16 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_state")
            val columnIndex17 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_zip_code")
            val columnIndex18 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_country")
            val columnIndex19 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_notes")
            val columnIndex20 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_attribute_values")
            val columnIndex21 = CursorUtil.getColumnIndexOrThrow(cursor, "duration")
            val columnIndex22 = CursorUtil.getColumnIndexOrThrow(cursor, "service_duration")
            val columnIndex23 = CursorUtil.getColumnIndexOrThrow(cursor, "scheduled_duration")
            val columnIndex24 = CursorUtil.getColumnIndexOrThrow(cursor, "real_duration")
            val columnIndex25 = CursorUtil.getColumnIndexOrThrow(cursor, "friendly_duration")
            val columnIndex26 = CursorUtil.getColumnIndexOrThrow(cursor, "scheduled_start")
            val columnIndex27 = CursorUtil.getColumnIndexOrThrow(cursor, "real_start")
            val columnIndex28 = CursorUtil.getColumnIndexOrThrow(cursor, "scheduled_end")
            val columnIndex29 = CursorUtil.getColumnIndexOrThrow(cursor, "real_end")
            val columnIndex30 = CursorUtil.getColumnIndexOrThrow(cursor, "priority")
            val columnIndex31 = CursorUtil.getColumnIndexOrThrow(cursor, "processUUID")
            val columnIndex32 = CursorUtil.getColumnIndexOrThrow(cursor, "process_type")
            val columnIndex33 = CursorUtil.getColumnIndexOrThrow(cursor, "is_recurrent")
            val columnIndex34 = CursorUtil.getColumnIndexOrThrow(cursor, "initial_order_uuid")
            val columnIndex35 = CursorUtil.getColumnIndexOrThrow(cursor, "notes")
            val columnIndex36 = CursorUtil.getColumnIndexOrThrow(cursor, "prefer_previous_team_member")
            val columnIndex37 = CursorUtil.getColumnIndexOrThrow(cursor, "accepted_at")
            val columnIndex38 = CursorUtil.getColumnIndexOrThrow(cursor, "initiator_msisdn")
            val columnIndex39 = CursorUtil.getColumnIndexOrThrow(cursor, "validation_enabled")
            val columnIndex40 = CursorUtil.getColumnIndexOrThrow(cursor, "dispatcher_msisdn")
            val columnIndex41 = CursorUtil.getColumnIndexOrThrow(cursor, "start_stop_date_format")
            val columnIndex42 = CursorUtil.getColumnIndexOrThrow(cursor, "start_stop_time_format")
            val columnIndex43 = CursorUtil.getColumnIndexOrThrow(cursor, "preferred_start_date_format")
            val columnIndex44 = CursorUtil.getColumnIndexOrThrow(cursor, "preferred_start_time_format")
            val columnIndex45 = CursorUtil.getColumnIndexOrThrow(cursor, "preferred_end_date_format")
            val columnIndex46 = CursorUtil.getColumnIndexOrThrow(cursor, "preferred_end_time_format")
            val columnIndex47 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_address_latitude")
            // Longitude is the last lookup; once it returns, every index used below is valid for
            // the whole read.
            val columnIndex48 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_address_longitude")
            // Only the first row matters here. If the query happens to return several orders, the
            // rest stay unread in the cursor until it is closed.
            if (cursor.moveToFirst()) {
                // The entity is created with its server_id and then filled field by field, so the
                // constructor receives only that one column.
                val serviceOrderEntity = ServiceOrderEntity(cursor.getLong(columnIndex))
                serviceOrderEntity.id = cursor.getLong(columnIndex2)
                // A NULL title leaves the entity's title null; an empty string in the table is
                // kept as an empty string, because only NULL is mapped to null.
                serviceOrderEntity.title = if (cursor.isNull(columnIndex3)) null else cursor.getString(columnIndex3)
                serviceOrderEntity.status = cursor.getString(columnIndex4)
                serviceOrderEntity.serviceName = if (cursor.isNull(columnIndex5)) null else cursor.getString(columnIndex5)
                serviceOrderEntity.customerUuid = if (cursor.isNull(columnIndex6)) null else cursor.getString(columnIndex6)
                serviceOrderEntity.customerType = if (cursor.isNull(columnIndex7)) null else cursor.getString(columnIndex7)
                serviceOrderEntity.customerOrganizationName = if (cursor.isNull(columnIndex8)) null else cursor.getString(columnIndex8)
                serviceOrderEntity.customerTitle = if (cursor.isNull(columnIndex9)) null else cursor.getString(columnIndex9)
                serviceOrderEntity.customerFirstName = if (cursor.isNull(columnIndex10)) null else cursor.getString(columnIndex10)
                serviceOrderEntity.customerLastName = if (cursor.isNull(columnIndex11)) null else cursor.getString(columnIndex11)
                serviceOrderEntity.customerPhone = if (cursor.isNull(columnIndex12)) null else cursor.getString(columnIndex12)
                serviceOrderEntity.customerEmail = if (cursor.isNull(columnIndex13)) null else cursor.getString(columnIndex13)
                serviceOrderEntity.customerStreetAddress = if (cursor.isNull(columnIndex14)) null else cursor.getString(columnIndex14)
                serviceOrderEntity.customerCity = if (cursor.isNull(columnIndex15)) null else cursor.getString(columnIndex15)
                serviceOrderEntity.customerState = if (cursor.isNull(columnIndex16)) null else cursor.getString(columnIndex16)
                serviceOrderEntity.customerZipCode = if (cursor.isNull(columnIndex17)) null else cursor.getString(columnIndex17)
                serviceOrderEntity.customerCountry = if (cursor.isNull(columnIndex18)) null else cursor.getString(columnIndex18)
                serviceOrderEntity.customerNotes = if (cursor.isNull(columnIndex19)) null else cursor.getString(columnIndex19)
                serviceOrderEntity.customerAttributeValues = if (cursor.isNull(columnIndex20)) null else cursor.getString(columnIndex20)
                // As in the other paths, a NULL duration reads as 0.
                serviceOrderEntity.duration = cursor.getInt(columnIndex21)
                serviceOrderEntity.serviceDuration = if (cursor.isNull(columnIndex22)) null else cursor.getString(columnIndex22)
                serviceOrderEntity.scheduledDuration = if (cursor.isNull(columnIndex23)) null else cursor.getString(columnIndex23)
                serviceOrderEntity.realDuration = if (cursor.isNull(columnIndex24)) null else cursor.getString(columnIndex24)
                serviceOrderEntity.friendlyDuration = if (cursor.isNull(columnIndex25)) null else cursor.getString(columnIndex25)
                // The four time values carry no null check, so an order that has not started or
                // ended yet shows 0 here if the table stores NULL.
                serviceOrderEntity.scheduledStart = cursor.getLong(columnIndex26)
                serviceOrderEntity.realStart = cursor.getLong(columnIndex27)
                serviceOrderEntity.scheduledEnd = cursor.getLong(columnIndex28)
                serviceOrderEntity.realEnd = cursor.getLong(columnIndex29)
                serviceOrderEntity.priority = cursor.getInt(columnIndex30)
                serviceOrderEntity.processUUID = if (cursor.isNull(columnIndex31)) null else cursor.getString(columnIndex31)
                serviceOrderEntity.processType = if (cursor.isNull(columnIndex32)) null else cursor.getString(columnIndex32)
                // Any non-zero stored value means recurrent; 0 or NULL means not recurrent.
                serviceOrderEntity.isRecurrent = cursor.getInt(columnIndex33) != 0
                serviceOrderEntity.initialOrderUuid = if (cursor.isNull(columnIndex34)) null else cursor.getString(columnIndex34)
                serviceOrderEntity.notes = if (cursor.isNull(columnIndex35)) null else cursor.getString(columnIndex35)
                serviceOrderEntity.preferPreviousTeamMember = cursor.getInt(columnIndex36) != 0
                // acceptedAt follows the same rule as the times above: NULL arrives as 0.
                serviceOrderEntity.acceptedAt = cursor.getLong(columnIndex37)
                serviceOrderEntity.initiatorMsisdn = if (cursor.isNull(columnIndex38)) null else cursor.getString(columnIndex38)
                serviceOrderEntity.validationEnabled = cursor.getInt(columnIndex39) != 0
                serviceOrderEntity.dispatcherMsisdn = if (cursor.isNull(columnIndex40)) null else cursor.getString(columnIndex40)
                serviceOrderEntity.startStopDateFormat = if (cursor.isNull(columnIndex41)) null else cursor.getString(columnIndex41)
                serviceOrderEntity.startStopTimeFormat = if (cursor.isNull(columnIndex42)) null else cursor.getString(columnIndex42)
                serviceOrderEntity.preferredStartDateFormat = if (cursor.isNull(columnIndex43)) null else cursor.getString(columnIndex43)
                serviceOrderEntity.preferredStartTimeFormat = if (cursor.isNull(columnIndex44)) null else cursor.getString(columnIndex44)
                serviceOrderEntity.preferredEndDateFormat = if (cursor.isNull(columnIndex45)) null else cursor.getString(columnIndex45)
                serviceOrderEntity.preferredEndTimeFormat = if (cursor.isNull(columnIndex46)) null else cursor.getString(columnIndex46)
                // Latitude and longitude are checked separately, so one can be null while the
                // other holds a value.
                serviceOrderEntity.customerAddressLatitude = if (cursor.isNull(columnIndex47)) null else cursor.getFloat(columnIndex47)
                serviceOrderEntity.customerAddressLongitude = if (cursor.isNull(columnIndex48)) null else cursor.getFloat(columnIndex48)
                // This entity becomes the try's result once the finally block has run.
                serviceOrderEntity
            } else {
                // A result with no rows gives null here, exactly as in MODE_FIRST.
                null
            }
        } finally {
            // The cursor is closed before the query is released, the same order the other
            // single-row paths use.
            cursor.close()
            // After this release the loader should not be called again in this mode, because the
            // statement has gone back to the pool.
            query.release()
        }
    }

    /**
     * Serves MODE_FIRST_REPLICA, the third single-row path. It matches loadFirstOrder step for
     * step, so choosing among modes 0, 1 and 2 changes only which method runs, not the entity or
     * null that comes back.
     */
    private fun loadFirstOrderReplica(): Any? {
        // The cast can fail in the same way as in the other paths, before any cursor is opened.
        val db = holder.target as SchedulingDatabase
        // The same shared query object is run; its bound arguments come from whoever built it,
        // since nothing here binds values.
        val cursor = DBUtil.query(db, query, false, null)
        // The try wraps both the lookups and the row read, so any thrown error still closes the
        // cursor and releases the query.
        return try {
            // The lookups run in the same fixed order as in every other method; the index
            // variables are numbered to match the fields assigned below.
            val columnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "server_id")
            val columnIndex2 = CursorUtil.getColumnIndexOrThrow(cursor, "id")
            val columnIndex3 = CursorUtil.getColumnIndexOrThrow(cursor, "title")
            val columnIndex4 = CursorUtil.getColumnIndexOrThrow(cursor, "status")
            val columnIndex5 = CursorUtil.getColumnIndexOrThrow(cursor, "service_name")
            val columnIndex6 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_uuid")
            val columnIndex7 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_type")
            val columnIndex8 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_organization_name")
            val columnIndex9 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_title")
            val columnIndex10 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_first_name")
            val columnIndex11 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_last_name")
            val columnIndex12 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_phone")
            val columnIndex13 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_email")
            val columnIndex14 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_street_address")
            val columnIndex15 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_city")
            val columnIndex16 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_state")
            val columnIndex17 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_zip_code")
            val columnIndex18 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_country")
            val columnIndex19 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_notes")
            val columnIndex20 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_attribute_values")
            val columnIndex21 = CursorUtil.getColumnIndexOrThrow(cursor, "duration")
            val columnIndex22 = CursorUtil.getColumnIndexOrThrow(cursor, "service_duration")
            val columnIndex23 = CursorUtil.getColumnIndexOrThrow(cursor, "scheduled_duration")
            val columnIndex24 = CursorUtil.getColumnIndexOrThrow(cursor, "real_duration")
            val columnIndex25 = CursorUtil.getColumnIndexOrThrow(cursor, "friendly_duration")
            val columnIndex26 = CursorUtil.getColumnIndexOrThrow(cursor, "scheduled_start")
            val columnIndex27 = CursorUtil.getColumnIndexOrThrow(cursor, "real_start")
            val columnIndex28 = CursorUtil.getColumnIndexOrThrow(cursor, "scheduled_end")
            val columnIndex29 = CursorUtil.getColumnIndexOrThrow(cursor, "real_end")
            val columnIndex30 = CursorUtil.getColumnIndexOrThrow(cursor, "priority")
            val columnIndex31 = CursorUtil.getColumnIndexOrThrow(cursor, "processUUID")
            val columnIndex32 = CursorUtil.getColumnIndexOrThrow(cursor, "process_type")
            val columnIndex33 = CursorUtil.getColumnIndexOrThrow(cursor, "is_recurrent")
            val columnIndex34 = CursorUtil.getColumnIndexOrThrow(cursor, "initial_order_uuid")
            val columnIndex35 = CursorUtil.getColumnIndexOrThrow(cursor, "notes")
            val columnIndex36 = CursorUtil.getColumnIndexOrThrow(cursor, "prefer_previous_team_member")
            val columnIndex37 = CursorUtil.getColumnIndexOrThrow(cursor, "accepted_at")
            val columnIndex38 = CursorUtil.getColumnIndexOrThrow(cursor, "initiator_msisdn")
            val columnIndex39 = CursorUtil.getColumnIndexOrThrow(cursor, "validation_enabled")
            val columnIndex40 = CursorUtil.getColumnIndexOrThrow(cursor, "dispatcher_msisdn")
            val columnIndex41 = CursorUtil.getColumnIndexOrThrow(cursor, "start_stop_date_format")
            val columnIndex42 = CursorUtil.getColumnIndexOrThrow(cursor, "start_stop_time_format")
            val columnIndex43 = CursorUtil.getColumnIndexOrThrow(cursor, "preferred_start_date_format")
            val columnIndex44 = CursorUtil.getColumnIndexOrThrow(cursor, "preferred_start_time_format")
            val columnIndex45 = CursorUtil.getColumnIndexOrThrow(cursor, "preferred_end_date_format")
            val columnIndex46 = CursorUtil.getColumnIndexOrThrow(cursor, "preferred_end_time_format")
            val columnIndex47 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_address_latitude")
            val columnIndex48 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_address_longitude")
            // An empty result skips all mapping and returns null.
            if (cursor.moveToFirst()) {
                // The server_id value given to the constructor is read with getLong, so a text
                // value there is converted by the cursor rather than rejected here.
                val serviceOrderEntity = ServiceOrderEntity(cursor.getLong(columnIndex))
                serviceOrderEntity.id = cursor.getLong(columnIndex2)
                serviceOrderEntity.title = if (cursor.isNull(columnIndex3)) null else cursor.getString(columnIndex3)
                serviceOrderEntity.status = cursor.getString(columnIndex4)
                serviceOrderEntity.serviceName = if (cursor.isNull(columnIndex5)) null else cursor.getString(columnIndex5)
                serviceOrderEntity.customerUuid = if (cursor.isNull(columnIndex6)) null else cursor.getString(columnIndex6)
                serviceOrderEntity.customerType = if (cursor.isNull(columnIndex7)) null else cursor.getString(columnIndex7)
                serviceOrderEntity.customerOrganizationName = if (cursor.isNull(columnIndex8)) null else cursor.getString(columnIndex8)
                serviceOrderEntity.customerTitle = if (cursor.isNull(columnIndex9)) null else cursor.getString(columnIndex9)
                serviceOrderEntity.customerFirstName = if (cursor.isNull(columnIndex10)) null else cursor.getString(columnIndex10)
                serviceOrderEntity.customerLastName = if (cursor.isNull(columnIndex11)) null else cursor.getString(columnIndex11)
                serviceOrderEntity.customerPhone = if (cursor.isNull(columnIndex12)) null else cursor.getString(columnIndex12)
                serviceOrderEntity.customerEmail = if (cursor.isNull(columnIndex13)) null else cursor.getString(columnIndex13)
                serviceOrderEntity.customerStreetAddress = if (cursor.isNull(columnIndex14)) null else cursor.getString(columnIndex14)
                serviceOrderEntity.customerCity = if (cursor.isNull(columnIndex15)) null else cursor.getString(columnIndex15)
                serviceOrderEntity.customerState = if (cursor.isNull(columnIndex16)) null else cursor.getString(columnIndex16)
                serviceOrderEntity.customerZipCode = if (cursor.isNull(columnIndex17)) null else cursor.getString(columnIndex17)
                serviceOrderEntity.customerCountry = if (cursor.isNull(columnIndex18)) null else cursor.getString(columnIndex18)
                serviceOrderEntity.customerNotes = if (cursor.isNull(columnIndex19)) null else cursor.getString(columnIndex19)
                serviceOrderEntity.customerAttributeValues = if (cursor.isNull(columnIndex20)) null else cursor.getString(columnIndex20)
                // A NULL duration becomes 0, the same as in the other single-row paths.
                serviceOrderEntity.duration = cursor.getInt(columnIndex21)
                serviceOrderEntity.serviceDuration = if (cursor.isNull(columnIndex22)) null else cursor.getString(columnIndex22)
                serviceOrderEntity.scheduledDuration = if (cursor.isNull(columnIndex23)) null else cursor.getString(columnIndex23)
                serviceOrderEntity.realDuration = if (cursor.isNull(columnIndex24)) null else cursor.getString(columnIndex24)
                serviceOrderEntity.friendlyDuration = if (cursor.isNull(columnIndex25)) null else cursor.getString(columnIndex25)
                // Raw long timestamps are copied unchanged; nothing here checks that an end comes
                // after its start.
                serviceOrderEntity.scheduledStart = cursor.getLong(columnIndex26)
                serviceOrderEntity.realStart = cursor.getLong(columnIndex27)
                serviceOrderEntity.scheduledEnd = cursor.getLong(columnIndex28)
                serviceOrderEntity.realEnd = cursor.getLong(columnIndex29)
                serviceOrderEntity.priority = cursor.getInt(columnIndex30)
                serviceOrderEntity.processUUID = if (cursor.isNull(columnIndex31)) null else cursor.getString(columnIndex31)
                serviceOrderEntity.processType = if (cursor.isNull(columnIndex32)) null else cursor.getString(columnIndex32)
                // Integer flags become booleans by comparing with 0, so a value of 2 also means
                // true.
                serviceOrderEntity.isRecurrent = cursor.getInt(columnIndex33) != 0
                serviceOrderEntity.initialOrderUuid = if (cursor.isNull(columnIndex34)) null else cursor.getString(columnIndex34)
                serviceOrderEntity.notes = if (cursor.isNull(columnIndex35)) null else cursor.getString(columnIndex35)
                serviceOrderEntity.preferPreviousTeamMember = cursor.getInt(columnIndex36) != 0
                // acceptedAt reads 0 for NULL, so callers cannot tell "not accepted" from a stored
                // zero by this field alone.
                serviceOrderEntity.acceptedAt = cursor.getLong(columnIndex37)
                serviceOrderEntity.initiatorMsisdn = if (cursor.isNull(columnIndex38)) null else cursor.getString(columnIndex38)
                serviceOrderEntity.validationEnabled = cursor.getInt(columnIndex39) != 0
                serviceOrderEntity.dispatcherMsisdn = if (cursor.isNull(columnIndex40)) null else cursor.getString(columnIndex40)
                serviceOrderEntity.startStopDateFormat = if (cursor.isNull(columnIndex41)) null else cursor.getString(columnIndex41)
                serviceOrderEntity.startStopTimeFormat = if (cursor.isNull(columnIndex42)) null else cursor.getString(columnIndex42)
                serviceOrderEntity.preferredStartDateFormat = if (cursor.isNull(columnIndex43)) null else cursor.getString(columnIndex43)
                serviceOrderEntity.preferredStartTimeFormat = if (cursor.isNull(columnIndex44)) null else cursor.getString(columnIndex44)
                serviceOrderEntity.preferredEndDateFormat = if (cursor.isNull(columnIndex45)) null else cursor.getString(columnIndex45)
                serviceOrderEntity.preferredEndTimeFormat = if (cursor.isNull(columnIndex46)) null else cursor.getString(columnIndex46)
                // Narrowing to Float applies here too; the two coordinate fields keep only float
                // precision.
                serviceOrderEntity.customerAddressLatitude = if (cursor.isNull(columnIndex47)) null else cursor.getFloat(columnIndex47)
                serviceOrderEntity.customerAddressLongitude = if (cursor.isNull(columnIndex48)) null else cursor.getFloat(columnIndex48)
                // The single mapped entity is returned as Any?, so a caller in this mode casts it
                // to ServiceOrderEntity after a null check.
                serviceOrderEntity
            } else {
                // The null for an empty result is indistinguishable from the null of any other
                // first-row mode.
                null
            }
        } finally {
            // The cursor is closed whether a row was found or not.
            cursor.close()
            // The query is released here, so finalize has no branch for this mode.
            query.release()
        }
    }

    /**
     * Serves MODE_ALL. It maps every row of the result, in cursor order, into an ArrayList and
     * returns the list. The list is empty, never null, when nothing matches. Its finally block
     * closes the cursor but does not release the query; for this mode, finalize releases it.
     */
    private fun loadAllOrders(): Any? {
        // The database comes from holder exactly as in the single-row paths; a wrong target type
        // throws here before the query runs.
        val db = holder.target as SchedulingDatabase
        // With no copy requested, the cursor reads from the database as the loop advances rather
        // than from a snapshot made up front.
        val cursor = DBUtil.query(db, query, false, null)
        // The try returns the list as its value; the finally block only closes the cursor.
        return try {
            // The column lookups happen once, before the loop, so each row reuses the same 48
            // indexes instead of searching names per row.
            val columnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "server_id")
            val columnIndex2 = CursorUtil.getColumnIndexOrThrow(cursor, "id")
            val columnIndex3 = CursorUtil.getColumnIndexOrThrow(cursor, "title")
            val columnIndex4 = CursorUtil.getColumnIndexOrThrow(cursor, "status")
            val columnIndex5 = CursorUtil.getColumnIndexOrThrow(cursor, "service_name")
            val columnIndex6 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_uuid")
            val columnIndex7 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_type")
            val columnIndex8 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_organization_name")
            val columnIndex9 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_title")
            val columnIndex10 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_first_name")
            val columnIndex11 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_last_name")
            val columnIndex12 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_phone")
            val columnIndex13 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_email")
            val columnIndex14 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_street_address")
            val columnIndex15 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_city")
            val columnIndex16 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_state")
            val columnIndex17 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_zip_code")
            val columnIndex18 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_country")
            val columnIndex19 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_notes")
            val columnIndex20 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_attribute_values")
            val columnIndex21 = CursorUtil.getColumnIndexOrThrow(cursor, "duration")
            val columnIndex22 = CursorUtil.getColumnIndexOrThrow(cursor, "service_duration")
            val columnIndex23 = CursorUtil.getColumnIndexOrThrow(cursor, "scheduled_duration")
            val columnIndex24 = CursorUtil.getColumnIndexOrThrow(cursor, "real_duration")
            val columnIndex25 = CursorUtil.getColumnIndexOrThrow(cursor, "friendly_duration")
            val columnIndex26 = CursorUtil.getColumnIndexOrThrow(cursor, "scheduled_start")
            val columnIndex27 = CursorUtil.getColumnIndexOrThrow(cursor, "real_start")
            val columnIndex28 = CursorUtil.getColumnIndexOrThrow(cursor, "scheduled_end")
            val columnIndex29 = CursorUtil.getColumnIndexOrThrow(cursor, "real_end")
            val columnIndex30 = CursorUtil.getColumnIndexOrThrow(cursor, "priority")
            val columnIndex31 = CursorUtil.getColumnIndexOrThrow(cursor, "processUUID")
            val columnIndex32 = CursorUtil.getColumnIndexOrThrow(cursor, "process_type")
            val columnIndex33 = CursorUtil.getColumnIndexOrThrow(cursor, "is_recurrent")
            val columnIndex34 = CursorUtil.getColumnIndexOrThrow(cursor, "initial_order_uuid")
            val columnIndex35 = CursorUtil.getColumnIndexOrThrow(cursor, "notes")
            val columnIndex36 = CursorUtil.getColumnIndexOrThrow(cursor, "prefer_previous_team_member")
            val columnIndex37 = CursorUtil.getColumnIndexOrThrow(cursor, "accepted_at")
            val columnIndex38 = CursorUtil.getColumnIndexOrThrow(cursor, "initiator_msisdn")
            val columnIndex39 = CursorUtil.getColumnIndexOrThrow(cursor, "validation_enabled")
            val columnIndex40 = CursorUtil.getColumnIndexOrThrow(cursor, "dispatcher_msisdn")
            val columnIndex41 = CursorUtil.getColumnIndexOrThrow(cursor, "start_stop_date_format")
            val columnIndex42 = CursorUtil.getColumnIndexOrThrow(cursor, "start_stop_time_format")
            val columnIndex43 = CursorUtil.getColumnIndexOrThrow(cursor, "preferred_start_date_format")
            val columnIndex44 = CursorUtil.getColumnIndexOrThrow(cursor, "preferred_start_time_format")
            val columnIndex45 = CursorUtil.getColumnIndexOrThrow(cursor, "preferred_end_date_format")
            val columnIndex46 = CursorUtil.getColumnIndexOrThrow(cursor, "preferred_end_time_format")
            val columnIndex47 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_address_latitude")
            val columnIndex48 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_address_longitude")
            // The list is sized from cursor.count up front, so a result of 25 rows fills it
            // without growing. A count of 0 gives an empty list that is returned as is.
            val obj = ArrayList<ServiceOrderEntity>(cursor.count)
            // The cursor starts before the first row, so the first moveToNext lands on row 0. The
            // loop ends when moveToNext returns false after the last row, and with zero rows the
            // body never runs.
            while (cursor.moveToNext()) {
                // cursor2 is only a second name for the same cursor; reading through it does not
                // move the position.
                val cursor2 = cursor
                // A fresh entity is built for each row, so no fields carry over from one order to
                // the next.
                val serviceOrderEntity = ServiceOrderEntity(cursor2.getLong(columnIndex))
                // The per-row mapping matches the single-row paths field for field, including 0
                // for a NULL id.
                serviceOrderEntity.id = cursor2.getLong(columnIndex2)
                serviceOrderEntity.title = if (cursor2.isNull(columnIndex3)) null else cursor2.getString(columnIndex3)
                serviceOrderEntity.status = cursor2.getString(columnIndex4)
                serviceOrderEntity.serviceName = if (cursor2.isNull(columnIndex5)) null else cursor2.getString(columnIndex5)
                serviceOrderEntity.customerUuid = if (cursor2.isNull(columnIndex6)) null else cursor2.getString(columnIndex6)
                serviceOrderEntity.customerType = if (cursor2.isNull(columnIndex7)) null else cursor2.getString(columnIndex7)
                serviceOrderEntity.customerOrganizationName = if (cursor2.isNull(columnIndex8)) null else cursor2.getString(columnIndex8)
                serviceOrderEntity.customerTitle = if (cursor2.isNull(columnIndex9)) null else cursor2.getString(columnIndex9)
                serviceOrderEntity.customerFirstName = if (cursor2.isNull(columnIndex10)) null else cursor2.getString(columnIndex10)
                serviceOrderEntity.customerLastName = if (cursor2.isNull(columnIndex11)) null else cursor2.getString(columnIndex11)
                serviceOrderEntity.customerPhone = if (cursor2.isNull(columnIndex12)) null else cursor2.getString(columnIndex12)
                serviceOrderEntity.customerEmail = if (cursor2.isNull(columnIndex13)) null else cursor2.getString(columnIndex13)
                serviceOrderEntity.customerStreetAddress = if (cursor2.isNull(columnIndex14)) null else cursor2.getString(columnIndex14)
                serviceOrderEntity.customerCity = if (cursor2.isNull(columnIndex15)) null else cursor2.getString(columnIndex15)
                serviceOrderEntity.customerState = if (cursor2.isNull(columnIndex16)) null else cursor2.getString(columnIndex16)
                serviceOrderEntity.customerZipCode = if (cursor2.isNull(columnIndex17)) null else cursor2.getString(columnIndex17)
                serviceOrderEntity.customerCountry = if (cursor2.isNull(columnIndex18)) null else cursor2.getString(columnIndex18)
                serviceOrderEntity.customerNotes = if (cursor2.isNull(columnIndex19)) null else cursor2.getString(columnIndex19)
                serviceOrderEntity.customerAttributeValues = if (cursor2.isNull(columnIndex20)) null else cursor2.getString(columnIndex20)
                // NULL duration reads as 0 on each row, as in every other path.
                serviceOrderEntity.duration = cursor2.getInt(columnIndex21)
                serviceOrderEntity.serviceDuration = if (cursor2.isNull(columnIndex22)) null else cursor2.getString(columnIndex22)
                serviceOrderEntity.scheduledDuration = if (cursor2.isNull(columnIndex23)) null else cursor2.getString(columnIndex23)
                serviceOrderEntity.realDuration = if (cursor2.isNull(columnIndex24)) null else cursor2.getString(columnIndex24)
                serviceOrderEntity.friendlyDuration = if (cursor2.isNull(columnIndex25)) null else cursor2.getString(columnIndex25)
                serviceOrderEntity.scheduledStart = cursor2.getLong(columnIndex26)
                serviceOrderEntity.realStart = cursor2.getLong(columnIndex27)
                serviceOrderEntity.scheduledEnd = cursor2.getLong(columnIndex28)
                serviceOrderEntity.realEnd = cursor2.getLong(columnIndex29)
                serviceOrderEntity.priority = cursor2.getInt(columnIndex30)
                serviceOrderEntity.processUUID = if (cursor2.isNull(columnIndex31)) null else cursor2.getString(columnIndex31)
                serviceOrderEntity.processType = if (cursor2.isNull(columnIndex32)) null else cursor2.getString(columnIndex32)
                // The three integer flags become booleans per row by comparing with 0.
                serviceOrderEntity.isRecurrent = cursor2.getInt(columnIndex33) != 0
                serviceOrderEntity.initialOrderUuid = if (cursor2.isNull(columnIndex34)) null else cursor2.getString(columnIndex34)
                serviceOrderEntity.notes = if (cursor2.isNull(columnIndex35)) null else cursor2.getString(columnIndex35)
                serviceOrderEntity.preferPreviousTeamMember = cursor2.getInt(columnIndex36) != 0
                serviceOrderEntity.acceptedAt = cursor2.getLong(columnIndex37)
                serviceOrderEntity.initiatorMsisdn = if (cursor2.isNull(columnIndex38)) null else cursor2.getString(columnIndex38)
                serviceOrderEntity.validationEnabled = cursor2.getInt(columnIndex39) != 0
                serviceOrderEntity.dispatcherMsisdn = if (cursor2.isNull(columnIndex40)) null else cursor2.getString(columnIndex40)
                serviceOrderEntity.startStopDateFormat = if (cursor2.isNull(columnIndex41)) null else cursor2.getString(columnIndex41)
                serviceOrderEntity.startStopTimeFormat = if (cursor2.isNull(columnIndex42)) null else cursor2.getString(columnIndex42)
                serviceOrderEntity.preferredStartDateFormat = if (cursor2.isNull(columnIndex43)) null else cursor2.getString(columnIndex43)
                serviceOrderEntity.preferredStartTimeFormat = if (cursor2.isNull(columnIndex44)) null else cursor2.getString(columnIndex44)
                serviceOrderEntity.preferredEndDateFormat = if (cursor2.isNull(columnIndex45)) null else cursor2.getString(columnIndex45)
                serviceOrderEntity.preferredEndTimeFormat = if (cursor2.isNull(columnIndex46)) null else cursor2.getString(columnIndex46)
                // The latitude is held in a local before being assigned, with the same isNull
                // guard as elsewhere, so NULL stays null rather than becoming 0.0.
                val nValueOf = if (cursor2.isNull(columnIndex47)) null else cursor2.getFloat(columnIndex47)
                serviceOrderEntity.customerAddressLatitude = nValueOf
                // The longitude is handled the same way as the latitude and independently of it.
                val nValueOf2 = if (cursor2.isNull(columnIndex48)) null else cursor2.getFloat(columnIndex48)
                serviceOrderEntity.customerAddressLongitude = nValueOf2
                // Entities are appended in the order the query returned them, so any ordering in
                // the query carries through to the list.
                obj.add(serviceOrderEntity)
            }
            // The list is returned as Any?; callers cast it to a list of ServiceOrderEntity.
            obj
        } finally {
            // Only the cursor is closed here; the query stays acquired after this method returns,
            // until finalize runs.
            cursor.close()
        }
    }

    /**
     * Serves MODE_ALL_COPY. It takes the same steps as loadAllOrders but reads through cursor
     * directly instead of through an alias. Both return an ArrayList in query order, both return
     * an empty list for no rows, and both leave the query for finalize.
     */
    private fun loadAllOrdersCopy(): Any? {
        // This uses the same cast and the same failure before any cursor is opened.
        val db = holder.target as SchedulingDatabase
        // The query runs with no in-memory copy and no cancellation signal, as in MODE_ALL.
        val cursor = DBUtil.query(db, query, false, null)
        return try {
            // A missing column name throws here, before the list is created, so the caller gets
            // the exception and no partial list.
            val columnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "server_id")
            val columnIndex2 = CursorUtil.getColumnIndexOrThrow(cursor, "id")
            val columnIndex3 = CursorUtil.getColumnIndexOrThrow(cursor, "title")
            val columnIndex4 = CursorUtil.getColumnIndexOrThrow(cursor, "status")
            val columnIndex5 = CursorUtil.getColumnIndexOrThrow(cursor, "service_name")
            val columnIndex6 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_uuid")
            val columnIndex7 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_type")
            val columnIndex8 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_organization_name")
            val columnIndex9 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_title")
            val columnIndex10 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_first_name")
            val columnIndex11 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_last_name")
            val columnIndex12 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_phone")
            val columnIndex13 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_email")
            val columnIndex14 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_street_address")
            val columnIndex15 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_city")
            val columnIndex16 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_state")
            val columnIndex17 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_zip_code")
            val columnIndex18 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_country")
            val columnIndex19 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_notes")
            val columnIndex20 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_attribute_values")
            val columnIndex21 = CursorUtil.getColumnIndexOrThrow(cursor, "duration")
            val columnIndex22 = CursorUtil.getColumnIndexOrThrow(cursor, "service_duration")
            val columnIndex23 = CursorUtil.getColumnIndexOrThrow(cursor, "scheduled_duration")
            val columnIndex24 = CursorUtil.getColumnIndexOrThrow(cursor, "real_duration")
            val columnIndex25 = CursorUtil.getColumnIndexOrThrow(cursor, "friendly_duration")
            val columnIndex26 = CursorUtil.getColumnIndexOrThrow(cursor, "scheduled_start")
            val columnIndex27 = CursorUtil.getColumnIndexOrThrow(cursor, "real_start")
            val columnIndex28 = CursorUtil.getColumnIndexOrThrow(cursor, "scheduled_end")
            val columnIndex29 = CursorUtil.getColumnIndexOrThrow(cursor, "real_end")
            val columnIndex30 = CursorUtil.getColumnIndexOrThrow(cursor, "priority")
            val columnIndex31 = CursorUtil.getColumnIndexOrThrow(cursor, "processUUID")
            val columnIndex32 = CursorUtil.getColumnIndexOrThrow(cursor, "process_type")
            val columnIndex33 = CursorUtil.getColumnIndexOrThrow(cursor, "is_recurrent")
            val columnIndex34 = CursorUtil.getColumnIndexOrThrow(cursor, "initial_order_uuid")
            val columnIndex35 = CursorUtil.getColumnIndexOrThrow(cursor, "notes")
            val columnIndex36 = CursorUtil.getColumnIndexOrThrow(cursor, "prefer_previous_team_member")
            val columnIndex37 = CursorUtil.getColumnIndexOrThrow(cursor, "accepted_at")
            val columnIndex38 = CursorUtil.getColumnIndexOrThrow(cursor, "initiator_msisdn")
            val columnIndex39 = CursorUtil.getColumnIndexOrThrow(cursor, "validation_enabled")
            val columnIndex40 = CursorUtil.getColumnIndexOrThrow(cursor, "dispatcher_msisdn")
            val columnIndex41 = CursorUtil.getColumnIndexOrThrow(cursor, "start_stop_date_format")
            val columnIndex42 = CursorUtil.getColumnIndexOrThrow(cursor, "start_stop_time_format")
            val columnIndex43 = CursorUtil.getColumnIndexOrThrow(cursor, "preferred_start_date_format")
            val columnIndex44 = CursorUtil.getColumnIndexOrThrow(cursor, "preferred_start_time_format")
            val columnIndex45 = CursorUtil.getColumnIndexOrThrow(cursor, "preferred_end_date_format")
            val columnIndex46 = CursorUtil.getColumnIndexOrThrow(cursor, "preferred_end_time_format")
            val columnIndex47 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_address_latitude")
            val columnIndex48 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_address_longitude")
            // The list is preallocated to the row count; an empty result yields an empty, non-null
            // list.
            val obj = ArrayList<ServiceOrderEntity>(cursor.count)
            // Each moveToNext advances one row; the loop reads all rows, not just the first.
            while (cursor.moveToNext()) {
                // A new entity is created per row, keyed by that row's server_id.
                val serviceOrderEntity = ServiceOrderEntity(cursor.getLong(columnIndex))
                serviceOrderEntity.id = cursor.getLong(columnIndex2)
                serviceOrderEntity.title = if (cursor.isNull(columnIndex3)) null else cursor.getString(columnIndex3)
                serviceOrderEntity.status = cursor.getString(columnIndex4)
                serviceOrderEntity.serviceName = if (cursor.isNull(columnIndex5)) null else cursor.getString(columnIndex5)
                serviceOrderEntity.customerUuid = if (cursor.isNull(columnIndex6)) null else cursor.getString(columnIndex6)
                serviceOrderEntity.customerType = if (cursor.isNull(columnIndex7)) null else cursor.getString(columnIndex7)
                serviceOrderEntity.customerOrganizationName = if (cursor.isNull(columnIndex8)) null else cursor.getString(columnIndex8)
                serviceOrderEntity.customerTitle = if (cursor.isNull(columnIndex9)) null else cursor.getString(columnIndex9)
                serviceOrderEntity.customerFirstName = if (cursor.isNull(columnIndex10)) null else cursor.getString(columnIndex10)
                serviceOrderEntity.customerLastName = if (cursor.isNull(columnIndex11)) null else cursor.getString(columnIndex11)
                serviceOrderEntity.customerPhone = if (cursor.isNull(columnIndex12)) null else cursor.getString(columnIndex12)
                serviceOrderEntity.customerEmail = if (cursor.isNull(columnIndex13)) null else cursor.getString(columnIndex13)
                serviceOrderEntity.customerStreetAddress = if (cursor.isNull(columnIndex14)) null else cursor.getString(columnIndex14)
                serviceOrderEntity.customerCity = if (cursor.isNull(columnIndex15)) null else cursor.getString(columnIndex15)
                serviceOrderEntity.customerState = if (cursor.isNull(columnIndex16)) null else cursor.getString(columnIndex16)
                serviceOrderEntity.customerZipCode = if (cursor.isNull(columnIndex17)) null else cursor.getString(columnIndex17)
                serviceOrderEntity.customerCountry = if (cursor.isNull(columnIndex18)) null else cursor.getString(columnIndex18)
                serviceOrderEntity.customerNotes = if (cursor.isNull(columnIndex19)) null else cursor.getString(columnIndex19)
                serviceOrderEntity.customerAttributeValues = if (cursor.isNull(columnIndex20)) null else cursor.getString(columnIndex20)
                // Per-row integer reads keep the NULL-to-0 rule for duration.
                serviceOrderEntity.duration = cursor.getInt(columnIndex21)
                serviceOrderEntity.serviceDuration = if (cursor.isNull(columnIndex22)) null else cursor.getString(columnIndex22)
                serviceOrderEntity.scheduledDuration = if (cursor.isNull(columnIndex23)) null else cursor.getString(columnIndex23)
                serviceOrderEntity.realDuration = if (cursor.isNull(columnIndex24)) null else cursor.getString(columnIndex24)
                serviceOrderEntity.friendlyDuration = if (cursor.isNull(columnIndex25)) null else cursor.getString(columnIndex25)
                serviceOrderEntity.scheduledStart = cursor.getLong(columnIndex26)
                serviceOrderEntity.realStart = cursor.getLong(columnIndex27)
                serviceOrderEntity.scheduledEnd = cursor.getLong(columnIndex28)
                serviceOrderEntity.realEnd = cursor.getLong(columnIndex29)
                serviceOrderEntity.priority = cursor.getInt(columnIndex30)
                serviceOrderEntity.processUUID = if (cursor.isNull(columnIndex31)) null else cursor.getString(columnIndex31)
                serviceOrderEntity.processType = if (cursor.isNull(columnIndex32)) null else cursor.getString(columnIndex32)
                // The boolean rule is unchanged: non-zero means true, and 0 or NULL means false.
                serviceOrderEntity.isRecurrent = cursor.getInt(columnIndex33) != 0
                serviceOrderEntity.initialOrderUuid = if (cursor.isNull(columnIndex34)) null else cursor.getString(columnIndex34)
                serviceOrderEntity.notes = if (cursor.isNull(columnIndex35)) null else cursor.getString(columnIndex35)
                serviceOrderEntity.preferPreviousTeamMember = cursor.getInt(columnIndex36) != 0
                serviceOrderEntity.acceptedAt = cursor.getLong(columnIndex37)
                serviceOrderEntity.initiatorMsisdn = if (cursor.isNull(columnIndex38)) null else cursor.getString(columnIndex38)
                serviceOrderEntity.validationEnabled = cursor.getInt(columnIndex39) != 0
                serviceOrderEntity.dispatcherMsisdn = if (cursor.isNull(columnIndex40)) null else cursor.getString(columnIndex40)
                serviceOrderEntity.startStopDateFormat = if (cursor.isNull(columnIndex41)) null else cursor.getString(columnIndex41)
                serviceOrderEntity.startStopTimeFormat = if (cursor.isNull(columnIndex42)) null else cursor.getString(columnIndex42)
                serviceOrderEntity.preferredStartDateFormat = if (cursor.isNull(columnIndex43)) null else cursor.getString(columnIndex43)
                serviceOrderEntity.preferredStartTimeFormat = if (cursor.isNull(columnIndex44)) null else cursor.getString(columnIndex44)
                serviceOrderEntity.preferredEndDateFormat = if (cursor.isNull(columnIndex45)) null else cursor.getString(columnIndex45)
                serviceOrderEntity.preferredEndTimeFormat = if (cursor.isNull(columnIndex46)) null else cursor.getString(columnIndex46)
                // Both coordinates are guarded by isNull on each row, so rows without a position
                // keep null while others hold float values.
                serviceOrderEntity.customerAddressLatitude = if (cursor.isNull(columnIndex47)) null else cursor.getFloat(columnIndex47)
                serviceOrderEntity.customerAddressLongitude = if (cursor.isNull(columnIndex48)) null else cursor.getFloat(columnIndex48)
                // Each row's entity is appended in turn, so the list preserves the cursor's row
                // order.
                obj.add(serviceOrderEntity)
            }
            // The returned list contains exactly one entity per row read.
            obj
        } finally {
            // The query is not released in this method; finalize covers this mode.
            cursor.close()
        }
    }

    /**
     * Dispatches on mode. Values 0, 1 and 2 return one entity or null through the first-row
     * methods, 3 and 4 return a list, and any other value, for example 5 or -1, falls to the else
     * branch, which repeats the first-row read inline. Any exception from the cast, the query or a
     * missing column propagates to whatever runs this Callable.
     */
    override fun call(): Any? {
        // db is assigned only in the else branch; each named mode gets its own database reference
        // inside its method.
        val db: SchedulingDatabase

        // Each named branch returns directly, so only the else branch reaches the inline read
        // below.
        when (mode) {
            // The three first-row constants are checked first; each goes to its own method, and
            // all three produce the same kind of result.
            MODE_FIRST -> return loadFirstOrder()
            MODE_FIRST_COPY -> return loadFirstOrderCopy()
            MODE_FIRST_REPLICA -> return loadFirstOrderReplica()
            // The list modes return an ArrayList; the release of their query is deferred to
            // finalize.
            MODE_ALL -> return loadAllOrders()
            MODE_ALL_COPY -> return loadAllOrdersCopy()
            else -> {
                // The else branch casts the target just as the named paths do; an unexpected mode
                // value still runs the query rather than failing.
                db = holder.target as SchedulingDatabase
                // The cursor options match every other path: no copy and no cancellation signal.
                val cursor = DBUtil.query(db, query, false, null)
                // The try here has no value of its own; the return inside it carries the result
                // out after the finally block runs.
                try {
                    // The same 48 names are looked up, so a query used with an unlisted mode must
                    // still return every column.
                    val columnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "server_id")
                    val columnIndex2 = CursorUtil.getColumnIndexOrThrow(cursor, "id")
                    val columnIndex3 = CursorUtil.getColumnIndexOrThrow(cursor, "title")
                    val columnIndex4 = CursorUtil.getColumnIndexOrThrow(cursor, "status")
                    val columnIndex5 = CursorUtil.getColumnIndexOrThrow(cursor, "service_name")
                    val columnIndex6 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_uuid")
                    val columnIndex7 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_type")
                    val columnIndex8 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_organization_name")
                    val columnIndex9 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_title")
                    val columnIndex10 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_first_name")
                    val columnIndex11 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_last_name")
                    val columnIndex12 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_phone")
                    val columnIndex13 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_email")
                    val columnIndex14 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_street_address")
                    val columnIndex15 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_city")
                    val columnIndex16 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_state")
                    val columnIndex17 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_zip_code")
                    val columnIndex18 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_country")
                    val columnIndex19 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_notes")
                    val columnIndex20 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_attribute_values")
                    val columnIndex21 = CursorUtil.getColumnIndexOrThrow(cursor, "duration")
                    val columnIndex22 = CursorUtil.getColumnIndexOrThrow(cursor, "service_duration")
                    val columnIndex23 = CursorUtil.getColumnIndexOrThrow(cursor, "scheduled_duration")
                    val columnIndex24 = CursorUtil.getColumnIndexOrThrow(cursor, "real_duration")
                    val columnIndex25 = CursorUtil.getColumnIndexOrThrow(cursor, "friendly_duration")
                    val columnIndex26 = CursorUtil.getColumnIndexOrThrow(cursor, "scheduled_start")
                    val columnIndex27 = CursorUtil.getColumnIndexOrThrow(cursor, "real_start")
                    val columnIndex28 = CursorUtil.getColumnIndexOrThrow(cursor, "scheduled_end")
                    val columnIndex29 = CursorUtil.getColumnIndexOrThrow(cursor, "real_end")
                    val columnIndex30 = CursorUtil.getColumnIndexOrThrow(cursor, "priority")
                    val columnIndex31 = CursorUtil.getColumnIndexOrThrow(cursor, "processUUID")
                    val columnIndex32 = CursorUtil.getColumnIndexOrThrow(cursor, "process_type")
                    val columnIndex33 = CursorUtil.getColumnIndexOrThrow(cursor, "is_recurrent")
                    val columnIndex34 = CursorUtil.getColumnIndexOrThrow(cursor, "initial_order_uuid")
                    val columnIndex35 = CursorUtil.getColumnIndexOrThrow(cursor, "notes")
                    val columnIndex36 = CursorUtil.getColumnIndexOrThrow(cursor, "prefer_previous_team_member")
                    val columnIndex37 = CursorUtil.getColumnIndexOrThrow(cursor, "accepted_at")
                    val columnIndex38 = CursorUtil.getColumnIndexOrThrow(cursor, "initiator_msisdn")
                    val columnIndex39 = CursorUtil.getColumnIndexOrThrow(cursor, "validation_enabled")
                    val columnIndex40 = CursorUtil.getColumnIndexOrThrow(cursor, "dispatcher_msisdn")
                    val columnIndex41 = CursorUtil.getColumnIndexOrThrow(cursor, "start_stop_date_format")
                    val columnIndex42 = CursorUtil.getColumnIndexOrThrow(cursor, "start_stop_time_format")
                    val columnIndex43 = CursorUtil.getColumnIndexOrThrow(cursor, "preferred_start_date_format")
                    val columnIndex44 = CursorUtil.getColumnIndexOrThrow(cursor, "preferred_start_time_format")
                    val columnIndex45 = CursorUtil.getColumnIndexOrThrow(cursor, "preferred_end_date_format")
                    val columnIndex46 = CursorUtil.getColumnIndexOrThrow(cursor, "preferred_end_time_format")
                    val columnIndex47 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_address_latitude")
                    val columnIndex48 = CursorUtil.getColumnIndexOrThrow(cursor, "customer_address_longitude")
                    // return applies to the whole if expression inside the try, so the finally
                    // block closes and releases before the value reaches the caller.
                    return if (cursor.moveToFirst()) {
                        // As in the first-row methods, the entity starts from server_id and is
                        // filled in afterwards.
                        val serviceOrderEntity = ServiceOrderEntity(cursor.getLong(columnIndex))
                        serviceOrderEntity.id = cursor.getLong(columnIndex2)
                        serviceOrderEntity.title = if (cursor.isNull(columnIndex3)) null else cursor.getString(columnIndex3)
                        serviceOrderEntity.status = cursor.getString(columnIndex4)
                        serviceOrderEntity.serviceName = if (cursor.isNull(columnIndex5)) null else cursor.getString(columnIndex5)
                        serviceOrderEntity.customerUuid = if (cursor.isNull(columnIndex6)) null else cursor.getString(columnIndex6)
                        serviceOrderEntity.customerType = if (cursor.isNull(columnIndex7)) null else cursor.getString(columnIndex7)
                        serviceOrderEntity.customerOrganizationName = if (cursor.isNull(columnIndex8)) null else cursor.getString(columnIndex8)
                        serviceOrderEntity.customerTitle = if (cursor.isNull(columnIndex9)) null else cursor.getString(columnIndex9)
                        serviceOrderEntity.customerFirstName = if (cursor.isNull(columnIndex10)) null else cursor.getString(columnIndex10)
                        serviceOrderEntity.customerLastName = if (cursor.isNull(columnIndex11)) null else cursor.getString(columnIndex11)
                        serviceOrderEntity.customerPhone = if (cursor.isNull(columnIndex12)) null else cursor.getString(columnIndex12)
                        serviceOrderEntity.customerEmail = if (cursor.isNull(columnIndex13)) null else cursor.getString(columnIndex13)
                        serviceOrderEntity.customerStreetAddress = if (cursor.isNull(columnIndex14)) null else cursor.getString(columnIndex14)
                        serviceOrderEntity.customerCity = if (cursor.isNull(columnIndex15)) null else cursor.getString(columnIndex15)
                        serviceOrderEntity.customerState = if (cursor.isNull(columnIndex16)) null else cursor.getString(columnIndex16)
                        serviceOrderEntity.customerZipCode = if (cursor.isNull(columnIndex17)) null else cursor.getString(columnIndex17)
                        serviceOrderEntity.customerCountry = if (cursor.isNull(columnIndex18)) null else cursor.getString(columnIndex18)
                        serviceOrderEntity.customerNotes = if (cursor.isNull(columnIndex19)) null else cursor.getString(columnIndex19)
                        serviceOrderEntity.customerAttributeValues = if (cursor.isNull(columnIndex20)) null else cursor.getString(columnIndex20)
                        // duration keeps the NULL-to-0 behaviour in this path as well.
                        serviceOrderEntity.duration = cursor.getInt(columnIndex21)
                        serviceOrderEntity.serviceDuration = if (cursor.isNull(columnIndex22)) null else cursor.getString(columnIndex22)
                        serviceOrderEntity.scheduledDuration = if (cursor.isNull(columnIndex23)) null else cursor.getString(columnIndex23)
                        serviceOrderEntity.realDuration = if (cursor.isNull(columnIndex24)) null else cursor.getString(columnIndex24)
                        serviceOrderEntity.friendlyDuration = if (cursor.isNull(columnIndex25)) null else cursor.getString(columnIndex25)
                        serviceOrderEntity.scheduledStart = cursor.getLong(columnIndex26)
                        serviceOrderEntity.realStart = cursor.getLong(columnIndex27)
                        serviceOrderEntity.scheduledEnd = cursor.getLong(columnIndex28)
                        serviceOrderEntity.realEnd = cursor.getLong(columnIndex29)
                        serviceOrderEntity.priority = cursor.getInt(columnIndex30)
                        serviceOrderEntity.processUUID = if (cursor.isNull(columnIndex31)) null else cursor.getString(columnIndex31)
                        serviceOrderEntity.processType = if (cursor.isNull(columnIndex32)) null else cursor.getString(columnIndex32)
                        // Integer flags map to booleans by comparing with 0, as elsewhere.
                        serviceOrderEntity.isRecurrent = cursor.getInt(columnIndex33) != 0
                        serviceOrderEntity.initialOrderUuid = if (cursor.isNull(columnIndex34)) null else cursor.getString(columnIndex34)
                        serviceOrderEntity.notes = if (cursor.isNull(columnIndex35)) null else cursor.getString(columnIndex35)
                        serviceOrderEntity.preferPreviousTeamMember = cursor.getInt(columnIndex36) != 0
                        serviceOrderEntity.acceptedAt = cursor.getLong(columnIndex37)
                        serviceOrderEntity.initiatorMsisdn = if (cursor.isNull(columnIndex38)) null else cursor.getString(columnIndex38)
                        serviceOrderEntity.validationEnabled = cursor.getInt(columnIndex39) != 0
                        serviceOrderEntity.dispatcherMsisdn = if (cursor.isNull(columnIndex40)) null else cursor.getString(columnIndex40)
                        serviceOrderEntity.startStopDateFormat = if (cursor.isNull(columnIndex41)) null else cursor.getString(columnIndex41)
                        serviceOrderEntity.startStopTimeFormat = if (cursor.isNull(columnIndex42)) null else cursor.getString(columnIndex42)
                        serviceOrderEntity.preferredStartDateFormat = if (cursor.isNull(columnIndex43)) null else cursor.getString(columnIndex43)
                        serviceOrderEntity.preferredStartTimeFormat = if (cursor.isNull(columnIndex44)) null else cursor.getString(columnIndex44)
                        serviceOrderEntity.preferredEndDateFormat = if (cursor.isNull(columnIndex45)) null else cursor.getString(columnIndex45)
                        serviceOrderEntity.preferredEndTimeFormat = if (cursor.isNull(columnIndex46)) null else cursor.getString(columnIndex46)
                        // Latitude keeps its null when the column is NULL; otherwise it is
                        // narrowed to Float.
                        serviceOrderEntity.customerAddressLatitude =
                            if (cursor.isNull(columnIndex47)) null else cursor.getFloat(columnIndex47)
                        serviceOrderEntity.customerAddressLongitude =
                            if (cursor.isNull(columnIndex48)) null else cursor.getFloat(columnIndex48)
                        // The entity is the result for an unlisted mode, exactly as for modes 0 to
                        // 2.
                        serviceOrderEntity
                    } else null
                } finally {
                    // The cursor is closed on every outcome of this branch, including exceptions
                    // from the lookups.
                    cursor.close()
                    // The query is released here, so an unlisted mode needs nothing from finalize.
                    query.release()
                }
            }
        }
    }

    // The list modes do not release the query after reading; it is released once this loader is collected.
    fun finalize() {
        // Only the two list modes have a branch here. With no else, every other mode does nothing,
        // since its read already released the query in its finally block. finalize does not check
        // whether call ever ran, so a list-mode loader that is collected without being called
        // still releases its query.
        when (mode) {
            // MODE_ALL releases the query exactly once, here, because loadAllOrders only closes
            // its cursor.
            MODE_ALL -> query.release()
            // MODE_ALL_COPY is handled the same way as MODE_ALL for the same reason.
            MODE_ALL_COPY -> query.release()
        }
    }

    /**
     * These are the mode values passed to the constructor. call compares mode against them, and
     * any Int not listed here takes call's inline first-row path.
     */
    companion object {
        /**
         * The list modes map every row and defer the query's release to finalize.
         */
        const val MODE_ALL: Int = 3
        const val MODE_ALL_COPY: Int = 4
        /**
         * The first-row modes each return one entity or null and release the query as soon as
         * reading ends.
         */
        const val MODE_FIRST: Int = 0
        /**
         * Mode 1 gives the same result as mode 0 for the same query.
         */
        const val MODE_FIRST_COPY: Int = 1
        /**
         * Mode 2 is the third first-row value and also gives the same result as mode 0.
         */
        const val MODE_FIRST_REPLICA: Int = 2
    }
}
