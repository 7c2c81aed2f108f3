/*
 * Holds already-built user and group strings with conversation filters and, when invoked, passes
 * them unchanged to GroupQueries.buildRecipientsQuery, returning its SupportSQLiteQuery.
 */
package com.dormeren.smartms.lib.core.data.db.room.provider.messaging

import androidx.sqlite.db.SupportSQLiteQuery
import ub.GroupQueries

class ConversationByRecipientsQuery(
    private val users: String?,
    private val groups: String?,
    private val conversationType: Int?,
    private val conversationSubType: Int?,
    private val applyAvailabilityFilter: Boolean,
    private val withOnlyAvailableContacts: Boolean
) {

    operator fun invoke(): SupportSQLiteQuery {
        // The strings reach the builder exactly as given, so any sorting, deduplication or joining
        // must be done by the caller.
        return GroupQueries.buildRecipientsQuery(
            users = users,
            contacts = groups,
            conversationType = conversationType,
            conversationSubType = conversationSubType,
            applyAvailabilityFilter = applyAvailabilityFilter,
            withOnlyAvailableContacts = withOnlyAvailableContacts
        )
    }
}
