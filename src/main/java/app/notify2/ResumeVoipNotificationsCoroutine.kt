/*
 * Runs the receive-call use case for the call, then brings the VoIP notifications up to date. When
 * no call is current, it also drops the waiting-session notification, which uses the same tag and
 * id that CallSubscriptionErrorHandler cancels.
 */
package app.notify2

import android.app.NotificationManager
import android.content.Context
import android.util.Pair
import app.attachment.AttachmentCleanupTask
import app.call.base.ReceiveCallUseCase
import app.call.dispatch.CallbackDispatcher
import app.call.notification.VoipNotificationManager
import app.util.PermissionUtil2
import com.dormeren.smartms.MainApplication
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.network.voip.STWVCall
import kotlin.jvm.internal.Ref

suspend fun ResumeVoipNotificationsCoroutine(call: STWVCall, callFrom: Ref.ObjectRef<String>) {
    ReceiveCallUseCase.execute(
        MainApplication.context,
        call,
        CallbackDispatcher(18),
        AttachmentCleanupTask(callFrom, 2)
    )

    val isNotificationAllowed = PermissionUtil2.isNotificationAllowed(MainApplication.context)
    STWLoggerHelper.LOGGER.d(
        Pair.create("NotificationUtilKt", "resumeVoipNotifications"),
        "APPLICATION",
        "isNotificationAllowed = $isNotificationAllowed"
    )
    // This refresh happens only with notification permission. The one at the end runs regardless,
    // so with permission there are two refreshes.
    if (isNotificationAllowed) {
        VoipNotificationManager.getInstance(MainApplication.context)
            .refreshAllNotifications()
    }

    // Cancelling happens only when no call is current, so an active waiting session keeps its
    // notification.
    if (CallsMainManager.currentVoipCall == null) {
        val context = MainApplication.context
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(
            "VOIP_WAITING_SESSION", 26
        )
    }
    VoipNotificationManager.getInstance(MainApplication.context)
        .refreshAllNotifications()
}
