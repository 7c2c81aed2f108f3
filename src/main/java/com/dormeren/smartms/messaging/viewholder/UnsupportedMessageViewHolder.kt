/*
 * A separate holder type over BaseMessageViewHolder that adds no behaviour of its own.
 */
package com.dormeren.smartms.messaging.viewholder

import com.dormeren.smartms.messaging.view.BaseMessageView

class UnsupportedMessageViewHolder(view: BaseMessageView) : BaseMessageViewHolder(view)
