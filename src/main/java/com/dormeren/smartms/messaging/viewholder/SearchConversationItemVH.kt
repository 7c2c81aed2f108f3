package com.dormeren.smartms.messaging.viewholder

import app.util.DateUtils2
import app.util.ViewHelper
import com.dormeren.smartms.lib.core.api_ktx.messages.search.model.ConversationSearchResult
import com.dormeren.smartms.messaging.interaction.Interaction
import com.dormeren.smartms.messaging.interaction.ItemViewHolderBind
import databinding.SearchConversationItemBinding
import java.util.Date

/**
 * One conversation row of the message search results (SearchMessageAdapter): the conversation
 * name with the searched text highlighted as in the conversation list (ThreadItemViewKt), its
 * participants and the day of its last activity. A tap hands the result to the interaction, which
 * opens the conversation.
 */
class SearchConversationItemVH(val binding: SearchConversationItemBinding) :
    ViewHolderExt(binding.root), ItemViewHolderBind<ConversationSearchResult> {

    override fun bind(
        item: ConversationSearchResult,
        highlightText: String?,
        interaction: Interaction<ConversationSearchResult>
    ) {
        binding.searchConversationTitle.text = item.conversationName.orEmpty()
        if (!highlightText.isNullOrEmpty()) {
            // The same highlight modes as the conversation list: 4 for groups, 3 for the other
            // conversations with a subtype, 1 for the rest.
            val mode = when {
                item.conversationType == 2 -> 4
                item.conversationSubType != 0 -> 3
                else -> 1
            }
            ViewHelper.highlightMatch(binding.searchConversationTitle, highlightText, context, mode, -1)
        }
        binding.searchConversationParticipants.text = item.threadParticipantName.orEmpty()
        // The date is kept as epoch milliseconds in a string; none gives empty text.
        val date = item.conversationDate
        binding.searchConversationDate.text =
            if (date.isNullOrEmpty()) "" else DateUtils2.formatRelativeDayLabel(context, Date(date.toLong()))
        binding.root.setOnClickListener { interaction.onItemClicked(item) }
    }
}
