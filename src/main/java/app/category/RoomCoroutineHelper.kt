/*
 * Gathers static helpers on a companion object, each marked @JvmStatic so Java can call it as a
 * static method, that sit between the app's stored data and its callers. One group maps a stored
 * service order to the API model and finds or uploads process attachments. Another clears failed
 * message requests and bulk-updates process templates, each batch inside one database transaction.
 * Another cancels process notifications while holding the lock of the shared notification list.
 * The rest pass work straight to Gson, PendingIntent, lifecycle-bound flow collection and Room's
 * coroutine helpers; the companion keeps no fields, so the helpers need no call order.
 */
package app.category

import kotlinx.coroutines.Dispatchers
import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import app.mybusiness.process.AddProcessAttachment
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.stream.JsonReader
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.Flow
import app.contacts.LocalDao
import app.callforwarding.delayedCollectCreated
import app.callforwarding.delayedCollectResumed
import app.callforwarding.delayedCollectStarted
import app.entity.ServiceOrderEntity
import app.sip.RequestRecord
import app.sip.SipManager
import notification.MyBusinessNotification
import notification.ProcessNotification
import text.StringFormatter
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.data.provider.AudioOutputItemBinding
import com.dormeren.smartms.lib.core.data.provider.MessageDataProvider
import com.dormeren.smartms.lib.core.data.provider.RequestsProvider
import com.dormeren.smartms.lib.core.data.provider.VoipSessionProvider
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.schedulingcore.domain.api.model.ServiceOrder
import androidx.sqlite.db.SupportSQLiteDatabase
import database.DatabaseProvider
import android.app.PendingIntent
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.os.CancellationSignal
import android.util.Pair
import java.io.File
import java.util.UUID
import java.util.concurrent.Callable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The class has no members of its own and, being abstract, cannot be instantiated directly;
 * callers only use the companion functions.
 */
abstract class RoomCoroutineHelper {
    companion object {
        /**
         * Copies every entity field one to one into the API model without conversion; only some
         * names change, e.g. scheduledStart becomes scheduledStartDate, initiatorMsisdn becomes
         * initiatorMSISDN and validationEnabled becomes isValidationEnabled.
         */
        @JvmStatic
        fun toServiceOrder(serviceOrder: ServiceOrderEntity): ServiceOrder {
            // The API id is the server's id; the scheduling table's own columns give the dates and
            // priority.
            return ServiceOrder(
                id = serviceOrder.serverId,
                title = serviceOrder.title,
                status = serviceOrder.status,
                serviceName = serviceOrder.serviceName,
                customerType = serviceOrder.customerType,
                customerOrganizationName = serviceOrder.customerOrganizationName,
                customerTitle = serviceOrder.customerTitle,
                customerFirstName = serviceOrder.customerFirstName,
                customerLastName = serviceOrder.customerLastName,
                customerPhone = serviceOrder.customerPhone,
                customerEmail = serviceOrder.customerEmail,
                customerStreetAddress = serviceOrder.customerStreetAddress,
                customerCity = serviceOrder.customerCity,
                customerState = serviceOrder.customerState,
                customerZipCode = serviceOrder.customerZipCode,
                customerCountry = serviceOrder.customerCountry,
                customerNotes = serviceOrder.customerNotes,
                duration = serviceOrder.duration,
                serviceDuration = serviceOrder.serviceDuration,
                scheduledDuration = serviceOrder.scheduledDuration,
                realDuration = serviceOrder.realDuration,
                friendlyDuration = serviceOrder.friendlyDuration,
                scheduledStartDate = serviceOrder.scheduledStart,
                realStartDate = serviceOrder.realStart,
                scheduledEndDate = serviceOrder.scheduledEnd,
                realEndDate = serviceOrder.realEnd,
                priority = serviceOrder.priority,
                processUUID = serviceOrder.processUUID,
                isRecurrent = serviceOrder.isRecurrent,
                initialOrderUuid = serviceOrder.initialOrderUuid,
                notes = serviceOrder.notes,
                preferPreviousTeamMember = serviceOrder.preferPreviousTeamMember,
                acceptedAt = serviceOrder.acceptedAt,
                initiatorMSISDN = serviceOrder.initiatorMsisdn,
                isValidationEnabled = serviceOrder.validationEnabled,
                dispatcherMSISDN = serviceOrder.dispatcherMsisdn,
                startStopDateFormat = serviceOrder.startStopDateFormat,
                startStopTimeFormat = serviceOrder.startStopTimeFormat,
                preferredStartDateFormat = serviceOrder.preferredStartDateFormat,
                preferredStartTimeFormat = serviceOrder.preferredStartTimeFormat,
                preferredEndDateFormat = serviceOrder.preferredEndDateFormat,
                preferredEndTimeFormat = serviceOrder.preferredEndTimeFormat,
                customerAddressLatitude = serviceOrder.customerAddressLatitude,
                customerAddressLongitude = serviceOrder.customerAddressLongitude
            )
        }

        @JvmStatic
        suspend fun uploadAttachment(
            context: Context,
            processAttachment: String?,
            file: File,
            fileName: String?
        ): Any? {
            // The attachment work runs on the IO dispatcher, so a caller on the main thread is
            // suspended rather than blocked, and whatever the work returns is handed back
            // unchanged.
            return withContext(Dispatchers.IO) {
                // A null fileName or processAttachment becomes an empty string through orEmpty,
                // and the AddProcessAttachment instance is run at once through its invoke
                // operator.
                AddProcessAttachment(fileName.orEmpty(), context, processAttachment.orEmpty(), file, "")()
            }
        }
        @JvmStatic
        fun getAttachmentFilePath(processUUID: String?, fileName: String?): Any? {
            // The lookup gives a pair whose first item is the path and whose second item is a
            // flag; a null pair means nothing was found, and the method returns null.
            var res = app.util6.getAttachmentFilePath(processUUID, fileName)
            // A second item that is not a Boolean makes the cast below throw ClassCastException.
            if (res != null) {
                // when the flag is false, look for the attachment in the temp process
                if (!(res.second as Boolean)) {
                    Logger.d(
                        Pair.create("ProcessAttachmentManager", "getAttachmentFilePath"),
                        "MY_BUSINESS_PROCESS",
                        "find attachment in temp process"
                    )
                    // The fallback pair replaces res, and its own flag is not checked: its first
                    // item is returned whatever its second item holds.
                    res = app.util6.getPreviewAttachmentPath(processUUID, fileName)
                    if (res == null) return null
                }
                // Traced: (pathA, true) gives pathA; (pathA, false) with a fallback pair (pathB,
                // false) gives pathB; (pathA, false) with no fallback pair gives null.
                return res.first
            } else {
                return null
            }
        }

        /**
         * Deletes the failed message and forward requests whose age reaches the given value,
         * after updating the box type of their messages.
         */
        @JvmStatic
        fun deleteFailedRequests(context: Context?, currentUserId: Long) {
            RequestsProvider.getInstance()
            val now = System.currentTimeMillis()
            val db: SupportSQLiteDatabase = DatabaseProvider.getDatabase()
            val cursor: Cursor?
            val where = "(" + now + " - start_date) >=? AND  (request_type = 0 OR request_type = 26)"
            // The one placeholder is bound to currentUserId, so a row is picked when now minus
            // start_date is at least that value and request_type is 0 or 26; e.g. now 10,000,
            // start_date 4,000 and a bound value of 5,000 give 6,000 >= 5,000, so the row is
            // picked.
            val whereArgs = arrayOf(currentUserId.toString())
            val queryBuilder = DatabaseProvider.createQueryBuilder("failed_requests")
            // distinct drops rows that repeat over the requested columns, so a duplicated request
            // row is read only once.
            queryBuilder.distinct = true
            queryBuilder.columns = LocalDao.requestColumns
            queryBuilder.selection = where
            queryBuilder.selectionArgs = whereArgs
            // The list stays null until the first row is read, so null means no row matched or the
            // cursor was null; the method then returns before any message update or delete.
            var requestsNeedDelete: ArrayList<RequestRecord>? = null
            cursor = db.query(queryBuilder.build())
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    if (requestsNeedDelete == null) {
                        requestsNeedDelete = ArrayList<RequestRecord>()
                    }
                    requestsNeedDelete.add(RequestRecord(cursor))
                }
                // The cursor is closed once every row is copied into a RequestRecord, before any
                // update or delete runs.
                cursor.close()
            }
            if (requestsNeedDelete == null) {
                Logger.d(
                    Pair.create("BulkTransactionHelper", "deleteRequests"),
                    "REQUEST_DB_OPERATION",
                    "deleteRequests : requestsNeedDelete is null "
                )
                return
            }

            // For each request, the message whose UUID equals the request token gets box_type 5;
            // only when that update changes at least one row is the request also removed from
            // SipManager.
            for (request: RequestRecord in requestsNeedDelete) {
                val requestToken = request.token
                val message = MessageDataProvider.getInstance()
                    .getMessageByUUID(requestToken)
                val args = ContentValues()
                args.put("box_type", 5)
                val count =
                    MessageDataProvider.getInstance().updateMessage(context, message, args, false)
                if (count > 0L) {
                    SipManager.getInstance().removeRequest(requestToken)
                }
            }
            // The deletes run on the writable database of the instance obtained with the
            // application context, all inside one transaction.
            val transactionDb: SupportSQLiteDatabase = DatabaseProvider.getDatabase(MainApplication.context).openHelper.writableDatabase
            // The token is only written to the log, to tell this batch apart in the log output.
            val bulkTransactionToken = UUID.randomUUID().toString()
            Logger.d(
                Pair.create("BulkTransaction", "BulkTransaction"),
                "APPLICATION",
                "BulkTransaction created with id = $bulkTransactionToken"
            )
            try {
                // Now delete the requests one by one within the transaction!
                transactionDb.beginTransaction()
                // Every selected request is deleted here, including those whose message update
                // changed no row in the loop above.
                for (request: RequestRecord? in requestsNeedDelete) {
                    RequestsProvider.getInstance()
                    if (request == null) {
                        continue
                    }
                    LocalDao.deleteRequest(transactionDb, request)
                }
                // Success is marked only after the whole loop, so an exception from any delete
                // skips it; the exception is logged, not rethrown, and endTransaction in finally
                // then rolls back every delete of the batch.
                transactionDb.setTransactionSuccessful()
            } catch (ex: Exception) {
                Logger.e(
                    Pair.create("BulkTransactionHelper", "deleteRequests"),
                    "REQUEST_DB_OPERATION",
                    ex.message,
                    ex
                )
            } finally {
                transactionDb.endTransaction()
            }
        }

        /**
         * Update process templates bulk mode
         */
        @JvmStatic
        fun updateTemplatesBulk(categoriesUUIDList: ArrayList<String>?, contentValues: ContentValues) {
            // A null list or empty values stop the method; an empty but non-null list passes and
            // opens and commits a transaction that updates nothing.
            if (categoriesUUIDList == null || contentValues.size() == 0) {
                Logger.w(
                    Pair.create("BulkTransactionHelper", "updateTemplatesByCategoryUUIDBulkMode"),
                    "MY_BUSINESSDB_OPERATION",
                    "Couldn't update templates bulk mode because categoriesUUIDList and/or contentValues are empty!"
                )
                return
            }
            val vt = VoipSessionProvider.instance
            val db: SupportSQLiteDatabase = DatabaseProvider.getDatabase()
            val provider: AudioOutputItemBinding = AudioOutputItemBinding.getInstance()
            try {
                db.beginTransaction()
                // Each category UUID is passed with the same ContentValues and the same
                // VoipSessionProvider instance; a UUID listed twice is updated twice.
                for (categoryUUID: String in categoriesUUIDList) {
                    provider.updateProcessTemplatesByCategoryUUID(
                        categoryUUID, contentValues, vt
                    )
                }
                // If any update throws, this call is skipped, the error is logged and not
                // rethrown, and endTransaction in finally ends the transaction without success,
                // which rolls it back.
                db.setTransactionSuccessful()
            } catch (ex: Exception) {
                Logger.e(
                    Pair.create("BulkTransactionHelper", "updateTemplatesByCategoryUUIDBulkMode"),
                    ex,
                    "MY_BUSINESSDB_OPERATION",
                    "Error when update templates with bulk mode transaction"
                )
            } finally {
                db.endTransaction()
            }
        }

        @JvmStatic
        fun removeProcessNotifications(processUUID: String) {
            // An empty UUID returns at once, without taking the lock or cancelling anything.
            if (processUUID.length == 0) {
                return
            }
            val notifications = ProcessNotification.notifications
            // Holding the list's own monitor keeps this walk from overlapping any other code that
            // synchronises on the same list object.
            synchronized(notifications) {
                val iterator = notifications.iterator()
                while (iterator.hasNext()) {
                    val data = iterator.next()
                    if (processUUID == data.processUUID) {
                        // Removing through the iterator is what lets entries be dropped during the
                        // walk; every entry with a matching UUID is removed and cancelled, not
                        // only the first.
                        iterator.remove()
                        val context = MainApplication.context
                        MyBusinessNotification.cancelNotification(context, data.notificationId, "PROCESS")
                    }
                }
            }
        }

        /**
         * Cancels and removes all process notifications.
         */
        @JvmStatic
        fun removeAllProcessNotifications() {
            val notifications = ProcessNotification.notifications
            // Each stored notification id is cancelled under the PROCESS tag, and the list is then
            // cleared in one step while the lock is still held, so code that synchronises on the
            // list cannot add an entry between the cancels and the clear.
            synchronized(notifications) {
                val iterator = notifications.iterator()
                while (iterator.hasNext()) {
                    val data = iterator.next()
                    val context = MainApplication.context
                    MyBusinessNotification.cancelNotification(context, data.notificationId, "PROCESS")
                }
                ProcessNotification.notifications.clear()
            }
        }

        @JvmStatic
        fun createBroadcastPendingIntent(
            context: Context,
            clz: Class<*>?
        ): PendingIntent {
            val broadcast =
                Intent(context, clz)
            // Request code 0 with an explicit intent for clz makes repeated calls for the same
            // class match the same PendingIntent; FLAG_UPDATE_CURRENT refreshes its extras, and
            // FLAG_IMMUTABLE supplies the mutability flag that apps targeting Android 12 or later
            // must set.
            return PendingIntent.getBroadcast(
                context,
                0, broadcast,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        }

        // Gson's JsonParser (R8 had merged Gson's own parse into this class).
        @JvmStatic
        fun readJsonElement(
            reader: JsonReader
        ): JsonElement = JsonParser.parseReader(reader)

        /**
         * Gson parses the string leniently, as in the reader helper above, and malformed text
         * throws JsonSyntaxException instead of returning a value.
         */
        @JvmStatic
        fun parseJson(json: String?): JsonElement = JsonParser.parseString(json)

        /**
         * Launches [DelayedCreatedCollector] for [flow] and [block] in the lifecycle scope of [owner].
         */
        @JvmStatic
        fun <T> collectFlowOnLifecycle(
            owner: LifecycleOwner,
            flow: StateFlow<T>,
            block: suspend (value: T) -> Unit
        ) {
            // lifecycleScope is cancelled when the owner is destroyed, which also cancels this
            // coroutine and the collection it runs; this variant takes a StateFlow and calls
            // delayedCollectCreated.
            owner.lifecycleScope.launch { flow.delayedCollectCreated(0L, owner, block) }
        }

        /**
         * Launches [DelayedStartedCollector] for [flow] and [block] in the lifecycle scope of [owner].
         */
        @JvmStatic
        fun <T> collectStateFlowOnLifecycle(owner: LifecycleOwner, flow: Flow<T>, block: suspend (value: T) -> Unit) {
            // Any Flow is accepted here; apart from the type, only the extension called,
            // delayedCollectStarted, differs from the helper above, with the same 0L, owner and
            // block.
            owner.lifecycleScope.launch { flow.delayedCollectStarted(0L, owner, block) }
        }

        /**
         * Launches [DelayedResumedCollector] for [flow] and [block] in the lifecycle scope of [owner].
         */
        @JvmStatic
        fun <T> collectSharedFlowOnLifecycle(
            owner: LifecycleOwner,
            flow: Flow<T>,
            block: suspend (value: T) -> Unit) {
            // Same pattern as the two helpers above, calling delayedCollectResumed; the coroutine
            // is likewise cancelled when the owner's lifecycleScope is.
            owner.lifecycleScope.launch { flow.delayedCollectResumed(0L, owner, block) }
        }

        /**
         * Room's CoroutinesRoom.createFlow: a flow of [callable]'s result, run again whenever
         * [tables] change (R8 had merged the library's copy in here).
         */
        @JvmStatic
        fun <R : Any?> createTableFlow(
            db: RoomDatabase,
            inTransaction: Boolean,
            tables: Array<String>,
            callable: Callable<R?>): Flow<R?> = CoroutinesRoom.createFlow(db, inTransaction, tables, callable)

        /**
         * Room's CoroutinesRoom.execute in a transaction: [callable] runs directly when the database
         * is already in one, otherwise on the transaction dispatcher.
         */
        @JvmStatic
        suspend fun <R : Any?> executeInTransaction(
            db: RoomDatabase,
            callable: Callable<R?>
        ): R? = CoroutinesRoom.execute(db, true, callable)

        /**
         * Room's cancellable CoroutinesRoom.execute: cancelling the caller cancels the query through
         * [cancellationSignal].
         */
        @JvmStatic
        suspend fun <R : Any?> executeCancellableInTransaction(
            db: RoomDatabase,
            inTransaction: Boolean,
            cancellationSignal: CancellationSignal?,
            callable: Callable<R?>
        ): R? = CoroutinesRoom.execute(db, inTransaction, cancellationSignal ?: CancellationSignal(), callable)
    }

}
