/*
 * Asks for the lead (ownership) of a process. Checks run in a fixed order: network connectivity,
 * the process row in the local database, that the process has started, then the ownership flags.
 * The first check that fails returns ApiResult.Error and sends nothing. If all pass, an owner
 * request is built with the process's current version and sent over the event bus.
 */
package app.mybusiness.process

import app.api.EventBus
import android.content.Context
import android.util.Pair
import com.facebook.imagepipeline.nativecode.b_2
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.MyBusinessError
import com.dormeren.smartms.lib.logger.Logger
import device2.NetworkManager
import database.DatabaseProvider
import java.util.UUID

suspend fun takeTheLead(context: Context, processUUID: String): ApiResult<Any?> {
    if (!NetworkManager.isConnected()) {
        Logger.w(Pair.create("ProcessManager", "takeTheLead"), "MY_BUSINESS_PROCESS", "Network unavailable!")
        return ApiResult.Error(MyBusinessError(3, "Network connection unavailable"))
    }

    val processItem = DatabaseProvider.getInstance(context).processDao()
        .getProcess(processUUID) ?: run {
        Logger.w(Pair.create("ProcessManager", "takeTheLead"), "MY_BUSINESS_PROCESS", "process is null")
        return ApiResult.Error(MyBusinessError(1, "Process not found!"))
    }

    // A currentVersion of 0 or less counts as not started. The same version is passed into the
    // owner request below.
    if (processItem.currentVersion < 1) {
        Logger.w(Pair.create("ProcessManager", "takeTheLead"), "MY_BUSINESS_PROCESS", "Process not started yet!")
        return ApiResult.Error(MyBusinessError(5, "Cannot take the lead on process not started yet"))
    }

    // Only an owned process is refused here. Example: owned=1, iOwn=0, iAmInitiator=1 passes
    // through to the request, and so does owned=0 whatever the other flags are.
    if (processItem.owned == 1) {
        if (processItem.iOwn == 1) {
            Logger.i(
                Pair.create("ProcessManager", "takeTheLead"),
                "MY_BUSINESS_PROCESS",
                "User is already the owner of the process"
            )
            return ApiResult.Error(MyBusinessError(5, "User is already the owner of the process"))
        } else if (processItem.iAmInitiator == 0) {
            Logger.w(
                Pair.create("ProcessManager", "takeTheLead"),
                "MY_BUSINESS_PROCESS",
                "Process is already owned by another user"
            )
            return ApiResult.Error(MyBusinessError(5, "The lead was taken by other user"))
        }
    }

    // Each request gets a fresh random id
    val myBusinessRequest = b_2.processOwnerRequest(context, processUUID, "request", processItem.currentVersion).apply {
        uuid = UUID.randomUUID().toString()
    }

    return when (val result = EventBus.requestWithDefaultTimeout(myBusinessRequest) as ApiResult<*>) {
        is ApiResult.Success<*> -> {
            Logger.i(
                Pair.create("ProcessManager", "takeTheLead"),
                "MY_BUSINESS_PROCESS",
                "Take the lead request successfully sent"
            )
            // The server's success payload is dropped, so callers always receive an empty string
            // on success.
            ApiResult.Success("")
        }
        is ApiResult.Error<*> -> {
            Logger.w(
                    Pair.create("ProcessManager", "takeTheLead"),
                    "MY_BUSINESS_PROCESS",
                    "Take the lead request error: ${result.error?.message}"
                )
                // The error object is passed on as is, and it may be null, since it is read above
                // with a safe call.
                ApiResult.Error(result.error)
        }
    }
}
