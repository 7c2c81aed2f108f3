package app.callhistory.ui

import z1.J0_2

private class ContactsSubmitDataSuspend(private val callsFragment: CallsHistoryFragment) {
    suspend operator fun invoke(pagingData: J0_2){
        // After onDestroyView clears the adapter, the page is skipped, not kept.
        callsFragment.adapter?.submitData(pagingData)
    }
}
