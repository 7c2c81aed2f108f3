/*
 * Creates the view holders for search results, one kind per SearchRecyclerViewEnum value that
 * BaseSearchAdapter's getItemViewType returns. Counting, positions and binding all happen in the
 * base class. Each type inflates its own binding from the parent's context. Any value that is not
 * matched, including Empty, gets the empty-result holder.
 */
package com.dormeren.smartms.messaging.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.dormeren.smartms.lib.core.api_ktx.messages.search.model.SearchResult
import com.dormeren.smartms.messaging.adapter.SearchRecyclerViewEnum.Conversation
import com.dormeren.smartms.messaging.adapter.SearchRecyclerViewEnum.ConversationSeparator
import com.dormeren.smartms.messaging.adapter.SearchRecyclerViewEnum.Message
import com.dormeren.smartms.messaging.adapter.SearchRecyclerViewEnum.MessageSeparator
import com.dormeren.smartms.messaging.adapter.SearchRecyclerViewEnum.Suggestions
import com.dormeren.smartms.messaging.interaction.Interaction
import com.dormeren.smartms.messaging.viewholder.EmptySearchResultVH
import com.dormeren.smartms.messaging.viewholder.SearchChipsVH
import com.dormeren.smartms.messaging.viewholder.SearchConversationItemVH
import com.dormeren.smartms.messaging.viewholder.SearchHeaderResultVH
import com.dormeren.smartms.messaging.viewholder.SearchMessageItemVH
import com.dormeren.smartms.messaging.viewholder.ViewHolderExt
import app.databinding.FilterBarHolder
import app.databinding.RootViewHolderBinding
import databinding.SearchConversationItemBinding
import databinding.SearchMessageItemBinding
import app.databinding.TextItemBinding

/**
 * Both interaction and suggest are also handed to the base class, which passes them to item binds
 * and to the chips row.
 */
class SearchMessageAdapter(
    override val interaction: Interaction<SearchResult>,
    override val suggest: ((String) -> Unit)? = null
) : BaseSearchAdapter<SearchResult>(interaction, suggest) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderExt = when (viewType) {
        // Item layouts inflate with attachToParent set to false, because RecyclerView attaches
        // each row view itself.
        Conversation.value ->
            SearchConversationItemVH(
                SearchConversationItemBinding.inflate(
                    LayoutInflater.from(
                        parent.context
                    ), parent, false
                )
            )

        Message.value -> {
            SearchMessageItemVH(
                SearchMessageItemBinding.inflate(
                    LayoutInflater.from(
                        parent.context
                    ), parent, false
                )
            )
        }

        // Both header types build the same holder from the same layout. The base class's
        // onBindViewHolder later picks the header text through HeaderType.
        ConversationSeparator.value -> SearchHeaderResultVH(
            TextItemBinding.inflate(
                LayoutInflater.from(
                    parent.context
                ), parent
            )
        )

        MessageSeparator.value -> SearchHeaderResultVH(
            TextItemBinding.inflate(
                LayoutInflater.from(
                    parent.context
                ), parent
            )
        )

        Suggestions.value -> SearchChipsVH(
            FilterBarHolder.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
        )

        else ->
            EmptySearchResultVH(
                RootViewHolderBinding.inflate(
                    LayoutInflater.from(
                        parent.context
                    ), parent, false
                )
            )
    }
}
