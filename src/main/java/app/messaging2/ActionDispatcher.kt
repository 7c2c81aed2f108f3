/*
 * Routes a single untyped argument to one of several actions, chosen by the caseIndex fixed at
 * construction. Each case casts the holder to the type it expects, so a caller must pair the right
 * holder with the right index or the cast throws. Depending on the case, the argument is a message
 * id, a list of API holders to map into contact models, a process attachment, a USB device or a
 * chunk of system contact ids. Callers get back a looked-up entity, a mapped list, null or Unit,
 * depending on the case.
 */
package app.messaging2

import com.dormeren.smartms.lib.core.data.db.room.dao.findById
import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.actuator.api.STWUsbActionManager
import com.dormeren.smartms.lib.actuator.api.USBDevice
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api.mybusiness.OnProcessUpdateListener
import com.dormeren.smartms.lib.core.api_ktx.hardware.STWHardwareApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.events.MyBusinessProcessDownloadFinished
import com.dormeren.smartms.lib.core.data.item.ProcessAttachmentItem
import com.dormeren.smartms.lib.core.data.provider.MessageDataProvider
import com.dormeren.smartms.lib.core.data.provider.MessageDeliveryDataProvider
import com.dormeren.smartms.lib.core.service.AlwaysConnectedNotificationManager
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.scheduling.ui.activity.SearchActivity
import database.DatabaseProvider
import app.data.entity.LiteContactApiHolder
import app.data.entity.LiteContactSmallApiHolder
import app.data.entity.LitePhoneWithContact
import app.data.entity.LiteSingleContactApiHolder
import app.data.entity.LiteSingleContactSmallApiHolder
import app.data.entity.ProcessApiHolder
import com.dormeren.smartms.lib.core.internal_ktx.mybusiness.ProcessManager
import app.geoloc.EventDispatchListener
import com.dormeren.smartms.lib.core.api_ktx.contact.model.ContactMapper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.toSTWSingleContact
import utils.EmergencyAmbientListeningPrefs
import app.process.ProcessEventTask
import app.process.ProcessListenerRegistry
import app.timer.TaskExecutor

// Single-argument callback whose behaviour is selected by caseIndex.
class ActionDispatcher(val context: Context, val caseIndex: Int) : Function1<Any?, Any?> {
    /**
     * The result type depends on the branch taken: a message entity or null, a list or null, Unit,
     * or whatever the dialog call returns. Callers must cast it to the type their case produces.
     */
    override fun invoke(holder: Any?): Any? =
        when(caseIndex) {
            // Looks up a message by id with the DAO's findById extension and returns the result
            // unchanged. Cases 2 to 7 and 17 to 20 repeat this same lookup.
            0 -> {
                DatabaseProvider.getInstance(context).messageDao().findById(holder as String?)
            }
            1 -> {
                // The cast here is to non-null String, so a null holder throws instead of being
                // passed on. The case returns Unit rather than any result from the delete.
                MessageDeliveryDataProvider.getInstance().deleteDeliveriesByMessageId(context, holder as String)
                Unit
            }
            2 -> {
                DatabaseProvider.getInstance(context).messageDao().findById(holder as String?)
            }
            3 -> {
                DatabaseProvider.getInstance(context).messageDao().findById(holder as String?)
            }
            4 -> {
                DatabaseProvider.getInstance(context).messageDao().findById(holder as String?)
            }
            5 -> {
                DatabaseProvider.getInstance(context).messageDao().findById(holder as String?)
            }
            6 -> {
                DatabaseProvider.getInstance(context).messageDao().findById(holder as String?)
            }
            7 -> {
                DatabaseProvider.getInstance(context).messageDao().findById(holder as String?)
            }
            8 -> {
                // A null attachment makes this case do nothing and return Unit.
                val item = holder as ProcessAttachmentItem?
                if (item != null) {
                    val registry = ProcessListenerRegistry.getInstance()
                    val processUUID = item.processUUID
                    // Every registered listener gets its own ProcessEventTask on the TaskExecutor
                    // for this process UUID, with 0 as the last argument. These tasks are queued
                    // before the download-finished event is dispatched below.
                    for (listener: OnProcessUpdateListener in registry.listeners as HashSet<OnProcessUpdateListener>) {
                        TaskExecutor.execute(ProcessEventTask(listener, context, processUUID, 0))
                    }
                    // The event carries the same process UUID and the action's name from
                    // ProcessAttachmentItem.ActionEnum.getName.
                    ProcessManager.dispatchEvent(
                        MyBusinessProcessDownloadFinished(
                            item.processUUID,
                            ProcessAttachmentItem.ActionEnum.getName(item.action)
                        )
                    )
                }
                Unit
            }
            // A null list gives null. Otherwise any element the mapper returns null for is
            // dropped. For example, three holders with one unmappable entry give a list of two.
            // Cases 10 to 12 follow the same pattern with the other mappers.
            9 -> {
                (holder as List<LiteContactApiHolder>?)
                    ?.map { ContactMapper.mapContact(context, it) }
                    ?.filterNotNull()
            }
            10 -> {
                (holder as List<LiteContactSmallApiHolder>?)
                    ?.map { ContactMapper.mapContactSmall(it, context) }
                    ?.filterNotNull()
            }
            11 -> {
                (holder as List<LiteSingleContactApiHolder>?)
                    ?.map { ContactMapper.mapSingleContact(context, it) }
                    ?.filterNotNull()
            }
            12 -> {
                (holder as List<LiteSingleContactSmallApiHolder>?)
                    ?.map { ContactMapper.mapSingleContactSmall(it, context) }
                    ?.filterNotNull()
            }
            // Unlike cases 9 to 12, results are not filtered, so the output has exactly as many
            // entries as the input. Cases 14, 21 and 23 are identical.
            13-> {
                (holder as List<LitePhoneWithContact>?)?.map { it.toSTWSingleContact(context) }
            }
            14 -> {
                (holder as List<LitePhoneWithContact>?)?.map { it.toSTWSingleContact(context) }
            }
            15 -> {
                AlwaysConnectedNotificationManager
                    .removeSilentMessageUUIDList(context, holder as List<String>)
                Unit
            }
            16 -> {
                (holder as List<String>).forEach { MessageDeliveryDataProvider.getInstance().deleteDeliveriesByMessageId(context, it) }
                Unit
            }
            17 -> {
                DatabaseProvider.getInstance(context).messageDao().findById(holder as String?)
            }
            18 -> {
                DatabaseProvider.getInstance(context).messageDao().findById(holder as String?)
            }
            19 -> {
                DatabaseProvider.getInstance(context).messageDao().findById(holder as String?)
            }
            20 -> {
                DatabaseProvider.getInstance(context).messageDao().findById(holder as String?)
            }
            21 -> {
                (holder as List<LitePhoneWithContact>?)?.map { it.toSTWSingleContact(context) }
            }
            // Builds one process per holder through EmergencyAmbientListeningPrefs.createProcess
            // and returns those results in input order, or null for a null list.
            22 -> {
                (holder as List<ProcessApiHolder>?)
                    ?.map { EmergencyAmbientListeningPrefs.createProcess(context, it) }
            }
            23 -> {
                (holder as List<LitePhoneWithContact>?)?.map { it.toSTWSingleContact(context) }
            }
            24 -> {
                // Ignores the holder and returns whatever showRejectMessageDialog returns.
                SearchActivity.showRejectMessageDialog(context)
            }
            25 -> {
                // Used when the USB feature is enabled. A configured device is connected straight
                // away.
                val device = holder as USBDevice?
                if (device != null) {
                    STWLoggerHelper.LOGGER.i(
                        Pair.create("UsbDeviceMainManager", "registerForCallbacks"),
                        "HARDWARE_USB",
                        "the hardware usb feature is enabled => we are trying to connect the configured usb device : $device"
                    )
                    STWUsbActionManager.getInstance().connectUsbDevice(context, device)
                } else {
                    STWLoggerHelper.LOGGER.w(
                        Pair.create("UsbDeviceMainManager", "registerForCallbacks"),
                        "HARDWARE_USB",
                        "the hardware usb feature is enabled => could not connect USB device: no configuration is set"
                    )
                    // With no device configured yet, the code logs a warning and subscribes an
                    // EventDispatchListener built with case 7 to the configuration-received event,
                    // so the connection can be tried again later.
                    STWHardwareApi.subscribeForSingle(
                        "usb.device.configuration.received",
                        EventDispatchListener(context, 7)
                    )
                }
                Unit
            }
            26 -> {
                // Handles a configuration that has just been received. A device is connected,
                // while an empty one is only logged and does not subscribe again, unlike case 25.
                val device = holder as USBDevice?
                if (device != null) {
                    STWLoggerHelper.LOGGER.i(
                        Pair.create("UsbDeviceMainManager", "registerForUsbConfigurationReception"),
                        "HARDWARE_USB",
                        "USB configuration is received => we are trying to connect the configured usb device : $device"
                    )
                    STWUsbActionManager.getInstance().connectUsbDevice(context, device)
                } else {
                    STWLoggerHelper.LOGGER.w(
                        Pair.create("UsbDeviceMainManager", "registerForUsbConfigurationReception"),
                        "HARDWARE_USB",
                        "USB configuration received is empty"
                    )
                }
                Unit
            }
            // The list itself and its elements may be null. Null elements are skipped before
            // mapping, and null mapping results are dropped by mapNotNull.
            27 -> {
                (holder as List<LiteContactSmallApiHolder?>?)?.mapNotNull { item ->
                    item?.let { ContactMapper.mapContactSmall(it, context) }
                }
            }
            else -> {
                // Any caseIndex outside 0 to 27, negatives included, ends up here. The holder must
                // be a non-null list of system contact ids, or the cast throws.
                val chunk = holder as List<Long?>
                // An empty chunk skips both the log and the deletes.
                if (chunk.isNotEmpty()) {
                    Logger.d(
                        Pair.create("LocalContactSync", "deleteContactsFromDatabaseIfNotExistInSystem"),
                        "SYSTEM_CONTACT",
                        "${chunk.size} to be deleted from database, deleting..."
                    )
                    // Phone rows for these system contact ids are deleted before the contact rows,
                    // using the same chunk for both calls.
                    DatabaseProvider.getInstance(context).phoneDao().deleteBySystemContactIds(chunk)
                    DatabaseProvider.getInstance(context).contactDao().deleteBySystemContactIds(chunk)
                }
                Unit
            }
        }
}
