/*
 * Decides whether a process is cancelled on the server before it is deleted locally. A process is
 * deleted straight away on Dispatchers.IO if it is not owned or its currentVersion is zero or
 * less. Otherwise a "cancel" owner request carrying that version goes through EventBus first, and
 * deleteProcess runs only after it succeeds. If the cancel fails, its error is returned and the
 * local process is kept.
 */
package app.mybusiness.process

import android.content.Context
import app.api.EventBus
import com.facebook.imagepipeline.nativecode.b_2
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.mybusiness.model.process.STWProcess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.UUID

/**
 * Cancels a specified process and then deletes it.
 */
suspend fun cancelAndDeleteProcess(
    context: Context,
    process: STWProcess
): ApiResult<*> {

    return if (!process.iOwn || process.currentVersion <= 0) // if process is not owned or has wrong version number, it won't be cancelled but deleted
        withContext(Dispatchers.IO) {
            return@withContext deleteProcess(
                context,
                process
            )
        }
    else {
        // Cancel
        val processCancelRequest = b_2.processOwnerRequest(
            context,
            process.processUUID,
            "cancel",
            process.currentVersion
        )
        // Each cancel request is tagged with a fresh random uuid.
        processCancelRequest.uuid = UUID.randomUUID().toString()
        when (val result = EventBus.requestWithDefaultTimeout (processCancelRequest)) {
            is ApiResult.Success<*> -> {
                withContext(Dispatchers.IO) {
                    return@withContext deleteProcess(
                        context,
                        process
                    )
                }
            }
            else -> {
                // The delete step is skipped here, so the process stays in the local database
                // after a failed cancel.
                return ApiResult.Error<String?>((result as ApiResult.Error<String?>).error)
            }
        }

    }
}
