/*
 * Starts a video streaming session with the given participants and logs the outcome under the same
 * tag either way. On failure it shows a short toast on the main dispatcher. The error mapping
 * picks a localised text for two known codes and otherwise falls back to the error's own message.
 */
package app.util

import android.content.Context
import android.util.Pair
import android.widget.Toast
import com.dormeren.smartms.R
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.Error
import com.dormeren.smartms.lib.core.api_ktx.call.error.CallError
import com.dormeren.smartms.lib.core.api_ktx.call.STWCallApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun Context.videoStreamingLauncher(
        participants: List<STWRecipient>
) {
    val streamingResult = STWCallApi.startVideoStreamingSession(this, participants)
    when (streamingResult) {
        is ApiResult.Success -> STWLoggerHelper.LOGGER.d(Pair.create("VoipCallUtilKt", "launchVideoStreaming"), "VOIP|VOIP_Channel", "success to launch video streaming ")
        is ApiResult.Error -> {
            val error = streamingResult.error
            STWLoggerHelper.LOGGER.d(Pair.create("VoipCallUtilKt", "launchVideoStreaming"), "VOIP|VOIP_Channel", "launch video streaming failed with error : ${error?.message} ")
            // The toast is built and shown on the main dispatcher because the suspending caller
            // may be on a background thread; a null error shows nothing.
            error?.let { withContext(Dispatchers.Main) { showStreamingError(this@videoStreamingLauncher, it) } }
        }
    }
}

/**
 * Tells the user why the stream did not start: the busy camera and the session already in progress
 * get the texts launchVideoStreaming shows for them; other errors show their own message, if any.
 */
private fun showStreamingError(context: Context, error: Error) {
    // A null result, meaning an unmapped code whose message is null, returns before any toast is
    // made.
    val text = when (error.code) {
        CallError.ErrorCode.CAMERA_NOT_AVAILABLE -> context.getString(R.string.camera_already_in_use)
        CallError.ErrorCode.USER_IS_ALREADY_IN_SESSION -> context.getString(R.string.voip_already_in_call)
        else -> error.message
    } ?: return
    Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
}
