/*
 * Sent video holder; it shares everything with the sent message holder.
 */
package com.dormeren.smartms.messaging.viewholder

import com.dormeren.smartms.messaging.view.MgmSendMessageView

class MgmSentVideoViewHolder(view: MgmSendMessageView) : MgmSentMessageViewHolder(view)
