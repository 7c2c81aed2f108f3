/*
 * Shows the search section header text for conversations or messages, and hides the row when no
 * header is given.
 */
package com.dormeren.smartms.messaging.viewholder

import android.view.View
import app.databinding.TextItemBinding

class SearchHeaderResultVH(private val binding: TextItemBinding) :
    ViewHolderExt(binding.rootView) {

    fun bind(header: HeaderType? = null) {
        with(binding.textView) {
            // A null header both hides the text view and clears its text, so a reused holder shows
            // no stale title.
            visibility = if (header == null) View.GONE else View.VISIBLE
            // string resources for the conversations and messages result headers
            text = when (header) {
                HeaderType.Conversations -> binding.rootView.context.getString(2132018790)
                HeaderType.Messages -> binding.rootView.context.getString(2132018798)
                else -> ""
            }
        }
    }
}
