package app.mybusiness.process

import android.content.Context
import android.util.Pair
import app.callbacks.CallbackDispatcher
import app.mybusiness.ProcessForwardManager
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.STWForwardProcessCallback
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.logger.Logger
import database.DatabaseProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reports failures through the callback on the Main dispatcher, while the success path hands the
 * callback to ProcessForwardManager wrapped in a CallbackDispatcher.
 */
suspend fun forwardProcess(
    context: Context,
    processUUID: String,
    callback: STWForwardProcessCallback
) {
    if (processUUID.isEmpty()) {
        Logger.w(Pair.create("ProcessManager", "forwardProcess"), "MY_BUSINESS_PROCESS", "processUUID is empty")
        withContext(Dispatchers.Main) { // Ensure the calling thread is the Main
            callback.error(MyBusinessError(MyBusinessError.ErrorCode.INVALID_PARAMS, "processUUID is empty or unknown"))
        }
        return
    }

    // Reads the process from the local database, not the notification cache, so forwarding depends
    // on a persisted row.
    val processItem = DatabaseProvider.getInstance(context).processDao().getProcess(processUUID)

    // A missing row is reported as INVALID_PARAMS, the same code as an empty UUID, so callers
    // cannot tell the two apart.
    if (processItem == null) {
        Logger.w(Pair.create("ProcessManager", "forwardProcess"), "MY_BUSINESS_PROCESS", "processItem is null")
        withContext(Dispatchers.Main) { // Ensure the calling thread is the Main
            callback.error(MyBusinessError(MyBusinessError.ErrorCode.INVALID_PARAMS, "processUUID is empty or unknown"))
        }
    } else {
        // Only completed processes (tab 3) can be forwarded
        if (3 != processItem.tab) {
            Logger.w(
                Pair.create("ProcessManager", "forwardProcess"),
                "MY_BUSINESS_PROCESS",
                "Cannot forward process not completed"
            )
            withContext(Dispatchers.Main) { // Ensure the calling thread is the Main
                callback.error(MyBusinessError(MyBusinessError.ErrorCode.ILLEGAL_STATE, "Cannot forward process not completed"))
            }
        } else {
            // This branch does not switch to Main; any thread handling is left to the
            // CallbackDispatcher built with mode 2.
            ProcessForwardManager.getInstance().prepareForwardProcess(
                processUUID,
                CallbackDispatcher(callback, 2)
            )
        }
    }
}
