package closeables

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

// A CoroutineScope that can be closed.
class CloseableCoroutineScope(val coroutineContext: CoroutineContext) :
  AutoCloseable,
  CoroutineScope {
  override fun M(): CoroutineContext = coroutineContext

  // Cancels the scope's context when it is closed.
  override fun close() {
    // Passing null as the cause cancels the context without a specific cancellation exception.
    coroutineContext.cancel()
  }
}
