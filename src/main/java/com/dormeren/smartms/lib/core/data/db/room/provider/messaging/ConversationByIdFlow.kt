/*
 * Maps a flow of conversation entities to STWConversation values: collecting ConversationByIdFlow
 * collects the source through a ConversationByIdFlowCollector that converts each emission with
 * ConversationMapper.toSTWConversation.
 */
package com.dormeren.smartms.lib.core.data.db.room.provider.messaging

import ac.ConversationEntity
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import com.dormeren.smartms.lib.core.api_ktx.messages.model.ConversationMapper

class ConversationByIdFlow(
    private val source: Flow<ConversationEntity?>
) : Flow<STWConversation?> {

    override suspend fun collect(collector: FlowCollector<STWConversation?>) {
        source.collect(
            ConversationByIdFlowCollector(collector)
        )
    }

}

class ConversationByIdFlowCollector(
    private val collector: FlowCollector<STWConversation?>
) :
    FlowCollector<ConversationEntity?> {

    override suspend fun emit(value: ConversationEntity?) {
        // A null entity skips the mapper and is forwarded as null, so a missing row reaches
        // downstream as null.
        collector.emit(value?.let { ConversationMapper.toSTWConversation(it) })
    }


}
