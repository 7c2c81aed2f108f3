/*
 * Collects the recipient list view model's optionsFlow into a RecipientsUiStateCollector built for
 * the activity. The call suspends for as long as the flow is being collected, so it must run
 * inside a coroutine.
 */
package app.processform

import app.dispatch2.RecipientsUiStateCollector
import mybusiness.ProcessRecipientListViewModel
import com.dormeren.smartms.mybusiness.activity.ProcessRecipientListActivity

class ProcessRecipientListFlowCollector(private val activity: ProcessRecipientListActivity) {
   public suspend fun collect() {
      val viewModel: ProcessRecipientListViewModel = this.activity.mViewModel
      val stream = viewModel.optionsFlow
      val collector = RecipientsUiStateCollector(this.activity)
      stream.collect(collector)
   }
}
