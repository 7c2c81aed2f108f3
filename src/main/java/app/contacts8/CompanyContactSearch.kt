/*
 * Supplies company contact pages: each call searches company contacts for the query at the given
 * offset and limit, and keeps only the STWSingleContact items.
 */
package app.contacts8

import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.contact.STWContactFilterOption
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWSingleContact

class CompanyContactSearch(
    private val viewModel: PhoneContactsViewModel,
    private val query: String
) : suspend (Int, Int) -> List<STWSingleContact> {
    /**
     * A null search result gives an empty list, so callers always get a list.
     */
    override suspend fun invoke(offset: Int, limit: Int): List<STWSingleContact> =
        STWContactApi.searchCompanyContacts(
            MainApplication.context,
            STWContactFilterOption().apply {
                setOrganization(2)
            },
            query,
            offset,
            limit
        )?.filterIsInstance<STWSingleContact>() ?: emptyList()
}
