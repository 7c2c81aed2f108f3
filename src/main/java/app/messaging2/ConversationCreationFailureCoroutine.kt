package app.messaging2

import com.dormeren.smartms.lib.core.api_ktx.messages.callback.CreationConversationCallback
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError

/**
 * Notifies the callback that a conversation could not be created.
 *
 * @see MessagingRepository2
 * @see CreationConversationCallback
 */
internal suspend fun createConversationFailure(
  creationCallback: CreationConversationCallback,
  errorMessage: String,
) {
  // The caller's text is appended after a fixed prefix. For example, "timeout" becomes "Could not
  // create a conversation : timeout". No cause is attached.
  val error = MessagingError(MessagingError.ErrorCode.CREATION_OF_CONVERSATION_FAILED, "Could not create a conversation : $errorMessage", null)
  // Errors are always reported with the CREATION_OF_CONVERSATION_FAILED code, whatever the
  // underlying failure was.
  MessagingRepository2.notifyError(creationCallback, error)
}
