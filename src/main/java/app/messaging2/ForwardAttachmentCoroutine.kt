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

// TODO add kdoc
suspend fun forwardAttachmentCoroutine(
    conversations: List<E164Number>,
    text: String?,
    attachment: Attachment,
    progress: Boolean,
    intent: suspend (Any?) -> Unit

): Any? {

    // Falls back to 5 when the "max_local_conversations_forward" preference is unset.
    val maximumForwards =
        PreferenceStore.getInstance(SdkEnvironment.sdkState.context)
            .getInt(5, "max_local_conversations_forward")
    // The limit is inclusive: with the default of 5, five targets are sent and six are refused.
    if (conversations.size <= maximumForwards) {
        // The three leading zeros are the starting arguments of the recursive send.
        return MessagingManager.sendMessageRecursive(
            0,
            0, 0, attachment, text, conversations, intent, progress
        )
    }
    val errorMessage =  "You have reached the maximum number of forwards = "+maximumForwards
    STWLoggerHelper.LOGGER.e(Pair.create("MessagingManagerKt", "forwardAttachmentToMultipleThreads"),
        "MESSAGE", errorMessage)
    // Runs on the main thread and gets null, so the caller learns nothing was sent.
    withContext(Dispatchers.Main){
        intent.invoke(null)
    }
    // Error code 48 carries the limit in its message.
    return ApiResult.Error<Unit>(
        Error(48, errorMessage)
    )

}
