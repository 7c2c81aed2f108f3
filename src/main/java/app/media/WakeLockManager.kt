/*
 * Combines unrelated roles on two untyped fields, instance and component, whose meaning depends on
 * how the object was built and which method runs. Built from a Context, it shares one partial,
 * reference-counted wake lock among registered TaskType values: the first registration acquires
 * the lock, removing the last one releases it, and getInstance hands out one process-wide object.
 * Built from two values, it serves as a Task whose execute asks an AttachmentUploadService for an
 * attachment's uploaded size, as the Context and listener for process steps sent through
 * MyBusinessAsyncTask, or as a BLE scan callback that connects a BleManager to a single found
 * device.
 */
package app.media

import android.content.ContentValues
import android.content.Context
import android.os.PowerManager
import core.SdkEnvironment
import android.util.Pair
import app.attachment.upload.AttachmentUploadService
import app.callback2.MyBusinessAsyncTask
import app.download.HttpUploadConnection
import app.download.Task
import app.giphy.util.ContactsUpdater
import logging.LogHelper
import app.recipients.RecipientSelection
import bluetooth.BleManager
import com.dormeren.smartms.lib.core.data.item.ContactItem
import com.dormeren.smartms.lib.core.data.item.PhoneItem
import com.dormeren.smartms.lib.core.data.item.mybusiness.RecipientDataItem
import com.dormeren.smartms.lib.core.data.provider.AttachmentDataProvider
import com.dormeren.smartms.lib.core.data.provider.ContactDataProvider
import com.dormeren.smartms.lib.core.data.provider.NotificationHelper
import com.dormeren.smartms.lib.core.service.SearchContactManager
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.BleDevice
import com.dormeren.smartms.lib.hardware.api.bluetooth.ble.ISWLeScanCallback
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.hardware.logger.Logger as HardwareLogger
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class WakeLockManager : Task, ISWLeScanCallback {
    /**
     * Stores both arguments in the matching fields.
     */
    constructor(instance: Any?, component: Any?) {
        this.instance = instance
        this.component = component
    }

    /**
     * The Boolean is never read; the only difference from the two-argument constructor is that the
     * arguments land in swapped fields.
     */
    constructor(
        instance: Any?, component: Any?,
        z: Boolean
    ) {
        this.instance = component
        this.component = instance
    }

    /**
     * Holds a HashSet<TaskType?> of registered components in the wake-lock role, a Context for
     * process steps and BLE callbacks, or an attachment id String for execute; each method casts
     * it to the type it expects.
     */
    @JvmField
    val instance: Any?

    @JvmField
    var component: Any? = null

    /**
     * Starts with an empty registration set; if no PowerManager is available it returns early and
     * component stays null, which both acquireWakeLock and releaseWakeLock then log as "WakeLock
     * is null" before returning.
     */
    constructor(context: Context) : this(
        HashSet<TaskType?>(), null
    ) {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager?
        if (powerManager == null) {
            return
        }
        component =
            powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SmartMS:PrimaryWakeLock")
        (component as PowerManager.WakeLock).setReferenceCounted(true)
    }

    /**
     * Acquires the lock only when the set is empty and the lock is not held, then registers the
     * component. For example, with an empty set, acquire(A) acquires the lock and adds A; a second
     * acquire(A) finds A already present, so add returns false and only a warning is logged,
     * leaving the lock acquired once.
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
                // Returning here means the component is not registered either, so the set stays
                // empty.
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
        // HashSet.add returns false for a component already present, so repeated requests from one
        // component do not stack.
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
        if (registeredComponentAdded && wakeLockIsHeld) {
            return
        }
        // The component has already been added at this point, so it stays registered even though
        // the lock could not be taken.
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
     * instance is the Context and component is the listener that receives the task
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
        // When there are no phone recipients and exactly one group, and that group denies
        // transmission, the method returns before marking the process or starting the task; with
        // two or more groups this check is skipped.
        if (recipients != null) {
            val phoneList = recipients.phoneList
            val groupList = recipients.groupList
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
        // Drafts skip the sync flag and the unhiding below, but still reach the
        // MyBusinessAsyncTask launch at the end.
        val draft = "draft" == type

        if (!draft) {
            val processDataProvider =
                NotificationHelper.getInstance()

            val values = ContentValues()
            // Marks the process row keyed by str, not processUuid, as syncing before the step is
            // sent.
            values.put("sync_in_progress", 1)
            processDataProvider.updateProcessByUuid(instance as Context, str, values)

            // Unhide the recipients' contacts before the step is sent
            if (recipients != null) {
                val phoneList = recipients.phoneList
                if (phoneList != null && phoneList.isNotEmpty()) {
                    // Each phone entry is dereferenced with !!, so a null entry throws a
                    // NullPointerException here.
                    for (phoneItem in phoneList) {
                        val crtContactItem: ContactItem? =
                            ContactDataProvider.getInstance()
                                .getContactBySystemContactId(
                                    instance as Context, phoneItem!!.systemContactId
                                )
                        // Phone recipients are resolved to stored contacts by system contact id;
                        // only contacts found and marked hidden get hidden set to 0.
                        if (crtContactItem != null && crtContactItem.isHidden) {
                            val searchContactManager =
                                SearchContactManager.getInstance()
                            if (crtContactItem.isHidden) {
                                val values: ContentValues =
                                    ContentValues()
                                values.put("hidden", 0)
                                ContactDataProvider.getInstance()
                                    .updateContact(
                                        instance as Context, crtContactItem, values
                                    )
                            }
                        }
                    }
                }

                val groupList = recipients.groupList
                if (groupList != null && groupList.isNotEmpty()) {
                    // Group entries are already ContactItems, so they are updated directly without
                    // a lookup.
                    for (contactItem in groupList) {
                        if (contactItem != null && contactItem.isHidden) {
                            val searchContactManager: SearchContactManager =
                                SearchContactManager.getInstance()
                            if (contactItem.isHidden) {
                                val values: ContentValues =
                                    ContentValues()
                                values.put("hidden", 0)
                                ContactDataProvider.getInstance()
                                    .updateContact(
                                        instance as Context, contactItem, values
                                    )
                            }
                        }
                    }
                }
            }
        }

        // Runs for every call that passes the deny check, with component as the receiver of the
        // result and both str and processUuid carried in the RecipientSelection.
        MyBusinessAsyncTask(
            1,
            instance as Context?,
            component
        ).execute(
            RecipientSelection(type, recipients, str, processUuid)
        )
    }

    /**
     * Joins the recipient strings with commas, splits them into group ids and recipients, and
     * merges them with the SDK context. If recipients is null or the merge returns null, the step
     * is sent with null recipients, which skips both the deny check and the unhiding.
     */
    fun sendNewProcessStepWithRecipients(
        type: String?,
        str: String?,
        processUuid: String?,
        recipients: Array<out String?>?
    ) {
        var recipientDataItem: RecipientDataItem? = null
        if (recipients != null) {
            val groupedRecipients = app.util.RecipientUtil.parseGroupIdAndRecipient(android.text.TextUtils.join(",", recipients))
            val mergeRecipients =
                app.util.RecipientUtil.retrieveGroupContactAndRecipient(
                    SdkEnvironment.sdkState.context, groupedRecipients
                )
            if (mergeRecipients != null) {
                recipientDataItem = RecipientDataItem(
                    mergeRecipients.first, mergeRecipients.second
                )
            }
        }
        sendNewProcessStep(type, recipientDataItem, str, processUuid)
    }

    /**
     * Treats instance as an attachment id and component as an AttachmentUploadService. A blank id
     * returns null, an unknown attachment logs a warning and returns null, and otherwise the
     * result of requestUploadedSize over a HEAD connection to the attachment's upload URL is
     * returned.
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

    fun acquire(component: TaskType) = acquireWakeLock(component)

    fun release(component: TaskType) = releaseWakeLock(component)

    /**
     * Removes the component, then releases the lock if the set is empty and the lock is held. With
     * {A, B}, release(A) leaves {B} and the lock held, and release(B) empties the set and releases
     * it. Releasing an unknown component while others remain changes nothing, and because isHeld
     * is checked first, an extra release on an empty set does not release twice.
     */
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
     * Connects only when the scan found exactly one device; with zero or several devices nothing
     * connects. The scan listener is cleared in every case, and a null component throws at the !!
     * dereference.
     */
    override fun onScanCompleted(list: List<BleDevice?>?) {
        HardwareLogger.info("BLEManager", "connectIfAvailable : onScanCompleted")
        val bleManager = component as BleManager?
        if (list != null && list.size == 1) {
            HardwareLogger.info(
                "BLEManager",
                "connectIfAvailable : onScanCompleted retrieved accessory "
            )
            bleManager!!.connect(instance as Context, list[0]!!.device)
        }
        bleManager!!.leScanListener = null
    }

    /**
     * Clears the scan listener without retrying, so a new scan needs a new listener.
     */
    override fun onScanError(i: Int) {
        HardwareLogger.error("BLEManager", "connectIfAvailable : onScanError, error = $i")
        (component as BleManager?)!!.leScanListener = null
    }

    companion object {
        @JvmField
        var sharedInstance: WakeLockManager? = null

        /**
         * Creates the shared object under the class lock, so concurrent first calls build only
         * one; later Context arguments are ignored.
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
         * Parses str as epoch milliseconds (a non-numeric value makes toLong throw
         * NumberFormatException) and returns null when StringUtil.isBlank reports it blank.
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
                // The formatter below uses the device's default zone, so subtracting that zone's
                // offset makes the local wall time equal the UTC time of the original instant. For
                // example, in a UTC+2 zone, 7,200,000 ms is subtracted, and formatting the earlier
                // instant in local time prints the original instant's UTC time, which matches the
                // literal 'Z' suffix.
                if (z) {
                    timestamp -= TimeZone.getDefault().getOffset(timestamp)
                }
                Logger.d(
                    Pair.create(
                        "ProcessValidatorHandler",
                        "getFormattedDate"
                    ),
                    "MY_BUSINESS",
                    LogHelper.withPrefix(
                        timestamp, "timestampZone "
                    )
                )
                // The 'Z' is a quoted literal, not a zone field, so it is printed whatever the
                // default zone is; without z=true the output is local time labelled Z.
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
    }
}
