/*
 * Marks each given process as read on the server and locally, and reports how many read requests
 * succeeded. For each process it may queue a due-date read request, then resets fields on the
 * stored entity and updates the unread count in PropertyManager. Last, it awaits a read request
 * for the process's current version. Processes are handled strictly one after another, because
 * each ProcessManager.request call is awaited before the loop moves on.
 */
package com.dormeren.smartms.lib.core.internal_ktx.mybusiness

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import app.sip.SipManager
import com.dormeren.smartms.lib.logger.Logger
import ef.MessageSendRequest
import ff.ResponseParser
import database.DatabaseProvider
import app.util.StringUtils
import pc.PropertyManager
import qf.SipMessageFactory
import qe.ResponseHandler
import java.util.UUID

suspend fun Context.markProcessesAsRead(processes: List<STWProcess>): ApiResult<Int> {
    // Counts only read requests that came back as Success; skipped processes and failed requests
    // do not add to it.
    var nbRequest = 0
    for (process in processes) {
        val unreadVersions = process.unreadVersions?.split(",")?.toList()
        // A process is skipped only when it has no unread versions and neither due-date flag is
        // set; one due-date flag alone is enough to go on.
        if (unreadVersions.isNullOrEmpty() && !process.dueDateNotified && !process.dueDateWillExpireNotified) {
            Logger.d(Pair.create("ProcessManager", "markProcessesAsRead"), "MY_BUSINESS_PROCESS", "unreadVersions is empty")
            continue
        }
        val currentVersion = process.currentVersion.toString()
        Logger.d(
            Pair.create("ProcessManager", "markProcessesAsRead"),
            "MY_BUSINESS_PROCESS", "currentVersion = $currentVersion"
        )
        //Update the process due date read
        if (process.dueDateNotified || process.dueDateWillExpireNotified) {
            val processUUID = process.processUUID
            val dueDateNotified = process.dueDateNotified
            val dueDateWillExpireNotified = process.dueDateWillExpireNotified
            // An empty processUUID only logs a warning here; the function still goes on to the
            // database update and the read request below.
            if (StringUtils.isEmpty(processUUID)) {
                Logger.w(
                    Pair.create("MBSyncManager", "syncProcessDueDateReadRequest"),
                    "MY_BUSINESS|SIP", "processUUID is null"
                )
            } else {
                val dueDateRequest = SipMessageFactory.buildDueDateReadRequest(
                    this,
                    processUUID!!,
                    dueDateNotified,
                    dueDateWillExpireNotified
                )
                // Each request gets its own random requestId.
                dueDateRequest.requestId = UUID.randomUUID().toString()
                val parser = ResponseParser()
                // The due-date request is queued with its own handler and parser and is not
                // awaited, so its outcome never changes nbRequest or the returned result.
                SipManager.getInstance().addRequest(
                    MessageSendRequest(dueDateRequest, ResponseHandler(), parser)
                )
            }
        }
        val processEntity =
            DatabaseProvider.getInstance(this).processDao().getProcess(process.processUUID)
        // The local update runs before the server read request and whatever that request returns;
        // a process missing from the database skips it without error.
        processEntity?.let {
            it.propertyVersionsAndChildrenNotificationMsgsIDs = ""
            it.unreadChildUnreadMessage = 0
            it.processHasUnreadMessage = 1
            it.currentVersionHasUnreadMessage = 1
            DatabaseProvider.getInstance(this)
                .processDao().update(it)
            PropertyManager.getInstance().setProcessUnreadMessagesCount(it.processUUID.toString(), it.id)
        }
        val sipRequest =
            SipMessageFactory.buildReadRequest(this, currentVersion.toInt(), process.processUUID!!)
        sipRequest.requestId = UUID.randomUUID().toString()
        // Suspends until ProcessManager.request returns, so the next process starts only after
        // this one's read request has finished.
        val apiResult = ProcessManager.request(
            10000L,
            sipRequest
        )
        when (apiResult) {
            is ApiResult.Success -> {
                nbRequest++
            }
            is ApiResult.Error -> {
                Logger.w(
                    Pair.create("ProcessManager", "markProcessesAsRead"),
                    "MY_BUSINESS_PROCESS", "error = ${apiResult.error?.message}"
                )
            }
        }
    }
    // For example, three processes where one is skipped, one request succeeds and one fails give
    // Success(1); an empty list, or a list where every process is skipped or fails, gives an Error
    // with code 4.
    return if (nbRequest > 0) {
        ApiResult.Success(nbRequest)
    } else {
        Logger.w(
            Pair.create("ProcessManager", "markProcessesAsRead"),
            "MY_BUSINESS_PROCESS", "Operation Failed"
        )
        ApiResult.Error(
            MyBusinessError(
                4,
                "Operation Failed"
            )
        )
    }
}
