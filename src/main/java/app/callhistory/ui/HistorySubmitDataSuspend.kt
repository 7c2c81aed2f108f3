/*
 * Suspend callable that submits paging data to the detail activity's adapter.
 */
package app.callhistory.ui

import com.dormeren.smartms.simplifiedTelephony.history.ui.CallHistoryDetailsActivity
import androidx.paging.PagingData
import com.dormeren.smartms.messaging.util.MessageListItems

private class HistorySubmitDataSuspend(private val historyActivity: CallHistoryDetailsActivity) {
    suspend operator fun invoke(pagingData: PagingData<*>){
        // A null adapter makes this a no-op; the generic cast is unchecked, so it cannot verify
        // the element type.
        historyActivity.adapter?.submitData(pagingData as PagingData<MessageListItems>)
    }
}
