/*
 * Deletes one process from the local database. Only when a row was actually removed does it cancel
 * that process's notification and queue a sync-deleted request on SipManager. It returns the
 * number of deleted rows, and any exception becomes an Error with code 4. cancelAndDeleteProcess
 * calls it on Dispatchers.IO.
 */
package app.mybusiness.process

import android.content.Context
import android.util.Pair
import account.response.ResponseResolver
import app.messaging2.ResultLogger
import app.sip.RequestContext
import app.sip.SipManager
import com.facebook.imagepipeline.nativecode.b_2
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import notification.MyBusinessNotification
import com.dormeren.smartms.lib.logger.Logger
import database.DatabaseProvider
import java.util.UUID

internal suspend fun deleteProcess(
    context: Context,
    process: STWProcess
): ApiResult<Int> {
    Logger.i(
        Pair.create("ProcessManager", "deleteProcess"), "MY_BUSINESS_PROCESS",
        "Start Delete process"
    )
    try {
        val deletedCount = DatabaseProvider.getInstance(context).processDao()
            .deleteProcessesByUUID(listOf(process.processUUID))

        // A count of zero means the process was already gone. Notification and sync are skipped,
        // but Success(0) is still returned.
        if (deletedCount > 0) {
            MyBusinessNotification.cancelNotification(context, process.processId, process.processUUID)
            // The sync request is built from a one-element list holding this process's UUID.
            val deletedContactUUIDs = mutableListOf<String?>(process.processUUID)
            val deleteProcessRequests = b_2.processSyncDeletedRequest(context, deletedContactUUIDs)
            // A fresh random uuid identifies each sync request.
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
            // The request is only queued here. The returned Success reflects the local delete, not
            // the server's response.
            SipManager.getInstance().addRequest(requestContext)
        }
        return ApiResult.Success(deletedCount)
    } catch (e: java.lang.Exception) {
        Logger.e(
            Pair.create("ProcessManager", "deleteProcess"), e, "MY_BUSINESS_PROCESS",
            "delete process error"
        )
        return ApiResult.Error(MyBusinessError(4, "The synchronization of deleted processes failed"))
    }
}
