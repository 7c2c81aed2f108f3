/*
 * Implements a callback that takes an optional time string and returns an ApiResult, and `type`
 * decides which conversation change it makes. Type 0 records the listed numbers as administrators
 * through `b_2` and dispatches a "become admin" event. Type 1 only sends a remove-recipient
 * request. Any other type records the administrators' removal and dispatches a "no longer admin"
 * event.
 */
package app.messaging2

import account.AccountManager
import android.content.Context
import app.media.DateUtil
import com.facebook.imagepipeline.nativecode.b_2
import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.messages.events.ConversationAdministratorUpdated
import com.dormeren.smartms.lib.core.service.SmartMSSender

internal class AdministratorChangeHandler(private val context:Context, private val phoneNumberList:List<String>,
                                          private val conversationId:Int,private val type:Int): (String?) -> ApiResult<Boolean> {

    /**
     * Fixes `type` to 1, so instances built this way only send the remove-recipient request.
     */
    constructor(context: Context, phoneNumberList: ArrayList<String>, conversationId: Int) : this(context, phoneNumberList, conversationId,1)

    /**
     * Every branch returns Success(true), so any failure can only show up as an exception thrown
     * by a callee.
     */
    override fun invoke(time:String?): ApiResult<Boolean> {
        when(type){
            0 ->{
                val remover = AccountManager.getUserName(context)
                // A null or empty time gives a null date and is never parsed.
                val date = if (time.isNullOrEmpty()) null else DateUtil.parseDate(time)
                // `toMutableList` hands over a new list, so `phoneNumberList` is never handed over
                // as a mutable list.
                b_2.handleAddServiceAssignAdminConversation(context, conversationId.toString(), phoneNumberList.toMutableList(), remover, date)
                MessagingManager.dispatch(ConversationAdministratorUpdated(conversationId, phoneNumberList, remover, "conversation.recipient.become.admin"))
                return ApiResult.Success(true)
            }
            1 ->{
                // Ignores `time`, unlike the other two branches.
                SmartMSSender.sendRemoveRecipientConvRequest(context, 0, phoneNumberList, conversationId.toString(),null)
                return ApiResult.Success(true)
            }
            else ->{
                val remover = AccountManager.getUserName(context)
                val date = if (time.isNullOrEmpty()) null else DateUtil.parseDate(time)
                b_2.handleServiceRemoveAdminConversation(context, conversationId.toString(), phoneNumberList, remover, date)
                MessagingManager.dispatch(ConversationAdministratorUpdated(conversationId, phoneNumberList, remover, "conversation.recipient.no.longer.admin"))
                return ApiResult.Success(true)
            }
        }

    }

}
