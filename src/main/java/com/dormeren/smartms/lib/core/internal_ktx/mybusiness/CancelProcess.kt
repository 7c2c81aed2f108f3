/*
 * Validates a request to cancel a stored process and sends it down one of two paths, reporting
 * each rejection to onError on the main dispatcher. The process row is read from processDao, and
 * it can be cancelled only when syncInProgress is exactly 0; a null or non-zero value falls
 * through to the sync-in-progress error at the end. A scheduled process whose time is still ahead
 * is cancelled through cancelProcessRequest within a ten-second limit. Any other process must pass
 * ownership and version checks before a "cancel" step is sent through WakeLockManager, and
 * CancelProcessCallback reports the outcome.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness

import android.content.Context
import android.util.Pair

import com.dormeren.smartms.lib.core.api.mybusiness.STWProcessManager
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import app.sip.SipManager
import com.dormeren.smartms.lib.logger.Logger

import app.media.WakeLockManager

import database.DatabaseProvider

import org.json.JSONObject

import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

internal suspend fun cancelProcess(
    processUUID: String,
    context: Context,
    onError: ((e: MyBusinessError) -> Unit)?,
    processName: String?,
    values: JSONObject?,
    onSuccess: (() -> Unit)?
) {

    // An empty UUID is rejected before the database is touched.
    if (processUUID.isEmpty()) {
        Logger.w(
            Pair.create("ProcessManager", "cancelProcess"),
            "MY_BUSINESS_PROCESS",
            "processUUID is empty"
        )
        withContext(Dispatchers.Main) {
            cancelProcessEmptyUuidError(onError)
        }
        return
    }
    val db = DatabaseProvider.getInstance(context).processDao()
    val processItem = db.getProcess(processUUID)
    if (processItem == null) {
        Logger.w(
            Pair.create("ProcessManager", "cancelProcess"),
            "MY_BUSINESS_PROCESS",
            "processItem is null"
        )
        withContext(Dispatchers.Main) {
            onError?.invoke(MyBusinessError(1, "Process not found!", null))
        }
        return
    }
    // Both a null and a non-zero syncInProgress skip this block.
    if (processItem.syncInProgress != null && processItem.syncInProgress == 0) {

        // A scheduled process whose time has not come yet is cancelled within a time limit
        if (processItem.scheduled == 1 && processItem.scheduledDate?.isNotEmpty() == true) {
            // The text is read as epoch milliseconds because it is compared with
            // currentTimeMillis. A value that is not numeric makes toLong throw.
            val scheduledTime = processItem.scheduledDate!!.toLong()
            // A time equal to now still counts as pending. A time already past falls through to
            // the ordinary cancel path below.
            if (scheduledTime >= System.currentTimeMillis()) {
                Logger.i(
                    Pair.create("ProcessManager", "cancelProcess"),
                    "MY_BUSINESS_PROCESS",
                    "The process is scheduled "
                )
                // The GUID is created here so that the same request can be removed from the SIP
                // queue if it times out.
                val requestGuid = UUID.randomUUID().toString()
                try {
                    // If cancelProcessRequest has not returned after 10000 ms, the block is
                    // cancelled and the catch below runs.
                    withTimeout(10000L) {
                        cancelProcessRequest(
                            context,
                            requestGuid,
                            processUUID,
                            onSuccess,
                            processItem,
                            onError
                        )
                    }

                } catch (t: TimeoutCancellationException) {
                    Logger.w(
                        Pair.create("ProcessManager", "cancelProcess"),
                        "MY_BUSINESS_PROCESS",
                        "Sending request timeout"
                    )
                    // Removing the request keeps a timed-out cancel from staying in the queue.
                    SipManager.getInstance().removeRequestFromQueue(requestGuid)
                    withContext(Dispatchers.Main) {
                        cancelProcessTimeoutError(onError)
                    }

                }
                // A pending scheduled process returns here whatever the outcome, so the ownership
                // and version checks below never apply to it.
                return
            }
        }

        // Only iOwn == 0 is rejected; any other value passes.
        if (processItem.iOwn == 0) {
            Logger.w(
                Pair.create("ProcessManager", "cancelProcess"),
                "MY_BUSINESS_PROCESS",
                "Ignore cancel process since process not owned by user"
            )
            withContext(Dispatchers.Main) {
                cancelProcessNotOwnerError(onError)
            }
            return
        }

        // A currentVersion of 0 or below means the process has not started.
        if (processItem.currentVersion < 1) {
            Logger.w(
                Pair.create("ProcessManager", "cancelProcess"),
                "MY_BUSINESS_PROCESS",
                "Process not started yet!"
            )
            withContext(Dispatchers.Main)
            {
                cancelProcessNotStartedError(onError)
            }
            return
        }

        // A non-empty processName renames the stored process before the cancel step goes out. A
        // null or empty name leaves the label as it is.
        if (processName?.isNotEmpty() == true) {
            processItem.label = processName
            DatabaseProvider.getInstance(context).processDao().update(processItem)
        }
        val task = CancelProcessCallback(onError, onSuccess)
        // When values is null, the stored data JSON of the process is sent instead.
        val data = values ?: STWProcessManager.getInstance().getProcessDataJson(context, processUUID)
        // The result arrives later through CancelProcessCallback, which does not switch to the
        // main dispatcher.
        WakeLockManager(context, task).sendNewProcessStepWithRecipients("cancel", processUUID, data.toString(), null)
        return
    }
    Logger.i(
        Pair.create("ProcessManager", "cancelProcess"),
        "MY_BUSINESS_PROCESS",
        "ignore cancel : process item is sync true"
    )
    withContext(Dispatchers.Main) {
        cancelProcessSyncInProgressError(onError)
    }

}
