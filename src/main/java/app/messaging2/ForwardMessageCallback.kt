/*
 * Handles the outcome of forwarding to one recipient in a recursive forward chain. Each completion
 * or error increments the matching count, reports both counts to the forwarded callback on the
 * main dispatcher through RetryMessageCoroutine, and asks MessagingManager.sendMessageRecursive to
 * go on at index + 1. The counts are fixed constructor values, so a step passes new values forward
 * instead of changing them.
 */
package app.messaging2

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.messages.callback.CompletionCallback
import com.dormeren.smartms.lib.core.api_ktx.messages.model.Attachment
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError
import core.SdkEnvironment
import database.DatabaseProvider
import com.dormeren.smartms.lib.core.data.db.room.dao.getMessageById
import kotlinx.coroutines.launch

class ForwardMessageCallback(
    private val successCount: Int,
    private val failedCount: Int,
    private val index: Int,
    private val attachment: Attachment?,
    private val text: String?,
    private val recipients: List<Int>,
    private val forwarded: (Int, Int) -> Unit,
    private val forwardFlag: Boolean
) : CompletionCallback {

    /**
     * integer is the id of the sent message; it is logged and, for the first attachment send, used
     * to look up the stored attachment.
     */
    override fun completion(integer: Int?) {
        STWLoggerHelper.LOGGER.d(
            Pair.create("MessagingManagerKt", "sendMessageRecursive"),
            "MESSAGE",
            "message id $integer has been forwarded successfully "
        )

        // Computed once and used for both the report and the next step, so both see the same
        // count; for example, successCount 2 becomes 3.
        val newSuccessCount = successCount + 1

        // The report is launched on the application scope and not awaited, so it may run after the
        // next send has already started.
        SdkEnvironment.mApplicationCoroutineScope.launch {
            RetryMessageCoroutine(forwarded, newSuccessCount, failedCount).run()
        }

        STWLoggerHelper.LOGGER.w(
            Pair.create(
                "MessagingManagerKt",
                "sendMessageRecursive"
            ), "MESSAGE",
            "failedCount = $failedCount  newSuccessCount = $newSuccessCount index = $index"
        )

        // The first successful send of an attachment goes on with the attachment stored for the
        // new message id instead of recursing directly; with a null id nothing continues.
        if (index == 0 && attachment != null) {
            integer?.let {
                SdkEnvironment.mApplicationCoroutineScope.launch {
                    // The other conversations get the attachment stored with the sent message, so
                    // the file is not uploaded again (as forwardAttachmentIdToMultipleThreads).
                    val sentAttachmentId = DatabaseProvider.getInstance(SdkEnvironment.sdkState.context).messageDao().getMessageById(it)?.refAttachmentId
                    // If the sent message is not found or has no stored attachment id, the
                    // original attachment is kept.
                    val storedAttachment = (if (sentAttachmentId != null) LoadAttachmentCoroutine(sentAttachmentId) else null) ?: attachment
                    // Runs inside the launched coroutine, so the next send starts only after the
                    // database read returns.
                    MessagingManager.sendMessageRecursive(newSuccessCount, failedCount, index + 1, storedAttachment, text, recipients, forwarded, forwardFlag)
                }
            }
        } else {
            MessagingManager.sendMessageRecursive(
                newSuccessCount,
                failedCount,
                index + 1,
                attachment,
                text,
                recipients,
                forwarded,
                forwardFlag
            )
        }
    }

    override fun error(error: MessagingError) {
        STWLoggerHelper.LOGGER.w(
            Pair.create(
                "MessagingManagerKt",
                "sendMessageRecursive"
            ), "MESSAGE", "error occurs when trying to forward message: " + error.message
        )

        // Every failure is reported and the remaining recipients are still tried.
        if (index >= 0) {
            // Only the failed count grows and successCount is passed on unchanged; for example, 3
            // successes and 1 failure become 3 and 2.
            val newFailedCount = failedCount + 1

            SdkEnvironment.mApplicationCoroutineScope.launch {
                RetryMessageCoroutine(
                    forwarded,
                    successCount,
                    newFailedCount
                ).run()
            }

            STWLoggerHelper.LOGGER.w(
                Pair.create(
                    "MessagingManagerKt",
                    "sendMessageRecursive"
                ),
                "MESSAGE",
                "newFailedCount = $newFailedCount  successCount = $successCount index = $index"
            )

            // Failures continue with the next recipient, carrying the incremented
            // failed count.
            MessagingManager.sendMessageRecursive(
                successCount,
                newFailedCount,
                index + 1,
                attachment,
                text,
                recipients,
                forwarded,
                forwardFlag
            )
        }
    }
}
