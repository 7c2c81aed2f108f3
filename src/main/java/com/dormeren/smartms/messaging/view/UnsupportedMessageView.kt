/*
 * Displays a message that has no dedicated view. initMessage ignores the view model and cluster
 * type and casts the message to UnsupportedMessage into the base class's mMessage, so any other
 * message type throws ClassCastException.
 */
package com.dormeren.smartms.messaging.view

import android.content.Context
import android.util.AttributeSet
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.UnsupportedMessage
import com.dormeren.smartms.messaging.adapter.MessagePagedAdapter
import com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel

class UnsupportedMessageView(
        context: Context,
        attrs: AttributeSet? = null
) : BaseMessageView(context, attrs) {

    override fun initMessage(message: STWBaseMessage, viewModel: MessageActivityViewModel, clusterType: MessagePagedAdapter.ClusterType?) {
        mMessage = message as UnsupportedMessage
    }
}
