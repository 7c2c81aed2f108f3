/*
 * Sends a ProcessSyncLastRepeatRead request for one process over the event bus and hands back the
 * bus's result. Two checks come first: the UUID must be non-empty and the process must be known to
 * NotificationHelper. Either failing returns ApiResult.Error with code 1 and sends nothing.
 * Otherwise the request's own Success or Error is logged and returned unchanged.
 */
package app.mybusiness.process

import app.api.EventBus
import android.content.Context
import android.util.Pair
import app.sip.request.MyBusinessRequest
import com.facebook.imagepipeline.nativecode.b_2
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.data.provider.NotificationHelper
import com.dormeren.smartms.lib.logger.Logger

suspend fun syncLastRepeatProcess(processUUID: String, context: Context): ApiResult<*> {

    if (processUUID.isEmpty()) {
        Logger.w(Pair.create("ProcessManager", "syncLastRepeatProcess"), "MY_BUSINESS_PROCESS", "processUUID is empty")
        return ApiResult.Error<Nothing>(MyBusinessError(1, "processUUID is empty !"))
    }

    // A missing process leaves through the run block's non-local return, so no request goes out.
    val processItem = NotificationHelper.getInstance().getProcessByUuid(processUUID)
        ?: run {
            Logger.w(Pair.create("ProcessManager", "syncLastRepeatProcess"), "MY_BUSINESS_PROCESS", "processItem is null")
            return ApiResult.Error<Nothing>(MyBusinessError(1, "Process not found!"))
        }

    // The UUID travels in the body under LastRepeatProcessId. If the bus returns anything other
    // than an ApiResult, the cast throws ClassCastException instead of producing an Error.
    return when (val result =
        EventBus.requestWithDefaultTimeout(MyBusinessRequest(context, b_2.serviceRequestHeaders("ProcessSyncLastRepeatRead") as Map<String, Any?>, hashMapOf("LastRepeatProcessId" to processUUID))) as ApiResult<*>) {
        is ApiResult.Success<*> -> {
            Logger.i(
                Pair.create("ProcessManager", "syncLastRepeatProcess"),
                "MY_BUSINESS|SIP",
                "process sync last repeat read successfully sync"
            )
            result
        }
        is ApiResult.Error<*> -> {
            Logger.w(
                Pair.create("ProcessManager", "sendProcessSyncLastRepeatReadRequest"),
                "MY_BUSINESS|SIP",
                "process sync last repeat read failed to sync with error : ${result.error}"
            )
            result
        }
    }
}
