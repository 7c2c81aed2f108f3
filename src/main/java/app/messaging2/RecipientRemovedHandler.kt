/*
 * Callback run after a single recipient leaves a conversation. It turns the optional arrival time
 * into a date, sends a service message naming the removed user's number, and dispatches an update
 * event. The event lists that one number as removed, nothing as added, and the caller's own
 * number. It always returns Success(true).
 */
package app.messaging2

import android.content.Context
import app.media.DateUtil
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import com.dormeren.smartms.lib.core.api_ktx.messages.events.ConversationRecipientUpdated
import com.dormeren.smartms.lib.core.service.SmartMSSender

class RecipientRemovedHandler(private val context: Context, private val conversationId:Int, private val user:STWRecipientSingle, private val myInternationalNumber:String):
        (String?) -> ApiResult<Boolean> {


    override fun invoke(arrivingTime: String?): ApiResult<Boolean> {
        // Null or empty `arrivingTime` gives a null date and skips parsing.
        val date = if (arrivingTime.isNullOrEmpty()) null else DateUtil.parseDate(arrivingTime)
        SmartMSSender.sendServiceMessage(context, conversationId.toString(), user.internationalNumber, date)
        val participantRemoved = listOf(user.internationalNumber)
        // The null argument means no participants were added; the removed list always holds
        // exactly one number.
        MessagingManager.dispatch(ConversationRecipientUpdated(conversationId,null, participantRemoved, myInternationalNumber, "conversation.recipient.removed"))
        return ApiResult.Success(true)
    }


}
