/*
 * Forwards context and id to the sender provider's updateMessageFail_7 and returns its result.
 */
package com.dormeren.smartms.lib.core.data.db.room.provider.messaging

import android.content.Context
import manager.MessageSenderProvider

fun Context.deleteListOfMessage_6(id: String) =
    MessageSenderProvider.get().updateMessageFail_7(this, id)
