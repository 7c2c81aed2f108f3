/*
 * Message holder for service messages; it keeps the inherited bind unchanged.
 */
package com.dormeren.smartms.messaging.viewholder

import com.dormeren.smartms.messaging.view.ServiceMessageView

class ServiceMessageViewHolder(view: ServiceMessageView) : BaseMessageViewHolder(view)
