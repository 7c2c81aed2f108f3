/*
 * Passes the receiver string to the thread repository's addOrUpdateThreadInfoUpdate.
 */
package com.dormeren.smartms.lib.core.data.db.room.provider.messaging

import manager.ThreadRepositoryProvider

fun String.deleteListOfMessage_9() {
    ThreadRepositoryProvider.get().addOrUpdateThreadInfoUpdate(this)
}
