/*
 * Routes each received event to a handler chosen by the kind fixed at construction: kind 0 starts
 * CallStateUpdater, and any other kind starts SessionStateHandler. Both run in a new coroutine in
 * the view model's scope, so onEvent returns without waiting for the handler to finish.
 */
package app.voip.coroutines

import androidx.lifecycle.viewModelScope
import com.dormeren.smartms.lib.core.api_ktx.events.STWEvent
import com.dormeren.smartms.lib.core.api_ktx.events.STWEventListener
import kotlinx.coroutines.launch

class CallEventListener(
  val viewModel: WaitingVoipSessionViewModel,
  val kind: Int
) : STWEventListener<STWEvent> {

  override fun onEvent(event: STWEvent) {
    when (kind) {
      0 -> {
        viewModel.viewModelScope.launch {
          CallStateUpdater(event, viewModel, null).invoke(this, null)
        }
      }
      else -> {
        viewModel.viewModelScope.launch {
          SessionStateHandler(event, viewModel, null).invoke(this, null)
        }
      }
    }
  }
}
