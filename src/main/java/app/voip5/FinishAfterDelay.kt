/*
 * Suspends for three seconds, then finishes the activity; cancelling the coroutine first skips the
 * finish.
 */
package app.voip5

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay

class FinishAfterDelay(
        private val activity: BaseVoipActivity
) {

    suspend fun collect() {
        delay(
                TimeUnit.SECONDS.toMillis(3)
        )
        activity.finish()
    }
}
