package delegates

import android.content.Context
import com.dormeren.smartms.lib.template.serialization.ValidatingIntent

/**
 * Common base of the hardware-button intent delegates (PTT, SOS, switch): the hardware receiver
 * hands each received intent to its delegates, which say whether they consumed it. The last press
 * times back the per-button debounce.
 */
abstract class BaseIntentDelegate {

    var lastTimePtt: Long = 0L
    var lastTimeSos: Long = 0L
    var lastSwitchTime: Long = 0L

    abstract fun consume(context: Context, action: String, intent: ValidatingIntent): Boolean

    companion object {
        /** True once more than deltaTime ms have passed since lastTime. */
        @JvmStatic
        fun isTimeToPerform(deltaTime: Long, lastTime: Long): Boolean =
            System.currentTimeMillis() - lastTime > deltaTime
    }
}
