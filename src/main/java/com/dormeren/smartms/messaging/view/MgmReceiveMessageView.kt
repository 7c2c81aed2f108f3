/*
 * Shows a received message with a selection checkbox and follows its attachment transfer.
 * initMessage binds the message, the view model and two byte counters, sets whether the checkbox
 * toggles the message in the view model's selectedList, may start fetching the attachment, then
 * registers a listener whose progress callbacks update the counters.
 */
package com.dormeren.smartms.messaging.view

import android.content.Context
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.databinding.ObservableInt
import app.databinding.MessageSelectionBinding
import com.dormeren.smartms.lib.core.api.messaging.CloudServiceListener
import com.dormeren.smartms.lib.core.api_ktx.messages.STWAttachmentApi
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWMGMMessage
import com.dormeren.smartms.messaging.adapter.MessagePagedAdapter
import com.dormeren.smartms.messaging.util.AttachmentUtilKt
import com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel

open class MgmReceiveMessageView constructor(
	context: Context,
	attrs: AttributeSet? = null,
	open var mAttachmentLayout: Int = 0
) : BaseMessageView(context, attrs) {

	val binding: MessageSelectionBinding =
		MessageSelectionBinding.inflate(LayoutInflater.from(context), this, true)

	/**
	 * Total transfer size from onProgress, bound as unreadCount; initMessage does not reset it.
	 */
	var mTotalBytes = ObservableInt(0)
	var mTransferredBytes = ObservableInt(0)

	/**
	 * Lets the user select the body text and follow links in it.
	 */
	init {
		binding.statusBinding.bodyText.setTextIsSelectable(true)
		binding.statusBinding.bodyText.movementMethod = LinkMovementMethod.getInstance()
	}

	override fun initMessage(
		message: STWBaseMessage,
		viewModel: MessageActivityViewModel,
		clusterType: MessagePagedAdapter.ClusterType?
	) {
		this.mMessage = message
		binding.setMessage(message as STWMGMMessage)
		binding.setViewModel(viewModel)
		binding.setConversationType(viewModel.conversation?.conversationType)
		binding.setSelectionState(mAttachmentLayout)
		binding.setClusterType(clusterType)
		binding.setSelectedFlag(mTransferredBytes)
		binding.setUnreadCount(mTotalBytes)
		// The checkbox is disabled only when the body is null or empty and the attachment status
		// is exactly 6; a message with no attachment gives null != 6, so it stays selectable.
		if ((!message.body.isNullOrEmpty()) || (message.attachment?.status != 6)) {
			binding.checkBox.isClickable = true
			binding.checkBox.setOnClickListener {
				// The listener reads mMessage at click time, so it toggles whichever message was
				// bound last.
				if (viewModel.selectedList.contains(mMessage)) {
					viewModel.selectedList.remove(mMessage)
				} else {
					viewModel.selectedList.add(mMessage)
				}
			}
		} else {
			binding.checkBox.isClickable = false
		}

		binding.executePendingBindings()
		val attachment = message.attachment
		if (attachment != null) {
			val attachmentStatus = attachment.status
			// && binds tighter than ||, so this is status 8 or status 0.
			if (attachmentStatus != null && attachmentStatus == 8 || attachmentStatus != null && attachmentStatus == 0) {
				// Fetching starts only while the attachment has no requestId.
				if (AttachmentUtilKt.autoRetrievalAttachments(context, message.attachment) && attachment.requestId == null) {
					viewModel.transactionClicked(context, attachment)
				}
			}
		}
		// This runs before mCloudServiceListener is reassigned, so it still sees the listener from
		// any earlier bind of this view.
		removeAttachmentOperationListener()
		mCloudServiceListener = object : CloudServiceListener {
			override fun onError(exception: Exception?) {

			}

			override fun onCancelled() {

			}

			override fun onCompleted(responseCode: Int) {

			}

			override fun onProgress(transferredBytes: Long, totalBytes: Long) {
				// toInt keeps the low 32 bits, so counts above Int.MAX_VALUE wrap; notifyChange
				// fires even when set saw an unchanged value.
				mTotalBytes.set(totalBytes.toInt())
				mTransferredBytes.set(transferredBytes.toInt())
				mTotalBytes.notifyChange()
				mTransferredBytes.notifyChange()
			}
		}
		STWAttachmentApi.addAttachmentOperationListener(
			context,
			(mMessage as STWMGMMessage).attachmentId,
			mCloudServiceListener
		)
	}
}
