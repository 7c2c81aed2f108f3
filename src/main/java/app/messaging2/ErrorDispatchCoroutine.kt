/*
 * Calls UsbStatusCallback with the callback and both values on the main dispatcher, suspending
 * until that call returns.
 */
package app.messaging2

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun errorDispatchCoroutine(callback: suspend (Any?) -> Unit,
                                   primaryValue: Int,
                                   secondaryValue: Int
                                   ) {

    withContext(Dispatchers.Main) {
        UsbStatusCallback(callback, primaryValue, secondaryValue)
    }
}
