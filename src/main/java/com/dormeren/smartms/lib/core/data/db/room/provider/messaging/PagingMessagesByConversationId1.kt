/*
 * Builds a paged query for one conversation and runs it on the message DAO.
 */
package com.dormeren.smartms.lib.core.data.db.room.provider.messaging

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import mapper.toSTWBaseMessage
import database.DatabaseProvider
import dao.GroupQueries

suspend fun Context.pagingMessagesByConversationId11(
    conversationId: Int, ascOrder: Boolean, offset: Int, limit: Int
): List<STWBaseMessage> {
    val query = GroupQueries.groupByConversationIdQuery(
        conversationId = conversationId, ascOrder = ascOrder, limit = limit, offset = offset
    )
    // Each row is mapped to STWBaseMessage, and a null result from the DAO becomes an empty list,
    // so callers never receive null.
    return DatabaseProvider.getInstance(this).messageDao().pagingMessageEntityList(query)
        ?.map { it.toSTWBaseMessage() } ?: emptyList()
}
