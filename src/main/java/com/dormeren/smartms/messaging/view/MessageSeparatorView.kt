package com.dormeren.smartms.messaging.view

import com.dormeren.smartms.R

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import app.res.DrawableLoader
import app.databinding.TextValueBinding
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWBaseMessage
import com.dormeren.smartms.messaging.adapter.MessagePagedAdapter
import com.dormeren.smartms.messaging.viewmodel.MessageActivityViewModel

open class MessageSeparatorView constructor(context: Context, attrs: AttributeSet? = null) : BaseMessageView(context, attrs) {

	val binding: TextValueBinding = TextValueBinding.inflate(LayoutInflater.from(context), this, true)

	override fun initMessage(message: STWBaseMessage, viewModel: MessageActivityViewModel, clusterType: MessagePagedAdapter.ClusterType?) {}

	/**
	 * Empty or null date leaves the title without the clock icon; an unread count of zero or less
	 * hides the subtitle.
	 */
	fun initSeparatorView(date: String?, unreadCount: Int) {
		// Plural lookup picks the wording from unreadCount, e.g. 1 gives the singular form and 5
		// the plural.
		val unreadMessageCountStr = if (unreadCount > 0) resources.getQuantityString(R.plurals.unread_messages, unreadCount, unreadCount) else null
		binding.setSubtitle(unreadMessageCountStr)
		binding.setTitle(date)
		binding.executePendingBindings()
		// The clock icon is set only after executePendingBindings, so the bound title text is in
		// place when the drawable is attached.
		if (!date.isNullOrEmpty()) {
			val clockDrawable = DrawableLoader.getDrawable(context, R.drawable.vector_drawable_clock)
			binding.titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, clockDrawable)
		}
	}
}
