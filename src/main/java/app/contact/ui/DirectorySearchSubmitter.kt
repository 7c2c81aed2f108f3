package app.contact.ui

import com.dormeren.smartms.contact.activity.VCardSearchActivityKt
import z1.J0_2

class DirectorySearchSubmitter constructor(
    val activity: VCardSearchActivityKt,
) {

    /**
     * The query is set before the data so rows bound from this page already highlight the current
     * search text.
     */
    suspend fun submit(pagingData: J0_2) {
        activity.apply {
            mContactDirectoryAdapter.setSearchContent(viewModel.searchQuery.value)
            mContactDirectoryAdapter.submitData(pagingData)
        }
    }
}
