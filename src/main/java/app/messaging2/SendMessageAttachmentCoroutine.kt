/*
 * Continues a recursive message send by loading the attachment for a message id through the SDK.
 * When one is found, it hands off to MessagingManager.sendMessageRecursive with the same counts
 * and with actionComplete raised by one. Otherwise it logs a warning and calls the callback
 * directly.
 */
package app.messaging2

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.messages.STWAttachmentApi
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWBaseAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.toAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.model.Attachment
import core.SdkEnvironment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun sendMessageAttachmentCoroutine(
    messageId: Int,
    recipients: List<Int>,
    name: String,
    isDraft: Boolean,
    successCount: Int,
    failedCount: Int,
    sendMessageRecursive: (successCount: Int, failedCount: Int) -> Unit,
    actionComplete: Int
) {
    // The context comes from SdkEnvironment's state, not from a parameter.
    val attachment: STWBaseAttachment? =
        STWAttachmentApi.getAttachmentByMessageId(SdkEnvironment.sdkState.context, messageId)
    // A missing attachment makes this null through the safe call, which leads to the run branch.
    val localAttachment: Attachment? = attachment?.toAttachment()
    localAttachment?.let {
        // The counts pass through unchanged; only actionComplete is incremented.
        MessagingManager.sendMessageRecursive(
            successCount,
            failedCount,
            actionComplete + 1,
            localAttachment,
            name,
            recipients,
            sendMessageRecursive,
            isDraft
        )
    } ?: run {
        // The warning reports both counts, which are the values the callback receives next.
        STWLoggerHelper.LOGGER.w(
            Pair("MessagingManagerKt", "sendMessageRecursive"),
            "MESSAGE",
            "localAttachment is null - failedCount = $failedCount , newSuccessCount = $successCount"
        )
        // When no attachment exists, the step is skipped and the callback gets the unchanged
        // counts on the main thread.
        withContext(Dispatchers.Main) {
            sendMessageRecursive(successCount, failedCount)
        }

    }

}
