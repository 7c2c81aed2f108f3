/*
 * Received audio holder; it shares everything with the received message holder.
 */
package com.dormeren.smartms.messaging.viewholder

import com.dormeren.smartms.messaging.view.MgmReceiveMessageView

class MgmReceivedAudioViewHolder(view: MgmReceiveMessageView) : MgmReceivedMessageViewHolder(view)
