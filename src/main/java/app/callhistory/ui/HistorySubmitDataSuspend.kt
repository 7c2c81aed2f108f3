package app.callhistory.ui

import com.dormeren.smartms.simplifiedTelephony.history.ui.CallHistoryDetailsActivity
import androidx.paging.PagingData

private class HistorySubmitDataSuspend(private val historyActivity: CallHistoryDetailsActivity) {
    suspend operator fun invoke(pagingData: PagingData<*>){
        // While the adapter is null the page is skipped, not queued.
        historyActivity.adapter?.submitData(pagingData)
    }
}
