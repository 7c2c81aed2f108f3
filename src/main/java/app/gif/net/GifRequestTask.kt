/*
 * Does not run a request; it posts a GifErrorNotifier to the client's executor, translating this
 * task's kind into the notifier's kind.
 */
package app.gif.net

import app.gif.http.GifRequestExecutor

internal class GifRequestTask(
    private val client: AlertIntentFactory,
    val completionHandler: AbiMatcher,
    private val kind: Int,
) : Runnable {
    override fun run() {
        // Each task kind reports through a different error notifier
        val notifierKind = when (kind) {
            0 -> 1
            1 -> 2
            else -> 0
        }
        (client.requestExecutor as GifRequestExecutor).executor.execute(GifErrorNotifier(completionHandler, notifierKind))
    }
}
