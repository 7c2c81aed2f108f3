/*
 * Shows a deleted sent message: initMessage stores it, hands it with the view model and cluster
 * type to the binding, and applies them at once.
 */
package com.dormeren.smartms.messaging.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import app.databinding.MessageItemBaseBinding
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWMGMMessage
import com.dormeren.smartms.messaging.adapter.MessagePagedAdapter
import com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel

class MessageSendDeletedView constructor(context: Context,
                                         attrs: AttributeSet? = null) : BaseMessageView(context, attrs) {

    val binding: MessageItemBaseBinding = MessageItemBaseBinding.inflate(LayoutInflater.from(context), this, true)

    override fun initMessage(message: STWBaseMessage, viewModel: MessageActivityViewModel, clusterType: MessagePagedAdapter.ClusterType?) {
        this.mMessage = message
        // The cast throws ClassCastException if the message is not an STWMGMMessage.
        binding.message = message as STWMGMMessage
        binding.viewModel = viewModel
        binding.clusterType = clusterType
        // Applies the bindings now rather than on the next frame, so a reused view shows this
        // message before layout.
        binding.executePendingBindings()
    }
}
