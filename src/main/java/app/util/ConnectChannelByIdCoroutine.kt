/*
 * Connects to a channel by its numeric id through STWCallApi and delivers the outcome to a
 * CompletionCallback on the main dispatcher. A success is logged and its non-null data goes to
 * CallCompletionContinuation. An error's non-null error object goes to CallErrorContinuation. When
 * the payload on either branch is null, nothing is sent to the callback from here.
 */
package app.util

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api.call.CompletionCallback
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * coroutine to connect to a channel via link using @param channelId,
 * the result is passed to @param callback on the main thread
 */
suspend fun connectChannelByIdCoroutine(
    context: Context,
    channelId: Int,
    callback: CompletionCallback
) {
    // The API call runs on the caller's dispatcher; only the hand-off to the callback switches to
    // Main.
    when (val response = STWCallApi.connectToChannelViaLink(context, channelId)) {
        is ApiResult.Success -> {
            STWLoggerHelper.LOGGER.d(Pair.create("VoipCallUtilKt", "connectToChannelViaLink"), "VOIP", "result = ${response.data}")
            // Null data skips the main-thread hop entirely, so the callback receives no result.
            response.data?.let { vCall ->
                withContext(Dispatchers.Main, CallCompletionContinuation(callback, vCall, null) as suspend CoroutineScope.() -> Unit)
            }
        }
        is ApiResult.Error -> {
            // A null error likewise leaves the callback without any notification.
            response.error?.let { error ->
                withContext(Dispatchers.Main, CallErrorContinuation(callback, error, null) as suspend CoroutineScope.() -> Unit)
            }
        }
    }
}
