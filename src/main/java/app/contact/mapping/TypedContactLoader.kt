package app.contact.mapping

import android.content.Context
import app.contacts.query.queryContactsByOrganization
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import database.DatabaseProvider
import mapper.toLiteContact
import mapper.toMember

/**
 * Loads a page of an organization's rows for the given [subtype] and maps them to their API
 * models: subtype 1 reads contacts, subtype 2 reads members, any other value reads groups.
 * Returns an empty list when the query yields nothing.
 */
internal class TypedContactLoader(
    private val context: Context,
    private val subtype: Int
) {
    suspend operator fun invoke(first: Int, second: Int): List<Any> {
        // The subtype goes into the query builder too, so the ordering clause must match the
        // branch that runs it below.
        val ordering =
            queryContactsByOrganization(
                context,
                subtype,
                null,
                first,
                second
            )
        val dao = DatabaseProvider
            .getInstance(context)
            .contactDao()
        // Subtype 1 maps through toLiteContact, 2 through toMember, and every other value,
        // including 0 or negative, is treated as groups.
        return when (subtype) {
            1 -> {
                dao
                    .queryOrganizationContacts(ordering)
                    ?.map { toLiteContact(context, it) }
                    ?.let { it.filterNotNull() } ?: emptyList()
            }

            2 -> {
                dao
                    .queryOrganizationMembers(ordering)
                    ?.map {
                        toMember(
                            context,
                            it
                        )
                    }
                    ?.let { it.filterNotNull() } ?: emptyList()
            }

            else -> {
                // Each group row is passed straight to the STWGroup constructor.
                dao
                    .queryOrganizationGroups(ordering)
                    ?.map(::STWGroup)
                    ?.let { it.filterNotNull() } ?: emptyList()
            }
        }
    }
}
