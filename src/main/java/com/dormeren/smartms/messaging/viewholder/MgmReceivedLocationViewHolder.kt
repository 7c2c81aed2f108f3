/*
 * Received location holder; it shares everything with the received message holder.
 */
package com.dormeren.smartms.messaging.viewholder

import com.dormeren.smartms.messaging.view.MgmReceiveMessageView

class MgmReceivedLocationViewHolder(view: MgmReceiveMessageView) : MgmReceivedMessageViewHolder(view)
