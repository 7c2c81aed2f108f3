/*
 * Connects the app's my-business process events to the scheduling SDK. initialize builds the SDK
 * with the user's number, the connector, a wrapped data store and a shared logger, and it stores
 * the resulting manager in PreferenceStore. Every process method forwards a process UUID to that
 * stored manager, but only after SchedulingSDK reports that it is initialized. Calls made before
 * initialize are therefore dropped without error. registerForEvents subscribes to own-success
 * events and runs a task for each one off the main thread, and unregisterFromEvents disposes that
 * subscription.
 */
package com.dormeren.smartms.myrules

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.events.Disposable
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessApi
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.events.MyBusinessProcessOwnSuccess
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.events.MyBusinessProcessOwnerChanged
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.events.MyBusinessProcessUpdated
import com.dormeren.smartms.scheduling.app.AppConnectionManager
import com.dormeren.smartms.schedulingcore.logger.Logger
import com.dormeren.smartms.schedulingcore.domain.api.SDKConfiguration
import com.dormeren.smartms.schedulingcore.domain.api.SchedulingSDK
import app.di.PreferenceStore
import app.template.download.SchedulingPrefsStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import app.util2.AppUpgradeHelper
import app.common.ProgressParamsHolder
import app.shared2.ListenerSet

object MyRulesManager {

    private const val CLASS_NAME = "MyRulesManager"

    private var myBusinessEventsDisposable: Disposable? = null

    /**
     * Always true. No check is made.
     */
    val isSchedulingInstalled: Boolean
        get() = true

    /**
     * Must run before any other process call does work, because it creates the manager that those
     * calls forward to.
     */
    fun initialize(context: Context, userMSISDN: String, connector: ListenerSet, store: MyRulesDataStore) {
        // The same instance serves as the SDK logger and as the Logger delegate set below.
        val logger = AppUpgradeHelper()

        PreferenceStore.mSchedulingProtocolManager = SchedulingSDK.initialize(
                context, SDKConfiguration.Builder()
                .userId(userMSISDN)
                .withConnector(connector)
                .dataStore(SchedulingPrefsStore(store))
                .logger(logger)
                .build())

        AppConnectionManager.initialize(context, connector)

        Logger.setLogLevel(Logger.LogLevel.DEBUG)
        Logger.setLoggerDelegate(logger)
    }

    fun registerForEvents(context: Context) {
        // Only MyBusinessProcessOwnSuccess events are handled. Any other event delivered on this
        // channel is ignored.
        myBusinessEventsDisposable = STWProcessApi.subscribeFor("mybusiness.process_OWN.success") { event ->
            when (event) {
                is MyBusinessProcessOwnSuccess -> {
                    ProgressParamsHolder.show()
                    // The progress indicator is shown on the caller's thread before the task is
                    // launched on the IO dispatcher.
                    coroutineScope.launch(Dispatchers.IO) {
                        app.async.tasks.SuspendTask(context, event, null, 22).invoke(null)
                    }
                }
            }
        }

    }

    /**
     * Declared after registerForEvents but initialized with the object, so it exists before any
     * method runs. Because of the SupervisorJob, a failing task does not cancel the other tasks
     * launched here.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    fun unregisterFromEvents() {
        // Disposes the current subscription. The field is not cleared.
        myBusinessEventsDisposable?.dispose()
    }

    /**
     * Each forwarder below follows the same pattern: it is a silent no-op until the SDK is
     * initialized, and also when the stored manager is null.
     */
    fun processCompleted(processUUID: String) {
        if (SchedulingSDK.isInitialized()) {
            PreferenceStore.mSchedulingProtocolManager?.processCompleted(processUUID)
        }
    }

    fun processStarted(processUUID: String) {
        if (SchedulingSDK.isInitialized()) {
            PreferenceStore.mSchedulingProtocolManager?.processStarted(processUUID)
        }
    }

    fun processSubmitted(processUUID: String) {
        if (SchedulingSDK.isInitialized()) {
            PreferenceStore.mSchedulingProtocolManager?.processSubmitted(processUUID)
        }
    }

    fun processStopped(processUUID: String) {
        if (SchedulingSDK.isInitialized()) {
            PreferenceStore.mSchedulingProtocolManager?.processStopped(processUUID)
        }
    }

    fun cancelProcess(processUUID: String) {
        if (SchedulingSDK.isInitialized()) {
            PreferenceStore.mSchedulingProtocolManager?.processCanceled(processUUID)
        }
    }

    fun cancelParticipation(processUUID: String) {
        if (SchedulingSDK.isInitialized()) {
            PreferenceStore.mSchedulingProtocolManager?.participationCanceled(processUUID)
        }
    }

    /**
     * A my-business event for the scheduling side: a process updated from the dispatcher side,
     * or a change of its owner (taken by this user, or by another one).
     */
    fun handleBusinessEvent(context: Context, event: STWEvent) {
        // The context is not used. Own success passes isOwned true, an owner change by someone
        // else passes false, and other event types do nothing.
        when (event) {
            is MyBusinessProcessUpdated -> handleProcessUpdated(event.processUUID)
            is MyBusinessProcessOwnSuccess -> handleOwnerChangeSuccess(event.processUUID, true)
            is MyBusinessProcessOwnerChanged -> handleOwnerChangeSuccess(event.processUUID, false)
        }
    }

    fun handleProcessUpdated(processUUID: String) {
        if (SchedulingSDK.isInitialized()) {
            PreferenceStore.mSchedulingProtocolManager?.processUpdatedFromDispatcherSide(processUUID)
        }
    }

    /**
     * Unlike the calls above, the handle methods report changes that came from the dispatcher
     * side.
     */
    fun handleProcessCanceled(processUUID: String) {
        if (SchedulingSDK.isInitialized()) {
            PreferenceStore.mSchedulingProtocolManager?.processCanceledFromDispatcherSide(processUUID)
        }
    }

    fun handleOwnerChangeSuccess(processUUID: String, isOwned: Boolean) {
        if (SchedulingSDK.isInitialized()) {
            PreferenceStore.mSchedulingProtocolManager?.processOwnerChanged(processUUID, isOwned)
        }
    }

    fun handleProcessCompleted(processUUID: String) {
        if (SchedulingSDK.isInitialized()) {
            PreferenceStore.mSchedulingProtocolManager?.processCompletedFromDispatcherSide(processUUID)
        }
    }

    /**
     * Resets the SDK's state through its own reset. The stored manager field and the event
     * subscription are left untouched.
     */
    fun resetData(context: Context) {
        SchedulingSDK.reset(context)
    }
}
