/*
 * Builds contact paging sources for a phone search. Each invoke returns a new STWPagingSource
 * whose loader captures the context and search text, fetches one page by offset and limit from
 * STWContactApi, and sorts it by display name.
 */
package com.dormeren.smartms.contact.viewModel

import android.content.Context
import com.dormeren.smartms.lib.core.internal_ktx.STWPagingSource
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact

internal class PagedFilteredContactsFlow(
    private val context: Context,
    private val search: String,
) : () -> STWPagingSource<STWSingleContact> {
    override fun invoke(): STWPagingSource<STWSingleContact> {
        return STWPagingSource { offset, limit ->
            loadPagedContacts(
                context = context,
                search = search,
                offset = offset,
                limit = limit,
            )
        }
    }

    private suspend fun loadPagedContacts(
        context: Context,
        search: String,
        offset: Int,
        limit: Int,
    ): List<STWSingleContact> {
        // The sort is applied within each page only, so order across pages follows the API. A null
        // API result gives an empty page.
        return STWContactApi.getAllContactsWithPhoneSearch(
            context,
            search,
            offset,
            limit,
        )?.sortedWith(ContactDisplayNameComparator()) ?: emptyList()
    }
}
