package app.callhistory.ui

import androidx.paging.PagingData

private class ContactsSubmitDataSuspend(private val callsFragment: CallsHistoryFragment) {
    suspend operator fun invoke(pagingData: PagingData<*>){
        // After onDestroyView clears the adapter, the page is skipped, not kept.
        callsFragment.adapter?.submitData(pagingData)
    }
}
