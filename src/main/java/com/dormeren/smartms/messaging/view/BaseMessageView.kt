/*
 * Abstract base for views that show one message. Subclasses set mMessage in initMessage. When the
 * view leaves the window, it unregisters the listener stored in mCloudServiceListener for that
 * message's attachment.
 */
package com.dormeren.smartms.messaging.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.dormeren.smartms.lib.core.api.messaging.CloudServiceListener
import com.dormeren.smartms.lib.core.api_ktx.messages.STWAttachmentApi
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWMGMMessage
import com.dormeren.smartms.messaging.adapter.MessagePagedAdapter
import com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel

abstract class BaseMessageView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    lateinit var mMessage: STWBaseMessage
    var mCloudServiceListener: CloudServiceListener? = null

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // mMessage is lateinit, so reading it before initMessage assigns it would throw; a view
        // detached before initialization skips cleanup.
        if (::mMessage.isInitialized) {
            removeAttachmentOperationListener()
        }
    }

    /**
     * Remove the attachment operation listener
     */
    fun removeAttachmentOperationListener() {
        // Only STWMGMMessage instances have their attachment listener removed; other message types
        // do nothing here.
        if (mMessage is STWMGMMessage) {
            // The stored listener, which may be null, is removed under the message's attachmentId.
            STWAttachmentApi.removeAttachmentOperationListener(context, (mMessage as STWMGMMessage).attachmentId, mCloudServiceListener)
        }
    }

    /**
     * Initialize message view
     *
     * @param message message to show
     */
    abstract fun initMessage(message: STWBaseMessage, viewModel: MessageActivityViewModel, clusterType: MessagePagedAdapter.ClusterType?)
}
