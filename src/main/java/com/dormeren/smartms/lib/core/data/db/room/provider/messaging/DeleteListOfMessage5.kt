/*
 * Forwards context and id to the sender provider's sendMessage_6 and returns its result.
 */
package com.dormeren.smartms.lib.core.data.db.room.provider.messaging

import android.content.Context
import manager.MessageSenderProvider

fun Context.deleteListOfMessage_5(id: String) =
    MessageSenderProvider.get().sendMessage_6(this, id)
