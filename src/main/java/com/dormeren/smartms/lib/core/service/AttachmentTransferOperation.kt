package com.dormeren.smartms.lib.core.service

import handlers.JobCallback
import android.util.Pair
import com.dormeren.smartms.lib.core.data.item.BaseAttachment
import com.dormeren.smartms.lib.core.data.provider.AttachmentProvider
import com.dormeren.smartms.lib.logger.Logger
import org.json.JSONException
import org.json.JSONObject
import actions.NotificationAction
import core.SdkEnvironment
import completion.CompletionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import executors.BackgroundExecutor
import jobs.JobQueue
import jobs.JobRequest
import tasks.BackgroundTaskRunner as BackgroundBlock
import com.dormeren.smartms.lib.core.api_ktx.OperationListener
import notifications.NotificationHelper
import operations.TransferTask
import options.RequestOptions
import requests.AccountRequest
import requests.MessageRequest
import text.TextHelper
import transfer.TransferListener
import kotlinx.coroutines.CoroutineScope

/**
 * Each transfer event updates the attachment status and informs the listener. The finish event
 * also handles quota errors, the message status and infected-file notices.
 */
public class AttachmentTransferOperation(
    @JvmField val owner: MessageSender,
    @JvmField val attachment: BaseAttachment,
    @JvmField val listener: OperationListener?,
    @JvmField val request: JobRequest
) : TransferListener {
    override fun onTransferStarted(totalSize : Long, requestUUID : String?) {
        Logger.d(Pair.create("SmartMSSender", "getOperationListenerCallback"), "SERVICE", "onCompleted with [requestUUID : $requestUUID, totalSize : $totalSize]")
        // On start, the follow-up transfer task is launched on the IO dispatcher in the
        // application scope. It does not block the caller.
        val requestPair = request

        val asyncFunction = TransferTask(this, attachment, requestPair, listener, 1)
        val threadPoolExecutor = CompletionHandler(0)
        SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO, block = BackgroundBlock(asyncFunction, threadPoolExecutor, null, 10) as suspend CoroutineScope.() -> Unit)
    }

    override fun onTransferFinished(
        statusCode : Int,
        requestUUID : String?,
        isInfected : Boolean,
        responseBody : String?
    ) {
        Logger.w(Pair.create("SmartMSSender", "getOperationListenerCallback"), "SERVICE", "onError with [requestUUID : $requestUUID, responseBody : $responseBody, isInfected : $isInfected]")
        // Status 7 marks an infected attachment. Every other finish is stored as status 4.
        if (isInfected)
            MessageSender.updateAttachmentStatus(attachment, 7)
        else MessageSender.updateAttachmentStatus(attachment, 4)

        var responseMessage = ""

        // A body that is not JSON is only logged, and the error message stays empty.
        if (responseBody != null) {
            try {
                val jsonObject = JSONObject(responseBody)
                responseMessage = jsonObject.optString("error")
            } catch (e: JSONException) {
                Logger.w(Pair.create("SmartMSSender", "getOperationListenerCallback"), "SERVICE", "An error occurred while parsing JSON", e)
            }
        }
        // A quota refresh is queued only for transfer type 0 that fails with
        // MSG_SIZE_QUOTA_EXCEEDED.
        if (attachment.getTransferType() == 0 && !TextHelper.isEmpty(responseMessage)) {
            if (responseMessage == "MSG_SIZE_QUOTA_EXCEEDED") {

                val updatedQuotaRequest = AccountRequest(SdkEnvironment.sdkState.context, 3)
                val jobListener = JobCallback(20)
                val timeStamp = RequestOptions(false)
                JobQueue.getInstance().enqueue(JobRequest(updatedQuotaRequest, jobListener, timeStamp))
            }
        }
        listener?.onSuccess()
        val requestPair = request
        // Only type 17 jobs carry a message whose status is updated here. The notice fires when
        // the stored attachment ended up infected.
        if (requestPair.job.getType() == 17) {
            val message = (requestPair.job as MessageRequest).message
            MessageSender.updateMessageStatus(message, 1)
            val attachmentId = message.getAttachmentId()
            val interactorAttachment = AttachmentProvider.getInstance()
            val messageAttachment: BaseAttachment? = interactorAttachment.getAttachment(attachmentId)
            if (messageAttachment != null && messageAttachment.attachmentStatus == 7) {
                val notificationHelper = NotificationHelper.INSTANCE
                BackgroundExecutor.execute(NotificationAction(notificationHelper, SdkEnvironment.sdkState.context, "AV_MESSAGE", message.getThreadId(), 1, false))
            }
        }
    }

    override fun onTransferProgress(currentSize : Long, totalSize : Long, requestUUID : String?) {
    }

    override fun onStatusChanged(requestUUID : String?, waiting : Boolean) {
        Logger.i(Pair.create("SmartMSSender", "getOperationListenerCallback"), "SERVICE", "onStarted with [requestUUID : $requestUUID, waiting : $waiting]")
        // Status 1 means the transfer is waiting and status 2 means it is running. The listener is
        // informed either way.
        MessageSender.updateAttachmentStatus(attachment, if (waiting) 1 else 2)
        listener?.onSuccess()
    }
}
