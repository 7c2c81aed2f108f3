package app.dispatch2

import adapter.RecipientDetailRecyclerAdapter
import android.view.View
import app.process3.RecipientsUiState
import com.dormeren.smartms.mybusiness.activity.ProcessRecipientListActivity
import kotlinx.coroutines.flow.FlowCollector

/**
 * Shows the recipient list state of ProcessRecipientListActivity: progress while loading, then the
 * title and a fresh recipient adapter. (Kind 6 of UiStateCollector.)
 */
class RecipientsUiStateCollector(@JvmField val target: ProcessRecipientListActivity) : FlowCollector<RecipientsUiState> {

    override suspend fun emit(value: RecipientsUiState) {
        val uiState = value
        if (uiState.isLoading) {
            val band = target.mBinding
            band.progressBar.visibility = View.VISIBLE
        } else {
            val band = target.mBinding
            band.progressBar.visibility = View.GONE
            target.supportActionBar
                ?.setTitle(uiState.label)
            val newAdapter = RecipientDetailRecyclerAdapter(
                // LoadRecipientsJob fills the list with the STWContact of each recipient.
                uiState.recipients as List<com.dormeren.smartms.lib.core.api_ktx.contact.model.STWContact>,
                target
            )
            target.recipientAdapter = newAdapter
            val b = target.mBinding
            b.recyclerView.adapter = newAdapter
        }
    }
}
