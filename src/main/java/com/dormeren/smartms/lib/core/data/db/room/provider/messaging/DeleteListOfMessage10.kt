/*
 * Passes the id to the thread DAO's deleteAll on the shared database instance.
 */
package com.dormeren.smartms.lib.core.data.db.room.provider.messaging

import android.content.Context
import database.DatabaseProvider

fun Context.deleteListOfMessage_10(id: String) {
    DatabaseProvider.getInstance(this).threadDao().deleteAll(id)
}
