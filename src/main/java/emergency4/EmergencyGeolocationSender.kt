/*
 * Hands an emergency message and its attachment to MessagingRepository2 for sending, with a
 * SendMessageCallback that resumes the supplied continuation with true on completion or false on
 * error.
 */
package emergency4

import core.SdkEnvironment
import app.data.entity.AttachmentEntity
import app.data.entity.MessageEntity
import app.messaging2.MessagingRepository2
import kotlin.coroutines.Continuation

class EmergencyGeolocationSender
(private val emergencyMessage: MessageEntity, private val threadConfig: AttachmentEntity, private val continuation: Continuation<Boolean>) {


    suspend fun execute() {
        //send the message
        MessagingRepository2.sendMessageWithAttachment(
            SdkEnvironment.sdkState.context,
            emergencyMessage,
            threadConfig,
            SendMessageCallback(continuation),
            null
        )
    }
}
