package app.contact.mapping

import android.content.Context
import database.DatabaseProvider
import mapper.toLiteContact

/**
 * Loads one page of contact rows, bounded by [offset] and [limit], and maps each row
 * to its API model. Returns an empty list when the query yields nothing.
 */
internal class GroupListLoader(
    private val context: Context,
) {
    /**
     * Yields an empty list, never null, when the page query returns null; the offset and limit go
     * to the query unchanged.
     */
    suspend operator fun invoke(offset: Int, limit: Int): List<Any> {
        val cache = DatabaseProvider
            .getInstance(context)
            .contactDao()
        // The mapping and the final call run only on a non-null page.
        return cache
            .getContactsPage(offset, limit)
            ?.map { toLiteContact(context, it) }
            ?.let { it.filterNotNull() } ?: emptyList()
    }

}
