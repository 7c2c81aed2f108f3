package app.callhistory.ui

import com.dormeren.smartms.simplifiedTelephony.history.ui.CallHistoryDetailsActivity
import z1.J0_2

private class HistorySubmitDataSuspend(private val historyActivity: CallHistoryDetailsActivity) {
    suspend operator fun invoke(pagingData: J0_2){
        // While the adapter is null the page is skipped, not queued.
        historyActivity.adapter?.submitData(pagingData)
    }
}
