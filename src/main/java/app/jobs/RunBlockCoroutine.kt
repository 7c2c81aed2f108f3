package app.jobs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * The job ScopedJobRunner.launch starts for MessageSearchView's input debouncer: it waits the
 * typing pause (MessageSearchView's TYPING_DEBOUNCE_MS, 600 ms) and then runs [block]. A newer
 * launch cancels this job during the wait, so only the last input of a burst reaches the block.
 */
class RunBlockCoroutine(private val block: () -> Any?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(TYPING_PAUSE_MS)
        block()
    }

    private companion object {
        const val TYPING_PAUSE_MS = 600L
    }
}
