/*
 * Received image holder; it shares everything with the received message holder.
 */
package com.dormeren.smartms.messaging.viewholder

import com.dormeren.smartms.messaging.view.MgmReceiveMessageView

class MgmReceivedImageViewHolder(view: MgmReceiveMessageView) : MgmReceivedMessageViewHolder(view)
