package app.coroutines

import kotlinx.coroutines.withContext
import android.content.Context
import app.background.BackgroundTaskCoroutine
import app.main.VisibilityHolder
import com.dormeren.smartms.schedulingcore.data.remote.model.TokenModel
import kotlinx.coroutines.Dispatchers

suspend fun fetchToken(visibilityHolder: VisibilityHolder) :TokenModel{
    // The in-progress flag is cleared only after requestToken returns; if it throws, the flag
    // stays set.
    val token = visibilityHolder.requestToken()
    visibilityHolder.isRequestInProgress = false
    return token
}

/**
 * Suspends until the block passed to E_2.F has run.
 */
suspend fun runBackgroundTask(context: Context) {
    withContext(Dispatchers.IO) {
        BackgroundTaskCoroutine(context, 8, null).invoke(this)
    }
}
