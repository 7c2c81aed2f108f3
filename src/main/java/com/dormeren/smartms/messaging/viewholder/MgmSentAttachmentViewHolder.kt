/*
 * Sent attachment holder; it shares everything with the sent message holder.
 */
package com.dormeren.smartms.messaging.viewholder

import com.dormeren.smartms.messaging.view.MgmSendMessageView

class MgmSentAttachmentViewHolder(view: MgmSendMessageView) : MgmSentMessageViewHolder(view)
