package app.mybusiness.process

import android.content.Context
import android.util.Pair
import account.response.ResponseResolver
import app.messaging2.ResultLogger
import app.sip.RequestContext
import app.sip.SipManager
import com.facebook.imagepipeline.nativecode.b_2
import com.dormeren.smartms.lib.logger.Logger
import java.util.UUID

/**
 * Tells the server that the due-date notices of a process were read ("ProcessSyncDueDateRead", the
 * MBSyncManager syncProcessDueDateReadRequest). Fire-and-forget: the outcome is only logged.
 */
internal fun removeDueDateNotification(context: Context, processUUID: String, dueDateNotified: Boolean, dueDateWillExpireNotified: Boolean) {
    if (processUUID.isEmpty()) {
        Logger.w(Pair.create("MBSyncManager", "syncProcessDueDateReadRequest"), "MY_BUSINESS|SIP", "processUUID is null")
        return
    }
    val request = b_2.dueDateReadRequest(context, processUUID, dueDateNotified, dueDateWillExpireNotified)
    request.uuid = UUID.randomUUID().toString()
    SipManager.getInstance().addRequest(RequestContext(request, ResultLogger(6), ResponseResolver(false)))
}
