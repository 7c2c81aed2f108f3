package app.messaging2

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs an [IndexPairContinuation] for [block] with both counts on the main dispatcher.
 */
class RetryMessageCoroutine(
    private val block: (Int, Int) -> Unit,
    private val startIndex: Int,
    private val retryCount: Int
) {

    /**
     * Suspends until the continuation has run on the main dispatcher, so callers resume only after
     * block has been invoked.
     */
    suspend fun run() {
        withContext(Dispatchers.Main) {
            IndexPairContinuation(block, startIndex, retryCount, null).invokeSuspend(Unit)
        }
    }
}
