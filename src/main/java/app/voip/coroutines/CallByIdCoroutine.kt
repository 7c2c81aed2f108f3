package app.voip.coroutines

import com.dormeren.smartms.lib.core.network.voip.STWVCall
import voip.tasks.CallByIdCollector
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.flow

class CallByIdCoroutine(
  private val viewModel: WaitingVoipSessionViewModel,
  private val callId: String
) {
  suspend fun run(scope: CoroutineScope) {
    // Collects the call for this id (one value, null when missing) and forwards it to
    // CallStateCollector.
    val lookup = CallByIdCollector(callId)
    val flow = flow<STWVCall?> { with(lookup) { collect() } }
    flow.collect(CallStateCollector(viewModel, scope))
  }
}
