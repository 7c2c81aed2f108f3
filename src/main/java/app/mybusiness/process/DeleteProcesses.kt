/*
 * Batch counterpart of deleteProcess. It collects the UUIDs, removes them in one DAO call, then
 * handles each process's notification and ProcessManager cleanup. A single sync-deleted request
 * covering every UUID is then queued on SipManager. The context comes from SdkEnvironment, not
 * from a parameter. Every callback is invoked on Dispatchers.Main, and deleteProcessesInBackground
 * wraps the whole run in Dispatchers.IO.
 */
package app.mybusiness.process

import android.util.Pair
import account.response.ResponseResolver
import app.sip.RequestContext
import app.messaging2.ResultLogger
import app.sip.SipManager
import com.facebook.imagepipeline.nativecode.b_2
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWProcessDeleteCallback
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import notification.MyBusinessNotification
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import database.DatabaseProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.UUID

/**
 * Deletes a list of processes from the local database, sends the delete request
 * and reports the outcome to [callback] on the main thread.
 * @param processes list of STWProcess to delete
 */
suspend fun deleteProcesses(
    processes: ArrayList<STWProcess>?,
    callback: STWProcessDeleteCallback?
) {
    Logger.i(
        Pair.create("ProcessManager", "deleteProcesses"), "MY_BUSINESS_PROCESS",
        "Start Delete processes"
    )
    // A null or empty list reports error code 1 without touching the database.
    if (processes.isNullOrEmpty()) {
        Logger.w(
            Pair.create("ProcessManager", "deleteProcesses"), "MY_BUSINESS_PROCESS",
            "Process list is null or empty"
        )
        withContext(
            Dispatchers.Main
        ) {
            callback?.error(MyBusinessError(1, "ProcessList is empty !", null))
        }
        return
    }
    try {
        // UUIDs keep the input order, and duplicates are not removed.
        val processesIds = ArrayList<String>().apply {
            for (process in processes) {
                add(process.processUUID)
            }
        }

        val processDao = DatabaseProvider.getInstance(SdkEnvironment.sdkState.context).processDao()
        // Runs the DAO delete over the UUID list and returns the number of deleted rows
        val numberOfEffectedRows = processDao.deleteProcessesByUUID(processesIds)

        // One deleted row is enough to trigger cleanup for every process in the list. With three
        // processes and one row removed, all three get notification cancel and
        // ProcessManager.deleteProcess.
        if (numberOfEffectedRows > 0) {
            for (process in processes) {
                MyBusinessNotification.cancelNotification(
                    SdkEnvironment.sdkState.context,
                    process.processId,
                    process.processUUID
                )
                ProcessManager.deleteProcess(process.processUUID)
            }
            // All UUIDs go into a single request, copied into a list of nullable strings like the
            // one deleteProcess builds.
            val deleteProcessRequests = b_2.processSyncDeletedRequest(SdkEnvironment.sdkState.context, ArrayList<String?>(processesIds))
            deleteProcessRequests.uuid = UUID.randomUUID().toString()
            val iqResponse = ResponseResolver(false)
            val messagingResultLogger =
                ResultLogger(
                    5
                )
            val requestContext =
                RequestContext(
                    deleteProcessRequests,
                    messagingResultLogger,
                    iqResponse
                )
            SipManager.getInstance().addRequest(requestContext)
        }
        // The callback receives the list size, not numberOfEffectedRows. Three processes report 3
        // even if the DAO removed fewer.
        withContext(Dispatchers.Main) {
            callback?.onDeleted(processes.size)
        }
    } catch (e: java.lang.Exception) {
        Logger.e(
            Pair.create("ProcessManager", "deleteProcesses"), e, "MY_BUSINESS_PROCESS",
            "delete process error"
        )
        // Any exception in the block above is reported as error code 4 on the main thread.
        withContext(Dispatchers.Main) {
            callback?.error(MyBusinessError(4, "The synchronization of deleted processes failed", null))
        }
    }
}

/**
 * Runs [deleteProcesses] on [Dispatchers.IO].
 * @param processes list of STWProcess to delete
 */
suspend fun deleteProcessesInBackground(
    processes: ArrayList<STWProcess>?,
    callback: STWProcessDeleteCallback?
) {
    // This moves the DAO and request work off the caller's dispatcher. Callbacks still switch to
    // Main inside deleteProcesses.
    withContext(Dispatchers.IO) {
        deleteProcesses(processes, callback)
    }
}
