/*
 * Calls CallbackInvoker<Boolean> with the callback and both values on the main dispatcher, then
 * waits for it to return.
 */
package app.messaging2

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun resultDispatchCoroutine(
    callback: suspend (Any?) -> Unit,
    primaryValue: Int,
    secondaryValue: Int
) {
    withContext(Dispatchers.Main) {
        CallbackInvoker<Boolean>(callback, primaryValue, secondaryValue)
    }
}
