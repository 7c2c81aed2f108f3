/*
 * Pushes a page stream into the activity's directory adapter, after first giving the adapter the
 * current search query from the view model.
 */
package app.contact.ui

import com.dormeren.smartms.contact.activity.VCardSearchActivityKt
import androidx.paging.PagingData

class DirectorySearchSubmitter constructor(
    val activity: VCardSearchActivityKt,
) {

    suspend fun submit(pagingData: PagingData<*>) {
        activity.apply {
            mContactDirectoryAdapter.setSearchContent(viewModel.searchQuery.value)
            mContactDirectoryAdapter.submitData(pagingData)
        }
    }
}
