package com.dormeren.smartms.messaging.viewmodel

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import kotlinx.coroutines.flow.FlowCollector
import androidx.paging.PagingData
import z1.e

/**
 * Passes each incoming PagingData through e with a lambda that asks the view model to fill its
 * messages, then emits the result downstream.
 */
class MessagesByConversationIdMapCollector3(
    private val `$this_unsafeFlow`: FlowCollector<PagingData<*>>,
    private val model: BaseMessagingViewModel,
    private val conversation: STWConversation,
    private val context: Context
) : FlowCollector<PagingData<*>> {
    /**
     * Maps each received item and forwards it downstream.
     */
    override suspend fun emit(value: PagingData<*>) {
        val result = value.e {
            // The same conversation and context go to fillItemsMessages on every call, and its
            // return value is what the lambda hands back to e.
            model.fillItemsMessages(it, conversation, context)
        }
        // Only the transformed page goes downstream, never the original value.
        `$this_unsafeFlow`.emit(result)
    }
}
