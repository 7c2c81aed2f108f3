/*
 * Shows a received message that has been deleted, using a MessageSelectionBinding layout inflated
 * into this view when it is built and filled in by initMessage.
 */
package com.dormeren.smartms.messaging.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import app.databinding.MessageSelectionBinding
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWMGMMessage
import com.dormeren.smartms.messaging.adapter.MessagePagedAdapter
import com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel

class MessageReceiveDeletedView(
    context: Context,
    attrs: AttributeSet? = null) : BaseMessageView(context, attrs) {

    /**
     * With attachToParent true, the inflated layout becomes this view's child as soon as the
     * property is set.
     */
    val binding: MessageSelectionBinding = MessageSelectionBinding.inflate(
        LayoutInflater.from(context),
        this,
        true
    )

    override fun initMessage(
            message: STWBaseMessage,
            viewModel: MessageActivityViewModel,
            clusterType: MessagePagedAdapter.ClusterType?
    ) {
        mMessage = message
        // The cast throws for any message that is not an STWMGMMessage.
        binding.setMessage(message as STWMGMMessage)
        binding.setViewModel(viewModel)
        binding.setConversationType(viewModel.getConversation()?.conversationType)
        // Selection count and state are fixed at 1 and 0 instead of coming from the view model.
        binding.setSelectedCount(1)
        binding.setClusterType(clusterType)
        binding.setSelectionState(0)

        // Applies the bindings at once, so the views show the new values before initMessage
        // returns.
        binding.executePendingBindings()
    }
}
