/*
 * Entry point that wires the host app into the scheduling core. initialize must run first: it
 * places the context, logger, data store and call connector in shared singletons and settles the
 * stored user id. getApi, isInitialized and reset then work from that shared state, and reset
 * clears the store and hands the rest to a background task.
 */
package com.dormeren.smartms.schedulingcore.domain.api

import android.content.Context
import app.messaging2.BackgroundSuspendTask
import com.dormeren.smartms.scheduling.internal.SchedulingInterfaceImpl
import com.dormeren.smartms.schedulingcore.logger.Logger
import utils.EmergencyCallUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.scheduling.work.ServiceOrderRepository
import app.scheduling.AppContext
import app.scheduling.SchedulingApiImpl
import app.process.util.ProcessQueryHelper

object SchedulingSDK {
    fun initialize(context: Context, configuration: SDKConfiguration): STWSchedulingProtocolManager {
        AppContext.appContext = context
        Logger.setLogLevel(Logger.LogLevel.DEBUG)
        Logger.setLoggerDelegate(configuration.logger)
        ProcessQueryHelper.store = configuration.dataStore
        EmergencyCallUtils.callManager = configuration.connector

        // The user id is kept in the store as the subscriber MSISDN
        val userId = ProcessQueryHelper.store?.fetchString(
            "subscriber_msisdn", null
        )
        // An empty configured id is allowed only if an earlier call stored one; for example,
        // userId "" with a stored value keeps that value, while both empty throws.
        if (configuration.userId.isEmpty() && userId.isNullOrEmpty()) {
            throw IllegalArgumentException("The userId is mandatory at first call of config")
        }
        // Writes only a non-empty id that differs from the stored one, so repeating initialize
        // with the same id skips the write.
        if (configuration.userId.isNotEmpty() && configuration.userId != userId) {
            ProcessQueryHelper.store?.persistString(
                "subscriber_msisdn",
                configuration.userId
            )
        }
        return SchedulingInterfaceImpl()
    }

    fun getApi(): STWSchedulingApi {
        AppContext.appContext
        return SchedulingApiImpl(ServiceOrderRepository())
    }

    fun isInitialized(): Boolean {
        AppContext.appContext
        val userId = ProcessQueryHelper.store?.fetchString(
            "subscriber_msisdn", null
        )
        // Both a context and a non-empty stored user id are needed.
        return AppContext.appContext != null && !userId.isNullOrEmpty()
    }

    fun reset(context: Context) {
        // Keeps any existing context and sets the given one only when none is set.
        AppContext.appContext ?: run {
            AppContext.appContext = context
        }
        ProcessQueryHelper.store?.clearAll()
        // launch returns at once, so reset can return before the background task finishes.
        AppContext.scope.launch(Dispatchers.IO) {
            // Task 4 closes the scheduling database instance.
            BackgroundSuspendTask(4).run()
        }
    }
}
