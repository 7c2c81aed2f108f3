/*
 * Suspends for 600 ms and then calls the callback; cancelling during the wait skips the callback.
 */
package app.jobs

import kotlinx.coroutines.delay

internal class HighlightDelayCoroutine(
    private val host: MessageHighlighter,
    private val callback: () -> Unit
) {
    suspend fun run() {
        delay(600)
        callback()
    }
}
