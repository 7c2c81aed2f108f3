/*
 * Submits each PagingData emission to the directory adapter of VoipSearchActivityKt, first passing
 * the adapter the current search text.
 */
package app.contact.ui

import androidx.paging.PagingData
import com.dormeren.smartms.contact.activity.VoipSearchActivityKt
import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContactDirectory

/**
 * Collects PagingData flow and submits it to adapter.
 */
class VoipSearchPagingCollector(
    private val activity: VoipSearchActivityKt
) {
    suspend fun collect(pagingData: PagingData<STWContactDirectory>) {
        // Runs before submitData on every emission, so the stored search text matches the data
        // submitted with it.
        activity.mContactDirectoryAdapter.setSearchContent(activity.viewModel.searchText.value)
        activity.mContactDirectoryAdapter.submitData(pagingData)
    }
}
