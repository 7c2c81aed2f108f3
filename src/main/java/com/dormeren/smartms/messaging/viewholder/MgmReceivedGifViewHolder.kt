/*
 * Received GIF holder; it shares everything with the received message holder.
 */
package com.dormeren.smartms.messaging.viewholder

import com.dormeren.smartms.messaging.view.MgmReceiveMessageView

class MgmReceivedGifViewHolder(view: MgmReceiveMessageView) : MgmReceivedMessageViewHolder(view)
