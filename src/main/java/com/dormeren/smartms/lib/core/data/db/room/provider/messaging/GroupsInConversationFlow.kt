/*
 * Maps a flow of group entity lists to STWGroup lists; collecting GroupsInConversationFlow
 * collects the source through a GroupsInConversationFlowCollector that wraps each entity.
 */
package com.dormeren.smartms.lib.core.data.db.room.provider.messaging

import ac.GroupEntity
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class GroupsInConversationFlow(private val source: Flow<List<GroupEntity>?>) :
    Flow<List<STWGroup>?> {


    override suspend fun collect(collector: FlowCollector<List<STWGroup>?>) {
        source.collect(
            GroupsInConversationFlowCollector(collector)
        )
    }

}

class GroupsInConversationFlowCollector(
    private val collector: FlowCollector<List<STWGroup>?>
) :
    FlowCollector<List<GroupEntity>?> {

    override suspend fun emit(value: List<GroupEntity>?) {
        // A null list stays null; otherwise each entity becomes one STWGroup, in order.
        collector.emit(value?.map {
            STWGroup(it)
        })
    }


}
