/*
 * Message holder for sent emergency messages; it keeps the inherited bind unchanged.
 */
package com.dormeren.smartms.messaging.viewholder

import com.dormeren.smartms.messaging.view.EmergencySendMessageView

class EmergencySendViewHolder(view: EmergencySendMessageView) : BaseMessageViewHolder(view)
