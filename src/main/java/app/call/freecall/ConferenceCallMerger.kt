/*
 * Merges the current session through the view model's parent and reports the outcome through
 * callbacks. A non-null call result passes its session identifier to onSessionReady, a null result
 * is only logged as a warning, and an error's code, when present, goes to onError.
 */
package app.call.freecall

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.network.voip.STWVCall

class ConferenceCallMerger(
    private val viewModel: ComponentHolder,
    private val context: Context,
    private val sessionId: String,
    private val onSessionReady: (String) -> Unit,
    private val onError: (Int) -> Unit
) {
    /**
     * Merges the given session and reports the resulting session identifier,
     * or the error code when the merge fails
     */
    suspend fun merge() {
        // Any result other than Success is cast to ApiResult.Error, so another subtype would throw
        // here. An error with no error object or code invokes neither callback.
        when (val mergeSessions = viewModel.parent.mergeSessions(context, sessionId)) {
            is ApiResult.Success -> {
                mergeSessions.data?.let {
                    onSessionReady((it as STWVCall).sessionIdentifier)
                } ?: run {
                    STWLoggerHelper.LOGGER.w(
                        Pair.create("LiveCallViewModel", "merge"),
                        AUDIO_FREE_CALL,
                        " conf call is null"
                    )
                }
            }
            else -> (mergeSessions as ApiResult.Error<STWVCall>).error?.code?.let(onError)
        }
    }

    companion object {
        @Suppress("SpellCheckingInspection")
        internal const val AUDIO_FREE_CALL = "AUDIO_FREE_CALL"
    }
}
