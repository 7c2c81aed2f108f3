/*
 * Cold paging flow that sends each upstream page through MessagesByConversationIdMapCollector3, so
 * the view model can fill its messages for the conversation before it reaches the collector.
 */
package com.dormeren.smartms.messaging.viewmodel

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.paging.PagingData

class MessagesByConversationIdFlow3(
    private val upstream: Flow<PagingData<*>>,
    private val model: BaseMessagingViewModel,
    private val conversation: STWConversation,
    private val context: Context
) : Flow<PagingData<*>> {

    override suspend fun collect(collector: FlowCollector<PagingData<*>>) {
        // The model, conversation and context are fixed at construction, so every collection uses
        // the same ones.
        upstream.collect(
            MessagesByConversationIdMapCollector3(
                collector,
                model,
                conversation,
                context
            )
        )
    }
}
