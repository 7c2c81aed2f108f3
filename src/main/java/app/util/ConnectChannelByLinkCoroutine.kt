/*
 * Connects to a channel from a link string through STWCallApi and reports to a CompletionCallback
 * on the main dispatcher. A non-null success result goes to CallCompletionContinuation2, and a
 * non-null error goes to CallErrorContinuation2.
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
 * Takes a link string instead of a channel id; otherwise the control flow follows
 * connectChannelByIdCoroutine.
 */
suspend fun connectChannelByLinkCoroutine(context: Context, link: String, callback: CompletionCallback) {
    // The request runs on the caller's dispatcher, and only the callback delivery moves to Main.
    when (val response = STWCallApi.connectToChannelViaLink(context, link)) {
        is ApiResult.Success -> {
            STWLoggerHelper.LOGGER.d(Pair.create("VoipCallUtilKt", "connectToChannelViaLink"), "VOIP", "result = ${response.data}")
            // When the success data is null, the callback is never reached.
            response.data?.let { vCall ->
                withContext(Dispatchers.Main, CallCompletionContinuation2(callback, vCall, null) as suspend CoroutineScope.() -> Unit)
            }
        }
        is ApiResult.Error -> {
            // A null error is dropped in the same way, so the callback hears nothing.
            response.error?.let { error ->
                withContext(Dispatchers.Main, CallErrorContinuation2(callback, error, null) as suspend CoroutineScope.() -> Unit)
            }
        }
    }
}
