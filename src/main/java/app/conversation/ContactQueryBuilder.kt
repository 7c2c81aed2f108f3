/*
 * Splits the mixed contacts list into groups and single contacts, turns the groups into a sorted
 * comma-separated id list and the single contacts into a sorted space-separated phone list, and
 * passes both with limit to PreferenceStore.buildContactsQuery. Either part stays null when it has
 * nothing to contribute, so a list with neither yields a query built from nulls.
 */
package app.conversation

import app.di.PreferenceStore
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWExternalContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWPhone
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSubscriber
import java.util.TreeSet

/**
 * Builds the contacts query from the group ids and the first phone number of each
 * single contact found in [contacts].
 */
class ContactQueryBuilder(
    val contacts: List<Any>,
    val limit: Int?
) {
    fun build(): Any? {
        var phoneFilter: String? = null
        val allContacts = contacts
        val groupsToQuery = ArrayList<STWGroup>()
        for (contact in allContacts) {
            if (contact is STWGroup) groupsToQuery.add(contact)
        }

        val contactsToQuery = ArrayList<STWSingleContact>()
        for (contact in allContacts) {
            if (contact is STWSingleContact) contactsToQuery.add(contact)
        }
        val groupIds = if (groupsToQuery.isNotEmpty()) {
            // TreeSet drops duplicate ids and orders them as strings, so ids 12, 3 and 12 become
            // "12,3".
            val ids = TreeSet<String>()
            for (group in groupsToQuery) {
                ids.add(group.groupId.toString())
            }
            if (ids.isNotEmpty()) ids.joinToString(",") else null

        } else null
        if (contactsToQuery.isNotEmpty()) {
            val phoneNumbers = TreeSet<String?>()
            for (contact in contactsToQuery) {
                // A subscriber contributes at most its one phone and an external contact its
                // phones list; any other single contact gives null and is skipped.
                val phones: List<STWPhone>? = when (contact) {
                    is STWSubscriber -> ArrayList<STWPhone>().also { phones ->
                        contact.phone?.let { p -> phones.add(p) }
                    }

                    is STWExternalContact -> contact.phones
                    else -> null
                }
                if (phones != null) {
                    if (phones.isNotEmpty()) {
                        // Only the first phone counts; later numbers of the same contact are
                        // ignored.
                        val first = phones[0]
                        phoneNumbers.add(first.internationalNumber)
                    }
                }
            }
            if (phoneNumbers.isNotEmpty()) {
                phoneFilter = phoneNumbers.joinToString(" ")
            }
        }
        val query = PreferenceStore.buildContactsQuery(
            phoneFilter, groupIds, limit, null,
            false, false
        )
        return query
    }
}
