/*
 * Turns a filter option and sort key into a query, picks one of the contact DAO's observe queries,
 * and forwards each emission through ContactRecordMapper into the caller's FlowCollector. The
 * choice depends on the filter's organization value and, outside organization 1, on Yl.F_2.s().
 * collect suspends for as long as the chosen flow keeps emitting.
 */
package app.contact.mapping

import android.content.Context
import app.contacts.query.queryContactsByFilter
import com.dormeren.smartms.lib.core.api.contact.STWContactFilterOption
import database.DatabaseProvider
import kotlinx.coroutines.flow.FlowCollector

/**
 * Builds the contact query for the given filter option and forwards every row it emits,
 * mapped by [ContactRecordMapper], to the collector.
 */
internal class ContactFilterCollector(
    private val context: Context,
    private val scope: STWContactFilterOption?,
    private val sortKey: String?,
) {
    suspend fun collect(collector: FlowCollector<Any?>) {
        // The same ordering object is passed to whichever DAO query is chosen below.
        val ordering =
            queryContactsByFilter(
                context,
                scope,
                sortKey,
                null,
                null
            )
        // A null scope gives a null organization, which falls to the filtered branches.
        val organization = scope?.organization
        val dao =
            DatabaseProvider.getInstance(context).contactDao()
        // The query is picked by the filter's organization value.
        val queryFlow =
            if (organization == 1) {
                dao.observeOrganizationContacts(ordering)
            } else if (organization == 2) {
                if (Yl.F_2.s()) {
                    dao.observeOrganizationMembersByClause(ordering)
                } else {
                    dao.observeOrganizationMembersLegacy(ordering)
                }
            } else if (Yl.F_2.s()) {
                dao.observeFilteredByClause(ordering)
            } else {
                dao.observeFilteredLegacy(ordering)
            }
        // Does not return until the chosen flow completes.
        queryFlow.collect(
            ContactRecordMapper(
                collector,
                context,
                0
            )
        )
    }
}
