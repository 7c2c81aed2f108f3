package app.media

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureRequest
import android.os.PowerManager
import android.util.Pair
import app.attachment.upload.AttachmentUploadService
import app.callback2.MyBusinessAsyncTask
import app.camera.CaptureConfig
import app.capture.CaptureCallbackHolder
import app.checks.TypeChecks
import app.download.HttpUploadConnection
import app.download.Task
import app.lazy.FileListing
import app.giphy.util.ContactsUpdater
import app.giphy.util.ErrorLogHelper
import app.image.ImageUtils
import app.imageloader.CoilContext
import app.imageloader.ImageLoaderImpl
import app.imagerequest.ConvertContext
import app.imagerequest.DrawableRequestState
import app.imagerequest.ImageRequest
import app.imagesource.ImageRequestSource
import app.interceptor.ImageRequestDetails
import app.key.Keyer
import app.memory.MemoryCacheHolder
import app.memory.MemoryCacheKey
import app.memory.MemoryCacheValue
import app.mybusiness.ProcessDownloadCallback2
import app.recipients.RecipientSelection
import app.network.CallbackAdapter
import app.network.CallbackExecutorWrapper
import app.network.ResultCallback
import app.size.Dimension
import app.size.Scale
import app.size.Size
import app.tasks.ResultTask
import app.util6.CursorColumns
import bluetooth.BleManager
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.api.internal.BasePendingResult
import com.google.android.gms.internal.auth.GmsObserver
import com.google.android.gms.internal.auth.GmsProvider
import com.google.android.gms.internal.auth.LegacyCheckinProvider
import com.google.crypto.tink.shaded.protobuf.SizeMath
import com.dormeren.smartms.lib.core.data.item.ContactItem
import com.dormeren.smartms.lib.core.data.item.PhoneItem
import com.dormeren.smartms.lib.core.data.item.mybusiness.RecipientDataItem
import com.dormeren.smartms.lib.core.data.provider.AttachmentDataProvider
import com.dormeren.smartms.lib.core.data.provider.ContactDataProvider
import com.dormeren.smartms.lib.core.data.provider.ImageCacheUtil
import com.dormeren.smartms.lib.core.data.provider.NotificationHelper
import com.dormeren.smartms.lib.core.service.SearchContactManager
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.BleDevice
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.ISWLeScanCallback
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.hardware.logger.Logger as HardwareLogger
import java.io.IOException
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.WeakHashMap
import java.util.concurrent.Executor

/**
 * Each constructor decides what instance and component hold, and each method casts them to the
 * types its own role needs. Call a method only on an object built by the matching constructor, or
 * the casts throw.
 */
class WakeLockManager : Task, ISWLeScanCallback, CallbackAdapter {
    constructor(instance: Any?, component: Any?) {
        this.instance = instance
        this.component = component
    }

    /**
     * The arguments are stored in swapped order: the first goes to component and the second to
     * instance. z only selects this overload.
     */
    constructor(
        instance: Any?, component: Any?,
        z: Boolean
    ) {
        this.instance = component
        this.component = instance
    }

    /**
     * Both maps are synchronized and have weak keys, so an entry disappears once its key is no
     * longer reachable elsewhere. failPendingResults locks on each map while copying it.
     */
    constructor() : this(
        Collections.synchronizedMap(
            WeakHashMap<Any?, Any?>()
        ),
        Collections.synchronizedMap(
            WeakHashMap<Any?, Any?>()
        )
    )

    @JvmField
    val instance: Any?

    @JvmField
    var component: Any? = null

    /**
     * instance becomes the set of components holding the lock, and component becomes the wake
     * lock. If there is no PowerManager, component stays null.
     */
    constructor(context: Context) : this(
        HashSet<TaskType?>(), null
    ) {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager?
        if (powerManager == null) {
            // With a null lock, acquireWakeLock returns before adding anything, so the set stays
            // empty and the wake-lock casts below are never reached.
            return
        }
        // The lock is reference-counted, so every acquire needs its own release. acquire runs only
        // when the set is empty and the lock is not held, and release runs only when the set
        // empties, so the count stays balanced.
        component =
            powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SmartMS:PrimaryWakeLock")
        (component as PowerManager.WakeLock).setReferenceCounted(true)
    }

    constructor(session: CameraCaptureSession, config: CaptureConfig) : this(session as Any, config as Any)

    /**
     * The first component to register acquires the lock, and later components are only added to
     * the set. Registering a component that is already in the set logs a warning and changes
     * nothing.
     */
    @Synchronized
    fun acquireWakeLock(component: TaskType) {
        Logger.i(
            Pair.create(
                "WakeLockManager",
                "acquireWakeLock"
            ), "WAKELOCK", "component Need WakeLock = " +
                    component.name
        )
        if ((instance as HashSet<TaskType?>).isEmpty()) {
            if (this.component == null) {
                Logger.e(
                    Pair.create(
                        "WakeLockManager",
                        "acquireWakeLock"
                    ), "WAKELOCK", "WakeLock is null"
                )
                return
            }
            if (!(this.component as PowerManager.WakeLock).isHeld) {
                Logger.i(
                    Pair.create(
                        "WakeLockManager",
                        "acquireWakeLock"
                    ), "WAKELOCK", "------ WakeLock acquire : first component acquiring wakelock"
                )
                (this.component as PowerManager.WakeLock).acquire()
            }
        }
        val registeredComponentAdded: Boolean =
            (instance as HashSet<TaskType?>).add(component)
        val wakeLockIsHeld = (this.component as PowerManager.WakeLock).isHeld
        Logger.d(
            Pair.create(
                "WakeLockManager",
                "acquireWakeLock"
            ),
            "WAKELOCK",
            "wakeLockIsHeld : $wakeLockIsHeld - registeredComponentAdded : $registeredComponentAdded"
        )
        // This is the normal outcome: the component is new and the lock is held.
        if (registeredComponentAdded && wakeLockIsHeld) {
            return
        }
        if (!wakeLockIsHeld) {
            Logger.e(
                Pair.create(
                    "WakeLockManager",
                    "acquireWakeLock"
                ), "WAKELOCK", "WakeLock not acquired"
            )
            return
        }
        if (!registeredComponentAdded) {
            Logger.w(
                Pair.create(
                    "WakeLockManager",
                    "acquireWakeLock"
                ), "WAKELOCK", component.name + " not added "
            )
            return
        }
    }

    /**
     * instance is the Context and component is the ProcessDownloadCallback2 that receives the task
     * result.
     */
    fun sendNewProcessStep(
        type: String?,
        recipients: RecipientDataItem?,
        str: String?,
        processUuid: String?
    ) {
        Logger.i(
            Pair.create(
                "ProcessValidatorHandler",
                "sendNewProcessStep"
            ),
            "MY_BUSINESS",
            "action = $type, processUUID = " + str
        )
        if (recipients != null) {
            val phoneList = recipients.phoneList
            val groupList = recipients.groupList
            // A step addressed only to one group that denies transmission is dropped before any
            // database change or send. A group list with more than one entry is never checked.
            if ((phoneList == null || phoneList.size == 0) && groupList != null && groupList.size == 1) {
                val contactItem = groupList!![0]
                if (contactItem != null && contactItem.isGroupDenyTransmission) {
                    Logger.i(
                        Pair.create(
                            "ProcessValidatorHandler",
                            "sendNewProcessStep"
                        ),
                        "MY_BUSINESS",
                        "not allowed to transmit "
                    )
                    return
                }
            }
        }
        // Drafts skip the sync flag and the contact unhiding, but they are still sent by the task
        // below.
        val draft = "draft" == type

        if (!draft) {
            val processDataProvider =
                NotificationHelper.getInstance()

            val values = ContentValues()
            values.put("sync_in_progress", 1)
            // The process row is looked up by str, not by processUuid.
            processDataProvider.updateProcessByUuid(instance as Context?, str, values)

            // Unhide the recipients' contacts before the step is sent
            if (recipients != null) {
                if (recipients.phoneList != null && recipients.phoneList.isNotEmpty()) {
                    // A null element in the phone list throws at the !! below.
                    for (phoneItem in recipients.phoneList) {
                        val crtContactItem: ContactItem? =
                            ContactDataProvider.getInstance()
                                .getContactBySystemContactId(
                                    instance as Context?, phoneItem!!.systemContactId
                                )
                        if (crtContactItem != null && crtContactItem.isHidden) {
                            val searchContactManager =
                                SearchContactManager.getInstance()
                            if (crtContactItem.isHidden) {
                                val values: ContentValues =
                                    ContentValues()
                                values.put("hidden", 0)
                                ContactDataProvider.getInstance()
                                    .updateContact(
                                        instance as Context?, crtContactItem, values
                                    )
                            }
                        }
                    }
                }

                if (recipients.groupList != null && recipients.groupList.isNotEmpty()) {
                    for (contactItem in recipients.groupList) {
                        if (contactItem != null && contactItem.isHidden) {
                            val searchContactManager: SearchContactManager =
                                SearchContactManager.getInstance()
                            if (contactItem.isHidden) {
                                val values: ContentValues =
                                    ContentValues()
                                values.put("hidden", 0)
                                ContactDataProvider.getInstance()
                                    .updateContact(
                                        instance as Context?, contactItem, values
                                    )
                            }
                        }
                    }
                }
            }
        }

        // The task runs for drafts and non-drafts alike. The selection carries the same four
        // values passed to this method.
        MyBusinessAsyncTask(
            1,
            instance as Context?,
            component as ProcessDownloadCallback2
        ).execute(
            RecipientSelection(type, recipients, str, processUuid)
        )
    }

    /**
     * If recipients is null, or merging yields null, a null RecipientDataItem is sent. That skips
     * both the deny check and the unhiding.
     */
    fun sendNewProcessStepWithRecipients(
        type: String?,
        str: String?,
        processUuid: String?,
        recipients: Array<String?>?
    ) {
        var recipientDataItem: RecipientDataItem? = null
        if (recipients != null) {
            val groupedRecipients = CursorColumns.groupNamesById(recipients)
            val mergeRecipients: Pair<List<PhoneItem?>, List<ContactItem?>?>? =
                CursorColumns.mergeRecipients(
                    FileListing.primary.context, groupedRecipients, true
                )
            if (mergeRecipients != null) {
                recipientDataItem = RecipientDataItem(
                    mergeRecipients.second, mergeRecipients.first
                )
            }
        }
        sendNewProcessStep(type, recipientDataItem, str, processUuid)
    }

    /**
     * instance is the attachment id and component is the AttachmentUploadService. A blank id or an
     * unknown attachment returns null.
     */
    @Throws(IOException::class)
    override fun execute(): Any? {
        val attachmentId = instance as String?
        var response: Any? = null
        if (!StringUtil.isBlank(attachmentId)) {
            val baseAttachment =
                AttachmentDataProvider.getInstance()
                    .getAttachmentById(attachmentId)
            if (baseAttachment != null) {
                var connection: HttpUploadConnection? = null
                // The connection is disconnected in finally, so it is closed even when
                // requestUploadedSize throws.
                try {
                    val uploadUrl =
                        ContactsUpdater.buildAttachmentUploadUrl(
                            baseAttachment.getServerId()
                        )
                    connection = HttpUploadConnection(
                        "HEAD",
                        30000,
                        uploadUrl,
                        false,
                        true
                    )
                    response =
                        (component as AttachmentUploadService).requestUploadedSize(
                            connection
                        )
                } finally {
                    if (connection != null) {
                        connection.disconnect()
                    }
                }
                return response
            }
            Logger.w(
                Pair.create(
                    "AttachmentUploadService",
                    "getAttachmentUploadedSize"
                ),
                "ATTACHMENT|ATTACHMENT_UPLOAD",
                "baseAttachment is null"
            )
        }
        return response
    }

    /**
     * Removing a component that was never registered is harmless. The lock is still released if
     * the set is now empty and the lock is held.
     */
    fun acquire(component: TaskType) = acquireWakeLock(component)

    fun release(component: TaskType) = releaseWakeLock(component)

    @Synchronized
    fun releaseWakeLock(component: TaskType) {
        Logger.i(
            Pair.create(
                "WakeLockManager",
                "releaseWakeLock"
            ), "WAKELOCK",
            "component Release WakeLock = " + component.name
        )
        val registeredComponentRemoved =
            (instance as HashSet<TaskType?>).remove(component)
        Logger.d(
            Pair.create(
                "WakeLockManager",
                "releaseWakeLock"
            ), "WAKELOCK",
            "RegisteredComponentRemoved : $registeredComponentRemoved"
        )
        if ((instance as HashSet<TaskType?>).isEmpty()) {
            if (this.component == null) {
                Logger.e(
                    Pair.create(
                        "WakeLockManager",
                        "releaseWakeLock"
                    ), "WAKELOCK", "WakeLock is null"
                )
                return
            }
            if ((this.component as PowerManager.WakeLock).isHeld) {
                Logger.i(
                    Pair.create(
                        "WakeLockManager",
                        "releaseWakeLock"
                    ), "WAKELOCK",
                    "------ WakeLock release : last component releasing wakelock"
                )
                (this.component as PowerManager.WakeLock).release()
            }
        }
    }

    /**
     * instance is the CameraCaptureSession and component is the CaptureConfig that supplies the
     * handler. The result is the sequence id from captureBurst.
     */
    @Throws(CameraAccessException::class)
    fun captureBurst2(
        requests: ArrayList<CaptureRequest>, executor: Executor,
        listener: CaptureCallbackHolder
    ): Int {
        val cecb = CaptureCallbackHolder(executor, listener)
        val config = component as CaptureConfig
        return (instance as CameraCaptureSession).captureBurst(requests, cecb, config.handler)
    }

    /**
     * Read the [MemoryCacheValue] from the memory cache. If we can't reuse any of the cached values,
     * return null.
     */
    fun readFromMemoryCache(
        request: ImageRequest,
        key: MemoryCacheKey,
        size: Size,
        scale: Scale
    ): MemoryCacheValue? {
        // Check if we're allowed to read from the cache.
        if (!request.memoryCachePolicy.readEnabled) return null

        // Get the cached image from the strong cache, then from the weak cache.
        val memoryCache = (instance as ImageLoaderImpl).memoryCacheLazy.value as MemoryCacheHolder?
        val value = if (memoryCache != null) {
            // The strong cache is consulted first. The weak cache is used only when the strong
            // cache has no entry for the key.
            memoryCache.strongCache.get(key) ?: memoryCache.weakCache.get(key)
        } else {
            null
        }

        // Verify that we can reuse the cached image.
        if (value != null && isCacheValueValid(
                request,
                key,
                value,
                size,
                scale
            )
        ) return value
        return null
    }

    /** Return 'true' if 'cacheValue' satisfies the request's size and precision constraints. */
    private fun isCacheValueValid(
        request: ImageRequest,
        key: MemoryCacheKey,
        cacheValue: MemoryCacheValue,
        size: Size,
        scale: Scale
    ): Boolean {
        val bitmap = cacheValue.bitmap
        // A bitmap with a null config is checked as if it were ARGB_8888.
        if (!ImageCacheUtil.allowHardwareConfig(request, bitmap.config ?: Bitmap.Config.ARGB_8888)) {
            return false
        }
        val isSampled = cacheValue.extras["coil#is_sampled"] as? Boolean ?: false
        // An ORIGINAL request never accepts a sampled bitmap.
        if (size == Size.ORIGINAL) {
            return !isSampled
        }

        // Short-circuit on the size the cached value was transformed with, if any.
        val transformationSize = key.extras["coil#transformation_size"] as String?
        if (transformationSize != null) {
            // resolveCacheKey stores this string, so a transformed value matches only the exact
            // size it was transformed with.
            return transformationSize == size.toString()
        }

        val cachedWidth = bitmap.width
        val cachedHeight = bitmap.height
        // A dimension that is not a Dimension becomes MAX_VALUE, and the exact-size test below
        // accepts any cached size on that side.
        val dstWidth = (size.width as? Dimension)?.px ?: Integer.MAX_VALUE
        val dstHeight = (size.height as? Dimension)?.px ?: Integer.MAX_VALUE

        val multiplier = SizeMath.getPixelSize(
            cachedWidth, cachedHeight, dstWidth, dstHeight, scale
        )
        val allowInexactSize = ImageUtils.isAssetUri(request)
        if (allowInexactSize) {
            // The multiplier is capped at 1.0. For example, if the cached bitmap is 400x300, the
            // target is 200x200 and the multiplier is 0.5, then 400 * 0.5 = 200 matches the width.
            val multiplier_ = Math.min(multiplier, 1.0)
            // Accept if either scaled dimension matches the target within one pixel.
            if (Math.abs(dstWidth - cachedWidth * multiplier_) <= 1.0 ||
                Math.abs(dstHeight - multiplier_ * cachedHeight) <= 1.0
            ) {
                return true
            }
        } else if ((dstWidth == Integer.MIN_VALUE ||
                    dstWidth == Integer.MAX_VALUE ||
                    Math.abs(dstWidth - cachedWidth) <= 1) &&
            (dstHeight == Integer.MIN_VALUE ||
                    dstHeight == Integer.MAX_VALUE ||
                    Math.abs(dstHeight - cachedHeight) <= 1)
        ) {
            return true
        }

        // Without an exact match, a non-asset request needs a multiplier of exactly 1.0. A sampled
        // bitmap is rejected whenever the multiplier exceeds 1.0.
        return !(multiplier != 1.0 && !allowInexactSize || multiplier > 1.0 && isSampled)
    }

    /** Resolve the [MemoryCacheKey] for this request. */
    @Suppress("UNCHECKED_CAST")
    fun resolveCacheKey(
        request: ImageRequest,
        data: Any,
        mappingResult: ConvertContext,
        eventListener: CoilContext
    ): MemoryCacheKey? {
        // Fall back to resolving the cache key via the converted data if the cache key is not set.
        val memoryCacheKey = request.memoryCacheKey
        // An explicit request key is returned as it is, with no extras added for transformations.
        if (memoryCacheKey != null) return memoryCacheKey

        // Use the first keyer that accepts the data's class and yields a key.
        val keyers = (instance as ImageLoaderImpl).componentRegistry.keyers
        val keyerCount = keyers.size
        var key: String? = null
        // Keyers are tried in registry order. One whose class does not match is skipped, and one
        // that returns null lets the search continue.
        for (index in 0 until keyerCount) {
            val entry = keyers[index]
            val keyer = entry.first as Keyer<Any>
            if ((entry.second as Class<*>).isAssignableFrom(data.javaClass)) {
                key = keyer.key(data, mappingResult)
                if (key != null) {
                    break
                }
            }
        }
        // With no key, the result is not cached in memory.
        if (key == null) return null

        val parameterEntries = request.parameters.entryMap
        val resultExtras: Map<String, Any?>
        if (parameterEntries.isEmpty()) {
            resultExtras = emptyMap()
        } else {
            resultExtras = LinkedHashMap()
            // Any parameter entry ends the resolution with an exception.
            val iterator = parameterEntries.entries.iterator()
            if (iterator.hasNext()) {
                TypeChecks.checkValue(iterator.next().value)
                throw NullPointerException()
            }
        }
        // With no transformations and no extras, the key carries an empty map.
        if (request.transformations.isEmpty() && resultExtras.isEmpty()) {
            return MemoryCacheKey(key, emptyMap())
        }
        val extras = resultExtras.toMutableMap()
        if (request.transformations.isNotEmpty()) {
            // For example, two transformations add coil#transformation_0, coil#transformation_1
            // and coil#transformation_size.
            request.transformations.forEachIndexed { index, transformation ->
                extras["coil#transformation_$index"] = transformation.cacheKey
            }
            extras["coil#transformation_size"] = mappingResult.size.toString()
        }
        return MemoryCacheKey(key, extras)
    }

    override fun getType(): Type? {
        return instance as Type?
    }

    fun setRepeatingRequest2(
        request: CaptureRequest, executor: Executor,
        listener: CameraCaptureSession.CaptureCallback
    ): Int {
        val cecb = CaptureCallbackHolder(executor, listener)
        val config = component as CaptureConfig
        return (instance as CameraCaptureSession).setRepeatingRequest(request, cecb, config.handler)
    }

    /**
     * component is an optional Executor. Without one, the callback is returned unwrapped.
     */
    override fun wrapCallback(callback: ResultCallback<*>): Any {
        val executor = component as Executor?
        return if (executor != null) CallbackExecutorWrapper(executor, callback)
        else callback
    }

    /**
     * instance and component are the maps from the no-arg constructor. If z is true, every entry
     * fails; otherwise only entries whose value is true fail.
     */
    fun failPendingResults(z: Boolean, status: Status) {
        // The maps are copied under their own locks, and the loops run over the copies after the
        // locks are released.
        val pendingResults = synchronized(instance!!) {
            HashMap(instance as Map<*, *>)
        }
        val pendingTasks = synchronized(component!!) {
            HashMap(component as Map<*, *>)
        }
        for (entry in pendingResults.entries) {
            if (z || (entry.value as Boolean)) {
                (entry.key as BasePendingResult<*>).forceFailureUnlessReady(status)
            }
        }
        for (entry in pendingTasks.entries) {
            if (z || (entry.value as Boolean)) {
                (entry.key as ResultTask<*>).failWith(ApiException(status))
            }
        }
    }

    fun queryValueFromProvider(): Any? {
        var result: String? = null

        // instance is the GmsProvider and component is the key to look up.
        val gmsProvider = instance as GmsProvider
        val k = component as String?

        val resolver: ContentResolver = (gmsProvider.context as Context).getContentResolver()

        // Check for cached values first.
        val token = synchronized(LegacyCheckinProvider::class.java) {
            if (LegacyCheckinProvider.stringCache == null) {
                // The cache has not been created yet: create it and register a content observer.
                LegacyCheckinProvider.invalidated.set(false)
                // The first call creates the cache, sets its version and registers the observer,
                // all in one locked block.
                LegacyCheckinProvider.stringCache = HashMap(16, 1.0f)
                LegacyCheckinProvider.cacheVersion = Any()
                resolver.registerContentObserver(
                    LegacyCheckinProvider.CONTENT_URI, true, GmsObserver(null, 0)
                )
            } else if (LegacyCheckinProvider.invalidated.getAndSet(false)) {
                // The content changed: drop every cached value.
                LegacyCheckinProvider.stringCache.clear()
                LegacyCheckinProvider.parsedValueCache.clear()
                LegacyCheckinProvider.flagValueCache.clear()
                LegacyCheckinProvider.numberValueCache.clear()
                LegacyCheckinProvider.otherValueCache.clear()
                LegacyCheckinProvider.cacheVersion = Any()
            }

            val version = LegacyCheckinProvider.cacheVersion
            // containsKey also returns keys cached as null, so a key that was missing is not
            // queried again.
            if (LegacyCheckinProvider.stringCache.containsKey(k)) {
                return LegacyCheckinProvider.stringCache.get(k) as String?
            }
            // Cache miss (will do a content provider query).
            version
        }

        // The key is passed as the selection argument, and projection, selection and sort order
        // are null.
        val valueCursor: Cursor? = resolver.query(
            LegacyCheckinProvider.CONTENT_URI,  /* projection= */
            null,  /* selection= */
            null,  /* selectionArgs= */
            arrayOf<String?>(k),  /* sortOrder= */
            null
        )
        if (valueCursor != null) {
            var value: String?
            try {
                // A query with no rows caches null for the key.
                if (!valueCursor.moveToFirst()) {
                    synchronized(LegacyCheckinProvider::class.java) {
                        if (token === LegacyCheckinProvider.cacheVersion) {
                            LegacyCheckinProvider.stringCache.put(k, null)
                        }
                    }
                    return result
                }
                // The value is read from column 1 of the first row. Any further rows are ignored.
                value = valueCursor.getString(1)
            } finally {
                valueCursor.close()
            }

            if (value != null && value.equals(null)) {
                value = null
            }

            synchronized(LegacyCheckinProvider::class.java) {
                if (token === LegacyCheckinProvider.cacheVersion) {
                    LegacyCheckinProvider.stringCache.put(k, value)
                }
            }

            if (value != null) {
                result = value
            }
        }
        return result
    }

    /**
     * instance is the Context and component is the BleManager. A connection is made only when
     * exactly one device was found.
     */
    override fun onScanCompleted(list: List<BleDevice?>?) {
        HardwareLogger.info("BLEManager", "connectIfAvailable : onScanCompleted")
        val bleManager = component as BleManager?
        if (list != null && list.size == 1) {
            HardwareLogger.info(
                "BLEManager",
                "connectIfAvailable : onScanCompleted retrieved accessory "
            )
            bleManager!!.connect(instance as Context?, list[0]!!.device)
        }
        // The listener is cleared whether or not a device was connected.
        bleManager!!.leScanListener = null
    }

    override fun onScanError(i: Int) {
        HardwareLogger.error("BLEManager", "connectIfAvailable : onScanError, error = $i")
        (component as BleManager?)!!.leScanListener = null
    }

    companion object {
        @JvmField
        var sharedInstance: WakeLockManager? = null

        /**
         * The first call builds the singleton from its context, and later contexts are ignored.
         */
        @JvmStatic
        fun getInstance(context: Context): WakeLockManager {
            synchronized(WakeLockManager::class.java) {
                if (sharedInstance == null) {
                    sharedInstance = WakeLockManager(context)
                }
            }
            return sharedInstance!!
        }

        /**
         * A non-numeric str throws NumberFormatException, and a blank one returns null.
         */
        @JvmStatic
        fun getFormattedDate(str: String?, z: Boolean): String? {
            val r1: String?
            Logger.d(
                Pair.create(
                    "ProcessValidatorHandler",
                    "getFormattedDate"
                ), "MY_BUSINESS",
                "timestamp " + str + "setTimeZoneOffset = " + z
            )
            if (StringUtil.isBlank(str)) {
                r1 = null
            } else {
                var timestamp = str!!.toLong()
                // Subtracting the default zone's offset makes the local-zone formatter print UTC
                // wall time. For example, at +01:00 the time 01:00 UTC prints as 01:00:00 rather
                // than 02:00:00.
                if (z) {
                    timestamp -= TimeZone.getDefault().getOffset(timestamp)
                }
                Logger.d(
                    Pair.create(
                        "ProcessValidatorHandler",
                        "getFormattedDate"
                    ),
                    "MY_BUSINESS",
                    ErrorLogHelper.formatValue(
                        timestamp, "timestampZone "
                    )
                )
                // 'Z' is a literal, and the formatter uses the default time zone.
                val sdf =
                    SimpleDateFormat(
                        "yyyy-MM-dd'T'HH:mm:ss'Z'",
                        Locale.US
                    )
                r1 = sdf.format(Date(timestamp))
                Logger.d(
                    Pair.create(
                        "ProcessValidatorHandler",
                        "getFormattedDate"
                    ),
                    "MY_BUSINESS",
                    "dateW3CFormatTimeZone = $r1"
                )
            }
            return r1
        }

        @JvmStatic
        fun buildImageRequest(
            options: ImageRequestDetails?,
            request: ImageRequest,
            key: MemoryCacheKey,
            value: MemoryCacheValue
        ): DrawableRequestState {
            // A missing disk-cache key becomes null and a missing sampled flag becomes false. A
            // null options object yields false.
            val context: Context = request.context
            val drawable = BitmapDrawable(context.resources, value.bitmap)
            val extras = value.extras
            return DrawableRequestState(
                drawable,
                request,
                ImageRequestSource.MEMORY_CACHE,
                key,
                extras["coil#disk_cache_key"] as? String,
                extras["coil#is_sampled"] as? Boolean ?: false,
                options is ImageRequestDetails && options.isPlaceholderCached
            )
        }
    }
}
