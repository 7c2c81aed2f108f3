package app.livecall

import android.util.Pair
import app.contacts3.ContactCallback
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper

/**
 * The step PendingCollectLambda runs for each value of the live-call view model's `store`, which
 * ComponentHolder builds from FreeCallRepository's secondarySessionActiveFlow (true while a second
 * free-call session is live): the view switches to its two-session layout (ContactCallback.onDismiss,
 * "onTowSessions": second contact, swap and merge buttons shown) or back to the one-session layout
 * (ContactCallback.onCancel, "onOneSession").
 */
internal class PendingStateLambda(
    private val activity: BaseLiveCallActivity,
) {
    suspend operator fun invoke(secondarySessionActive: Any?) {
        val contactCallback = activity.baseVoipView as? ContactCallback ?: return
        STWLoggerHelper.LOGGER.d(
            Pair.create("BaseLiveCallActivity", "secondarySessionActive"),
            "VOIP",
            "secondary session active: $secondarySessionActive"
        )
        if (secondarySessionActive == true) {
            contactCallback.onDismiss()
        } else {
            contactCallback.onCancel()
        }
    }
}
