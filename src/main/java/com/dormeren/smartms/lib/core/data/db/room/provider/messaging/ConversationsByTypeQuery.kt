/*
 * Loads one page of conversations of a thread type: invoke builds a raw query from type, page
 * number, page size and sort direction, runs it on the participant DAO of the Context's database,
 * and maps each row with ConversationMapper.
 */
package com.dormeren.smartms.lib.core.data.db.room.provider.messaging

import ac.ConversationEntity
import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import database.DatabaseProvider
import com.dormeren.smartms.lib.core.api_ktx.messages.model.ConversationMapper
import ub.GroupQueries

class ConversationsByTypeQuery(
    private val threadType: Long,
    private val ascOrder: Boolean,
    private val context: Context
) {

    suspend operator fun invoke(pageNumber: Int, pageSize: Int): List<STWConversation> {
        val query = GroupQueries.buildConversationsByTypeQuery(
            threadType = threadType,
            pageSize = pageSize,
            pageNumber = pageNumber,
            ascOrder = ascOrder
        )
        val dao = DatabaseProvider.getDatabase(context).participantDao()
        val list: List<ConversationEntity>? = dao.rawQuery(query)
        // A null result from rawQuery becomes an empty list, so callers never get null.
        return list?.map {
            ConversationMapper.toSTWConversation(it)
        } ?: emptyList()
    }

}
