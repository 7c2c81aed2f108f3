package callsmain

import app.call.notification.VoipNotificationManager
import com.dormeren.smartms.MainApplication
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * A session's emergency status changed ("voip.session.emergency_changed", CallsMainManager's
 * emergency subscription, launched on the main dispatcher of the application scope): the active
 * session notifications are posted again, so their call-type label (ActiveSessionNotification:
 * emergency PTT call or not) follows the session's new status.
 *
 * [isEmergencySession] is the new status, which the notifications read from their call; the
 * continuation argument is the R8 lambda form's, unused.
 */
class EmergencyChangedTask(
    @Suppress("UNUSED_PARAMETER") isEmergencySession: Boolean,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        VoipNotificationManager.getInstance(MainApplication.context).refreshAllNotifications()
    }
}
