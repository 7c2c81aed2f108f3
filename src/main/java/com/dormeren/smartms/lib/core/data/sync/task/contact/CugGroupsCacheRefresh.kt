/*
 * A callable object that invalidates the groups cache and then refreshes the contact cache.
 */
package com.dormeren.smartms.lib.core.data.sync.task.contact

import cache.ContactCache
import cache.GroupsCache

object CugGroupsCacheRefresh : () -> Unit {
    override fun invoke() {
        GroupsCache.getInstance()
            .invalidate()
        ContactCache.getInstance().refresh()
    }
}
