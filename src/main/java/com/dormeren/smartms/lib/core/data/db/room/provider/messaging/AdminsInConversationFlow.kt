/*
 * Adapts a flow of participant entity lists into a flow of contact lists: collecting
 * AdminsInConversationFlow collects the source through an AdminsInConversationFlowCollector, which
 * converts each emitted list with toSingleContact using the held Context.
 */
package com.dormeren.smartms.lib.core.data.db.room.provider.messaging

import ac.ParticipantEntity
import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import e.toSingleContact
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AdminsInConversationFlow(
    private val source: Flow<List<ParticipantEntity>?>,
    private val context: Context
) : Flow<List<STWSingleContact>?> {

    override suspend fun collect(collector: FlowCollector<List<STWSingleContact>?>) {
        source.collect(
            AdminsInConversationFlowCollector(collector, context)
        )
    }

}

class AdminsInConversationFlowCollector(
    private val collector: FlowCollector<List<STWSingleContact>?>,
    private val context: Context
) :
    FlowCollector<List<ParticipantEntity>?> {

    override suspend fun emit(value: List<ParticipantEntity>?) {
        // A null list is forwarded as null, not empty; a non-null list keeps its order and size,
        // one contact per entity.
        collector.emit(value?.map { it.toSingleContact(context) })
    }


}
