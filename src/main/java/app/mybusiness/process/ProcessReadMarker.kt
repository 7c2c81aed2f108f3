/*
 * Marks a list of processes as read, one at a time, and reports how many read requests succeeded.
 * Each process with unread versions or a due-date notification flag is handled in turn. Its
 * due-date notifications are cleared when flagged and the stored process is reset. Then a read
 * request for its current version is sent, and the result is awaited before the next process
 * starts.
 */
package app.mybusiness.process

import android.content.Context
import android.util.Pair
import app.api.EventBus
import app.flow.ProcessRepository
import com.facebook.imagepipeline.nativecode.b_2
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import com.dormeren.smartms.lib.logger.Logger
import java.util.UUID

class ProcessReadMarker(
    private val appContext: Context,
    private val processes: ArrayList<STWProcess>
) {
    suspend fun markProcessesAsRead(): ApiResult<Int> {
        var success = 0
        for (process in processes) {
            val unreadVersions = process.unreadVersions
            // The set is only used to decide whether the process has anything to clear.
            val notifications = unreadVersions?.split(",")?.toSet()

            // A process with nothing to clear is skipped, and the loop goes on with the next one.
            if ((notifications == null || notifications.isEmpty()) && !process.dueDateNotified && !process.dueDateWillExpireNotified) {
                Logger.d(Pair.create("ProcessManager", "markProcessesAsRead"), "MY_BUSINESS_PROCESS", "unreadVersions is empty")
                continue
            }

            val version = process.currentVersion.toString()
            Logger.d(Pair.create("ProcessManager", "markProcessesAsRead"), "MY_BUSINESS_PROCESS", "currentVersion = $version")

            if (process.dueDateNotified || process.dueDateWillExpireNotified) {
                removeDueDateNotification(appContext, process.processUUID, process.dueDateNotified, process.dueDateWillExpireNotified)
            }

            // The reset happens before the request is sent, so it stays in place even when the
            // read request later fails.
            ProcessRepository.resetProcess(appContext, process.processUUID)
            val request = b_2.processReadRequest(appContext, version.toInt(), process.processUUID)
            // every read request carries a fresh random identifier
            request.uuid = UUID.randomUUID().toString()
            val result = EventBus.requestWithDefaultTimeout(request)
            when (result) {
                is ApiResult.Success<*> -> {
                    success++
                }
                is ApiResult.Error<*> -> {
                    val error = result.error
                    Logger.w(Pair.create("ProcessManager", "markProcessesAsRead"), "MY_BUSINESS_PROCESS", "error = ${error?.message}")
                }
            }
        }

        // Any single success makes the whole call succeed. With three processes where one is
        // skipped, one succeeds and one fails, the result is Success(1). An empty list, all
        // processes skipped or all requests failing gives error 4.
        if (success > 0) {
            return ApiResult.Success(success)
        }

        Logger.w(Pair.create("ProcessManager", "markProcessesAsRead"), "MY_BUSINESS_PROCESS", "Operation Failed")
        return ApiResult.Error(MyBusinessError(4, "Operation Failed"))
    }
}
