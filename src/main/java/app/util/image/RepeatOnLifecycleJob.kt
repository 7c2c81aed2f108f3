/*
 * Runs block each time the lifecycle reaches STARTED and cancels it when it falls below STARTED.
 */
package app.util.image

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope

internal suspend fun Lifecycle.repeatOnLifecycleJob(block: suspend CoroutineScope.() -> Unit) {
    repeatOnLifecycle(Lifecycle.State.STARTED) { collectWhileStartedLambda(block) }
}
