package app.messaging2

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs an [UpdateIndexPairContinuation] for [block] with both counts on the main dispatcher.
 */
class UpdateMessageCoroutine(
    private val block: (Int, Int) -> Unit, private val startIndex: Int, private val retryCount: Int
) {

    /**
     * Suspends until the update continuation has run on the main dispatcher with both counts.
     */
    suspend fun run() {
        withContext(Dispatchers.Main) {
            IndexPairContinuation(block, startIndex, retryCount, null).invokeSuspend(Unit)
        }
    }
}
