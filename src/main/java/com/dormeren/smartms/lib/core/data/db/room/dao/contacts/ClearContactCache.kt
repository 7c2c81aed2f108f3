/*
 * A callback that empties both the contact cache and the phone cache in one invocation, contacts
 * first.
 */
package com.dormeren.smartms.lib.core.data.db.room.dao.contacts

import com.dormeren.smartms.lib.core.data.provider.ContactDataProvider
import com.dormeren.smartms.lib.core.data.provider.PhoneDataProvider

internal object ClearContactCache : () -> Unit {
    override fun invoke() {
        ContactDataProvider.contactCache.clear()
        PhoneDataProvider.cache.clear()
    }
}
