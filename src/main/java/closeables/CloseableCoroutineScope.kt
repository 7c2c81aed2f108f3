package closeables

import Cn.B_2
import Cn.E_2
import kotlin.coroutines.CoroutineContext

// A CoroutineScope that can be closed.
class CloseableCoroutineScope(val coroutineContext: CoroutineContext) :
  AutoCloseable,
  B_2 {
  override fun M(): CoroutineContext = coroutineContext

  // Cancels the scope's context when it is closed.
  override fun close() {
    // Passing null as the cause cancels the context without a specific cancellation exception.
    E_2.g(coroutineContext, null)
  }
}
