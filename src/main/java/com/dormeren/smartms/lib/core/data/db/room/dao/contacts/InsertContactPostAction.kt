/*
 * Exposes ClearContactCache as a () -> Unit, so running it clears both caches.
 */
package com.dormeren.smartms.lib.core.data.db.room.dao.contacts

val insertContactPostAction: () -> Unit = ClearContactCache
