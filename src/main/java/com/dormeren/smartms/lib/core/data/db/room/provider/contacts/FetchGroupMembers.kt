package com.dormeren.smartms.lib.core.data.db.room.provider.contacts

import android.content.Context
import kotlin.jvm.internal.Ref
import database.DatabaseProvider

// Fills the given refs with the group's space-separated contact and group ids.
fun fetchGroupMembers(
    context: Context,
    groupId: Long,
    contactIds: Ref.ObjectRef<List<String>>,
    groupIds: Ref.ObjectRef<List<String>>
) {
    // If no group matches groupId, both refs keep their previous values.
    DatabaseProvider.getDatabase(context).contactDao().findGroupById(groupId)?.let { record ->
        contactIds.element = record.contactIds?.split(' ', ',')
        // A null column sets the ref to null; splitting an empty string yields a single empty id.
        groupIds.element = record.groupIds?.split(" ")
    }
 }
