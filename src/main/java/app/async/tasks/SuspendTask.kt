// SuspendLambda is internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.async.tasks

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.util.Pair
import android.widget.ImageView
import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import com.dormeren.smartms.lib.core.internal_ktx.mybusiness.stack.ProcessStackImpl
import com.dormeren.smartms.lib.core.data.db.room.provider.contacts.ContactDataProviderKt
import app.data.entity.ProcessEntity
import app.data.entity.ThreadEntity
import app.geolocation4.GeolocationMerger
import app.geolocation4.TrackingParticipantsService
import app.scheduling.work.ServiceOrderRepository
import app.timers.PocFloorCounter
import app.timers.VoIPCallTimer
import call.handler.CallHandler
import database.DatabaseProvider
import geolocation4.Geolocation
import geolocation2.ActiveNetworkInfo.SignalLevelCache
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Ref
import com.dormeren.smartms.lib.core.api.environment.configuration.STWConfigurationError
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.ErrorListener
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientGroup
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.geolocation.model.STWGeolocation
import com.dormeren.smartms.lib.core.api_ktx.messages.callback.CompletionCallback
import com.dormeren.smartms.lib.core.api_ktx.messages.callback.CreationConversationCallback
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessDeleteCallback
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.events.MyBusinessProcessOwnSuccess
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.MyBusinessGroupRecipient
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.MyBusinessSingleRecipient
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.form.RecipientModel
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import com.dormeren.smartms.lib.core.data.provider.ContactDataProvider
import notification.MyBusinessNotification
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.myrules.MyRulesManager
import app.entity.ServiceOrderEntity
import geolocation2.ActiveNetworkInfo
import app.subscriber.SubscriberUtil

/**
 * Coroutine body shared by several small tasks; [caseIndex] selects which one runs.
 */
internal class SuspendTask(
    var receiver: Any?,
    val argument: Any?,

    completion: Continuation<Any?>?,

    val caseIndex: Int
) : suspend (Any?) -> Any? {

    /**
     * Builds the task for case 23, which starts with no receiver and carries the tracking service
     * as its argument; `create` fills in the receiver later from the invoke parameter.
     */
    constructor(service: TrackingParticipantsService, completion: Continuation<Any?>?) :
            this(null, service, completion, 23)

    /**
     * Builds the task for case 13, pairing the context with the shared
     * `ActiveNetworkInfo.signalLevelCache`, which holds the registered signal-strength listener or
     * callback.
     */
    constructor(context: Context, completion: Continuation<Any?>?) :
            this(context, ActiveNetworkInfo.signalLevelCache, completion, 13)

    /**
     * Returns a fresh task with the same case index, receiver and argument, re-cast to each case's
     * expected types so that a wrong type fails here with ClassCastException. The `value`
     * parameter is used only by case 23. Any index not listed, including 24, takes the `else`
     * branch and becomes case 24.
     */
    fun create(value: Any?, completion: Continuation<*>?): SuspendTask {
        val c = (completion as Continuation<Any?>?)
        return when (caseIndex) {
            0 -> SuspendTask(receiver as AppConfigurationTask, argument as STWConfigurationError, c, 0)
            1 -> SuspendTask(receiver as CompletionCallback, argument as Int, c, 1)
            2 -> SuspendTask(receiver as CreationConversationCallback?, argument as Int, c, 2)
            3 -> SuspendTask(receiver as ErrorListener<MessagingError>?, argument as MessagingError, c, 3)
            4 -> SuspendTask(receiver as Context, argument as ThreadEntity, c, 4)
            5 -> SuspendTask(receiver as Function1<Int, Unit>, argument as Int, c, 5)
            6 -> SuspendTask(receiver as STWProcessDeleteCallback?, argument as ArrayList<*>, c, 6)
            7 -> SuspendTask(receiver as STWProcess, argument as Context, c, 7)
            8 -> SuspendTask(receiver as ProcessEntity, argument as Context, c, 8)
            9 -> SuspendTask(receiver as ProcessStackImpl, argument as List<*>, c, 9)
            10 -> SuspendTask(receiver as Function1<Drawable, Unit>, argument as Drawable, c, 10)
            11 -> SuspendTask(receiver as HashSet<*>, argument as Context, c, 11)
            12 -> SuspendTask(receiver as Function1<STWPhone, Unit>, argument as STWPhone, c, 12)
            // Goes through the context-only constructor, so the argument is read again from
            // `ActiveNetworkInfo.signalLevelCache` rather than copied from this instance.
            13 -> SuspendTask(receiver as Context, c)
            14 -> SuspendTask(receiver as ImageView, argument as Ref.ObjectRef<*>, c, 14)
            15 -> SuspendTask(receiver as ImageView, argument as BitmapDrawable, c, 15)
            16 -> SuspendTask(receiver as Function1<Any?, Unit>, argument, c, 16)
            17 -> SuspendTask(receiver as CallHandler, argument as STWRecipient, c, 17)
            18 -> SuspendTask(receiver as ServiceOrderRepository, argument as String?, c, 18)
            19 -> SuspendTask(receiver as Function1<ApiResult<*>, Unit>?, argument as ApiResult<*>, c, 19)
            20 -> SuspendTask(receiver as PocFloorCounter, argument as String, c, 20)
            21 -> SuspendTask(receiver as VoIPCallTimer, argument as String, c, 21)
            22 -> SuspendTask(receiver as Context, argument as STWEvent, c, 22)
            // The invoke parameter becomes the receiver here, so case 23 works on whatever list is
            // passed to `invoke`; every other case ignores that parameter.
            23 -> SuspendTask((argument as TrackingParticipantsService), c).apply {
                this.receiver = value
            }
            else -> SuspendTask(receiver as Ref.BooleanRef, argument as List<*>, c, 24)
        }
    }

    /**
     * Runs the selected case at once on the calling thread: it builds a fresh copy with no
     * completion and feeds it a successful Unit result, so `invokeSuspend` never sees a failure
     * from this path.
     */
    override suspend fun invoke(p1: Any?): Any? =
            create(p1, null).invokeSuspend(Result.success(Unit))

    /**
     * Dispatches on `caseIndex`. Most cases return Unit. Cases 2, 3, 6 and 19 return null when
     * their receiver is null, because the call is skipped. Case 18 returns the list of service
     * orders. Case 4 has no branch of its own here and falls to `else`.
     */
    fun invokeSuspend(result: Result<Any?>): Any? {
        // Rethrows the exception carried by a failed result before any case runs.
        result.getOrThrow()
        return when (caseIndex) {
            0 -> {
                (receiver as AppConfigurationTask).callback?.onError(argument as STWConfigurationError)
                Unit
            }
            1 -> {
                (receiver as CompletionCallback).completion(argument as Int)
                Unit
            }
            // A null callback is skipped silently, and the branch then yields null instead of
            // Unit.
            2 -> (receiver as CreationConversationCallback?)?.completion(argument as Int)
            3 -> (receiver as ErrorListener<MessagingError>?)?.error(argument as MessagingError)
            5 -> (receiver as Function1<Int, Unit>).invoke(argument as Int)
            // Reports only the number of deleted items; for example, a list of three entries gives
            // `onDeleted(3)`.
            6 -> (receiver as STWProcessDeleteCallback?)?.onDeleted((argument as ArrayList<*>).size)
            7 -> {
                val stwProcess = receiver as STWProcess
                // Runs only once per process: after the flag has been seen, no database work or
                // notification cancel happens.
                if (!stwProcess.recipientNotAllowedNotificationSeen) {
                    val uuid = stwProcess.processUUID
                    val ctx = argument as Context
                    val entityForUpdate = DatabaseProvider.DatabaseHolder.getInstance(ctx).processDao()
                            .getProcess(uuid)
                    // A process with no stored row is left alone, so neither the flag nor the
                    // notification is touched.
                    if (entityForUpdate != null) {
                        entityForUpdate.seenRecipientNotAllowed = 1
                        DatabaseProvider.DatabaseHolder.getInstance(ctx).processDao().update(entityForUpdate)
                        // The notification is keyed by the stored extra integer plus the process UUID
                        // as tag; both must match how it was posted.
                        MyBusinessNotification.cancelNotification(ctx, entityForUpdate.extraInteger ?: 0,
                                entityForUpdate.processUuid)
                    }
                }
                Unit
            }
            8 -> {
                val it = receiver as ProcessEntity
                // Marks the passed entity as syncing and writes that same instance back, so the
                // caller's object and the stored row agree.
                it.syncInProgress = 1
                DatabaseProvider.DatabaseHolder.getInstance(argument as Context).processDao().update(it)
                Unit
            }
            // The list is cast to `List<String>` without checking its elements, so a non-string
            // entry fails only where `resetData` uses it.
            9 -> {
                (receiver as ProcessStackImpl).processForm.resetData(argument as List<String>)
                Unit
            }
            10 -> {
                (receiver as Function1<Drawable, Unit>).invoke(argument as Drawable)
                Unit
            }
            // Returns Unit after the whole set has been processed.
            11 -> bindDatabaseData(receiver as HashSet<RecipientModel>, argument as Context)
            12 -> {
                (receiver as Function1<STWPhone, Unit>).invoke(argument as STWPhone)
                Unit
            }
            13 -> {
                // Undoes the signal-strength registration that the shared cache remembers.
                // Clearing the field after unregistering makes a second run a no-op.
                val telephonyManager = (receiver as Context).getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
                if (telephonyManager != null) {
                    val signalStrengthState = argument as SignalLevelCache
                    // From Android 12 (API 31) the listener is a TelephonyCallback; older versions
                    // use a PhoneStateListener, which is removed by listening with LISTEN_NONE.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        if (signalStrengthState.telephonyCallback != null) {
                            Logger.i(Pair.create("SignalStrengthHelperUtil", "unregisterFromSignalStrengthUpdates"),
                                    "GEOLOC",
                                    "unregister from TelephonyCallback ")
                            signalStrengthState.telephonyCallback?.let {
                                telephonyManager.unregisterTelephonyCallback(it)
                            }
                            signalStrengthState.telephonyCallback = null
                        }
                    } else {
                        if (signalStrengthState.phoneStateListener != null) {
                            Logger.i(Pair.create("SignalStrengthHelperUtil", "unregisterFromSignalStrengthUpdates"),
                                    "GEOLOC",
                                    "remove listen to PhoneStateListener (flags = LISTEN_NONE)")
                            telephonyManager.listen(signalStrengthState.phoneStateListener,
                                    PhoneStateListener.LISTEN_NONE)
                            signalStrengthState.phoneStateListener = null
                        }
                    }
                } else {
                    // Without a TelephonyManager nothing is unregistered, and the cached listener
                    // or callback stays set.
                    Logger.w(Pair.create("SignalStrengthHelperUtil", "unregisterFromSignalStrengthUpdates"),
                            "GEOLOC",
                            "telephonyManager is null")
                }
                Unit
            }
            14 -> {
                // The reference may hold null, in which case the ImageView's bitmap is cleared.
                val bitmap = (argument as Ref.ObjectRef<Bitmap?>).element
                (receiver as ImageView).setImageBitmap(bitmap)
                Unit
            }
            15 -> {
                (receiver as ImageView).setImageDrawable(argument as BitmapDrawable)
                Unit
            }
            16 -> {
                (receiver as Function1<Any?, Unit>).invoke(argument)
                Unit
            }
            17 -> {
                val recipientGroup = argument as STWRecipientGroup
                // Registers the group from the handler's context; a null group name is stored as
                // "Group". The final `false` is passed the same way as in `bindDatabaseData`.
                ContactDataProviderKt.insertGroup((receiver as CallHandler).context, recipientGroup.groupId, recipientGroup.groupName ?: "Group", false)
                Unit
            }
            // Runs a blocking Room query on the current thread and returns its result list as the
            // task result.
            18 -> serviceOrdersByString(receiver as ServiceOrderRepository, argument as String?)
            19 -> (receiver as Function1<ApiResult<*>, Unit>?)?.invoke(argument as ApiResult<*>)
            20 -> {
                // Observers are told in the collection's own iteration order, which differs from
                // case 21.
                for (obs in (receiver as PocFloorCounter).observers) obs.onTickPocFloorCounter(argument as String)
                Unit
            }
            21 -> {
                // Notified from the last registered observer to the first (the timer's observers
                // are a CopyOnWriteArraySet, so the walk runs on a snapshot and needs no lock).
                val observers = (receiver as VoIPCallTimer).observers.toList()
                // Walks the snapshot backwards; with three observers the indices are 2, 1, 0. With
                // none, the range -1 downTo 0 is empty and no observer is called.
                for (i in observers.size - 1 downTo 0) {
                    observers[i].onTick(argument as String)
                }
                Unit
            }
            22 -> {
                logEvent(receiver as Context, argument as STWEvent)
                Unit
            }
            23 -> {
                // Here the receiver is the list passed to `invoke` and stored by `create`.
                onVariableBehaviorUpdate(receiver as List<Geolocation>, argument as TrackingParticipantsService)
                Unit
            }
            else -> {
                // The shared BooleanRef decides whether listeners hear an initial delivery or an
                // update.
                tryToCallTheOnParticipantsReceived(receiver as Ref.BooleanRef, argument as List<*>)
                Unit
            }
        }
    }

    /**
     * For each recipient, adds local contact data only when none exists yet. Recipient types other
     * than single and group are skipped, and an empty set does nothing.
     */
    private fun bindDatabaseData(set: HashSet<RecipientModel>, ctx: Context) {
        for (entry in set) {
            when (entry) {
                is MyBusinessSingleRecipient -> {
                    val myDatabase = DatabaseProvider.DatabaseHolder.getInstance(ctx).subscriberDao()
                    // The lookup is keyed by the international number, the same key later passed
                    // to `createOrUpdateContact`.
                    val savedSingleRecipient = myDatabase.getSubscriber(entry.internationalNumber)
                    // Proceeds when there is no saved subscriber at all or the saved one has no
                    // linked contact entity.
                    if (savedSingleRecipient?.contactEntity == null) {
                        val firstName = entry.firstName
                        if (firstName != null) {
                            val lastName = entry.lastName
                            if (lastName != null) {
                                // Needs both names to be non-null; if either one is missing, no
                                // contact is created or updated.
                                SubscriberUtil.createOrUpdateContact(ctx, entry.internationalNumber, entry.fqdn, firstName, lastName, null)
                            }
                        }
                    }
                }
                is MyBusinessGroupRecipient -> {
                    // A group already known by its id is never inserted again, and a group without
                    // a name is skipped.
                    if (ContactDataProvider.getInstance().getContactByGroupId(ctx, entry.groupId) == null) {
                        val groupName = entry.groupName
                        if (groupName != null) {
                            ContactDataProviderKt.insertGroup(ctx, entry.groupId, groupName, false)
                        }
                    }
                }
            }
        }
    }

    /**
     * Finds service orders whose customer name contains `str`, trying both "title first last" and
     * "title last first", and returns them sorted by `scheduled_start`. For example, a customer
     * with title Dr, first name Ann and last name Lee gives "Dr Ann Lee" and "Dr Lee Ann", so "Lee
     * Ann" matches through the second form.
     */
    private fun serviceOrdersByString(repository: ServiceOrderRepository, str: String?): List<ServiceOrderEntity> {
        val dao = repository.serviceOrderDao
        // Uses SQLite semantics: if the title or either name is NULL, the concatenation is NULL
        // and that row never matches. A null `str` makes the LIKE pattern NULL, so the query
        // returns no rows.
        val statement = RoomSQLiteQuery.acquire(
                "SELECT * FROM service_order WHERE  (customer_title||' '||customer_first_name||' '||customer_last_name LIKE '%'||?||'%' OR customer_title||' '||customer_last_name||' '||customer_first_name LIKE '%'||?||'%') order by scheduled_start",
                2)
        // The same search string fills both placeholders, one for each name order.
        if (str == null) {
            statement.bindNull(1)
        } else {
            statement.bindString(1, str)
        }
        if (str == null) {
            statement.bindNull(2)
        } else {
            statement.bindString(2, str)
        }
        // The DAO's `target` must be the RoomDatabase; any other type throws ClassCastException
        // here.
        val database = dao.target as androidx.room.RoomDatabase
        // Room rejects this blocking query when it is called inside a suspending transaction.
        database.assertNotSuspendingTransaction()
        // The query runs without copying the cursor and without a cancellation signal.
        val cursor = DBUtil.query(database, statement, false, null)
        try {
            // Every column is resolved up front; a column missing from the table throws
            // IllegalArgumentException before any row is read.
            val serverIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "server_id")
            val idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id")
            val titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title")
            val statusIndex = CursorUtil.getColumnIndexOrThrow(cursor, "status")
            val serviceNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "service_name")
            val customerUuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "customer_uuid")
            val customerTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "customer_type")
            val customerOrganizationNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "customer_organization_name")
            val customerTitleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "customer_title")
            val customerFirstNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "customer_first_name")
            val customerLastNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "customer_last_name")
            val customerPhoneIndex = CursorUtil.getColumnIndexOrThrow(cursor, "customer_phone")
            val customerEmailIndex = CursorUtil.getColumnIndexOrThrow(cursor, "customer_email")
            val customerStreetAddressIndex = CursorUtil.getColumnIndexOrThrow(cursor, "customer_street_address")
            val customerCityIndex = CursorUtil.getColumnIndexOrThrow(cursor, "customer_city")
            val customerStateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "customer_state")
            val customerZipCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "customer_zip_code")
            val customerCountryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "customer_country")
            val customerNotesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "customer_notes")
            val customerAttributeValuesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "customer_attribute_values")
            val durationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "duration")
            val serviceDurationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "service_duration")
            val scheduledDurationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "scheduled_duration")
            val realDurationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "real_duration")
            val friendlyDurationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "friendly_duration")
            val scheduledStartIndex = CursorUtil.getColumnIndexOrThrow(cursor, "scheduled_start")
            val realStartIndex = CursorUtil.getColumnIndexOrThrow(cursor, "real_start")
            val scheduledEndIndex = CursorUtil.getColumnIndexOrThrow(cursor, "scheduled_end")
            val realEndIndex = CursorUtil.getColumnIndexOrThrow(cursor, "real_end")
            val priorityIndex = CursorUtil.getColumnIndexOrThrow(cursor, "priority")
            val processUuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "processUUID")
            val processTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "process_type")
            val isRecurrentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_recurrent")
            val initialOrderUuidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "initial_order_uuid")
            val notesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "notes")
            val preferPreviousTeamMemberIndex = CursorUtil.getColumnIndexOrThrow(cursor, "prefer_previous_team_member")
            val acceptedAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "accepted_at")
            val initiatorMsisdnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "initiator_msisdn")
            val validationEnabledIndex = CursorUtil.getColumnIndexOrThrow(cursor, "validation_enabled")
            val dispatcherMsisdnIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dispatcher_msisdn")
            val startStopDateFormatIndex = CursorUtil.getColumnIndexOrThrow(cursor, "start_stop_date_format")
            val startStopTimeFormatIndex = CursorUtil.getColumnIndexOrThrow(cursor, "start_stop_time_format")
            val preferredStartDateFormatIndex = CursorUtil.getColumnIndexOrThrow(cursor, "preferred_start_date_format")
            val preferredStartTimeFormatIndex = CursorUtil.getColumnIndexOrThrow(cursor, "preferred_start_time_format")
            val preferredEndDateFormatIndex = CursorUtil.getColumnIndexOrThrow(cursor, "preferred_end_date_format")
            val preferredEndTimeFormatIndex = CursorUtil.getColumnIndexOrThrow(cursor, "preferred_end_time_format")
            val latitudeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "customer_address_latitude")
            val longitudeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "customer_address_longitude")
            // The capacity matches the row count, so the list never grows while it is being
            // filled.
            val arrayList = ArrayList<ServiceOrderEntity>(cursor.count)
            while (cursor.moveToNext()) {
                // The server id is required by the entity's constructor, so it is read first.
                val serverId = cursor.getLong(serverIdIndex)
                val serviceOrder = ServiceOrderEntity(serverId)
                serviceOrder.id = cursor.getLong(idIndex)
                serviceOrder.title = if (cursor.isNull(titleIndex)) null else cursor.getString(titleIndex)
                // `status` is read without an isNull check, unlike the optional text columns
                // around it.
                serviceOrder.status = cursor.getString(statusIndex)
                serviceOrder.serviceName = if (cursor.isNull(serviceNameIndex)) null else cursor.getString(serviceNameIndex)
                serviceOrder.customerUuid = if (cursor.isNull(customerUuidIndex)) null else cursor.getString(customerUuidIndex)
                serviceOrder.customerType = if (cursor.isNull(customerTypeIndex)) null else cursor.getString(customerTypeIndex)
                serviceOrder.customerOrganizationName = if (cursor.isNull(customerOrganizationNameIndex)) null else cursor.getString(customerOrganizationNameIndex)
                serviceOrder.customerTitle = if (cursor.isNull(customerTitleIndex)) null else cursor.getString(customerTitleIndex)
                serviceOrder.customerFirstName = if (cursor.isNull(customerFirstNameIndex)) null else cursor.getString(customerFirstNameIndex)
                serviceOrder.customerLastName = if (cursor.isNull(customerLastNameIndex)) null else cursor.getString(customerLastNameIndex)
                serviceOrder.customerPhone = if (cursor.isNull(customerPhoneIndex)) null else cursor.getString(customerPhoneIndex)
                serviceOrder.customerEmail = if (cursor.isNull(customerEmailIndex)) null else cursor.getString(customerEmailIndex)
                serviceOrder.customerStreetAddress = if (cursor.isNull(customerStreetAddressIndex)) null else cursor.getString(customerStreetAddressIndex)
                serviceOrder.customerCity = if (cursor.isNull(customerCityIndex)) null else cursor.getString(customerCityIndex)
                serviceOrder.customerState = if (cursor.isNull(customerStateIndex)) null else cursor.getString(customerStateIndex)
                serviceOrder.customerZipCode = if (cursor.isNull(customerZipCodeIndex)) null else cursor.getString(customerZipCodeIndex)
                serviceOrder.customerCountry = if (cursor.isNull(customerCountryIndex)) null else cursor.getString(customerCountryIndex)
                serviceOrder.customerNotes = if (cursor.isNull(customerNotesIndex)) null else cursor.getString(customerNotesIndex)
                serviceOrder.customerAttributeValues = if (cursor.isNull(customerAttributeValuesIndex)) null else cursor.getString(customerAttributeValuesIndex)
                // The integer and long columns (duration, times, priority, accepted_at) are read
                // without isNull checks.
                serviceOrder.duration = cursor.getInt(durationIndex)
                serviceOrder.serviceDuration = if (cursor.isNull(serviceDurationIndex)) null else cursor.getString(serviceDurationIndex)
                serviceOrder.scheduledDuration = if (cursor.isNull(scheduledDurationIndex)) null else cursor.getString(scheduledDurationIndex)
                serviceOrder.realDuration = if (cursor.isNull(realDurationIndex)) null else cursor.getString(realDurationIndex)
                serviceOrder.friendlyDuration = if (cursor.isNull(friendlyDurationIndex)) null else cursor.getString(friendlyDurationIndex)
                serviceOrder.scheduledStart = cursor.getLong(scheduledStartIndex)
                serviceOrder.realStart = cursor.getLong(realStartIndex)
                serviceOrder.scheduledEnd = cursor.getLong(scheduledEndIndex)
                serviceOrder.realEnd = cursor.getLong(realEndIndex)
                serviceOrder.priority = cursor.getInt(priorityIndex)
                serviceOrder.processUUID = if (cursor.isNull(processUuidIndex)) null else cursor.getString(processUuidIndex)
                serviceOrder.processType = if (cursor.isNull(processTypeIndex)) null else cursor.getString(processTypeIndex)
                // A stored integer counts as true when it is non-zero; for example, both 1 and 2
                // become true.
                serviceOrder.isRecurrent = cursor.getInt(isRecurrentIndex) != 0
                serviceOrder.initialOrderUuid = if (cursor.isNull(initialOrderUuidIndex)) null else cursor.getString(initialOrderUuidIndex)
                serviceOrder.notes = if (cursor.isNull(notesIndex)) null else cursor.getString(notesIndex)
                serviceOrder.preferPreviousTeamMember = cursor.getInt(preferPreviousTeamMemberIndex) != 0
                serviceOrder.acceptedAt = cursor.getLong(acceptedAtIndex)
                serviceOrder.initiatorMsisdn = if (cursor.isNull(initiatorMsisdnIndex)) null else cursor.getString(initiatorMsisdnIndex)
                serviceOrder.validationEnabled = cursor.getInt(validationEnabledIndex) != 0
                serviceOrder.dispatcherMsisdn = if (cursor.isNull(dispatcherMsisdnIndex)) null else cursor.getString(dispatcherMsisdnIndex)
                serviceOrder.startStopDateFormat = if (cursor.isNull(startStopDateFormatIndex)) null else cursor.getString(startStopDateFormatIndex)
                serviceOrder.startStopTimeFormat = if (cursor.isNull(startStopTimeFormatIndex)) null else cursor.getString(startStopTimeFormatIndex)
                serviceOrder.preferredStartDateFormat = if (cursor.isNull(preferredStartDateFormatIndex)) null else cursor.getString(preferredStartDateFormatIndex)
                serviceOrder.preferredStartTimeFormat = if (cursor.isNull(preferredStartTimeFormatIndex)) null else cursor.getString(preferredStartTimeFormatIndex)
                serviceOrder.preferredEndDateFormat = if (cursor.isNull(preferredEndDateFormatIndex)) null else cursor.getString(preferredEndDateFormatIndex)
                serviceOrder.preferredEndTimeFormat = if (cursor.isNull(preferredEndTimeFormatIndex)) null else cursor.getString(preferredEndTimeFormatIndex)
                // Latitude and longitude stay null when the column is NULL; otherwise they are
                // read as Float.
                serviceOrder.customerAddressLatitude = if (cursor.isNull(latitudeIndex)) null else cursor.getFloat(latitudeIndex)
                serviceOrder.customerAddressLongitude = if (cursor.isNull(longitudeIndex)) null else cursor.getFloat(longitudeIndex)
                arrayList.add(serviceOrder)
            }
            return arrayList
        } finally {
            // Runs even when reading fails. The cursor is closed before the statement is released
            // back to Room.
            cursor.close()
            statement.release()
        }
    }

    /**
     * Replaces the service's whole `participantsState` value with a list of STWGeolocation in the
     * same order as the input; an empty input publishes an empty list.
     */
    private fun onVariableBehaviorUpdate(geolocationsList: List<Geolocation>, service: TrackingParticipantsService) {
        Logger.d(Pair.create("TrackingParticipantsService", "trackGeolocationByPhoneNumbers"),
                "GEOLOCATION_WHERE_ARE_YOU", "tracking location changes handled")
        service.participantsState.value = geolocationsList.map { geolocation ->
            val network: String? = if (geolocation.geolocationMCC.isNullOrEmpty() || geolocation.geolocationMNC.isNullOrEmpty()) {
                null
            } else {
                // The literal "NA" in either part is shown as "N/A". With MCC 310 and MNC NA the
                // label is "310-N/A". With both NA it is just "N/A". With MCC 310 and MNC 260 it
                // is "310-260".
                when {
                    geolocation.geolocationMCC == "NA" && geolocation.geolocationMNC == "NA" -> "N/A"
                    geolocation.geolocationMCC == "NA" -> "N/A-${geolocation.geolocationMNC}"
                    geolocation.geolocationMNC == "NA" -> "${geolocation.geolocationMCC}-N/A"
                    else -> "${geolocation.geolocationMCC}-${geolocation.geolocationMNC}"
                }
            }
            // A missing accuracy is reported as 0.0; the speed is converted to Long and the
            // error reason to its ordinal, both staying null when absent.
            STWGeolocation(geolocation.latitude, geolocation.longitude, geolocation.accuracy ?: 0.0, geolocation.address,
                    geolocation.lastSubscriberDataDate, geolocation.batteryLevel, geolocation.networkType, geolocation.batteryNetworkDate,
                    geolocation.signalStrength, network, geolocation.speed?.toLong(), geolocation.geolocationErrorReason?.ordinal,
                    geolocation.geolocationErrorReasonDate, geolocation.geolocationErrorReasonAccuracy, geolocation.geolocationApplicationData, geolocation.internationalPhoneNumber, geolocation.contact)
        }
    }

    private fun logEvent(context: Context, event: STWEvent) {
        // The event is cast to MyBusinessProcessOwnSuccess, so any other STWEvent throws
        // ClassCastException.
        val stwProcess = STWProcessApi.getProcessByUUID(context, (event as MyBusinessProcessOwnSuccess).processUUID)
        if (stwProcess != null) {
            val tagID = stwProcess.tag
            // Nothing happens when the process is not found or its tag is null or empty.
            if (tagID != null && tagID.isNotEmpty()) {

                // An owner is told the ownership change succeeded; a non-owner has its
                // participation cancelled, both keyed by the event's process UUID.
                if (stwProcess.iOwn) MyRulesManager.handleOwnerChangeSuccess(event.processUUID, true)
                else MyRulesManager.cancelParticipation(event.processUUID)
            }
        }
    }

    /**
     * The first call while the flag is true sends the initial participants; every later call sends
     * updates.
     */
    private fun tryToCallTheOnParticipantsReceived(value: Ref.BooleanRef, listOfGeolocations: List<*>) {
        if (value.element) {
            // `mergeGeolocations` runs once per listener, so each listener receives its own merged
            // result.
            for (listener in GeolocationMerger.phoneSet) {
                listener.onInitialParticipantsReceived(
                        GeolocationMerger.mergeGeolocations(listOfGeolocations as List<STWGeolocation>))
            }
            // The flag is cleared even when there are no listeners, so the next call is treated as
            // an update.
            value.element = false
        } else {
            // Same merge per listener as the initial path, but each listener receives it through
            // the update callback.
            for (listener in GeolocationMerger.phoneSet) {
                listener.onParticipantsUpdatesReceived(
                        GeolocationMerger.mergeGeolocations(listOfGeolocations as List<STWGeolocation>))
            }
        }
    }
}
