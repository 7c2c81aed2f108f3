/*
 * Receives the ids of the groups the current user belongs to. It stores them on that user's
 * record, then invalidates the groups cache and refreshes the contact cache. The two cache steps
 * run even when no user id is available.
 */
package com.dormeren.smartms.lib.core.data.sync.task.contact

import cache.ContactCache
import cache.GroupsCache
import connectivity.ConnectivityChecker
import dao.GroupMembersDao
import sync.CugGroupsMembershipTask

class CugGroupsMembershipIdsCallback(
    private val task: CugGroupsMembershipTask,
    private val groupMembersDao: GroupMembersDao
) : (List<Long>) -> Unit {
    override fun invoke(groupIdsIsMember: List<Long>) {

        var userId = ConnectivityChecker.instance.getUserId(task.mContext)
        // The ids are joined with spaces, so ids 3 and 7 are stored as "3 7".
        userId?.let {
            groupMembersDao.updateMemberGroups(
                groupIdsIsMember.joinToString(" "),
                it
            )

        }
        GroupsCache.getInstance().invalidate()
        ContactCache.getInstance().refresh()
    }
}
