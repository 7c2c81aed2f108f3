/*
 * Sends a stop-repeat request for a process and waits for the answer through EventBus with the
 * default timeout. The process must first be found in the local process DAO. If it has a non-empty
 * parentProcessId, the request targets the parent instead. Headers come from the shared builder
 * plus a fresh requestid, and the body holds only ProcessId. The outcome is returned as
 * Success("") or as an Error wrapping a MyBusinessError.
 */
package app.mybusiness.process

import android.content.Context
import android.util.Pair
import app.sip.request.MyBusinessRequest
import app.api.EventBus
import com.facebook.imagepipeline.nativecode.b_2
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.logger.Logger
import database.DatabaseProvider
import java.util.HashMap
import java.util.UUID

/**
 * Sends a stop repeat request for [processUUID], or for its parent process when it has one.
 *
 * @return [ApiResult.Success] that contains an empty string or [ApiResult.Error] when an error occurred.
 */
suspend fun cancelRepeatProcess(processUUID: String, context: Context): ApiResult<String> {
    // An empty UUID is rejected before the database is touched.
    if (processUUID.isEmpty()) {
        Logger.w(
            Pair.create("ProcessManager", "cancelRepeat"),
            "MY_BUSINESS_PROCESS",
            "processUUID is empty"
        )
        return ApiResult.Error(MyBusinessError(1, "processUUID is empty"))
    }

    var processId = processUUID

    val currentProcess =
        DatabaseProvider.getInstance(context).processDao().getProcess(processId)
    // A process missing from the local database yields an error, and no request is sent.
    if (currentProcess != null) {
        val parentProcessId = currentProcess.parentProcessId

        // A null or empty parent keeps the original id. For example, child "c1" with parent "p1"
        // sends ProcessId "p1".
        if (!parentProcessId.isNullOrEmpty()) {
            // Update processId to its parentProcessId
            processId = parentProcessId
        }
    } else {
        Logger.w(Pair.create("ProcessManager", "cancelRepeat"), "MY_BUSINESS_PROCESS", "Process is null")
        return ApiResult.Error(MyBusinessError(1, "Process not found!"))
    }

    val requestId = UUID.randomUUID().toString()
    val headers = b_2.serviceRequestHeaders("ProcessCancelRepeat")
    // Set after the shared headers are built, so this request id replaces any requestid key they
    // already hold.
    headers["requestid"] = requestId
    val body = HashMap<String, String>()
    body["ProcessId"] = processId

    // The cast matches the HashMap<String, String> type that MyBusinessRequest takes.
    @Suppress("UNCHECKED_CAST")
    val stopRepeatRequest = MyBusinessRequest(context, headers as HashMap<String, String>, body)

    when (val statusResult = EventBus.requestWithDefaultTimeout(stopRepeatRequest)) {
        is ApiResult.Success<*> -> {
            Logger.i(
                Pair.create("ProcessManager", "stopRepeat"),
                "MY_BUSINESS_PROCESS",
                "Stop repeat process request successfully sent"
            )
            return ApiResult.Success("")
        }

        else -> {
            // Any non-Success result is treated as ApiResult.Error to read its error payload.
            val error = (statusResult as ApiResult.Error<String?>).error
            Logger.w(
                Pair.create("ProcessManager", "stopRepeat"),
                "MY_BUSINESS_PROCESS",
                "An error occurred while sending stop repeat process request!"
            )

            // The code and message are copied from the server error. A null error becomes code 3
            // with no message.
            return if (error != null) {
                ApiResult.Error(
                    MyBusinessError(
                        error.code,
                        error.message,
                        null
                    )
                )
            } else {
                ApiResult.Error(MyBusinessError(3, null, null))
            }

        }
    }
}
