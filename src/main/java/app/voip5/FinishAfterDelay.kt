package app.voip5

import java.util.concurrent.TimeUnit

class FinishAfterDelay(
        private val activity: BaseVoipActivity
) {

    suspend fun collect() {
        // Waits three seconds, here 3000 ms, before closing the screen.
        Cn.j(
                TimeUnit.SECONDS.toMillis(3)
        )
        activity.finish()
    }
}
