package app.contacts5

import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact
import contact.list.FilterStateHelper
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull

/**
 * ContactListViewModel3's reload of the company contacts once the search query has settled (its
 * debounced `query` runs this for each value): an empty query lists the company contacts of the
 * stored contact filter, any other query searches them; each emitted list (nulls dropped) goes to
 * updateCompanyContacts, which splits it into the favourite and other lists the contact screen
 * shows. (The body of the top-level filteredCompanyContactsLoader, typed for the other
 * ContactListViewModel, with the stored filter option the contact APIs take.)
 */
class CompanyContactsQueryLoader(
    private val viewModel: ContactListViewModel3,
) : suspend (String) -> Unit {

    override suspend fun invoke(query: String) {
        val context = MainApplication.context
        val filterOption = FilterStateHelper.getContactFilters(context)
        val contacts: Flow<List<STWContact>?>? = if (query.isEmpty()) {
            STWContactApi.getFilteredCompanyContactsAsFlow(context, filterOption)
        } else {
            STWContactApi.searchCompanyContactsAsFlow(context, filterOption, query)
        }
        // collectLatest drops the handling of an older list once a newer one arrives.
        contacts?.filterNotNull()?.collectLatest { viewModel.updateCompanyContacts(it) }
    }
}
