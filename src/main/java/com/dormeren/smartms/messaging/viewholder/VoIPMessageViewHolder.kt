/*
 * A holder for VoipMessageView rows that adds nothing beyond BaseMessageViewHolder.
 */
package com.dormeren.smartms.messaging.viewholder

import com.dormeren.smartms.messaging.view.VoipMessageView

class VoIPMessageViewHolder(view: VoipMessageView) : BaseMessageViewHolder(view)
