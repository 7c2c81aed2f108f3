package app.voip.coroutines

import app.flow.dispatch.DispatchFlow
import app.voip.repository.ThreadGroupQuery

class ThreadLookupCoroutine(
  private val viewModel: WaitingVoipSessionViewModel,
  private val threadId: Int
) {
  /**
   * Looks up the group for this thread and hands the result to PrearrangedGroupCollector.
   */
  suspend fun run() {
    val flow = DispatchFlow(ThreadGroupQuery(
      threadId,
      viewModel.callbackHolder
    ), 2)
    flow.collect(PrearrangedGroupCollector(viewModel))
  }
}
