package app.category

import coroutines.CoroutineLauncher
import kotlinx.coroutines.Dispatchers
import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import app.mybusiness.process.AddProcessAttachment
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.stream.JsonReader
import names.FqName
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.Flow
import app.ui.ShadowDrawable
import app.ui.FallbackDrawable
import app.ui.CallParticipantsHolder
import app.contacts.LocalDao
import app.callforwarding.delayedCollectCreated
import app.callforwarding.delayedCollectResumed
import app.callforwarding.delayedCollectStarted
import app.reflect.types.AnnotationWrapper
import app.reflect.types.AnnotationTypeMapper
import app.insets.ViewCompatHelper2
import app.giphy.util.ContactsUpdater
import app.entity.ServiceOrderEntity
import app.sip.RequestRecord
import app.sip.SipManager
import notification.MyBusinessNotification
import notification.ProcessNotification
import events.EventBus
import shape.DrawableUtils
import animation.ValueHolder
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
import database.SqlDatabase
import android.app.PendingIntent
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.CancellationSignal
import android.util.Pair
import android.view.View
import java.io.File
import java.lang.reflect.InvocationTargetException
import java.util.UUID
import java.util.concurrent.Callable
import kotlin.math.pow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class RoomCoroutineHelper {
    companion object {
        /**
         * Only a ShadowDrawable background takes the radius. Any other background is left
         * unchanged.
         */
        @JvmStatic
        fun setBackgroundRadius(view: View, radius: Float) {
            val background = view.background
            if (background is ShadowDrawable) {
                background.cornerRadius = radius
            }
        }

        @JvmStatic
        fun applyAnimatedValue(valueHolder: ValueHolder, view: View, values: FloatArray) {
            val cl: Class<*> = view.javaClass
            // The setter is found by reflection from the property name, so the view class must
            // have a public "set" + propertyName method taking the matching parameter type.
            val methodName = "set" + valueHolder.propertyName
            try {
                // Only NoSuchMethodException, IllegalAccessException and InvocationTargetException
                // are caught and printed. The view is left unchanged in those cases.
                when (StringFormatter.getValueTypeCode(valueHolder.valueType)) {
                    1 -> {
                        val method = cl.getMethod(methodName, Float::class.javaPrimitiveType)
                        method.invoke(view, values[0])
                    }

                    0 -> {
                        val method = cl.getMethod(methodName, *arrayOf(Int::class.javaPrimitiveType))
                        val value = values[0].toInt()
                        method.invoke(view, *arrayOf<Any>(value))
                    }

                    // Reads values[0] to values[3], so the array needs at least four entries here
                    // and in case 3. A shorter array throws ArrayIndexOutOfBoundsException, which
                    // none of the catches below handle.
                    2 -> {
                        val method = cl.getMethod(methodName, *arrayOf(Int::class.javaPrimitiveType))
                        // Red, green and blue get a 1/2.2 power curve before scaling to 0..255;
                        // alpha at 124 is scaled straight. For example 0.5 becomes 0.5^(1/2.2) ≈
                        // 0.7297, times 255 ≈ 186.1, which truncates to 186.
                        val r = (clampColor((values[0].toDouble().pow(1 / 2.2).toFloat() * 255).toInt())) shl 16
                        val g = (clampColor((values[1].toDouble().pow(1 / 2.2).toFloat() * 255).toInt())) shl 8
                        val b = clampColor((values[2].toDouble().pow(1 / 2.2).toFloat() * 255).toInt())
                        val a = (clampColor((values[3] * 255).toInt())) shl 24
                        // Packs ARGB into one Int. An alpha of 128 or more sets the sign bit, so
                        // the value is negative, which is still a valid packed color.
                        val value = a or r or g or b
                        method.invoke(view, *arrayOf<Any>(value))
                    }

                    3 -> {
                        val method = cl.getMethod(
                            methodName,
                            Drawable::class.java
                        )
                        val r = (clampColor((values[0].toDouble().pow(1 / 2.2).toFloat() * 255).toInt())) shl 16
                        val g = (clampColor((values[1].toDouble().pow(1 / 2.2).toFloat() * 255).toInt())) shl 8
                        val b = clampColor((values[2].toDouble().pow(1 / 2.2).toFloat() * 255).toInt())
                        val a = (clampColor((values[3] * 255).toInt())) shl 24
                        val value = a or r or g or b
                        val drawable = ColorDrawable()
                        drawable.color = value
                        method.invoke(view, drawable)
                    }

                    5 -> {
                        val method = cl.getMethod(methodName, *arrayOf(Boolean::class.javaPrimitiveType))
                        // A boolean property is true only when the interpolated value is strictly
                        // above 0.5, so exactly 0.5 sets false.
                        method.invoke(view, values[0] > 0.5f)
                    }

                    4 -> {
                        // This RuntimeException is not one of the caught exception types, so it
                        // leaves the method. Codes that match no branch do nothing.
                        throw RuntimeException("unable to interpolate strings " + valueHolder.propertyName)
                    }
                    6 -> {
                        val method = cl.getMethod(methodName, *arrayOf(Float::class.javaPrimitiveType))
                        method.invoke(view, values[0])
                    }
                }
            } catch (e: NoSuchMethodException) {
                ContactsUpdater.getViewResourceName(view)
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                ContactsUpdater.getViewResourceName(view)
                e.printStackTrace()
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
            }
        }

        /**
         * Keeps a channel value in 0..255, for example -3 becomes 0 and 300 becomes 255.
         */
        @JvmStatic
        fun clampColor(value: Int): Int {
            var value = value
            if (value < 0) {
                value = 0
            }
            if (value > 255) {
                value = 255
            }
            return value
        }

        @JvmStatic
        fun refreshBackgroundShadow(view: View) {
            val bg = view.background
            if (bg is ShadowDrawable) {
                updateShadowTranslation(view, bg)
            }
        }

        @JvmStatic
        fun updateShadowTranslation(
            shadowView: View,
            shadowDrawable: ShadowDrawable
        ) {
            val config = shadowDrawable.state.config
            // Nothing happens when the shadow has no config or it is disabled.
            if (config == null || !config.enabled) {
                return
            }

            var parent = shadowView.parent
            var parentElevation = 0f

            // Adds the elevation of every View ancestor. The walk stops at the first parent that
            // is not a View.
            while (parent is View) {
                parentElevation += ViewCompatHelper2.getElevation(parent as View?)
                parent = parent.getParent()
            }

            val shadowState = shadowDrawable.state

            // The shadow is invalidated only when the summed elevation changed, so repeated calls
            // with the same ancestors do not redraw.
            if (shadowState.translationZ != parentElevation) {
                shadowState.translationZ = parentElevation
                shadowDrawable.invalidateShadow()
            }
        }

        @JvmStatic
        fun toServiceOrder(serviceOrder: ServiceOrderEntity): ServiceOrder {
            // Arguments are positional. Two neighboring fields of the same type, such as the three
            // dates, can be swapped without a compile error.
            return ServiceOrder(
                serviceOrder.id,
                serviceOrder.title,
                serviceOrder.status,
                serviceOrder.description,
                serviceOrder.notes,
                serviceOrder.ticketNumber,
                serviceOrder.customerTitle,
                serviceOrder.customerFirstName,
                serviceOrder.customerLastName,
                serviceOrder.externalId,
                serviceOrder.contactName,
                serviceOrder.customerStreetAddress,
                serviceOrder.customerCity,
                serviceOrder.customerState,
                serviceOrder.customerZipCode,
                serviceOrder.customerCountry,
                serviceOrder.equipment,
                serviceOrder.sequence,
                serviceOrder.region,
                serviceOrder.district,
                serviceOrder.billingAddress,
                serviceOrder.installer,
                serviceOrder.scheduledStartDate,
                serviceOrder.createdDate,
                serviceOrder.scheduledEndDate,
                serviceOrder.lastModifiedDate,
                serviceOrder.priorityLevel,
                serviceOrder.processUUID,
                serviceOrder.isUrgent,
                serviceOrder.type,
                serviceOrder.subType,
                serviceOrder.isCancelled,
                serviceOrder.deadline,
                serviceOrder.comment,
                serviceOrder.isCompleted,
                serviceOrder.reference,
                serviceOrder.site,
                serviceOrder.zone,
                serviceOrder.route,
                serviceOrder.sector,
                serviceOrder.startNote,
                serviceOrder.endNote,
                serviceOrder.latitude,
                serviceOrder.longitude
            )
        }

        @JvmStatic
        suspend fun uploadAttachment(
            context: Context,
            processAttachment: String?,
            file: File,
            fileName: String?
        ): Any? {
            return CoroutineLauncher.withContext(
                Dispatchers.IO,
                AddProcessAttachment(fileName, context, processAttachment, file, null, null)
            )
        }
        @JvmStatic
        fun getAttachmentFilePath(processUUID: String?, fileName: String?): Any? {
            var res = app.util6.getAttachmentFilePath(processUUID, fileName)
            if (res != null) {
                // when the flag is false, look for the attachment in the temp process
                if (!(res.second as Boolean)) {
                    Logger.d(
                        Pair.create("ProcessAttachmentManager", "getAttachmentFilePath"),
                        "MY_BUSINESS_PROCESS",
                        "find attachment in temp process"
                    )
                    // Falls back to the temp process only when the first lookup returned false in
                    // second. A missing temp entry returns null.
                    res = app.util6.getPreviewAttachmentPath(processUUID, fileName)
                    if (res == null) return null
                }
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
            val db: SqlDatabase = DatabaseProvider.getDatabase()
            val cursor: Cursor?
            val where = "(" + now + " - start_date) >=? AND  (request_type = 0 OR request_type = 26)"
            // The only placeholder compares the request age (now - start_date) with this argument.
            // Only request types 0 and 26 are selected.
            val whereArgs = arrayOf(currentUserId.toString())
            val queryBuilder = DatabaseProvider.createQueryBuilder("failed_requests")
            queryBuilder.distinct = true
            queryBuilder.columns = LocalDao.requestColumns
            queryBuilder.selection = where
            queryBuilder.selectionArgs = whereArgs
            var requestsNeedDelete: ArrayList<RequestRecord>? = null
            cursor = db.query(queryBuilder.build())
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    if (requestsNeedDelete == null) {
                        requestsNeedDelete = ArrayList<RequestRecord>()
                    }
                    requestsNeedDelete.add(RequestRecord(cursor))
                }
                cursor.close()
            }
            // requestsNeedDelete stays null when the query matched no row, so from here on the
            // list is never empty.
            if (requestsNeedDelete == null) {
                Logger.d(
                    Pair.create("BulkTransactionHelper", "deleteRequests"),
                    "REQUEST_DB_OPERATION",
                    "deleteRequests : requestsNeedDelete is null "
                )
                return
            }

            // Messages are updated outside the transaction below. If the deletes later fail, these
            // box_type changes and removals from SipManager stay in place.
            for (request: RequestRecord in requestsNeedDelete) {
                val requestToken = request.token
                val message = MessageDataProvider.getInstance()
                    .getMessageByUUID(requestToken)
                val args = ContentValues()
                args.put("box_type", 5)
                val count =
                    MessageDataProvider.getInstance().updateMessage(context, message, args, false)
                // The request is removed from SipManager only when the message update changed at
                // least one row.
                if (count > 0L) {
                    SipManager.getInstance().removeRequest(requestToken)
                }
            }
            val transactionDb: SupportSQLiteDatabase = DatabaseProvider.getDatabase(MainApplication.context).openHelper.writableDatabase
            val bulkTransactionToken = UUID.randomUUID().toString()
            Logger.d(
                Pair.create("BulkTransaction", "BulkTransaction"),
                "APPLICATION",
                "BulkTransaction created with id = $bulkTransactionToken"
            )
            try {
                // Now delete the requests one by one within the transaction!
                transactionDb.beginTransaction()
                for (request: RequestRecord? in requestsNeedDelete) {
                    RequestsProvider.getInstance()
                    if (request == null) {
                        continue
                    }
                    LocalDao.deleteRequest(transactionDb, request)
                }
                // Reached only when every delete succeeded. An exception skips it, is logged, and
                // is not rethrown.
                transactionDb.setTransactionSuccessful()
            } catch (ex: Exception) {
                Logger.e(
                    Pair.create("BulkTransactionHelper", "deleteRequests"),
                    "REQUEST_DB_OPERATION",
                    ex.message,
                    ex
                )
            } finally {
                // Always ends the transaction, whether or not it was marked successful.
                transactionDb.endTransaction()
            }
        }

        /**
         * Update process templates bulk mode
         */
        @JvmStatic
        fun updateTemplatesBulk(categoriesUUIDList: ArrayList<String>?, contentValues: ContentValues) {
            // A null list or empty contentValues is only logged. An empty list still opens and
            // commits an empty transaction.
            if (categoriesUUIDList == null || contentValues.size() == 0) {
                Logger.w(
                    Pair.create("BulkTransactionHelper", "updateTemplatesByCategoryUUIDBulkMode"),
                    "MY_BUSINESSDB_OPERATION",
                    "Couldn't update templates bulk mode because categoriesUUIDList and/or contentValues are empty!"
                )
                return
            }
            val vt = VoipSessionProvider(2)
            val db: SqlDatabase = vt.databaseProvider as SqlDatabase
            val provider: AudioOutputItemBinding = AudioOutputItemBinding.getInstance()
            try {
                db.beginTransaction()
                for (categoryUUID: String in categoriesUUIDList) {
                    provider.updateProcessTemplatesByCategoryUUID(
                        categoryUUID, contentValues, vt
                    )
                }
                // Reached only when every category update succeeded. Exceptions are logged and not
                // rethrown.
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

        /**
         * Each holder gets its own new listener list.
         */
        @JvmStatic
        fun createHolder(name: String?): EventBus {
            val eventBus = EventBus()
            eventBus.listeners = ArrayList()
            eventBus.name = name
            return eventBus
        }

        /**
         * Computes the next scheduled time from the backoff and period settings.
         */
        @JvmStatic
        fun computeRetryDelay(
            isBackoffPolicySet: Boolean, runAttemptCount: Int, backoffPolicy: Int, backoffDelayMillis: Long, now: Long, initialDelay: Int, isPeriodic: Boolean, flex: Long,
            intervalDuration: Long,
            periodStartTime: Long,
            periodDuration: Long
        ): Long {
            // For a periodic job with a finite periodDuration, periodDuration is returned. When
            // initialDelay is nonzero, the result is at least now + 900000.
            if (periodDuration != Long.MAX_VALUE && isPeriodic) {
                if (initialDelay != 0) {
                    val minDelay = 900000L + now
                    if (periodDuration < minDelay) {
                        return minDelay
                    }
                }
                return periodDuration
            }
            var delay = Long.MAX_VALUE
            if (isBackoffPolicySet) {
                // Policy 2 grows linearly as runAttemptCount * backoffDelayMillis. Every other
                // policy doubles with each attempt through scalb. For example, with 30000 ms at
                // attempt 3 it is 90000 linear or 30000 * 2^2 = 120000 otherwise.
                val backoff = if (backoffPolicy == 2) runAttemptCount * backoffDelayMillis else Math.scalb(
                    backoffDelayMillis.toFloat(), runAttemptCount - 1
                ).toLong()
                // Backoff is capped at 18000000 ms (5 hours) before now is added.
                delay = (if (backoff > 18000000L) 18000000L else backoff) + now
            } else if (isPeriodic) {
                val base = if (initialDelay == 0) now + flex else now + periodStartTime
                // With initialDelay 0 and intervalDuration different from periodStartTime, the
                // time moves by periodStartTime - intervalDuration on top of now + flex.
                delay = if (intervalDuration != periodStartTime && initialDelay == 0) periodStartTime - intervalDuration + base else base
            } else if (now != -1L) {
                delay = now + flex
            }
            // Long.MAX_VALUE is returned when no branch applies, which is a non-periodic job
            // without backoff whose now is -1.
            return delay
        }



        /**
         * Cancels and removes the process notifications of [processUUID].
         */
        @JvmStatic
        fun removeProcessNotifications(processUUID: String) {
            // An empty processUUID is ignored.
            if (processUUID.length == 0) {
                return
            }
            val notifications = ProcessNotification.notifications
            // Lookup and removal happen under the list's own lock. Removal goes through the
            // iterator so the list is not changed behind it.
            synchronized(notifications) {
                val iterator = notifications.iterator()
                while (iterator.hasNext()) {
                    val data = iterator.next()
                    if (processUUID == data.processUUID) {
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
            synchronized(notifications) {
                val iterator = notifications.iterator()
                while (iterator.hasNext()) {
                    val data = iterator.next()
                    val context = MainApplication.context
                    MyBusinessNotification.cancelNotification(context, data.notificationId, "PROCESS")
                }
                // The list is cleared only after every notification in it has been cancelled, all
                // under the same lock.
                ProcessNotification.notifications.clear()
            }
        }

        @JvmStatic
        fun findAnnotation(
            annotations: Array<Annotation>,
            fqName: FqName
        ): AnnotationWrapper? {
            // The first annotation whose class maps to fqName wins. Null is returned when none
            // matches.
            for (a in annotations) {
                if (AnnotationTypeMapper.getClassId(a.annotationClass.java).asFqName() == fqName) {
                    return AnnotationWrapper(a)
                }
            }
            return null
        }


        @JvmStatic
        fun wrapAnnotations(
            anno: Array<Annotation>
        ): ArrayList<AnnotationWrapper> {
            val annotationsWrapper = ArrayList<AnnotationWrapper>(anno.size)
            for (annotation in anno) {
                annotationsWrapper.add(AnnotationWrapper(annotation))
            }
            return annotationsWrapper
        }

        @JvmStatic
        fun createBroadcastPendingIntent(
            context: Context,
            clz: Class<*>?
        ): PendingIntent {
            val broadcast =
                Intent(context, clz)
            // Request code 0 with FLAG_UPDATE_CURRENT means every call for the same class shares
            // one PendingIntent, and its extras are replaced. FLAG_IMMUTABLE is required from
            // Android 12 on.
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

        @JvmStatic
        fun parseJson(json: String?): JsonElement = JsonParser.parseString(json)

        /**
         * Launches [DelayedCreatedCollector] for [flow] and [block] in the lifecycle scope of this owner.
         */
        @JvmStatic
        fun LifecycleOwner.collectFlowOnLifecycle(
            flow: StateFlow<Boolean>,
            block: suspend (value: Boolean) -> Unit
        ) {
            lifecycleScope.launch { flow.delayedCollectCreated(0L, this@collectFlowOnLifecycle, block) }
        }

        /**
         * Launches [DelayedStartedCollector] for [flow] and [block] in the lifecycle scope of this owner.
         */
        @JvmStatic
        fun LifecycleOwner.collectStateFlowOnLifecycle( flow: Flow<*>, block: suspend (value: Any) -> Unit) {
            lifecycleScope.launch { (flow as Flow<Any>).delayedCollectStarted(0L, this@collectStateFlowOnLifecycle, block) }
        }

        /**
         * Launches [DelayedResumedCollector] for [flow] and [block] in the lifecycle scope of this owner.
         */
        @JvmStatic
        fun LifecycleOwner.collectSharedFlowOnLifecycle(
            flow: Flow<*>,
            block: suspend (value: Any?) -> Unit) {
            lifecycleScope.launch { (flow as Flow<Any?>).delayedCollectResumed(0L, this@collectSharedFlowOnLifecycle, block) }
        }
        /**
         * Creates the [DrawableUtils] for the given type: [FallbackDrawable] for 1,
         * [CallParticipantsHolder] otherwise.
         */
        @JvmStatic
        fun createCodecForType(codecType: Int): DrawableUtils {
            // Every code except 1, including negatives, gives CallParticipantsHolder(0).
            when (codecType) {
                0 -> return CallParticipantsHolder(0)
                1 -> return FallbackDrawable()
                else -> return CallParticipantsHolder(0)
            }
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
