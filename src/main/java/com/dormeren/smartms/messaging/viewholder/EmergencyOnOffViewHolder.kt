/*
 * Message holder whose view shows the emergency on/off row; it inherits bind.
 */
package com.dormeren.smartms.messaging.viewholder

import com.dormeren.smartms.messaging.view.EmergencyMessageOnOffView

class EmergencyOnOffViewHolder(view: EmergencyMessageOnOffView) : BaseMessageViewHolder(view)
