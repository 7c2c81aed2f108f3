/*
 * Collects the view model's filterSortStream into a type-1 ProcessOptionsBinder. collect suspends
 * until the flow completes or the calling coroutine is cancelled.
 */
package app.processform

import app.process3.ProcessFormViewModel
import com.dormeren.smartms.mybusiness.activity.ProcessOptionsActivity

class ProcessOptionsFlowCollector(private val activity: ProcessOptionsActivity) {
   public suspend fun collect() {
      val viewModel: ProcessFormViewModel = this.activity.mViewModel
      val stream = viewModel.filterSortStream
      val collector = ProcessOptionsBinder(this.activity, 1)
      stream.collect(collector)
   }
}
