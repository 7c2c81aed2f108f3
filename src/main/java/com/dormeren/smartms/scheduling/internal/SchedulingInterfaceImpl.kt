package com.dormeren.smartms.scheduling.internal

import app.process.util.ProcessQueryHelper
import app.scheduling.AppContext
import app.scheduling.work.ServiceOrderRepository
import com.dormeren.smartms.schedulingcore.domain.api.STWSchedulingProtocolManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The protocol manager SchedulingSDK.initialize hands out: each process event runs the matching
 * step of this package on the SDK scope, on the main thread (the steps show toasts; the
 * repository's suspending calls do their database work in the background), against the service
 * order repository; the dispatcher-side ones run in the background.
 */
internal class SchedulingInterfaceImpl : STWSchedulingProtocolManager {

    private fun run(block: suspend (ServiceOrderRepository) -> Unit) {
        AppContext.scope.launch(Dispatchers.Main) { block(ServiceOrderRepository()) }
    }

    /**
     * The dispatcher-side steps show no toast; they read the order from the server and store it
     * with blocking calls, so they run off the main thread.
     */
    private fun runInBackground(block: suspend (ServiceOrderRepository) -> Unit) {
        AppContext.scope.launch(Dispatchers.IO) { block(ServiceOrderRepository()) }
    }

    override fun processStarted(processUUID: String) = run { startProcess(it, processUUID) }

    override fun processStopped(processUUID: String) = run { stopProcess(it, processUUID) }

    override fun processSubmitted(processUUID: String) =
        run { submitProcess(it, processUUID, AppContext.getAppContext()) }

    override fun processOwnerChanged(processUUID: String, isOwned: Boolean) =
        run { handleOwnerChangeSuccess(it, processUUID, isOwned, AppContext.getAppContext()) }

    override fun processUpdatedFromDispatcherSide(processUUID: String) =
        runInBackground { handleProcessUpdated(it, processUUID, AppContext.getAppContext()) }

    override fun processCanceledFromDispatcherSide(processUUID: String) =
        runInBackground { handleProcessCanceled(it, processUUID, AppContext.getAppContext()) }

    override fun processCompletedFromDispatcherSide(processUUID: String) =
        runInBackground { handleProcessCompleted(it, processUUID, AppContext.getAppContext()) }

    override fun processCanceled(processUUID: String) =
        run { cancelProcess(it, processUUID, AppContext.getAppContext()) }

    override fun processCompleted(processUUID: String) =
        run { completeProcess(it, processUUID, AppContext.getAppContext()) }

    override fun participationCanceled(processUUID: String) =
        run { cancelParticipation(it, processUUID, AppContext.getAppContext()) }

    /** ApiClient reads the scheduling server's base URL from the store under "server_url". */
    override fun setServerUrl(serverUrl: String) {
        ProcessQueryHelper.store?.persistString("server_url", serverUrl)
    }
}
