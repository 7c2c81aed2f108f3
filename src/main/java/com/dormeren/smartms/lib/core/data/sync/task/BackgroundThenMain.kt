/*
 * Runs the first block in the caller's coroutine context, then runs the second on Dispatchers.Main
 * and suspends until it returns.
 */
package com.dormeren.smartms.lib.core.data.sync.task

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun backgroundThenMain(
    backgroundThreadProcessing: () -> Unit,
    mainThreadProcessing: () -> Unit
) {
    backgroundThreadProcessing()
    withContext(Dispatchers.Main) { mainThreadProcessing() }
}
