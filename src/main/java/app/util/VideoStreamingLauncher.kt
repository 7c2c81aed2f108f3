package app.util

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun Context.videoStreamingLauncher(
        participants: List<String>
) {
    val streamingResult = STWCallApi.startVideoStreamingSession(this, participants)
    // Success is only logged; nothing is shown to the user.
    when (streamingResult) {
        is ApiResult.Success -> STWLoggerHelper.LOGGER.d(Pair.create("VoipCallUtilKt", "launchVideoStreaming"), "VOIP|VOIP_Channel", "success to launch video streaming ")
        is ApiResult.Error -> {
            val error = streamingResult.error
            STWLoggerHelper.LOGGER.d(Pair.create("VoipCallUtilKt", "launchVideoStreaming"), "VOIP|VOIP_Channel", "launch video streaming failed with error : ${error?.message} ")
            // Errors with a null error object are logged but not shown; showing switches to the
            // main thread because it touches the UI.
            error?.let { withContext(Dispatchers.Main) { showStreamingError(this@videoStreamingLauncher, it) } }
        }
    }
}
