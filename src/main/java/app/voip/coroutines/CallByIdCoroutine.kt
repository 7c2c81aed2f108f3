package app.voip.coroutines

import app.flow.dispatch.DispatchFlow
import voip.tasks.CallByIdCollector
import kotlinx.coroutines.CoroutineScope

class CallByIdCoroutine(
  private val viewModel: WaitingVoipSessionViewModel,
  private val callId: String
) {
  suspend fun run(scope: CoroutineScope) {
    // Collects the call for this id and forwards each value to CallStateCollector.
    val flow = DispatchFlow(CallByIdCollector(callId), 2)
    flow.collect(CallStateCollector(viewModel, scope))
  }
}
