/*
 * Holds a thread row for a RecyclerView. It casts its item view to ThreadItemViewKt and passes
 * each call straight on, so the holder keeps no state of its own.
 */
package com.dormeren.smartms.messaging.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dormeren.smartms.lib.core.api_ktx.messages.model.STWConversation
import com.dormeren.smartms.messaging.view.ThreadItemViewKt
import com.dormeren.smartms.messaging.viewmodel.ThreadViewModel

class ThreadViewHolder(threadItemViewKt: View) : RecyclerView.ViewHolder(threadItemViewKt) {

    /**
     * The constructor accepts any View, but this cast throws ClassCastException unless a
     * ThreadItemViewKt was passed. The search text defaults to null and the selection flag to
     * false.
     */
    fun bind(stwConversation: STWConversation?, viewModel: ThreadViewModel, searchContent: String? = null, selectedConversation: Boolean = false) {
        (itemView as ThreadItemViewKt).initConversation(stwConversation, viewModel, searchContent, selectedConversation)
    }

    fun setCheckedBackground(isSelectionEnabled :Boolean, checked :Boolean, isSelectionWithCheckbox :Boolean) {
        (itemView as ThreadItemViewKt).setCheckedBackground(isSelectionEnabled,checked,isSelectionWithCheckbox)
    }

}
