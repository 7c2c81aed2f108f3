/*
 * Received attachment holder; it shares everything with the received message holder.
 */
package com.dormeren.smartms.messaging.viewholder

import com.dormeren.smartms.messaging.view.MgmReceiveMessageView

class MgmReceivedAttachmentViewHolder(view: MgmReceiveMessageView) : MgmReceivedMessageViewHolder(view)
