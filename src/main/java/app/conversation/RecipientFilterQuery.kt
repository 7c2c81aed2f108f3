/*
 * Searches for one thread matching a recipient list. Group recipients contribute their group ids
 * and single recipients their international numbers. Both are flattened into strings for a thread
 * search query that also carries the incoming group and blocked filters and the group-only and
 * single-only flags.
 */
package app.conversation

import android.content.Context
import app.data.entity.ThreadEntity
import app.di.PreferenceStore
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipient
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientGroup
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWRecipientSingle
import database.DatabaseProvider

class RecipientFilterQuery(
    private val recipientList: List<STWRecipient>,
    private val incomingGroupFilter: Int?,
    private val incomingBlockedFilter: Int?,
    private val includeGroupOnly: Boolean,
    private val includeSingleOnly: Boolean,
    private val context: Context
) {
    suspend fun load(): ThreadEntity? {
        val groupIds = ArrayList<Long>()
        for (recipient in recipientList) {
            // Only type 1 is cast to STWRecipientGroup; every other type yields no id.
            val groupId: Long? = if (recipient.type == 1) {
                (recipient as STWRecipientGroup).groupId
            } else {
                null
            }
            if (groupId != null) {
                groupIds.add(groupId)
            }
        }
        // Ids are comma-joined, so group ids 4 and 7 become "4,7".
        val groupIdsQuery = groupIds.toList().joinToString(",")
        val numbers = ArrayList<String>()
        for (recipient in recipientList) {
            // Only type 2 is cast to STWRecipientSingle; null numbers are dropped.
            val number: String? = if (recipient.type == 2) {
                (recipient as STWRecipientSingle).internationalNumber
            } else {
                null
            }
            if (number != null) {
                numbers.add(number)
            }
        }
        val copyNumbers = numbers.toList()
        // Numbers are space-joined, unlike the comma-joined group ids.
        val numbersQuery = copyNumbers.joinToString(" ")
        // With no group id and no number, no query runs and null is returned.
        val shouldReturnNull = numbersQuery.isEmpty() && groupIdsQuery.isEmpty()
        if (shouldReturnNull) {
            return null
        }
        val query = PreferenceStore.buildRecipientFilterQuery(
            numbersQuery,
            groupIdsQuery,
            incomingGroupFilter,
            incomingBlockedFilter,
            includeGroupOnly,
            includeSingleOnly
        )
        val threadDao = DatabaseProvider.getInstance(context).threadDao()
        return threadDao.searchThread(query)
    }
}
