/*
 * Feeds each ScheduleDateUiState from timestampStream into one shared DatePickerStateApplier.
 * collectLatest cancels an unfinished apply when a newer state arrives, so the picker follows the
 * latest value.
 */
package app.processform

import app.process3.ProcessFormViewModel
import com.dormeren.smartms.mybusiness.activity.ProcessOptionsActivity
import kotlinx.coroutines.flow.collectLatest

class ProcessOptionsStateCollector(private val activity: ProcessOptionsActivity) {
   public suspend fun collect() {
      val viewModel: ProcessFormViewModel = this.activity.mViewModel
      val stream = viewModel.timestampStream
      val applier = DatePickerStateApplier(this.activity)
      stream.collectLatest { state -> applier.applyState(state) }
   }
}
