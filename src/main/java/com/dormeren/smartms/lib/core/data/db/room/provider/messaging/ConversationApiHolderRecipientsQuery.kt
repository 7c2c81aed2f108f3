/*
 * Builds a recipients SupportSQLiteQuery from a mixed contact list: invoke splits it into groups
 * and single contacts, turns each side into a sorted, duplicate-free string, and passes both to
 * GroupQueries.buildRecipientsQuery with the type and availability flags.
 */
package com.dormeren.smartms.lib.core.data.db.room.provider.messaging

import androidx.sqlite.db.SupportSQLiteQuery
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWExternalContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import java.util.TreeSet
import ub.GroupQueries

class ConversationApiHolderRecipientsQuery(
    private val contacts: List<STWContact>,
    private val conversationType: Int?,
    private val conversationSubType: Int?,
    private val applyAvailabilityFilter: Boolean,
    private val withOnlyAvailableContacts: Boolean
) {

    operator fun invoke(): SupportSQLiteQuery {
        // Groups supply their groupId and single contacts a phone number; any other STWContact is
        // ignored.
        val contactsIds = contacts.filterIsInstance(STWGroup::class.java)
        val participantsId = contacts.filterIsInstance(STWSingleContact::class.java)
        // A TreeSet of strings drops duplicates and sorts by text, not number: groupIds 12, 3, 12
        // give "12,3"; null when nothing is collected.
        val groups = if (contactsIds.isNotEmpty()) {
            TreeSet<String>().apply {
                contactsIds.forEach {
                    add(it.groupId.toString())
                }
            }.run {
                if (isNotEmpty()) {
                    this.joinToString(",")
                } else null
            }
        } else null
        val users = if (participantsId.isNotEmpty()) {
            TreeSet<String>().apply {
                participantsId.forEach {
                    // Only subscribers with a phone and external contacts with a phone add a
                    // value, and only the first phone's internationalNumber, so users can be null
                    // even when participantsId is not empty.
                    when(it) {
                        is STWSubscriber -> it.phone?.let { phone -> add(phone.internationalNumber) }
                        is STWExternalContact -> {
                            if (!it.phones.isNullOrEmpty())
                                add(it.phones!![0].internationalNumber)
                        }
                    }
                }
            }.run {
                if (isNotEmpty()) {
                    // Numbers are joined with a space, unlike groups: +2 and +1 give "+1 +2".
                    this.joinToString(" ")
                } else null
            }
        } else null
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
