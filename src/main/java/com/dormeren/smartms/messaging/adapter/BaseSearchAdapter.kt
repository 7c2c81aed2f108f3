/*
 * Lays out search results as one flat RecyclerView list. Conversations come first under their own
 * header, then a messages header, then an optional row of suggestion chips, then the message rows.
 * When both result lists are empty the list shows a single empty row. getItemCount and
 * getItemViewType build the same layout from the three lists, and onBindViewHolder turns a
 * position back into a list index by subtracting the header and suggestion rows. setData and
 * updateSuggestions replace the lists and then redraw everything, which keeps the count and the
 * types in step. Subclasses supply onCreateViewHolder for each type value.
 */
package com.dormeren.smartms.messaging.adapter

import androidx.recyclerview.widget.RecyclerView
import com.dormeren.smartms.lib.core.api_ktx.messages.search.model.SearchResult
import com.dormeren.smartms.messaging.adapter.SearchRecyclerViewEnum.Conversation
import com.dormeren.smartms.messaging.adapter.SearchRecyclerViewEnum.ConversationSeparator
import com.dormeren.smartms.messaging.adapter.SearchRecyclerViewEnum.Empty
import com.dormeren.smartms.messaging.adapter.SearchRecyclerViewEnum.Message
import com.dormeren.smartms.messaging.adapter.SearchRecyclerViewEnum.MessageSeparator
import com.dormeren.smartms.messaging.adapter.SearchRecyclerViewEnum.Suggestions
import com.dormeren.smartms.messaging.interaction.Interaction
import com.dormeren.smartms.messaging.interaction.ItemViewHolderBind
import com.dormeren.smartms.messaging.viewholder.HeaderType
import com.dormeren.smartms.messaging.viewholder.SearchChipsVH
import com.dormeren.smartms.messaging.viewholder.SearchHeaderResultVH
import com.dormeren.smartms.messaging.viewholder.ViewHolderExt

abstract class BaseSearchAdapter<T : SearchResult>(
    open val interaction: Interaction<T>,
    open val suggest: ((String) -> Unit)? = null
) : RecyclerView.Adapter<ViewHolderExt>() {

    private var searchConversationList = arrayListOf<T>()
    private var searchMessageList = arrayListOf<T>()
    private var searchSuggestionList = arrayListOf<String>()
    /**
     * Passed unchanged to every conversation and message bind; setData replaces it even when the
     * new value is null.
     */
    private var queryText: String? = null

    override fun getItemCount(): Int {
        // a single item holds the empty result view
        var itemCount = 1
        if (searchConversationList.isNotEmpty() || searchMessageList.isNotEmpty()) {
            // Each non-empty section adds one header row, and suggestions add one row only when
            // messages exist. Example: 2 conversations, 3 messages and some suggestions give
            // 2+1+3+1+1 = 8 rows.
            itemCount =
                searchConversationList.size + (if (searchConversationList.size > 0) 1 else 0) +
                        searchMessageList.size + (if (searchMessageList.size > 0) 1 else 0) +
                        (if (searchSuggestionList.size > 0 && searchMessageList.size > 0) 1 else 0)
        }
        return itemCount
    }

    /**
     * Must agree with getItemCount row for row. Example with 2 conversations, 3 messages and
     * suggestions: 0 is the conversation header, 1 and 2 are conversations, 3 is the messages
     * header, 4 is the chips row, and 5 to 7 are messages, since each is below 2+3+2+1 = 8.
     */
    override fun getItemViewType(position: Int): Int = when {
        searchConversationList.isEmpty() && searchMessageList.isEmpty() -> Empty.value
        searchConversationList.isNotEmpty() && searchMessageList.isNotEmpty() -> {
            val suggestionNotEmpty = if (searchSuggestionList.isNotEmpty()) 1 else 0
            when {
                position == 0 -> ConversationSeparator.value
                position <= searchConversationList.size -> Conversation.value
                position == searchConversationList.size + 1 -> MessageSeparator.value
                searchSuggestionList.isNotEmpty() && position == searchConversationList.size + 2 -> Suggestions.value
                // With no chips row, the row right after the messages header is already the first
                // message.
                searchSuggestionList.isEmpty() && position == searchConversationList.size + 2 -> Message.value
                position < (searchConversationList.size + searchMessageList.size + 2 + suggestionNotEmpty) ->
                    Message.value

                else -> Empty.value
            }
        }

        // Only conversations are shown here, so suggestions get no row, and getItemCount
        // counts none for them.
        searchConversationList.isNotEmpty() -> {
            when {
                position == 0 -> ConversationSeparator.value
                position <= searchConversationList.size -> Conversation.value
                else -> Empty.value
            }
        }

        else -> {
            val suggestionNotEmpty = if (searchSuggestionList.isNotEmpty()) 1 else 0
            when {
                position == 0 -> MessageSeparator.value
                searchSuggestionList.isNotEmpty() && position == 1 -> Suggestions.value
                searchSuggestionList.isEmpty() && position == 1 -> Message.value
                position <= searchMessageList.size + suggestionNotEmpty -> Message.value
                else -> Empty.value
            }
        }
    }

    /**
     * A null list clears the current one. A non-null list is copied into a new ArrayList, so later
     * changes to the caller's list do not reach the adapter.
     */
    fun setData(conversationList: List<T>?, messageList: List<T>?, queryText: String?) {
        this.queryText = queryText
        if (conversationList == null) this.searchConversationList.clear() else this.searchConversationList =
            ArrayList(conversationList)
        if (messageList == null) this.searchMessageList.clear() else this.searchMessageList =
            ArrayList(messageList)
        notifyDataSetChanged()
    }

    fun updateSuggestions(suggestionList: List<String>?) {
        if (suggestionList == null) this.searchSuggestionList.clear() else this.searchSuggestionList =
            ArrayList(suggestionList)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolderExt, position: Int) {
        when (getItemViewType(position)) {
            // The conversation header sits at position 0, so conversation row p reads index p-1.
            Conversation.value -> (holder as ItemViewHolderBind<T>).bind(
                searchConversationList[position - 1],
                queryText,
                interaction
            )

            Message.value -> {
                // finalPosition is the adapter position of the first message. With 2 conversations
                // and suggestions it is 1+2+1+1 = 5, so position 5 reads index 0. With no
                // conversations and no suggestions it is 0+0+1+0 = 1.
                val positionToGetMessage = if (searchConversationList.isEmpty()) 0 else 1
                val suggestionNotEmpty = if (searchSuggestionList.isNotEmpty()) 1 else 0
                val finalPosition =
                    positionToGetMessage + searchConversationList.size + 1 + suggestionNotEmpty
                (holder as ItemViewHolderBind<T>).bind(
                    searchMessageList[position - finalPosition],
                    queryText,
                    interaction
                )
            }

            // Both headers use the same holder class, and the HeaderType chooses which header it
            // shows. The Empty type has no branch here, so its row is never bound.
            ConversationSeparator.value -> (holder as SearchHeaderResultVH).bind(HeaderType.Conversations)
            MessageSeparator.value -> (holder as SearchHeaderResultVH).bind(HeaderType.Messages)
            Suggestions.value -> (holder as SearchChipsVH).bind(
                searchSuggestionList,
                suggest
            )
        }
    }

    /**
     * unbind runs on every recycled holder, so state set during bind does not carry over into the
     * holder's next use.
     */
    override fun onViewRecycled(holder: ViewHolderExt) {
        super.onViewRecycled(holder)
        holder.unbind()
    }
}
