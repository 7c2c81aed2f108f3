package app.voip.coroutines

import com.dormeren.smartms.lib.core.api_ktx.contact.model.STWGroup
import kotlinx.coroutines.flow.flow
import voip.tasks.PrearrangedGroupCollector as ThreadGroupQuery

/**
 * Runs a thread-id group query and passes each group or null to this package's
 * PrearrangedGroupCollector.
 */
class ThreadLookupCoroutine(
  private val viewModel: WaitingVoipSessionViewModel,
  private val threadId: Int
) {
  suspend fun run() {
    // ThreadGroupQuery is the voip.tasks class, not this package's collector.
    val lookup = ThreadGroupQuery(
      threadId,
      viewModel.callbackHolder
    )
    val flow = flow<STWGroup?> { with(lookup) { collect() } }
    flow.collect(PrearrangedGroupCollector(viewModel))
  }
}
