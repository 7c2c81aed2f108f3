/*
 * Stores VoipContactItem paging data as searchState for an external channel, then passes
 * PagingContactsCollectorAlt's collect to getPagingSourceContacts so that contact pages reach
 * resultsState.
 */
package app.search.viewmodel

import android.content.Context
import androidx.paging.PagingData
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import com.dormeren.smartms.voip.util.VoipContactItem

class GroupContactsLoaderAlt(private val group: STWGroup?, private val viewModel: RenvaVelContactsViewModel, private val app: Context) {

    suspend fun load(pagingData: PagingData<VoipContactItem>) {
        if (group?.isExternalChannel == true) {
            // PagingData is invariant, so storing VoipContactItem pages in the Any-typed
            // searchState needs this unchecked cast.
            @Suppress("UNCHECKED_CAST")
            viewModel.searchState.value = pagingData as PagingData<Any>
        }
        viewModel.getPagingSourceContacts(app, PagingContactsCollectorAlt(viewModel)::collect)
    }
}
