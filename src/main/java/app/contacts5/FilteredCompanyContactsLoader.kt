/*
 * Loads the company contacts limited to the company IDs saved in the filter state. It chooses
 * between the plain filtered list and a search by the view model's current query.
 */
package app.contacts5

import contact.list.FilterStateHelper
import app.messaging2.IndexedFlow
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api_ktx.contact.STWContactApi
import kotlinx.coroutines.flow.collectLatest

internal suspend fun filteredCompanyContactsLoader(viewModel: ContactListViewModel) {
    val companyIds: Array<String?> = FilterStateHelper.getCompanyIds(MainApplication.context)

    // The query is read only once here. When it is empty, the filtered list feeds
    // DataSourceProvider; otherwise the search results feed ObserveFavoritesContinuation. A later
    // query change needs a new call.
    if (viewModel.searchQueryFlow.value.isEmpty()) {
        MainApplication.context.let { context ->
                STWContactApi.getFilteredCompanyContactsAsFlow(context, companyIds)
            }
            .let { flow -> IndexedFlow(flow, 1) }
            .collectLatest(
                DataSourceProvider(viewModel),
            )
        return
    }

    MainApplication.context.let { context ->
            STWContactApi.searchCompanyContactsAsFlow(
                context,
                companyIds,
                viewModel.searchQueryFlow.value,
            )
        }
        .let { flow -> IndexedFlow(flow, 1) }
        .collectLatest(
            ObserveFavoritesContinuation(viewModel),
        )
}
