package app.ui.click

import kotlinx.coroutines.delay
import com.dormeren.smartms.call.features.videocall.view.VoIPVideoCallView
import java.util.concurrent.TimeUnit

/**
 * Delayed fullscreen switch for a video call view; must be called from a coroutine.
 */
class EndCallAfterDelay(
    private val callView: VoIPVideoCallView
) {
    /**
     * Suspends for 5 seconds, then runs the view's switch to fullscreen mode.
     */
    suspend fun endAfterDelay() {
        // 5 seconds in ms
        val delayMs = TimeUnit.SECONDS.toMillis(5)

        // Suspend for 5 seconds
        delay(delayMs)

        // Runs only if the coroutine is not cancelled during the delay.
        callView.animateSwitchToFullscreenMode()
    }
}
