/*
 * Runs the block once in the receiver scope and returns when it finishes.
 */
package app.util.image

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.collectWhileStartedLambda(block: suspend CoroutineScope.() -> Unit) {
    block()
}
