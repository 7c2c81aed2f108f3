/*
 * Message holder for deleted messages, taking any message view.
 */
package com.dormeren.smartms.messaging.viewholder

import com.dormeren.smartms.messaging.view.BaseMessageView

class MessageDeletedViewHolder(view: BaseMessageView) : BaseMessageViewHolder(view)
