/*
 * Runs the first block in the caller's coroutine context and passes its return value, which may be
 * null, to the second block on Dispatchers.Main.
 */
package com.dormeren.smartms.lib.core.data.sync.task

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun backgroundThenMainWithResult(
    backgroundThreadProcessing: () -> Any?,
    mainThreadProcessing: (Any?) -> Unit
) {
    val result = backgroundThreadProcessing()
    withContext(Dispatchers.Main) { mainThreadProcessing(result) }
}
