/*
 * Tracks the transfer of one attachment that belongs to a queued request, and turns transfer
 * events into attachment and message state. onTransferStarted acts as the completion step: it runs
 * AttachmentDownloadedTask on the IO dispatcher through a MainThreadCallbackWorker.
 * onTransferFinished acts as the failure step: it sets the attachment status, may queue a
 * quota-refresh request, notifies the listener and, for message requests, updates the message and
 * may raise an antivirus notice. onStatusChanged marks the attachment as waiting or active.
 */
package com.dormeren.smartms.lib.core.service

import app.messaging2.ResultLogger as JobCallback
import android.util.Pair
import com.dormeren.smartms.lib.core.data.item.BaseAttachment
import com.dormeren.smartms.lib.core.data.provider.AttachmentDataProvider as AttachmentProvider
import com.dormeren.smartms.lib.logger.Logger
import org.json.JSONException
import org.json.JSONObject
import core.SdkEnvironment
import app.attachment.download.SwitchSupplier as CompletionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.messaging3.AttachmentManager
import app.sip.SipManager
import app.sip.RequestContext as JobRequest
import app.async.tasks.MainThreadCallbackWorker
import app.callback2.RequestCallback as OperationListener
import app.business.process.AttachmentDownloadedTask
import com.dormeren.smartms.lib.core.service.SmartMSSender as MessageSender
import account.response.ResponseResolver as RequestOptions
import app.sip.request.ServiceRequest
import app.sip.request.MessageRequest2 as MessageRequest
import android.text.TextUtils
import app.upload.CloudTransferCallback as TransferListener

public class AttachmentTransferOperation(
    @JvmField val owner: MessageSender,
    @JvmField val attachment: BaseAttachment,
    @JvmField val listener: OperationListener?,
    @JvmField val request: JobRequest
) : TransferListener {
    /**
     * The log message reads "onCompleted" because this event drives the completion work. The task
     * receives the attachment, the request and the possibly null listener.
     */
    override fun onTransferStarted(totalSize : Long, requestUUID : String?) {
        Logger.d(Pair.create("SmartMSSender", "getOperationListenerCallback"), "SERVICE", "onCompleted with [requestUUID : $requestUUID, totalSize : $totalSize]")
        val requestPair = request

        val asyncFunction = AttachmentDownloadedTask(attachment, requestPair, listener)
        val threadPoolExecutor = CompletionHandler(0)
        // The worker is built and invoked inside the IO coroutine, so it never runs on the
        // caller's thread.
        SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) { MainThreadCallbackWorker(10, threadPoolExecutor, asyncFunction).invoke(null) }
    }

    override fun onTransferFinished(
        statusCode : Int,
        requestUUID : String?,
        isInfected : Boolean,
        responseBody : String?
    ) {
        Logger.w(Pair.create("SmartMSSender", "getOperationListenerCallback"), "SERVICE", "onError with [requestUUID : $requestUUID, responseBody : $responseBody, isInfected : $isInfected]")
        if (isInfected)
            // Status 7 marks an infected attachment and 4 any other failure. A transfer with
            // isInfected = true is stored as 7, which is the value the message branch below
            // checks.
            MessageSender.updateAttachmentStatus(attachment, 7)
        else MessageSender.updateAttachmentStatus(attachment, 4)

        // This stays empty when the body is null or not valid JSON, and the empty value makes the
        // quota check below fail.
        var responseMessage = ""

        if (responseBody != null) {
            try {
                val jsonObject = JSONObject(responseBody)
                // optString returns an empty string when the "error" key is missing, so a body
                // without that key also skips the quota branch.
                responseMessage = jsonObject.optString("error")
            } catch (e: JSONException) {
                Logger.w(Pair.create("SmartMSSender", "getOperationListenerCallback"), "SERVICE", "An error occurred while parsing JSON", e)
            }
        }
        // Only transfer type 0 with the exact error "MSG_SIZE_QUOTA_EXCEEDED" queues the extra
        // service request through SipManager. Other errors are dropped after parsing.
        if (attachment.getTransferType() == 0 && !TextUtils.isEmpty(responseMessage)) {
            if (responseMessage == "MSG_SIZE_QUOTA_EXCEEDED") {

                val updatedQuotaRequest = ServiceRequest(SdkEnvironment.sdkState.context, 3)
                val jobListener = JobCallback(20)
                val timeStamp = RequestOptions(false)
                SipManager.getInstance().addRequest(JobRequest(updatedQuotaRequest, jobListener, timeStamp))
            }
        }
        // The listener hears onSuccess on this path whatever statusCode was. A null listener is
        // skipped.
        listener?.onSuccess()
        val requestPair = request
        // Request code 17 is taken to mean the request is a MessageRequest. The cast below throws
        // ClassCastException for any other request with that code.
        if (requestPair.request.requestCode == 17) {
            val message = (requestPair.request as MessageRequest).message
            MessageSender.updateMessageBoxType(message, 1)
            val attachmentId = message.getAttachmentId()
            val interactorAttachment = AttachmentProvider.getInstance()
            // The attachment is read back from AttachmentProvider by the message's attachment id,
            // not taken from `attachment`, so the status check depends on what the provider
            // returns.
            val messageAttachment: BaseAttachment? = interactorAttachment.getAttachmentById(attachmentId)
            if (messageAttachment != null && messageAttachment.attachmentStatus == 7) {
                // The antivirus notice opens the message's thread.
                AttachmentManager.notifyInfected(SdkEnvironment.sdkState.context, "AV_MESSAGE", message.getThreadId())
            }
        }
    }

    override fun onTransferProgress(currentSize : Long, totalSize : Long, requestUUID : String?) {
    }

    override fun onStatusChanged(requestUUID : String?, waiting : Boolean) {
        Logger.i(Pair.create("SmartMSSender", "getOperationListenerCallback"), "SERVICE", "onStarted with [requestUUID : $requestUUID, waiting : $waiting]")
        // Status 1 means queued and waiting, and status 2 means the transfer is active. The
        // listener then gets onSuccess again.
        MessageSender.updateAttachmentStatus(attachment, if (waiting) 1 else 2)
        listener?.onSuccess()
    }
}
