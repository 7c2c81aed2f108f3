/*
 * Asks STWContactApi for one group's details; the result reaches the holder through a
 * GroupDetailsCallback rather than as a return value.
 */
package com.dormeren.smartms.contact.viewModel

import android.content.Context
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import mbcontact.GroupDetailsHolder

class GroupDetailsLoader(
    private val context: Context,
    private val groupId: Long,
    private val holder: GroupDetailsHolder
) {
    suspend fun load() {
        STWContactApi.getGroupDetails(
            context,
            groupId,
            GroupDetailsCallback(holder)
        )
    }
}
