/*
 * Forwards context and id to the sender provider's updateSendingAtt_8 and returns its result.
 */
package com.dormeren.smartms.lib.core.data.db.room.provider.messaging

import android.content.Context
import manager.MessageSenderProvider

fun Context.deleteListOfMessage_7(id: String) =
    MessageSenderProvider.get().updateSendingAtt_8(this, id)
