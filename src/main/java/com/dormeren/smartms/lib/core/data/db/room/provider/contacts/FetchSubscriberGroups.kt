/*
 * Writes a system contact's stored group ids, split on single spaces, into groupIds.
 */
package com.dormeren.smartms.lib.core.data.db.room.provider.contacts

import android.content.Context
import kotlin.jvm.internal.Ref
import database.DatabaseProvider

fun fetchSubscriberGroups(
    context: Context,
    systemContactID: Long,
    groupIds: Ref.ObjectRef<List<String>>
) {
    // If the DAO returns null, groupIds is left unchanged.
    DatabaseProvider.getDatabase(context).contactDao().getGroupIdsBySystemContactId(systemContactID)
        ?.let { groupIds.element = it.split(" ") }
 }
