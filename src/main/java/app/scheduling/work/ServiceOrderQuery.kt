/*
 * Loads the service orders relevant to the day that begins at startTime, either once as a
 * List<ServiceOrderEntity> or as a Room Flow over the service_order table, with mode choosing
 * between them. Both branches build the same four-parameter query, and every placeholder is bound
 * to startTime. The one-shot branch looks up each column index once, then walks the cursor and
 * builds one entity per row, turning NULL text and coordinate columns into null and integer flags
 * into booleans. The result is typed Any, so callers must cast it according to the mode they
 * passed.
 */
package app.scheduling.work

import androidx.room.CoroutinesRoom
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import androidx.room.RoomSQLiteQuery
import app.engine.OrderLoader
import app.entity.ServiceOrderEntity
import com.dormeren.smartms.schedulingcore.data.local.db.SchedulingDatabase

// mode 0 reads the day's service orders once, any other mode observes them as a flow
internal class ServiceOrderQuery(private val repository: ServiceOrderRepository, private val startTime: Long, private val mode: Int) : () -> Any {

    /**
     * Each call acquires and binds a fresh RoomSQLiteQuery, so one instance can be invoked
     * repeatedly, while mode and startTime stay fixed at construction.
     */
    override fun invoke(): Any {
        val serviceOrderDao = repository.serviceOrderDao
        // Only the value 0 selects the blocking list read; every other value, negative ones
        // included, falls through to the flow branch.
        when (mode) {
            0 -> {
                // The query selects orders that start inside [startTime, startTime + 86400000), a
                // 24-hour window in milliseconds, or that started earlier and still end after
                // startTime. Example with startTime = 0: an order from 3600000 to 7200000 matches
                // the first clause, and one from -3600000 to 1800000 matches the second. An order
                // starting at 86400000, or one starting earlier and ending exactly at 0, matches
                // neither.
                val query: RoomSQLiteQuery = RoomSQLiteQuery.acquire(
                    "SELECT * FROM service_order where (scheduled_start >= ? and scheduled_start < ? + 86400000) or (scheduled_start < ? and scheduled_end > ?) order by scheduled_start",
                    4
                )
                // The count 4 given to acquire must match the four placeholders, and binding
                // indexes are 1-based, so 1 to 4 follow the placeholders in the order they appear
                // in the SQL.
                query.bindLong(1, startTime)
                // The second placeholder feeds the upper bound, startTime + 86400000, which SQLite
                // computes itself.
                query.bindLong(2, startTime)
                // The third and fourth placeholders form the overlap clause: scheduled_start
                // before startTime and scheduled_end after it.
                query.bindLong(3, startTime)
                query.bindLong(4, startTime)
                // The database is taken from the dao's target, and the cast fails with
                // ClassCastException if that object is not a SchedulingDatabase.
                val database = serviceOrderDao.target as SchedulingDatabase
                // Throws if called within a suspending Room transaction, because the read below
                // blocks the calling thread instead of suspending.
                database.assertNotSuspendingTransaction()
                // The cursor is queried directly, without copying it and with no cancellation
                // signal, then read on this thread and closed in the finally block.
                val cursor = DBUtil.query(database, query, false, null)
                // Everything from the index lookups to building the list sits inside try, so a
                // failure anywhere still reaches the cleanup below.
                try {
                    // Every column index is looked up by name once before the loop, so each row is
                    // then read by position, and getColumnIndexOrThrow throws if any named column
                    // is missing.
                    val itemId: Int = CursorUtil.getColumnIndexOrThrow(cursor, "server_id")
                    val itemId1: Int = CursorUtil.getColumnIndexOrThrow(cursor, "id")
                    val itemTitle: Int = CursorUtil.getColumnIndexOrThrow(cursor, "title")
                    val itemStatus: Int = CursorUtil.getColumnIndexOrThrow(cursor, "status")
                    val itemServiceName: Int = CursorUtil.getColumnIndexOrThrow(cursor, "service_name")
                    val itemCustomerUuid: Int = CursorUtil.getColumnIndexOrThrow(cursor, "customer_uuid")
                    val itemCustomerType: Int = CursorUtil.getColumnIndexOrThrow(cursor, "customer_type")
                    val itemCustomerOrganizationName: Int = CursorUtil.getColumnIndexOrThrow(cursor, "customer_organization_name")
                    val itemCustomerTitle: Int = CursorUtil.getColumnIndexOrThrow(cursor, "customer_title")
                    val itemCustomerFirstName: Int = CursorUtil.getColumnIndexOrThrow(cursor, "customer_first_name")
                    val itemCustomerLastName: Int = CursorUtil.getColumnIndexOrThrow(cursor, "customer_last_name")
                    val itemCustomerPhone: Int = CursorUtil.getColumnIndexOrThrow(cursor, "customer_phone")
                    val itemCustomerEmail: Int = CursorUtil.getColumnIndexOrThrow(cursor, "customer_email")
                    val itemCustomerStreetAddress: Int = CursorUtil.getColumnIndexOrThrow(cursor, "customer_street_address")
                    val itemCustomerCity: Int = CursorUtil.getColumnIndexOrThrow(cursor, "customer_city")
                    val itemCustomerState: Int = CursorUtil.getColumnIndexOrThrow(cursor, "customer_state")
                    val itemCustomerZipCode: Int = CursorUtil.getColumnIndexOrThrow(cursor, "customer_zip_code")
                    val itemCustomerCountry: Int = CursorUtil.getColumnIndexOrThrow(cursor, "customer_country")
                    val itemCustomerNotes: Int = CursorUtil.getColumnIndexOrThrow(cursor, "customer_notes")
                    // customer_attribute_values is kept as the raw string stored in the column,
                    // with no parsing here.
                    val itemCustomerAttributeValues: Int = CursorUtil.getColumnIndexOrThrow(cursor, "customer_attribute_values")
                    val itemDuration: Int = CursorUtil.getColumnIndexOrThrow(cursor, "duration")
                    val itemServiceDuration: Int = CursorUtil.getColumnIndexOrThrow(cursor, "service_duration")
                    val itemScheduledDuration: Int = CursorUtil.getColumnIndexOrThrow(cursor, "scheduled_duration")
                    val itemRealDuration: Int = CursorUtil.getColumnIndexOrThrow(cursor, "real_duration")
                    val itemFriendlyDuration: Int = CursorUtil.getColumnIndexOrThrow(cursor, "friendly_duration")
                    val itemScheduledStart: Int = CursorUtil.getColumnIndexOrThrow(cursor, "scheduled_start")
                    val itemRealStart: Int = CursorUtil.getColumnIndexOrThrow(cursor, "real_start")
                    val itemScheduledEnd: Int = CursorUtil.getColumnIndexOrThrow(cursor, "scheduled_end")
                    val itemRealEnd: Int = CursorUtil.getColumnIndexOrThrow(cursor, "real_end")
                    val itemPriority: Int = CursorUtil.getColumnIndexOrThrow(cursor, "priority")
                    // This lookup uses the camel-case column name processUUID, unlike the
                    // snake_case names around it, so a rename of that column must be matched here.
                    val itemProcessuuid: Int = CursorUtil.getColumnIndexOrThrow(cursor, "processUUID")
                    val itemProcessType: Int = CursorUtil.getColumnIndexOrThrow(cursor, "process_type")
                    val itemIsRecurrent: Int = CursorUtil.getColumnIndexOrThrow(cursor, "is_recurrent")
                    val itemInitialOrderUuid: Int = CursorUtil.getColumnIndexOrThrow(cursor, "initial_order_uuid")
                    val itemNotes: Int = CursorUtil.getColumnIndexOrThrow(cursor, "notes")
                    val itemPreferPreviousTeamMember: Int = CursorUtil.getColumnIndexOrThrow(cursor, "prefer_previous_team_member")
                    val itemAcceptedAt: Int = CursorUtil.getColumnIndexOrThrow(cursor, "accepted_at")
                    val itemInitiatorMsisdn: Int = CursorUtil.getColumnIndexOrThrow(cursor, "initiator_msisdn")
                    val itemValidationEnabled: Int = CursorUtil.getColumnIndexOrThrow(cursor, "validation_enabled")
                    val itemDispatcherMsisdn: Int = CursorUtil.getColumnIndexOrThrow(cursor, "dispatcher_msisdn")
                    val itemStartStopDateFormat: Int = CursorUtil.getColumnIndexOrThrow(cursor, "start_stop_date_format")
                    val itemStartStopTimeFormat: Int = CursorUtil.getColumnIndexOrThrow(cursor, "start_stop_time_format")
                    val itemPreferredStartDateFormat: Int = CursorUtil.getColumnIndexOrThrow(cursor, "preferred_start_date_format")
                    val itemPreferredStartTimeFormat: Int = CursorUtil.getColumnIndexOrThrow(cursor, "preferred_start_time_format")
                    val itemPreferredEndDateFormat: Int = CursorUtil.getColumnIndexOrThrow(cursor, "preferred_end_date_format")
                    val itemPreferredEndTimeFormat: Int = CursorUtil.getColumnIndexOrThrow(cursor, "preferred_end_time_format")
                    // The latitude and longitude columns are the only ones read as Float.
                    val itemCustomerAddressLatitude: Int = CursorUtil.getColumnIndexOrThrow(cursor, "customer_address_latitude")
                    val itemCustomerAddressLongitude: Int = CursorUtil.getColumnIndexOrThrow(cursor, "customer_address_longitude")
                    // The list is presized to the row count the cursor reports, so a day with no
                    // matching orders yields an empty list.
                    val _collectionMisAssignedOrder: MutableList<ServiceOrderEntity> = ArrayList(cursor.getCount())
                    // moveToNext starts before the first row and returns false after the last, so
                    // each row is visited once, in scheduled_start order.
                    while (cursor.moveToNext()) {
                        val _item: ServiceOrderEntity
                        val _tmpServerId: Long
                        _tmpServerId = cursor.getLong(itemId)
                        // server_id is the only value passed to the constructor, and every other
                        // column is assigned to a property after the object exists.
                        _item = ServiceOrderEntity(_tmpServerId)
                        val _tmpId: Long
                        // id, like the other numeric columns, is read with getLong and no isNull
                        // check.
                        _tmpId = cursor.getLong(itemId1)
                        _item.id = _tmpId
                        // The nullable text columns all follow one pattern: isNull is checked
                        // first, so a NULL becomes Kotlin null instead of going through getString.
                        val _tmpTitle: String?
                        if (cursor.isNull(itemTitle)) {
                            _tmpTitle = null
                        } else {
                            _tmpTitle = cursor.getString(itemTitle)
                        }
                        _item.title = _tmpTitle
                        // status is the only text column read without an isNull check, and it is
                        // held in a non-null String.
                        val _tmpStatus: String
                        _tmpStatus = cursor.getString(itemStatus)
                        _item.status = _tmpStatus
                        val _tmpServiceName: String?
                        if (cursor.isNull(itemServiceName)) {
                            _tmpServiceName = null
                        } else {
                            _tmpServiceName = cursor.getString(itemServiceName)
                        }
                        _item.serviceName = _tmpServiceName
                        val _tmpCustomerUuid: String?
                        if (cursor.isNull(itemCustomerUuid)) {
                            _tmpCustomerUuid = null
                        } else {
                            _tmpCustomerUuid = cursor.getString(itemCustomerUuid)
                        }
                        _item.customerUuid = _tmpCustomerUuid
                        val _tmpCustomerType: String?
                        if (cursor.isNull(itemCustomerType)) {
                            _tmpCustomerType = null
                        } else {
                            _tmpCustomerType = cursor.getString(itemCustomerType)
                        }
                        _item.customerType = _tmpCustomerType
                        val _tmpCustomerOrganizationName: String?
                        if (cursor.isNull(itemCustomerOrganizationName)) {
                            _tmpCustomerOrganizationName = null
                        } else {
                            _tmpCustomerOrganizationName = cursor.getString(itemCustomerOrganizationName)
                        }
                        _item.customerOrganizationName = _tmpCustomerOrganizationName
                        val _tmpCustomerTitle: String?
                        if (cursor.isNull(itemCustomerTitle)) {
                            _tmpCustomerTitle = null
                        } else {
                            _tmpCustomerTitle = cursor.getString(itemCustomerTitle)
                        }
                        _item.customerTitle = _tmpCustomerTitle
                        val _tmpCustomerFirstName: String?
                        if (cursor.isNull(itemCustomerFirstName)) {
                            _tmpCustomerFirstName = null
                        } else {
                            _tmpCustomerFirstName = cursor.getString(itemCustomerFirstName)
                        }
                        _item.customerFirstName = _tmpCustomerFirstName
                        val _tmpCustomerLastName: String?
                        if (cursor.isNull(itemCustomerLastName)) {
                            _tmpCustomerLastName = null
                        } else {
                            _tmpCustomerLastName = cursor.getString(itemCustomerLastName)
                        }
                        _item.customerLastName = _tmpCustomerLastName
                        val _tmpCustomerPhone: String?
                        if (cursor.isNull(itemCustomerPhone)) {
                            _tmpCustomerPhone = null
                        } else {
                            _tmpCustomerPhone = cursor.getString(itemCustomerPhone)
                        }
                        _item.customerPhone = _tmpCustomerPhone
                        val _tmpCustomerEmail: String?
                        if (cursor.isNull(itemCustomerEmail)) {
                            _tmpCustomerEmail = null
                        } else {
                            _tmpCustomerEmail = cursor.getString(itemCustomerEmail)
                        }
                        _item.customerEmail = _tmpCustomerEmail
                        val _tmpCustomerStreetAddress: String?
                        if (cursor.isNull(itemCustomerStreetAddress)) {
                            _tmpCustomerStreetAddress = null
                        } else {
                            _tmpCustomerStreetAddress = cursor.getString(itemCustomerStreetAddress)
                        }
                        _item.customerStreetAddress = _tmpCustomerStreetAddress
                        val _tmpCustomerCity: String?
                        if (cursor.isNull(itemCustomerCity)) {
                            _tmpCustomerCity = null
                        } else {
                            _tmpCustomerCity = cursor.getString(itemCustomerCity)
                        }
                        _item.customerCity = _tmpCustomerCity
                        val _tmpCustomerState: String?
                        if (cursor.isNull(itemCustomerState)) {
                            _tmpCustomerState = null
                        } else {
                            _tmpCustomerState = cursor.getString(itemCustomerState)
                        }
                        _item.customerState = _tmpCustomerState
                        val _tmpCustomerZipCode: String?
                        if (cursor.isNull(itemCustomerZipCode)) {
                            _tmpCustomerZipCode = null
                        } else {
                            _tmpCustomerZipCode = cursor.getString(itemCustomerZipCode)
                        }
                        _item.customerZipCode = _tmpCustomerZipCode
                        val _tmpCustomerCountry: String?
                        if (cursor.isNull(itemCustomerCountry)) {
                            _tmpCustomerCountry = null
                        } else {
                            _tmpCustomerCountry = cursor.getString(itemCustomerCountry)
                        }
                        _item.customerCountry = _tmpCustomerCountry
                        val _tmpCustomerNotes: String?
                        if (cursor.isNull(itemCustomerNotes)) {
                            _tmpCustomerNotes = null
                        } else {
                            _tmpCustomerNotes = cursor.getString(itemCustomerNotes)
                        }
                        _item.customerNotes = _tmpCustomerNotes
                        val _tmpCustomerAttributeValues: String?
                        if (cursor.isNull(itemCustomerAttributeValues)) {
                            _tmpCustomerAttributeValues = null
                        } else {
                            _tmpCustomerAttributeValues = cursor.getString(itemCustomerAttributeValues)
                        }
                        _item.customerAttributeValues = _tmpCustomerAttributeValues
                        // duration is read as an Int, while the four duration columns after it are
                        // kept as nullable text.
                        val _tmpDuration: Int
                        _tmpDuration = cursor.getInt(itemDuration)
                        _item.duration = _tmpDuration
                        val _tmpServiceDuration: String?
                        if (cursor.isNull(itemServiceDuration)) {
                            _tmpServiceDuration = null
                        } else {
                            _tmpServiceDuration = cursor.getString(itemServiceDuration)
                        }
                        _item.serviceDuration = _tmpServiceDuration
                        val _tmpScheduledDuration: String?
                        if (cursor.isNull(itemScheduledDuration)) {
                            _tmpScheduledDuration = null
                        } else {
                            _tmpScheduledDuration = cursor.getString(itemScheduledDuration)
                        }
                        _item.scheduledDuration = _tmpScheduledDuration
                        val _tmpRealDuration: String?
                        if (cursor.isNull(itemRealDuration)) {
                            _tmpRealDuration = null
                        } else {
                            _tmpRealDuration = cursor.getString(itemRealDuration)
                        }
                        _item.realDuration = _tmpRealDuration
                        val _tmpFriendlyDuration: String?
                        if (cursor.isNull(itemFriendlyDuration)) {
                            _tmpFriendlyDuration = null
                        } else {
                            _tmpFriendlyDuration = cursor.getString(itemFriendlyDuration)
                        }
                        _item.friendlyDuration = _tmpFriendlyDuration
                        // The scheduled and real start and end times are Long values taken
                        // straight from the cursor, in the same units as startTime, since the
                        // WHERE clause compares scheduled_start and scheduled_end with it.
                        val _tmpScheduledStartDate: Long
                        _tmpScheduledStartDate = cursor.getLong(itemScheduledStart)
                        _item.scheduledStartDate = _tmpScheduledStartDate
                        val _tmpRealStart: Long
                        _tmpRealStart = cursor.getLong(itemRealStart)
                        _item.realStart = _tmpRealStart
                        val _tmpScheduledEndDate: Long
                        _tmpScheduledEndDate = cursor.getLong(itemScheduledEnd)
                        _item.scheduledEndDate = _tmpScheduledEndDate
                        val _tmpRealEnd: Long
                        _tmpRealEnd = cursor.getLong(itemRealEnd)
                        _item.realEnd = _tmpRealEnd
                        val _tmpPriorityLevel: Int
                        _tmpPriorityLevel = cursor.getInt(itemPriority)
                        _item.priorityLevel = _tmpPriorityLevel
                        // processUUID may be null, and ServiceOrderNotifier skips process deletion
                        // for such an order.
                        val _tmpProcessUUID: String?
                        if (cursor.isNull(itemProcessuuid)) {
                            _tmpProcessUUID = null
                        } else {
                            _tmpProcessUUID = cursor.getString(itemProcessuuid)
                        }
                        _item.processUUID = _tmpProcessUUID
                        val _tmpProcessType: String?
                        if (cursor.isNull(itemProcessType)) {
                            _tmpProcessType = null
                        } else {
                            _tmpProcessType = cursor.getString(itemProcessType)
                        }
                        _item.processType = _tmpProcessType
                        // SQLite has no boolean type, so flags are read as Int and any non-zero
                        // value counts as true: 1 or 2 give true, and 0 gives false.
                        val _tmpIsRecurrent: Boolean
                        val _tmp: Int
                        _tmp = cursor.getInt(itemIsRecurrent)
                        _tmpIsRecurrent = _tmp != 0
                        _item.isRecurrent = _tmpIsRecurrent
                        val _tmpInitialOrderUuid: String?
                        if (cursor.isNull(itemInitialOrderUuid)) {
                            _tmpInitialOrderUuid = null
                        } else {
                            _tmpInitialOrderUuid = cursor.getString(itemInitialOrderUuid)
                        }
                        _item.initialOrderUuid = _tmpInitialOrderUuid
                        val _tmpNotes: String?
                        if (cursor.isNull(itemNotes)) {
                            _tmpNotes = null
                        } else {
                            _tmpNotes = cursor.getString(itemNotes)
                        }
                        _item.notes = _tmpNotes
                        // prefer_previous_team_member uses the same zero/non-zero conversion, in
                        // its own temporary.
                        val _tmpPreferPreviousTeamMember: Boolean
                        val _tmp_1: Int
                        _tmp_1 = cursor.getInt(itemPreferPreviousTeamMember)
                        _tmpPreferPreviousTeamMember = _tmp_1 != 0
                        _item.preferPreviousTeamMember = _tmpPreferPreviousTeamMember
                        val _tmpAcceptedAt: Long
                        _tmpAcceptedAt = cursor.getLong(itemAcceptedAt)
                        _item.acceptedAt = _tmpAcceptedAt
                        val _tmpInitiatorMsisdn: String?
                        if (cursor.isNull(itemInitiatorMsisdn)) {
                            _tmpInitiatorMsisdn = null
                        } else {
                            _tmpInitiatorMsisdn = cursor.getString(itemInitiatorMsisdn)
                        }
                        _item.initiatorMsisdn = _tmpInitiatorMsisdn
                        // validation_enabled is converted the same way, and none of the three flag
                        // columns has an isNull check.
                        val _tmpValidationEnabled: Boolean
                        val _tmp_2: Int
                        _tmp_2 = cursor.getInt(itemValidationEnabled)
                        _tmpValidationEnabled = _tmp_2 != 0
                        _item.validationEnabled = _tmpValidationEnabled
                        val _tmpDispatcherMsisdn: String?
                        if (cursor.isNull(itemDispatcherMsisdn)) {
                            _tmpDispatcherMsisdn = null
                        } else {
                            _tmpDispatcherMsisdn = cursor.getString(itemDispatcherMsisdn)
                        }
                        _item.dispatcherMsisdn = _tmpDispatcherMsisdn
                        val _tmpStartStopDateFormat: String?
                        if (cursor.isNull(itemStartStopDateFormat)) {
                            _tmpStartStopDateFormat = null
                        } else {
                            _tmpStartStopDateFormat = cursor.getString(itemStartStopDateFormat)
                        }
                        _item.startStopDateFormat = _tmpStartStopDateFormat
                        val _tmpStartStopTimeFormat: String?
                        if (cursor.isNull(itemStartStopTimeFormat)) {
                            _tmpStartStopTimeFormat = null
                        } else {
                            _tmpStartStopTimeFormat = cursor.getString(itemStartStopTimeFormat)
                        }
                        _item.startStopTimeFormat = _tmpStartStopTimeFormat
                        val _tmpPreferredStartDateFormat: String?
                        if (cursor.isNull(itemPreferredStartDateFormat)) {
                            _tmpPreferredStartDateFormat = null
                        } else {
                            _tmpPreferredStartDateFormat = cursor.getString(itemPreferredStartDateFormat)
                        }
                        _item.preferredStartDateFormat = _tmpPreferredStartDateFormat
                        val _tmpPreferredStartTimeFormat: String?
                        if (cursor.isNull(itemPreferredStartTimeFormat)) {
                            _tmpPreferredStartTimeFormat = null
                        } else {
                            _tmpPreferredStartTimeFormat = cursor.getString(itemPreferredStartTimeFormat)
                        }
                        _item.preferredStartTimeFormat = _tmpPreferredStartTimeFormat
                        val _tmpPreferredEndDateFormat: String?
                        if (cursor.isNull(itemPreferredEndDateFormat)) {
                            _tmpPreferredEndDateFormat = null
                        } else {
                            _tmpPreferredEndDateFormat = cursor.getString(itemPreferredEndDateFormat)
                        }
                        _item.preferredEndDateFormat = _tmpPreferredEndDateFormat
                        val _tmpPreferredEndTimeFormat: String?
                        if (cursor.isNull(itemPreferredEndTimeFormat)) {
                            _tmpPreferredEndTimeFormat = null
                        } else {
                            _tmpPreferredEndTimeFormat = cursor.getString(itemPreferredEndTimeFormat)
                        }
                        _item.preferredEndTimeFormat = _tmpPreferredEndTimeFormat
                        // The coordinates are Float?, so a missing location stays null instead of
                        // becoming 0.0, which is itself a valid coordinate.
                        val _tmpCustomerAddressLatitude: Float?
                        if (cursor.isNull(itemCustomerAddressLatitude)) {
                            _tmpCustomerAddressLatitude = null
                        } else {
                            _tmpCustomerAddressLatitude = cursor.getFloat(itemCustomerAddressLatitude)
                        }
                        _item.customerAddressLatitude = _tmpCustomerAddressLatitude
                        val _tmpCustomerAddressLongitude: Float?
                        if (cursor.isNull(itemCustomerAddressLongitude)) {
                            _tmpCustomerAddressLongitude = null
                        } else {
                            _tmpCustomerAddressLongitude = cursor.getFloat(itemCustomerAddressLongitude)
                        }
                        _item.customerAddressLongitude = _tmpCustomerAddressLongitude
                        // Each entity is added only after all its properties are set, so the list
                        // never holds a partly filled item.
                        _collectionMisAssignedOrder.add(_item)
                    }
                    // Returning from inside try still runs the finally block, so the cursor is
                    // closed and the query released before the caller receives the list.
                    return _collectionMisAssignedOrder
                } finally {
                    // The finally block runs on success and on any exception, including a
                    // missing-column error from getColumnIndexOrThrow.
                    cursor.close()
                    // release returns the query object to Room's pool, after which it must not be
                    // bound or read again.
                    query.release()
                }
            }
            else -> {
                // This branch uses the same SQL and bindings as mode 0, so both modes select the
                // same set of orders for a given startTime.
                val query: RoomSQLiteQuery = RoomSQLiteQuery.acquire(
                    "SELECT * FROM service_order where (scheduled_start >= ? and scheduled_start < ? + 86400000) or (scheduled_start < ? and scheduled_end > ?) order by scheduled_start",
                    4
                )
                // startTime is fixed at construction, so observing a different day needs a new
                // ServiceOrderQuery.
                query.bindLong(1, startTime)
                query.bindLong(2, startTime)
                query.bindLong(3, startTime)
                query.bindLong(4, startTime)
                // Only changes to service_order make the flow run its callable again; edits to
                // other tables do not refresh it.
                val tables = arrayOf("service_order")
                val callable = OrderLoader(serviceOrderDao, query, OrderLoader.MODE_ALL)
                // Unlike mode 0, this branch neither opens a cursor nor releases the query. The
                // bound query is handed to the OrderLoader that the flow is built from.
                return CoroutinesRoom.createFlow(serviceOrderDao.target as SchedulingDatabase, false, tables, callable)
            }
        }
    }

}
