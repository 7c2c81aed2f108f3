/*
 * Calls STWCallApi.connectToChannel with the id and video flag from a suspending run(), then
 * reports the outcome to the CompletionCallback on the main dispatcher. The API call runs in the
 * caller's coroutine context; only the callback hop switches threads.
 */
package app.util

import android.content.Context
import com.dormeren.smartms.lib.core.api.call.CallError
import com.dormeren.smartms.lib.core.api.call.CompletionCallback
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ConnectToChannelCoroutine(private val context: Context,
                                private val id: Long,
                                private val hasVideo: Boolean,
                                private val callback: CompletionCallback) {
  suspend fun run() {
    val result = STWCallApi.connectToChannel(context, id, hasVideo)
    // A success whose data is null, or an error whose error field is null, reaches neither
    // callback method.
    when (result) {
      is ApiResult.Success<*> -> (result.data as STWVCall?)?.let {
        withContext(Dispatchers.Main) {
          callback.onCompletion(it)
        }
      }
      is ApiResult.Error<*> -> result.error?.let {
        withContext(Dispatchers.Main) {
          callback.onError(CallError(it.code, it.message))
        }
      }
    }
  }
}
