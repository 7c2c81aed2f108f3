package com.dormeren.smartms.lib.core.data.db.room.dao.contacts

import contacts.ContactCache
import contacts.ContactRepository

/**
 * Clears both the contact cache and the repository, so neither keeps stale entries.
 */
internal object ClearContactCache : () -> Unit {
    override fun invoke() {
        ContactCache.getInstance().cache.clear()
        ContactRepository.getInstance().clear()
    }
}
