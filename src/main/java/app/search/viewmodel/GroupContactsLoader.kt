/*
 * Publishes the given paging data as searchState for an external channel, then hands
 * PagingContactsCollector's collect to getPagingSourceContacts so that contact pages reach
 * resultsState.
 */
package app.search.viewmodel

import android.content.Context
import androidx.paging.PagingData
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup

class GroupContactsLoader(private val group: STWGroup?, private val viewModel: RenvaVelContactsViewModel, private val app: Context) {

    suspend fun load(pagingData: PagingData<Any>?) {
        // A null group is treated as not external.
        if (group?.isExternalChannel == true) {
            viewModel.searchState.value = pagingData
        }
        viewModel.getPagingSourceContacts(app, PagingContactsCollector(viewModel)::collect)
    }
}
