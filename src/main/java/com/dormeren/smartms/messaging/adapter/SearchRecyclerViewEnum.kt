/*
 * Integer view-type codes that the search adapters share across getItemViewType,
 * onCreateViewHolder and onBindViewHolder.
 */
package com.dormeren.smartms.messaging.adapter

enum class SearchRecyclerViewEnum(val value: Int) {

    Empty(0),
    Conversation(1),
    Message(2),
    Suggestions(3),
    ConversationSeparator(4),
    MessageSeparator(5),
    DateSeparator(6)
}
