/*
 * Open base for the sent message holders, fixing their view to the send view.
 */
package com.dormeren.smartms.messaging.viewholder

import com.dormeren.smartms.messaging.view.MgmSendMessageView

open class MgmSentMessageViewHolder(view: MgmSendMessageView) : BaseMessageViewHolder(view)
