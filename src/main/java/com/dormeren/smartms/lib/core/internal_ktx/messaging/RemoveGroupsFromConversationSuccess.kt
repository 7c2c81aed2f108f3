/*
 * Handles a successful group removal by sending one remove-recipient request for the listed groups
 * in the conversation, then returning success; the date argument is ignored.
 */
package com.dormeren.smartms.lib.core.internal_ktx.messaging

import android.content.Context

import com.dormeren.smartms.lib.core.api_ktx.ApiResult

import com.dormeren.smartms.lib.core.service.SmartMSSender

class RemoveGroupsFromConversationSuccess(private val context: Context,
                                          private val groupsToRemove: List<String>,
                                          private val conversationId: Int) : (String?) -> Any {
    override fun invoke(formattedDate: String?): Any {
        // The whole list goes in a single request rather than one per group.
        SmartMSSender.sendRemoveRecipientConvRequest(context, 0, groupsToRemove, conversationId.toString(), null)
        return ApiResult.Success(true)
    }

}
