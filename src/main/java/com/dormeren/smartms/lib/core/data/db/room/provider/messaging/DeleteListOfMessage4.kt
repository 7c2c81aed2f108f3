/*
 * Passes the context and id to the shared MessageCleanupManager's cleanUp.
 */
package com.dormeren.smartms.lib.core.data.db.room.provider.messaging

import android.content.Context
import manager.MessageCleanupManager

fun Context.deleteListOfMessage_4(id: String) {
    MessageCleanupManager.get().cleanUp(this, id)
}
