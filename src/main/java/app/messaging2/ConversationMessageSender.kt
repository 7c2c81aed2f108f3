/*
 * Adapts the invite flow to a string callback. Whatever string arrives, it reports the invite
 * message as sent by passing the stored recipients, groups, conversation, subject, id and own
 * number to MessagingManager.
 */
package app.messaging2

import android.content.Context
import app.data.entity.ThreadEntity
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone

class ConversationMessageSender(
    val context: Context,
    val recipients: List<STWPhone>,
    val groups: List<STWContact>,
    val conversation: ThreadEntity,
    val subject: String?,
    val conversationId: Int,
    val myPhoneNumber: String
) : (String?) -> ApiResult<Boolean> {

    /**
     * `errorMessage` is never read, so this reports success even when an error text is supplied.
     */
    override fun invoke(errorMessage: String?): ApiResult<Boolean> {
        MessagingManager.onParticipantInviteMessageSentSuccessfully(context, recipients,
            groups, conversation, subject, conversationId, myPhoneNumber, null)
        return ApiResult.Success(true)
    }

}
