package tasks

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation

/**
 * Coroutine body of the transfer callbacks (launched on the IO dispatcher): runs the task there,
 * then, on the main thread, kind 10 runs the follow-up (a () -> Any?) and kind 11 hands the task's
 * result to the handler (a (Any?) -> Unit).
 */
class BackgroundTaskRunner(
    private val task: () -> Any?,
    private val handler: Any,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val kind: Int,
) : suspend CoroutineScope.() -> Unit {

    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope) {
        val result = task()
        withContext(Dispatchers.Main) {
            if (kind == 10) (handler as () -> Any?)() else (handler as (Any?) -> Any?)(result)
        }
    }
}
