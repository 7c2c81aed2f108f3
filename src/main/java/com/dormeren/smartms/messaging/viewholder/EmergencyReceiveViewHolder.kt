/*
 * Message holder for received emergency messages; it keeps the inherited bind unchanged.
 */
package com.dormeren.smartms.messaging.viewholder

import com.dormeren.smartms.messaging.view.EmergencyReceiveMessageView

class EmergencyReceiveViewHolder(view: EmergencyReceiveMessageView) : BaseMessageViewHolder(view)
