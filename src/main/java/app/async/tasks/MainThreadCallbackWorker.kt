package app.async.tasks

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs a block where it is invoked (callers launch it on the IO dispatcher) and then hands over to
 * a callback on the main thread. Kinds 10 and 11 of the R8-merged ContinuationWorker, split out
 * for their creators (the upload and download services, the account picture loader):
 * - kind 10: [argument] is the `() -> Unit` block, [receiver] the `() -> Unit` called when it is done;
 * - kind 11: [argument] is the `() -> Any?` block, [receiver] the `(Any?) -> Unit` that receives its
 *   result (which may be null).
 * Any other kind is a programming error.
 */
@Suppress("UNCHECKED_CAST")
class MainThreadCallbackWorker(
    private val kind: Int,
    private val receiver: Any?,
    private val argument: Any?,
) : suspend (Any?) -> Any? {

    override suspend fun invoke(param: Any?): Any? {
        when (kind) {
            10 -> {
                (argument as () -> Unit).invoke()
                val onDone = receiver as () -> Unit
                withContext(Dispatchers.Main) { onDone() }
            }
            11 -> {
                // Same shape as kind 10, but the block's return value, which may be null, is
                // handed to the main-thread callback.
                val result = (argument as () -> Any?).invoke()
                val callback = receiver as (Any?) -> Unit
                withContext(Dispatchers.Main) { callback(result) }
            }
            else -> throw IllegalArgumentException("MainThreadCallbackWorker kind $kind")
        }
        return Unit
    }
}
