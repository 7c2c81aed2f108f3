/*
 * Routes events, network errors and database-helper creation through one listener whose integer
 * dispatchType picks the behaviour. onEvent branches on that value: 0 reacts to fast-tracking
 * changes, 1 and 2 restart or toggle the KMS service, 3 turns process events into background
 * coroutine work or notification cleanup, 7 loads the USB device list, 8 forwards to the rules
 * manager, and any other value sets up the rules module when rules packages exist. onError logs
 * and stores "0" as the capabilities download timestamp whatever the type, and create builds a
 * framework SQLite helper whose database sits in the no-backup directory. Instances keep no
 * mutable state; each call reads only context and dispatchType.
 */
package app.geoloc

import android.app.NotificationManager
import android.content.Context
import android.util.Pair
import app.channel.ChannelHelper
import app.di.PreferenceStore
import app.dispatch3.DispatchLambda
import app.kms.KmsManager
import kms.events.FeatureEnableChangedEvent as KmsFeatureEvent
import app.main.ServiceManager2
import app.messaging2.ActionDispatcher
import app.mybusiness3.autoCleaningDialogCoroutine
import app.category.RoomCoroutineHelper
import app.mybusiness3.MyBusinessMainManager
import app.mybusiness3.overDueNotificationCoroutine
import app.mybusiness3.processAboutToBeCanceledCoroutine
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi
import app.mybusiness3.ProcessUpdatedHandler
import app.mybusiness3.ProcessUploadErrorHandler
import app.mybusiness3.recipientsNotAllowedCoroutine
import callbacks2.MyRulesSetup
import network.ErrorListener2
import app.notification.HighSpeedTrackingUpdateNotification
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import de.UsbDeviceListLoader
import app.util.NotificationChannelUtil
import app.util.PermissionUtil
import kotlinx.coroutines.Dispatchers
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener
import com.dormeren.smartms.lib.core.api_ktx.geolocation.events.GeolocationEvents
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.events.MyBusinessFeatureChanged
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.events.MyBusinessProcessAboutToBeCanceled
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.events.MyBusinessProcessAutoCleaning
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.events.MyBusinessProcessDueDateRead
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.events.MyBusinessProcessOverDue
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.events.MyBusinessProcessRead
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.events.MyBusinessProcessRecipientsNotAllowed
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.events.MyBusinessProcessUpdated
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.events.MyBusinessProcessUploadError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.events.MyBusinessProcessesDeleted
import com.dormeren.smartms.lib.core.api_ktx.myrules.STWMyToolsApi
import com.dormeren.smartms.lib.core.api_ktx.myrules.events.MyRulesEvents
import com.dormeren.smartms.service.volley.VolleyError
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.myrules.MyRulesManager
import kotlinx.coroutines.launch

// Shared listener: dispatchType selects which event, error or open-helper behaviour applies
class EventDispatchListener(
    val context: Context,
    val dispatchType: Int
) : STWEventListener<STWEvent>, ErrorListener2, SupportSQLiteOpenHelper.Factory {

        /**
         * Builds a new configuration that keeps only the incoming name and callback, so every
         * other setting of the given configuration is dropped, and uses the listener's own context
         * rather than the configuration's. require throws IllegalArgumentException for a null or
         * empty name before anything is built.
         */
        override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper {
            val callback = configuration.callback
            val name = configuration.name
            require(!name.isNullOrEmpty()) {
                "Must set a non-null database name to a configuration that uses the no backup directory."
            }
            return FrameworkSQLiteOpenHelperFactory().create(SupportSQLiteOpenHelper.Configuration.builder(context).name(name).callback(callback).noBackupDirectory(true).build())
        }

    /**
     * The listener's fixed type is tested first and the event only after, so an event delivered to
     * a listener of another type is handled by that type's branch or ignored.
     */
    override fun onEvent(event: STWEvent) {
        // A value without its own branch, such as 4, 5, 6 or anything above 8, falls through to
        // the final else branch.
        when (dispatchType) {
            0 -> {
                STWLoggerHelper.LOGGER.d(
                    Pair.create("GeolocationMainManager", "registerToGeolocationEvents"),
                    "GEOLOCATION",
                    "received geolocation event : ${event!!.type}"

                )
                // Event types other than the two listed are logged above and otherwise ignored.
                when (event.type) {
                    "geolocation.fast.tracking.changed" -> {
                        // The needed services are started again only while notifications are
                        // permitted; when they are not, the change is only logged.
                        val isRefreshSuccess = PermissionUtil.isNotificationAllowed(context)
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("GeolocationMainManager", "refreshMainServiceNotification"),
                            "GEOLOCATION",
                            " isNotificationAllowed = $isRefreshSuccess"
                        )
                        if (isRefreshSuccess) {
                            // Uses the listener's context; nothing else follows here besides
                            // logging the new enable flag.
                            ServiceManager2.startNeededServices(context)
                        }
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("GeolocationMainManager", "registerToGeolocationEvents"),
                            "GEOLOCATION",
                            "isFastTrackingEnabled = ${(event as GeolocationEvents.FastTrackingChanged).isEnable} "
                        )
                    }
                    "geolocation.fast.tracking.requested.by.dispatcher" -> {
                        val enable =
                            (event as GeolocationEvents.FastTrackingRequestedByDispatcher).isEnable
                        STWLoggerHelper.LOGGER.d(
                            Pair.create("GeolocationMainManager", "registerToGeolocationEvents"),
                            "GEOLOCATION",
                            "isFastTrackingEnabledByDispatcher = $enable "
                        )
                        // True shows the high-speed tracking notification; false cancels the
                        // notification posted under tag "HST_UPDATED" with id 29.
                        if (enable) {
                            STWLoggerHelper.LOGGER.d(
                                Pair.create("GeolocationMainManager", "registerToGeolocationEvents"),
                                "GEOLOCATION",
                                "Show notification to inform the user that fast tracking is enabled by a dispatcher"
                            )
                            // A new notification helper is built for each enabling event.
                            val channel = HighSpeedTrackingUpdateNotification(context)
                            val notificationManager =
                                channel.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                            val notification = channel.createNotification()
                            // showNotification runs only when createNotification returned
                            // non-null; the built object itself is not passed to it.
                            notification?.let { channel.showNotification() }
                        } else {
                            STWLoggerHelper.LOGGER.d(
                                Pair.create(
                                    "NotificationMessageUtilKT",
                                    "cancelNotification"
                                ),
                                "NOTIFICATION",
                                "cancel Notification 29 , notification tag = HST_UPDATED"
                            )
                            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(
                                "HST_UPDATED",
                                29
                            )
                        }
                    }
                }
            }

            1 -> {
                /** KMS SERVICES**/
                Logger.i(
                    Pair.create("KmsManager", "initializeObservers"),
                    "KMS",
                    "event type = ${event!!.type}"
                )
                // Group-member changes only call requestGroupMemberGmk; parameter changes stop the
                // service with false and then initialise it again, in that order; any other type
                // is only logged.
                val type = event.type
                if (type == "kms.group.members.changed") {
                    KmsManager.requestGroupMemberGmk(context)
                } else if (type == "kms.parameters.changed") {
                    Logger.i(
                        Pair.create("KmsManager", "restartService"),
                        "KMS",
                        "need to restart KMS Service "
                    )
                    KmsManager.stopService(context, false)
                    KmsManager.initializeService(context)
                }
            }
            2 -> {
                // Only the feature-enable type acts; every other event reaching type 2 is ignored.
                if (event!!.type == "kms.feature.enable.changed") {
                    Logger.d(
                        Pair.create("KmsManager", "subscriberForKMSFeatureReceived"),
                        "KMS",
                        "KMS_FEATURE_ENABLE_CHANGED received"
                    )
                    // kmsFeatureEnabled is reset to null before the service is started or stopped,
                    // whichever way the flag went.
                    KmsManager.kmsFeatureEnabled = null
                    if ((event as KmsFeatureEvent).enabled) {
                        KmsManager.initializeService(context)
                    } else {
                        Logger.d(
                            Pair.create("KmsManager", "subscriberForKMSFeatureReceived"),
                            "KMS",
                            "KMS Feature is not enabled"
                        )
                        // Disabling passes true to stopService, while the parameter-change restart
                        // under type 1 passes false.
                        KmsManager.stopService(context, true)
                    }
                }
            }
            3 -> {
                // The when checks the classes in order and the first match wins. Most branches
                // launch their work on this shared scope with Dispatchers.IO, so onEvent returns
                // before it finishes; the deletion and feature-change branches run on the calling
                // thread.
                val scope = MyBusinessMainManager.scope
                when {
                    event is MyBusinessProcessOverDue -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create("MyBusinessMainManager", "onEvent"),
                            "MY_BUSINESS|NOTIFICATION",
                            "Events received: ${MyBusinessProcessOverDue::class.java.simpleName}"
                        )
                        scope.launch(Dispatchers.IO) {
                            // Overdue, about-to-be-canceled, auto-cleaning and
                            // recipients-not-allowed events each pass the context and the event to
                            // their own coroutine function.
                            overDueNotificationCoroutine(
                                context,
                                event as MyBusinessProcessOverDue
                            )
                        }
                    }
                    event is MyBusinessProcessAboutToBeCanceled -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create("MyBusinessMainManager", "onEvent"),
                            "MY_BUSINESS|NOTIFICATION",
                            "Events received: ${MyBusinessProcessAboutToBeCanceled::class.java.simpleName}"
                        )
                        scope.launch(Dispatchers.IO) {
                            processAboutToBeCanceledCoroutine(
                                context,
                                event as MyBusinessProcessAboutToBeCanceled
                            )
                        }
                    }
                    event is MyBusinessProcessUploadError -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create("MyBusinessMainManager", "onEvent"),
                            "MY_BUSINESS|NOTIFICATION", "Events received: ${MyBusinessProcessUploadError::class.java.simpleName}"
                        )

                        val processUpdateError =
                            (event as MyBusinessProcessUploadError)
                        // Upload errors whose action is "draft" are dropped; any other action,
                        // including null, since "draft".equals(null) is false, goes to the
                        // handler.
                        if (!"draft".equals(
                                processUpdateError.action
                            )
                        ) {
                            scope.launch(Dispatchers.IO) {
                                // The handler is constructed and then invoked at once through its
                                // invoke operator inside the coroutine.
                                ProcessUploadErrorHandler(
                                    context,
                                    processUpdateError
                                )()
                            }
                        }
                    }
                    event is MyBusinessProcessAutoCleaning -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create("MyBusinessMainManager", "onEvent"),
                            "MY_BUSINESS|NOTIFICATION",
                            "Events received: ${MyBusinessProcessAutoCleaning::class.java.simpleName}"
                        )
                        scope.launch(Dispatchers.IO) {
                            autoCleaningDialogCoroutine(
                                context,
                                event as MyBusinessProcessAutoCleaning
                            )
                        }
                    }
                    event is MyBusinessProcessUpdated -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create("MyBusinessMainManager", "onEvent"),
                            "MY_BUSINESS|NOTIFICATION",
                            "Events received: ${MyBusinessProcessUpdated::class.java.simpleName}"
                        )
                        scope.launch(Dispatchers.IO) {
                            ProcessUpdatedHandler(
                                context,
                                event as MyBusinessProcessUpdated
                            )()
                        }
                    }
                    event is MyBusinessProcessRecipientsNotAllowed -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create("MyBusinessMainManager", "onEvent"),
                            "MY_BUSINESS|NOTIFICATION",
                            "Events received: ${MyBusinessProcessRecipientsNotAllowed::class.java.simpleName}"
                        )
                        scope.launch(Dispatchers.IO) {
                            recipientsNotAllowedCoroutine(
                                context,
                                event as MyBusinessProcessRecipientsNotAllowed
                            )
                        }
                    }
                    event is MyBusinessProcessDueDateRead -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create("MyBusinessMainManager", "onEvent"),
                            "MY_BUSINESS|NOTIFICATION", "Events received: ${MyBusinessProcessDueDateRead::class.java.simpleName}"
                        )
                        scope.launch(Dispatchers.IO) {
                            // The stored notification entries of the process go once a due-date or
                            // will-expire notice was recorded for it (keyed by the event's UUID).
                            val dueDateRead = event as MyBusinessProcessDueDateRead
                            val process = STWProcessApi.getProcessByUUID(context, dueDateRead.processUUID)
                            // An unknown UUID yields a null process and changes nothing; a process
                            // with neither notified flag set keeps its entries.
                            if (process != null && (process.dueDateNotified || process.dueDateWillExpireNotified)) {
                                RoomCoroutineHelper.removeProcessNotifications(dueDateRead.processUUID)
                            }
                        }
                    }
                    event is MyBusinessProcessRead -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create("MyBusinessMainManager", "onEvent"),
                            "MY_BUSINESS|NOTIFICATION",
                            "Events received: ${MyBusinessProcessRead::class.java.simpleName}"
                        )
                        scope.launch(Dispatchers.IO) {
                            // Unlike the due-date branch, reading clears the entries whenever the
                            // process exists, and uses the UUID of the loaded process.
                            val process = STWProcessApi.getProcessByUUID(context, (event as MyBusinessProcessRead).processUUID)
                            if (process != null) {
                                RoomCoroutineHelper.removeProcessNotifications(process.processUUID)
                            }
                        }
                    }
                    event is MyBusinessProcessesDeleted -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create("MyBusinessMainManager", "onEvent"),
                            "MY_BUSINESS|NOTIFICATION",
                            "Events received: ${MyBusinessProcessesDeleted::class.java.simpleName}"
                        )

                        // Empty UUID strings are skipped, so a list of "a", "" and "b" removes the
                        // entries for "a" and "b" only; an empty list does nothing.
                        val uuids = (event as MyBusinessProcessesDeleted).processUUIDList
                        if (!uuids.isEmpty()) {
                            for (uuid in uuids) {
                                if (uuid.isNotEmpty()) {
                                    RoomCoroutineHelper.removeProcessNotifications(uuid)
                                }
                            }
                        }
                    }
                    event is MyBusinessFeatureChanged -> {
                        STWLoggerHelper.LOGGER.i(
                            Pair.create("MyBusinessMainManager", "onEvent"),
                            "MY_BUSINESS|NOTIFICATION",
                            "Events received: ${MyBusinessFeatureChanged::class.java.simpleName}"
                        )
                        val myBusinessFeatureEvent = event as MyBusinessFeatureChanged
                        // Only disabling acts: every stored process notification is removed and
                        // then the channel may be deleted; an enabling event is just logged.
                        if (!myBusinessFeatureEvent.enabled) {
                            RoomCoroutineHelper.removeAllProcessNotifications()
                            val notificationManager = context
                                .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                            // Both checks guard deleteChannel: without channel support, or when
                            // getChannel returns null, nothing is deleted.
                            if (NotificationChannelUtil.supportsNotificationChannels()
                                && ChannelHelper.getChannel(notificationManager) != null
                            ) {
                                STWLoggerHelper.LOGGER.d(
                                    Pair.create("MyBusinessNotification", "deleteChannel"),
                                    "MY_BUSINESS|NOTIFICATION",
                                    "delete NotificationChannel"
                                )
                                ChannelHelper.deleteChannel(notificationManager)
                            }
                        }
                    }
                }
            }
            7 -> {
                when (event!!.type) {
                    "usb.device.configuration.received" -> {
                        // The dispatcher and handler are built anew for each configuration event,
                        // and the loader's callback forwards whatever it receives to
                        // handlerDispatch.
                        val dispatcher = ActionDispatcher(context, 26)
                        val handlerDispatch = DispatchLambda(25, context, dispatcher)
                        val scope =
                            MainApplication.mMainApplicationCoroutineScope
                        val config =
                            UsbDeviceListLoader(context) { handlerDispatch(it) }
                        // load runs on the application-wide scope without a dispatcher argument,
                        // and onEvent returns without waiting for it.
                        scope.launch {
                            config.load()
                        }
                    }
                }
            }
            // Every event reaching type 8 is forwarded as it is, without filtering by type.
            8 -> MyRulesManager.handleBusinessEvent(context, event!!)
            else -> if (event is MyRulesEvents) {
                if (STWMyToolsApi.hasMyRulesPackages(context)) {
                    MyRulesSetup.setupMyRulesModule(context)
                }
            }
        }
    }

    /**
     * Type 4 and every other type differ only in the log source and tag; each stores the string
     * "0" under capabilities_last_download_times_stamp and passes the possibly null error to the
     * logger.
     */
    override fun onError(e: VolleyError?) {
        when (dispatchType) {
            4 -> {
                Logger.e(Pair.create("ArcGisConfiguration", "downloadAndParseWMTSBaseURL"),
                    e, "NETWORK|HTTP", "Error occurred when trying to get the ArcGis capabilities!")
                PreferenceStore.getPreferences(context).putString(
                    "capabilities_last_download_times_stamp", "0")
            }
        else -> {
                Logger.e(Pair.create("ArcGisConfigurationKt", "downloadAndParseWMTSBaseURL"),
                    e, "GEOLOCATION", "Error occurred when trying to get the ArcGis capabilities!")
                PreferenceStore.getPreferences(context).putString(
                    "capabilities_last_download_times_stamp", "0")
            }
        }
    }

}
