package app.messaging2

import android.content.Context
import android.util.Pair
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWBaseAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.builder.MessageRequest
import com.dormeren.smartms.lib.core.api_ktx.messages.model.Attachment
import app.data.entity.MessageEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Stores the message for the prepared attachment, runs the attachment callback step on the main
 * thread and hands the message together with the attachment to [builder].
 */
internal suspend fun uploadAttachment(
  input: STWBaseAttachment?,
  request: MessageRequest,
  action: CallStateContract,
  message: MessageEntity,
  context: Context,
  builder: SendMessageCoroutine2
) {
  val attachment = input

  // A requested attachment (other than a link) that could not be prepared aborts the send.
  if (request.attachment != null && request.attachment !is Attachment.Link && attachment == null) {
    // A null call tells the contract the send failed. Nothing is stored and the builder never
    // runs.
    action(null)
    return
  }

  // With a link or no attachment, this clears any earlier reference to null.
  message.refAttachmentId = attachment?.attachmentId
  val previousWorkflowKind = message.workflowKind
  // Messages in kind 3 are inserted as new rows with the acknowledgement flag. Other messages go
  // through saveMessage instead.
  if (previousWorkflowKind == 3L) {
    message.workflowKind = 6L
    message.ackRequired = if (request.isRequireAcknowledgement) 1L else 0L
    MessagingRepository2.saveMessage(context, message)
  } else {
    message.workflowKind = 6L
    val size = MessagingRepository2.saveMessage(context, message)
    // retryCount is overwritten only when saveMessage returns a positive count. Otherwise the
    // earlier value is kept.
    if (size > 0) {
      message.retryCount = size.toInt()
    }
  }
  val attachment2 = attachment
  if (attachment2 != null) {
    if (request.attachmentCallback != null) {
      // The attachment callback runs on the main thread and only when an attachment exists. This
      // coroutine waits for it before building.
      withContext(Dispatchers.Main) {
        request.attachmentCallback?.invoke()
      }
    }
  }
  // The attachment can still be null here for link or attachment-free sends, so the builder must
  // accept a null second value.
  val messageState = Pair(message, attachment)
  builder.invoke(messageState)
}
