/*
 * Holder whose separator view receives the date and unread count from bind.
 */
package com.dormeren.smartms.messaging.viewholder

import com.dormeren.smartms.messaging.view.MessageSeparatorView

class MessageSeparatorViewHolder(view: MessageSeparatorView) : BaseMessageViewHolder(view)
