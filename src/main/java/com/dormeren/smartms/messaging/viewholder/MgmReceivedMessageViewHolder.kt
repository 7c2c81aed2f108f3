/*
 * Open base for the received message holders, fixing their view to the receive view.
 */
package com.dormeren.smartms.messaging.viewholder

import com.dormeren.smartms.messaging.view.MgmReceiveMessageView

open class MgmReceivedMessageViewHolder(view: MgmReceiveMessageView) : BaseMessageViewHolder(view)
