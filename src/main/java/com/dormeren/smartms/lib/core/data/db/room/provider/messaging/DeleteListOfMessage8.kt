/*
 * Forwards context and id to the sender provider's getContentAttachment_9 and returns its result.
 */
package com.dormeren.smartms.lib.core.data.db.room.provider.messaging

import android.content.Context
import manager.MessageSenderProvider

fun Context.deleteListOfMessage_8(id: String) =
    MessageSenderProvider.get().getContentAttachment_9(this, id)
