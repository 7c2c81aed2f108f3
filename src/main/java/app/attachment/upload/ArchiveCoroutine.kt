/*
 * A one-argument callback whose kind field selects one of three behaviours, with state and data
 * cast to whatever that branch needs. Kind 0 receives a ProcessItem or null. When the item is
 * present it schedules fixDownloadedImages for that process on TaskExecutor, then clears the
 * upload request and reports the transfer finished. Kind 1 receives a ProcessAttachmentItem or
 * null. It can queue a CancelProcessAttachment request through SipManager, then clears the
 * request, reports and calls tryNextUpload. Any other kind receives the Boolean outcome of
 * starting a call from NotificationActivity, and always finishes that activity.
 */
package app.attachment.upload

import android.app.NotificationManager
import android.content.Context
import android.util.Pair
import app.media.StringUtil
import app.messaging3.AttachmentManager
import app.sip.RequestContext
import app.sip.SipManager
import app.sip.request.MyBusinessRequest
import app.timer.TaskExecutor
import app.upload.OperationParams
import com.dormeren.smartms.lib.core.data.provider.DataProvider
import account.response.ResponseResolver
import com.facebook.imagepipeline.nativecode.b_2
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper
import com.dormeren.smartms.lib.core.data.item.ProcessAttachmentItem
import com.dormeren.smartms.lib.core.data.item.ProcessItem
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.ui.activity.NotificationActivity
import core.SdkEnvironment

class ArchiveCoroutine(
    private val state: Any?,
    private val data: Any?,
    private val notificationId: Int,
    private val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        // The casts in each branch throw ClassCastException if state, data or value do not have
        // that branch's types, so each kind must be built with matching constructor arguments.
        return when (kind) {
            0 -> {
                val service = state as MyBusinessUploadService
                if (value != null) {
                    val context = SdkEnvironment.sdkState.context
                    val processId = (value as ProcessItem).id
                    // The image fix is handed to TaskExecutor and not waited for; the clear and
                    // notify steps below run regardless of its outcome.
                    TaskExecutor.execute {
                        AttachmentManager.fixDownloadedImages(
                            context,
                            "AV_PROCESS",
                            processId,
                            1,
                            false
                        )
                    }
                }
                // These steps run whether or not a process item arrived, so the listener is told
                // the transfer finished even when value is null.
                val operationParams = data as OperationParams
                service.clearUploadRequest(operationParams.requestUUID)
                operationParams.listener?.onTransferFinished(notificationId, operationParams.requestUUID, true, null)
                Unit
            }
            1 -> {
                val service = state as MyBusinessUploadService
                // A null item skips the clear and notify steps entirely; only tryNextUpload runs.
                if (value == null) {
                    service.tryNextUpload()
                } else {
                    val netId = (value as ProcessAttachmentItem).netId
                    // Without a server id no cancel request is built; only a debug line is logged,
                    // and the local cleanup below still runs.
                    if (StringUtil.isBlank(netId)) {
                        Logger.d(Pair.create("MyBusinessUploadService", "cancelProcessAttachment"), "MY_BUSINESS|PROCCESS_UPLOAD", "attachmentNetID is null")
                    } else {
                        val context = SdkEnvironment.sdkState.context
                        val businessParams = b_2.serviceRequestHeaders("CancelProcessAttachment")
                        val params: MutableMap<String, Any?> = HashMap()
                        // netId must parse as a Long; toLong throws NumberFormatException
                        // otherwise, which would also skip the clear, notify and tryNextUpload
                        // steps after this block.
                        params["AttachmentId"] = netId.toLong()
                        val request = MyBusinessRequest(context, businessParams, params)
                        val responseResolver = ResponseResolver(false)
                        val responseHandler = DataProvider(17)
                        val requestContext = RequestContext(request, responseHandler, responseResolver)
                        SipManager.getInstance().addRequest(requestContext)
                    }
                    val operationParams = data as OperationParams
                    service.clearUploadRequest(operationParams.requestUUID)
                    operationParams.listener?.onTransferFinished(notificationId, operationParams.requestUUID, true, null)
                    service.tryNextUpload()
                }
                Unit
            }
            else -> {
                // value must be a non-null Boolean. The activity is finished on both outcomes, and
                // only success cancels the notification.
                val success = value as Boolean
                val activity = state as NotificationActivity
                if (success) {
                    STWLoggerHelper.LOGGER.d(Pair.create("NotificationActivity", "handleStartVoipSession"), "NOTIFICATION", "The call was successfully launched")
                    val tag = data as String
                    STWLoggerHelper.LOGGER.d(Pair.create("NotificationMessageUtilKT", "cancelNotification"), "NOTIFICATION", "cancel Notification $notificationId , notification tag = $tag")
                    val nMgr = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    // Cancelling needs both the tag taken from data and notificationId to match
                    // the ones the notification was posted with.
                    nMgr.cancel(tag, notificationId)
                    activity.finish()
                } else {
                    STWLoggerHelper.LOGGER.e(Pair.create("NotificationActivity", "handleStartVoipSession"), "NOTIFICATION", " could not establish call")
                    activity.finish()
                }
                null
            }
        }
    }
}
