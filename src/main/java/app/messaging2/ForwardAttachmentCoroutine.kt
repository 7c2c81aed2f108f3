package app.messaging2

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.Error
import com.dormeren.smartms.lib.core.api_ktx.messages.model.Attachment
import core.SdkEnvironment
import app.di.PreferenceStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sends the text and attachment to each conversation (one after the other, sendMessageRecursive);
 * intent gets the numbers of sends that succeeded and failed. progress: whether the cached
 * attachment file is deleted once the forward is completed.
 */
suspend fun forwardAttachmentToMultipleThreads(
    conversations: List<Int>,
    text: String?,
    attachment: Attachment?,
    progress: Boolean,
    intent: ((Int, Int) -> Unit)?
): Any? {

    // Falls back to 5 when the "max_local_conversations_forward" preference is unset.
    val maximumForwards =
        PreferenceStore.getPreferences(SdkEnvironment.sdkState.context)
            .getInt(5, "max_local_conversations_forward")
    // The limit is inclusive: with the default of 5, five targets are sent and six are refused.
    if (conversations.size <= maximumForwards) {
        // The three leading zeros are the starting arguments of the recursive send.
        return MessagingManager.sendMessageRecursive(
            0,
            0, 0, attachment, text, conversations, intent ?: { _, _ -> }, progress
        )
    }
    val errorMessage =  "You have reached the maximum number of forwards = "+maximumForwards
    STWLoggerHelper.LOGGER.e(Pair.create("MessagingManagerKt", "forwardAttachmentToMultipleThreads"),
        "MESSAGE", errorMessage)
    // Runs on the main thread with no send done: every conversation counts as failed.
    withContext(Dispatchers.Main){
        intent?.invoke(0, conversations.size)
    }
    // Error code 48 carries the limit in its message.
    return ApiResult.Error<Unit>(
        Error(48, errorMessage)
    )

}
