/*
 * Removes the cache entry keyed by the receiver string.
 */
package com.dormeren.smartms.lib.core.data.db.room.provider.messaging

import manager.CacheManager

fun String.deleteListOfMessage_3() {
    CacheManager.get().removeCache(this)
}
