/*
 * Suspend callable that casts untyped paging data to MessageListItems and submits it to the
 * fragment's adapter, doing nothing while the adapter is null.
 */
package app.callhistory.ui

import androidx.paging.PagingData
import com.dormeren.smartms.messaging.util.MessageListItems

private class ContactsSubmitDataSuspend(private val callsFragment: CallsHistoryFragment) {
    suspend operator fun invoke(pagingData: PagingData<*>){
        callsFragment.adapter?.submitData(pagingData as PagingData<MessageListItems>)
    }
}
