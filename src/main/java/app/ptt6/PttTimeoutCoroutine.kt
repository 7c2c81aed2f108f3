/*
 * Shows the button's tail-time animation for timeoutValue milliseconds, or just stops it when the
 * value is zero.
 */
package app.ptt6

import com.dormeren.smartms.call.features.ptt.view.MvvmPTTButton
import kotlinx.coroutines.delay

class PttTimeoutCoroutine(
    private val timeoutValue: Long,
    private val button: MvvmPTTButton
) {
    suspend operator fun invoke() {
        timeoutValue
            .takeIf { it != 0L }
            ?.apply {
                button.startTailTimeAnimation()
                // Cancellation during this delay skips the stop call below.
                delay(this)
                button.stopTailTimeAnimation()
            } ?: button.stopTailTimeAnimation()
    }
}
