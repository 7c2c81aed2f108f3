/*
 * Handles a successful admin removal: it reads the user's own number from AccountManager and
 * parses the optional date, then records the change for the listed numbers through b_2, dispatches
 * an administrator-updated event and returns success.
 */
package com.dormeren.smartms.lib.core.internal_ktx.messaging

import android.content.Context

import com.dormeren.smartms.lib.core.api_ktx.ApiResult
import com.dormeren.smartms.lib.core.api_ktx.messages.events.ConversationAdministratorUpdated

import com.facebook.imagepipeline.nativecode.b_2

import account.AccountManager
import app.media.DateUtil
import app.messaging2.MessagingManager

class RemoveAdminFromConversationSuccess(
        private val context: Context,
        private val conversationId: Int,
        private val phoneNumberList: List<String>
) : (String?) -> Any {

    override fun invoke(formattedDate: String?): Any {
        val myInternationalNumber = AccountManager.getUserName(context)
        // Null or empty date strings are passed on as null instead of being parsed.
        val messageDate = if (formattedDate.isNullOrEmpty()) null else DateUtil.parseDate(formattedDate)
        // MessageCreatorHelper.handleServiceRemoveAdminConversation, kept in the R8-merged b_2.
        b_2.handleServiceRemoveAdminConversation(context, conversationId.toString(), phoneNumberList, myInternationalNumber, messageDate)
        // The event carries the same number list and own number that were handed to b_2 above.
        MessagingManager.dispatch(ConversationAdministratorUpdated(conversationId, phoneNumberList,
                myInternationalNumber, "conversation.recipient.no.longer.admin"))
        return ApiResult.Success(true)
    }

}
