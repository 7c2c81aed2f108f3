/*
 * Adapts the callback-based conversation creation API to coroutines. Each outcome is logged under
 * the video conferencing category, and then the shared CompletableDeferred is completed so that a
 * suspended caller can resume with the new conversation id.
 */
package app.contacts2

import android.util.Pair
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient
import com.dormeren.smartms.lib.core.api_ktx.messages.callback.CreationConversationCallback
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError
import kotlinx.coroutines.CompletableDeferred

class ConversationCreationCallback(
    private val recipients: ArrayList<STWRecipient>,
    private val continuation: CompletableDeferred<Int?>
) : CreationConversationCallback {
    override fun completion(integer: Int?) {
        val tag = "VideoConferenceViewModel"
        val methodTag = "createNewGroupConversation"
        STWLoggerHelper.LOGGER.i(
            Pair.create(tag, methodTag),
            "VIDEO_CONFERENCING",
            "conversation created with recipient list size = " + recipients.size
        )
        // Completing the deferred resumes the awaiting caller. A null delivered here is passed
        // through unchanged.
        continuation.complete(integer)
    }

    override fun error(error: MessagingError) {
        val tag = "VideoConferenceViewModel"
        val methodTag = "createNewGroupConversation"
        STWLoggerHelper.LOGGER.w(
            Pair.create(tag, methodTag), "VIDEO_CONFERENCING",
            "an error occurs when creating a conversation -> " + error.message
        )
        // A failure is reported as a null id rather than as an exception, so the awaiting caller
        // must treat null as failure.
        continuation.complete(null)
    }
}
