/*
 * Extends the repeat cycle of a process. It loads the process through ProcessRepository, requires
 * a parent process id and a parent creation date, and builds a request from them. The request is
 * sent through EventBus with the default timeout. Validation failures return ApiResult.Error
 * without sending anything, and the request's own result is logged and returned unchanged.
 */
package app.mybusiness.process

import android.content.Context
import android.util.Pair
import app.api.EventBus
import app.flow.ProcessRepository
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import com.dormeren.smartms.lib.logger.Logger

/**
 * Extends the repeat cycle of a process instance.
 *
 * @param processUUID UUID of the process to extend.
 * @param context Android context used to load the process and build the request.
 * @return [ApiResult.Success] if extended successfully, [ApiResult.Error] containing [MyBusinessError]
 *   with codes: 1 (missing UUID or original parent), 5 (process not found), or the error of the request.
 */
suspend fun extendRepeatProcessCycle(processUUID: String, context: Context): ApiResult<*> {
    if (processUUID.isEmpty()) {
        Logger.w(Pair.create("ProcessManager", "renewRepeatProcessCycle"), "MY_BUSINESS_PROCESS", "processUUID is empty")
        return ApiResult.Error<Nothing>(MyBusinessError(1, "processUUID is empty !"))
    }
    val processItem: STWProcess? = ProcessRepository.getProcess(context, processUUID)
    if (processItem == null) {
        Logger.w(Pair.create("ProcessManager", "renewRepeatProcessCycle"), "MY_BUSINESS_PROCESS", "processItem is null")
        return ApiResult.Error<Nothing>(MyBusinessError(5, "Process not found!"))
    }
    // A null or empty parent id or creation date is treated the same way, and both cases return
    // code 1 with the same message.
    val originalParentProcessUuid = processItem.parentProcessId ?: ""
    val parentCreationDate = processItem.parentCreationDate ?: ""
    if (originalParentProcessUuid.isEmpty()) {
        Logger.w(Pair.create("ProcessManager", "renewRepeatProcessCycle"), "MY_BUSINESS_PROCESS", "processUUID is null!")
        return ApiResult.Error<Nothing>(
            MyBusinessError(
                1,
                "Process have no original parent!"
            )
        )
    }
    if (parentCreationDate.isEmpty()) {
        Logger.w(Pair.create("ProcessManager", "renewRepeatProcessCycle"), "MY_BUSINESS_PROCESS", "parent creation date is null !")
        return ApiResult.Error<Nothing>(
            MyBusinessError(
                1,
                "Process have no original parent!"
            )
        )
    }
    // The argument order is the parent process UUID, then this process's UUID, then the parent
    // creation date.
    val request = com.facebook.imagepipeline.nativecode.b_2.extendRepeatRequest(
        context, originalParentProcessUuid, processUUID,
        parentCreationDate
    )
    // The cast is not checked against the type parameter. A result that is neither Success nor
    // Error matches no branch below, so it is returned without a log line.
    val result = EventBus.requestWithDefaultTimeout(request) as ApiResult<*>
    when (result) {
        is ApiResult.Success<*> -> Logger.i(
            Pair.create("ProcessManager", "renewRepeatProcessCycle"), "MY_BUSINESS|SIP",
            "process successfully extended"
        )
        is ApiResult.Error<*> -> Logger.w(
            Pair.create("ProcessManager", "sendProcessExtendRepeatRequest"), "MY_BUSINESS|SIP",
            "process extend with error : ${result.error}"
        )
    }
    return result
}
