/*
 * Runs a BackgroundTaskCoroutine for the given context on the IO dispatcher, suspending the caller
 * until it finishes.
 */
package app.coroutines

import kotlinx.coroutines.withContext
import android.content.Context
import app.background.BackgroundTaskCoroutine
import kotlinx.coroutines.Dispatchers

suspend fun runBackgroundTask(context: Context) {
    withContext(Dispatchers.IO) {
        BackgroundTaskCoroutine(context, 8, null).invoke(this)
    }
}
