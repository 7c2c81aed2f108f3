/*
 * Uploads process attachments in two stages: an attachment without a net id first waits in
 * getAttachmentIdQueue for a net id request, then its file is sent as a ranged PUT through the
 * operation service. Only one net id request runs at a time, tracked by
 * currentGetAttachmentUploadId. A stored net id leads to doUpload, which fills uploadRequestQueue.
 * tryNextUpload moves one request at a time into activeUploadRequests and starts it, or first asks
 * the server how many bytes it already holds when the request is retryable. The operation service
 * callbacks look the request up by operation id, notify its listener and usually call
 * tryNextUpload, while steps between stages are handed over as sendEvent messages. HTTP 500
 * answers schedule a ResetRunnable on a private HandlerThread ten seconds later.
 */
package app.attachment.upload

import account.AccountManager
import app.async.tasks.MainThreadCallbackWorker
import app.attachment.download.AttachmentStatusTask
import app.attachment.download.UploadCallbackRunnable
import app.callbacks.MultiTargetAction
import app.dispatch3.DispatchLambda
import app.download.HttpUploadConnection
import app.player.handlers.ServiceMessageHandler
import app.storage.SecureFileStorage
import app.upload.AttachmentCloudService
import app.upload.CloudTransferCallback
import app.upload.OperationParams
import app.tasks.PostedTask
import app.attachment.upload.UploadRetryRunnable
import app.media.FileUtils
import app.media.StringUtil
import android.content.ContentValues
import android.content.Intent
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.util.Pair
import com.dormeren.smartms.lib.core.data.item.ProcessAttachmentItem
import com.dormeren.smartms.lib.core.data.item.ProcessItem
import com.dormeren.smartms.lib.core.data.provider.NotificationHelper
import com.dormeren.smartms.lib.core.data.provider.ProcessAttachmentDataProvider
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.security.SecureFile
import java.io.FileNotFoundException
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.nio.charset.Charset
import java.util.ArrayList
import java.util.concurrent.ConcurrentSkipListMap
import java.util.concurrent.TimeUnit
import net.gotev.uploadservice.BinaryUploadRequest
import net.gotev.uploadservice.NameValue
import net.gotev.uploadservice.OperationInfo
import net.gotev.uploadservice.OperationNotificationConfig
import net.gotev.uploadservice.OperationService
import net.gotev.uploadservice.ServerResponse
import org.json.JSONException
import org.json.JSONObject
import core.SdkEnvironment
import device2.NetworkComponent
import device2.NetworkManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Queues My Business process attachment uploads: a net id is retrieved for each attachment,
 * then its file is uploaded through the operation service.
 */
class MyBusinessUploadService : AttachmentCloudService() {
    /**
     * Pending net id requests keyed by upload id. Being a sorted skip-list map, tryGetAttachmentId
     * always takes the smallest key, not the oldest request, and the entry stays here until
     * clearGetAttachmentIdRequest or cancelUploadRequest removes it.
     */
    @JvmField
    val getAttachmentIdQueue: ConcurrentSkipListMap<String?, OperationParams?> =
        ConcurrentSkipListMap()
    /**
     * Uploads waiting to start, keyed by upload id, with at most one entry per id (see doUpload).
     * tryNextUpload polls the greatest key, so the order of starting follows key order, not
     * arrival order.
     */
    private val uploadRequestQueue: ConcurrentSkipListMap<String?, OperationParams?> =
        ConcurrentSkipListMap()
    /**
     * Requests handed to the operation service, keyed by upload id, which is also the operation id
     * the callbacks receive. handleCompleted, handleError and handleCancelled remove the entry;
     * when it is already gone, those callbacks have no params or listener to work with.
     */
    private val activeUploadRequests: ConcurrentSkipListMap<String?, OperationParams?> =
        ConcurrentSkipListMap()

    /**
     * Its looper runs the delayed ResetRunnable posted after HTTP 500 answers. Kotlin runs the
     * init blocks and initializers in declaration order, so the thread is started before any
     * Handler is built on its looper.
     */
    val handlerThread = HandlerThread(TAG)
    /**
     * Holds the Handler of the most recent delayed reset; each HTTP 500 path drops it and builds a
     * fresh one on handlerThread's looper.
     */
    private var handler: Handler? = null
    init {
        handlerThread.start()
    }
    /**
     * Upload id of the net id request in flight. While it is not blank, tryGetAttachmentId refuses
     * to start another request, so every path that ends a request has to set it back to null or
     * the net id queue stops moving.
     */
    @JvmField
    var currentGetAttachmentUploadId: String? = null
    /**
     * Receives the Message objects built by sendEvent; it is given this service in the init block
     * below.
     */
    private val uploadTaskHandler: ServiceMessageHandler


    init {
        uploadTaskHandler = ServiceMessageHandler(this)
    }


    /**
     * Handle on operation cancellation by clearing current upload request
     * @param operationInfo upload operation info
     */
    override fun handleCancelled(operationInfo: OperationInfo) {
        Logger.i(Pair.create(TAG, "onCancelledTask"), "MY_BUSINESS|PROCCESS_UPLOAD", "Cancel upload with uploadId : " + operationInfo.getOperationId())
        // The active entry is removed first so the listener is told exactly once, with code 0 and
        // the final flag false. clearUploadRequest then drops any copy still waiting under the
        // same id, and tryNextUpload starts the next queued request.
        val operationParams = activeUploadRequests.remove(operationInfo.getOperationId())
        operationParams?.listener?.onTransferFinished(0, operationInfo.getOperationId(), false, null)
        clearUploadRequest(operationInfo.getOperationId())
        tryNextUpload()
    }

    /**
     * Handle on operation error by clearing current upload request
     * @param operationInfo current operation
     */
    override fun handleError(operationInfo: OperationInfo, error: Exception) {
        Logger.e(Pair.create(TAG, "onErrorTask"), error, "MY_BUSINESS|PROCCESS_UPLOAD", "Error with " + operationInfo.getOperationId())
        Logger.d(Pair.create(TAG, "onErrorTask"), "MY_BUSINESS|PROCCESS_UPLOAD", "listen to network until become available then start retry download attachments")
        // Nothing is retried here and tryNextUpload is not called. When sending is not available
        // and the attachment still exists with an action other than FORWARD, the network receiver
        // is registered; a FORWARD attachment or one missing from the database is dropped from the
        // queues instead. When sending is available, only the listener is notified.
        val operationParams = activeUploadRequests.remove(operationInfo.getOperationId())
        if (operationParams != null) {
            val provider = ProcessAttachmentDataProvider.getInstance()
            val processAttachment =
                provider.getProcessAttachmentById(operationParams.attachmentUUID)
            if (!NetworkManager.getInstance().imSendingAvailable()) {
                if (processAttachment != null && ProcessAttachmentItem.ActionEnum.FORWARD.value != processAttachment.action) {
                    NetworkManager.getInstance().registerNetworkReceiver(NetworkComponent.MyBusinessManager)
                } else {
                    clearUploadRequest(operationInfo.getOperationId())
                }
            }
            // The listener gets code 0 and the final flag false in every case where the request
            // was still active, whichever branch ran above.
            operationParams.listener?.onTransferFinished(0, operationInfo.getOperationId(), false, null)
        }
    }

    /**
     * Handle on operation completed by
     * - Parsing server response
     * - Response code handling
     * - Try next upload scheduling
     * @param operationInfo operation info
     */
    override fun handleCompleted(operationInfo: OperationInfo, response: ServerResponse) {
        // The body may be null; responseString then stays null and a 403 is treated as a plain
        // failure below.
        val bytes = response.getBody()
        val responseCode = response.getHttpCode()
        var responseString: String? = null
        if (bytes != null) {
            try {
                responseString = String(bytes, Charset.forName("UTF-8"))
            } catch (ignored: UnsupportedEncodingException) {
            }
        }
        Logger.d(Pair.create(TAG, "onCompletedTask"), "MY_BUSINESS|PROCCESS_UPLOAD", "Process upload completed with [responseCode : $responseCode]")
        // Removing the request here means the later branches only see its params once; a second
        // callback for the same id finds null.
        val operationParams = activeUploadRequests.remove(operationInfo.getOperationId())
        // Integer division groups codes by hundreds: 201 / 100 = 2 counts as success, while 302 /
        // 100 = 3 and 404 / 100 = 4 fall to the error branches.
        if (operationParams != null && responseCode / 100 == 2) {
            Logger.d(Pair.create(TAG, "onCompletedTask"), "MY_BUSINESS|PROCCESS_UPLOAD", "localAttachmentId : " + operationParams.attachmentUUID)
            // On success, an AttachmentRepository with mode 0 and a MultiTargetAction built from
            // this service, the params and the operation info are run by MainThreadCallbackWorker
            // on the IO dispatcher of the application coroutine scope, off the callback thread.
            val task = AttachmentRepository(operationParams.attachmentUUID, 0)
            val taskHandler = MultiTargetAction(this, operationParams, 5, operationInfo)
            SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) { MainThreadCallbackWorker(11, taskHandler, task).invoke(null) }
        } else {
            Logger.d(Pair.create(TAG, "handleUploadAttachmentError"), "MY_BUSINESS|PROCCESS_UPLOAD", "UploadProcessAttachment : HTTP response [Code : $responseCode ]")
            // A response code equal to maxConcurrentOperations from the base class takes its own
            // path, which runs an ArchiveCoroutine with mode 0 and always moves on to the next
            // upload.
            if (responseCode == AttachmentCloudService.maxConcurrentOperations) {
                if (operationParams != null) {
                    Logger.d(Pair.create(TAG, "handleUploadAttachmentError"), "MY_BUSINESS|PROCCESS_UPLOAD", "localAttachmentId : " + operationParams.attachmentUUID)
                    val uploadInfoTaskHandler = AttachmentRepository(operationParams.attachmentUUID, 1)
                    val task = ArchiveCoroutine(this, operationParams, responseCode, 0)
                    SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) { MainThreadCallbackWorker(11, task, uploadInfoTaskHandler).invoke(null) }
                }
                tryNextUpload()
            } else {
                when (responseCode) {
                    // 400, 405 and 429 end the upload: the request is cleared from the queues, the
                    // listener gets the HTTP code with the final flag true, and the next upload
                    // starts.
                    HttpURLConnection.HTTP_BAD_REQUEST, 429, HttpURLConnection.HTTP_BAD_METHOD -> {
                        if (operationParams != null) {
                            clearUploadRequest(operationParams.requestUUID)
                            val listener = operationParams.listener
                            listener?.onTransferFinished(responseCode, operationParams.requestUUID, true, null)
                        }
                        tryNextUpload()
                    }

                    // A 403 is not final when the JSON body carries error
                    // MSG_ATTACHMENT_ALREADY_UPLOADED; any other 403 ends the upload like a 400.
                    HttpURLConnection.HTTP_FORBIDDEN -> {
                        if (operationParams == null) {
                            Logger.w(Pair.create(TAG, "handleUploadAttachmentError"), "MY_BUSINESS|PROCCESS_UPLOAD", "RequestHolder is null")
                            tryNextUpload()
                            return
                        }
                        var isEndProcessUpload = true
                        // A null or blank body skips parsing, so isEndProcessUpload stays true and
                        // the upload ends.
                        if (!StringUtil.isBlank(responseString)) {
                            try {
                                val json = JSONObject(responseString ?: "")
                                // optString returns an empty string when the key is missing, which
                                // the blank check on the next line rejects.
                                val error = json.optString("error")
                                if (!StringUtil.isBlank(error) && error == "MSG_ATTACHMENT_ALREADY_UPLOADED") {
                                    Logger.d(Pair.create(TAG, "handleUploadAttachmentError"), "MY_BUSINESS|PROCCESS_UPLOAD", "localAttachmentId : " + operationParams.attachmentUUID)
                                    // For an attachment the server already holds, an
                                    // AttachmentRepository with mode 2 and a DispatchLambda are
                                    // run on the IO dispatcher, and the request is not cleared
                                    // here.
                                    val taskHandler = AttachmentRepository(operationParams.attachmentUUID, 2)
                                    val task = DispatchLambda(18, this, operationParams)
                                    SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) { MainThreadCallbackWorker(11, task, taskHandler).invoke(null) }
                                    isEndProcessUpload = false
                                }
                            } catch (x: JSONException) {
                                Logger.w(Pair.create(TAG, "handleUploadAttachmentError"), "GEOLOC", "An error occured while parsing JSON", x)
                                // An unparsable 403 body ends the upload like any other 403.
                                isEndProcessUpload = true
                            }
                        }
                        // Reached both for an ordinary 403 and for a 403 whose body failed to
                        // parse.
                        if (isEndProcessUpload) {
                            clearUploadRequest(operationParams.requestUUID)
                            val listener = operationParams.listener
                            listener?.onTransferFinished(responseCode, operationParams.requestUUID, true, null)
                        }
                        // Runs in both outcomes, so the queue keeps moving even while the
                        // already-uploaded case is still being handled in the background.
                        tryNextUpload()
                    }

                    // On HTTP 500 the previous handler is dropped and a ResetRunnable with mode 1
                    // is posted 10 seconds later (TimeUnit gives 10000 ms). tryNextUpload is not
                    // called, and the active entry has already been removed above.
                    HttpURLConnection.HTTP_INTERNAL_ERROR -> {
                        if (handler != null) {
                            handler!!.removeCallbacks(null)
                            handler = null
                        }
                        handler = Handler(handlerThread.looper)
                        handler!!.postDelayed(
                            ResetRunnable(this, 1),
                            TimeUnit.SECONDS.toMillis(10)
                        )
                    }

                    // On 404 with known params, an AttachmentStatusTask is paired with an
                    // ArchiveCoroutine that receives the response code, and the pair runs on the
                    // IO dispatcher; tryNextUpload is only called here when the params are null.
                    HttpURLConnection.HTTP_NOT_FOUND -> {
                        if (operationParams == null) {
                            tryNextUpload()
                            return
                        }
                        val headTaskHandler = ArchiveCoroutine(this, operationParams, responseCode, 1)
                        val task = AttachmentStatusTask(1, operationParams)
                        SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) { MainThreadCallbackWorker(11, headTaskHandler, task).invoke(null) }
                    }

                    else -> {
                        // Every other failing code, for example 401 or 502, ends the upload the
                        // same way as 400: clear, notify with the code and the final flag true,
                        // then start the next request.
                        if (operationParams != null) {
                            clearUploadRequest(operationParams.requestUUID)
                            operationParams.listener?.onTransferFinished(responseCode, operationParams.requestUUID, true, null)
                        }
                        tryNextUpload()
                    }
                }
            }
        }
    }

    /**
     * Handle on operation progress by triggering upload listener
     * @param operationInfo operation info
     */
    override fun handleProgress(operationInfo: OperationInfo) {
        // The entry is read, not removed, because progress is reported many times during one
        // operation; the listener receives completed bytes, total bytes and the request id.
        val operationParams = activeUploadRequests[operationInfo.getOperationId()]
        operationParams?.listener?.onTransferProgress(
            operationInfo.getCompletedBytes(),
            operationInfo.getTotalBytes(),
            operationParams.requestUUID
        )
    }

    /**
     * Send message to upload task handler
     * @param arg1 action code
     * @param uploadInfo upload info
     */
    fun sendEvent(arg1: Int, uploadInfo: OperationParams?) {
        // Message.obtain takes a message from the platform pool. The code goes into what and the
        // params, which may be null, into obj, so the receiving handler reads both from the
        // message.
        val message = Message.obtain()
        message.what = arg1
        message.obj = uploadInfo
        val result = uploadTaskHandler.sendMessage(message)
        Logger.d(
            Pair.create(TAG, "sendEvent"), "MY_BUSINESS|PROCCESS_UPLOAD",
            "End processing send event $arg1 via UploadTaskHandler => result = $result"
        )
    }

    /**
     * Handle an error response of the get attachment id request
     * @param responseCode error code
     * @param operationParams upload info
     * @param responseString response body
     */
    fun handleGetAttachmentIdError(
        responseCode: Int,
        operationParams: OperationParams?,
        responseString: String?
    ) {
        Logger.d(Pair.create(TAG, "handleGetAttachmentIdError"), "MY_BUSINESS|PROCCESS_UPLOAD", "RequestProcessAttachmentId : HTTP response [Code : $responseCode ]")

        // Handles the failing codes of a net id request, given as the first member of the pair
        // returned by requestAttachmentNetId.
        when (responseCode) {
            // For 400, 403, 405 and 429 the in-flight mark is cleared and the next net id request
            // is asked for; the entry itself stays in getAttachmentIdQueue.
            HttpURLConnection.HTTP_BAD_REQUEST, HttpURLConnection.HTTP_FORBIDDEN, HttpURLConnection.HTTP_BAD_METHOD, 429 -> {
                currentGetAttachmentUploadId = null
                // 1002: send the next get attachment id request
                sendEvent(1002, null)
            }

            // For HTTP 500 a ResetRunnable with mode 0 is posted 10 seconds later.
            // currentGetAttachmentUploadId stays set in this branch, so tryGetAttachmentId refuses
            // new requests until something clears it.
            HttpURLConnection.HTTP_INTERNAL_ERROR -> {
                if (handler != null) {
                    handler!!.removeCallbacks(null)
                    handler = null
                }
                handler = Handler(handlerThread.looper)
                handler!!.postDelayed(ResetRunnable(this, 0), TimeUnit.SECONDS.toMillis(10))
            }

            // A response code of 1001 tells the listener through an UploadRetryRunnable posted on
            // the main thread, with the code and the response body.
            1001 -> {
                operationParams?.listener?.let {
                    postToMainThread(
                        UploadRetryRunnable(
                            this,
                            it,
                            responseCode,
                            responseString
                        )
                    )
                }
                // cancelUploadRequest reads currentGetAttachmentUploadId before the next line
                // nulls it; it stops the operation and removes that id from all three maps.
                cancelUploadRequest(currentGetAttachmentUploadId)
                currentGetAttachmentUploadId = null
            }

            else -> {
                // Any other failing code, for example 401 or 502, behaves like 400: the mark is
                // cleared and the next net id request is asked for.
                currentGetAttachmentUploadId = null
                sendEvent(1002, null)
            }
        }
    }

    /**
     * Add the request to the upload request queue, replacing a queued one whose retry mode differs,
     * then try the next upload
     * @param operationParams upload info
     */
    fun doUpload(operationParams: OperationParams) {
        // The request id is the queue key, so a blank id is rejected before anything is stored or
        // started.
        val uploadId = operationParams.requestUUID
        if (StringUtil.isBlank(uploadId)) {
            Logger.w(Pair.create(TAG, "doUpload"), "MY_BUSINESS|PROCCESS_UPLOAD", "uploadUUID is empty")
            return
        }
        if (!uploadRequestQueue.containsKey(uploadId)) {
            uploadRequestQueue[uploadId] = operationParams
        } else {
            val requestHolder = uploadRequestQueue[uploadId]
            // A second request for the same id replaces the queued one only when its retryable
            // flag differs. With the same flag, the first request, including its listener, is kept
            // and the new one is ignored.
            if (requestHolder != null && requestHolder.retryable != operationParams.retryable) {
                uploadRequestQueue[uploadId] = operationParams
                Logger.d(Pair.create(TAG, "doUpload"), "MY_BUSINESS|PROCCESS_UPLOAD", "handleUpload: replace existing request with uploadUUID : $uploadId")
            } else {
                Logger.d(Pair.create(TAG, "doUpload"), "MY_BUSINESS|PROCCESS_UPLOAD", "handleUpload: request upload already here uploadUUID : $uploadId")
            }
        }
        // Runs even when the queue did not change, so a call to doUpload can also restart an idle
        // queue.
        tryNextUpload()
    }

    /**
     * Try to retrieve attachment bytes uploaded
     * @param any object
     */
    fun handleAttachmentUploadedByte(any: Any?) {
        // The argument comes from a message object: null is ignored, and any other type than
        // OperationParams makes the cast throw.
        any ?: return
        val operationParams = any as OperationParams
        val processAttachmentId = operationParams.attachmentUUID
        Logger.d(Pair.create(TAG, "handleAttachmentUploadedByte"), "MY_BUSINESS|PROCCESS_UPLOAD", "processAttachmentId = $processAttachmentId")
        val provider = ProcessAttachmentDataProvider.getInstance()
        val processAttachment = provider.getProcessAttachmentById(processAttachmentId)
        // The attachment is required here; if it is missing from the database, the !! throws
        // instead of logging.
        val attachmentNetId = processAttachment!!.netId
        // Without a net id there is no server object to ask about, so only a log line is written
        // and nothing further happens for this request.
        if (!StringUtil.isBlank(attachmentNetId)) {
            val requestUUID = operationParams.requestUUID
            // When the operation service already runs a task with this id, no second size request
            // or upload is started.
            if (isUploadInQueue(requestUUID)) {
                Logger.w(Pair.create(TAG, "handleAttachmentUploadedByte"), "MY_BUSINESS|PROCCESS_UPLOAD", "UploadUUID : $requestUUID already in the queue!")
                return
            }
            Logger.d(Pair.create(TAG, "handleAttachmentUploadedByte"), "MY_BUSINESS|PROCCESS_UPLOAD", "attachmentNetId : $attachmentNetId")

            // The HEAD-style request returns a pair of ((HTTP code, body), bytes already stored on
            // the server), built by requestProcessAttachmentUploadedSize.
            val connectionTask =
                HeadUploadRequest(this, processAttachment, attachmentNetId)
            var result: Pair<Pair<Int, String?>, Int>? = null
            // An IOException is retried once, and only when fallback is enabled for the account;
            // if both attempts fail, result stays null and the method ends by logging "pair is
            // null" without calling tryNextUpload.
            try {
                result = connectionTask.execute() as Pair<Pair<Int, String?>, Int>?
            } catch (e: IOException) {
                Logger.e(Pair.create("FallbackHttpRequestWrapper", "doRequest"), e, "NETWORK|HTTP|FALLBACK", "Error!")
                val context = SdkEnvironment.sdkState.context
                if (AccountManager.isFallbackEnabled(context)) {
                    try {
                        result = connectionTask.execute() as Pair<Pair<Int, String?>, Int>?
                    } catch (f: IOException) {
                        Logger.e(Pair.create("FallbackHttpRequestWrapper", "doRequest"), "NETWORK|HTTP|FALLBACK", f, "Error!")
                    }
                }
            }

            if (result != null) {
                val responsePair = result.first
                val responseCode = responsePair.first
                val responseString = responsePair.second
                val sizeUploaded = result.second
                Logger.d(Pair.create(TAG, "handleAttachmentUploadedByte"), "MY_BUSINESS|PROCCESS_UPLOAD", "[responseCode = $responseCode, uploadedBytes = $sizeUploaded]")
                if (responseCode / 100 == 2) {
                    val attachmentSize = processAttachment.attachmentSize
                    Logger.d(Pair.create(TAG, "handleAttachmentUploadedByte"), "MY_BUSINESS|PROCCESS_UPLOAD", "totalAttachmentSize = $attachmentSize")
                    // Example: the server reports 4096 bytes and attachmentSize is 10000, so the
                    // upload resumes from offset 4096 and startUploading sends the remaining 5904
                    // bytes. 10000 of 10000, or more, counts as already uploaded.
                    if (sizeUploaded.toLong() < attachmentSize) {
                        Logger.d(
                            Pair.create(TAG, "handleAttachmentUploadedByte"),
                            "MY_BUSINESS|PROCCESS_UPLOAD",
                            "incomplete ($sizeUploaded/$attachmentSize bytes), netId" + processAttachment.netId + ", attachment Size" + attachmentSize + "]"
                        )
                        // The retryable flag is passed on, so a resumed upload in retry mode runs
                        // without a notification.
                        startUploading(operationParams.retryable, sizeUploaded.toLong(), processAttachment)
                    } else {
                        Logger.d(
                            Pair.create(TAG, "handleAttachmentUploadedByte"),
                            "MY_BUSINESS|PROCCESS_UPLOAD",
                            "Attachment already uploaded"
                        )
                        // An attachment already complete on the server is marked with
                        // attachment_status 3 in the database before the listener is told through
                        // a PostedTask on the main thread.
                        val values = ContentValues()
                        values.put("attachment_status", 3)
                        ProcessAttachmentDataProvider.getInstance().updateAttachment(processAttachment, values)
                        Logger.d(Pair.create(TAG, "handleAttachmentUploadedByte"), "MY_BUSINESS|PROCCESS_UPLOAD", "holder.uploadUUID : $requestUUID")
                        operationParams.listener?.let {
                            postToMainThread(
                                PostedTask(
                                    27,
                                    it,
                                    operationParams
                                )
                            )
                        }
                        // The request is cleared from both maps before the next upload starts, so
                        // the finished id cannot be picked again by tryNextUpload.
                        clearUploadRequest(requestUUID)
                        tryNextUpload()
                    }
                } else {
                    Logger.d(Pair.create(TAG, "handleAttachmentUploadedByte"), "MY_BUSINESS|PROCCESS_UPLOAD", "HTTP response not OK")
                    Logger.d(Pair.create(TAG, "handleGetProcessAttachmentUploadedBytesError"), "MY_BUSINESS|PROCCESS_UPLOAD", "GetProcessAttachmentUploadedSize : HTTP response [Code : $responseCode ]")

                    // Failing codes of the size request; most of them just move on to the next
                    // upload.
                    when (responseCode) {
                        HttpURLConnection.HTTP_FORBIDDEN -> tryNextUpload()
                        // On 404 the stored net_id of the attachment found by upload id is set to
                        // null, so the next tryNextUpload or prepareProcessUpload for it goes
                        // through a new net id request.
                        HttpURLConnection.HTTP_NOT_FOUND -> {
                            val attachment =
                                ProcessAttachmentDataProvider.getInstance().getProcessAttachmentByUploadId(requestUUID)
                            if (attachment == null) {
                                tryNextUpload()
                            } else {
                                val attachmentValues = ContentValues()
                                attachmentValues.putNull("net_id")
                                ProcessAttachmentDataProvider.getInstance().updateAttachment(attachment, attachmentValues)
                                tryNextUpload()
                            }
                        }
                        HttpURLConnection.HTTP_BAD_METHOD -> tryNextUpload()
                        // On HTTP 500 a ResetRunnable with mode 1 is posted 10 seconds later, and
                        // tryNextUpload is not called.
                        HttpURLConnection.HTTP_INTERNAL_ERROR -> {
                            if (handler != null) {
                                handler!!.removeCallbacks(null)
                                handler = null
                            }
                            handler = Handler(handlerThread.looper)
                            handler!!.postDelayed(ResetRunnable(this, 1), TimeUnit.SECONDS.toMillis(10))
                        }

                        // 429 is named on its own but gets the same handling as every unlisted
                        // code.
                        429 -> tryNextUpload()
                        else -> tryNextUpload()
                    }
                }
            } else {
                Logger.d(Pair.create(TAG, "handleAttachmentUploadedByte"), "MY_BUSINESS|PROCCESS_UPLOAD", "pair is null")
            }
        } else {
            Logger.d(Pair.create(TAG, "handleAttachmentUploadedByte"), "MY_BUSINESS|PROCCESS_UPLOAD", "attachmentNetId is null")
        }
    }

    /**
     * Try to prepare process upload
     * Preparation continue by retrieving:
     * - Process attachment
     * - Its processUUID
     * - Its NetID, requested first when missing
     * @param processAttachmentId local attachment ID
     * @param retryable is in retry mode
     * @param listener upload callback
     */
    fun prepareProcessUpload(
        processAttachmentId: String?,
        retryable: Boolean,
        listener: CloudTransferCallback?
    ) {
        Logger.d(
            Pair.create(TAG, "prepareProcessUpload"),
            "MY_BUSINESS|PROCCESS_UPLOAD",
            "prepare process to update with processAttachmentId = $processAttachmentId and isRetry = $retryable"
        )
        // Each failed check below logs and returns without telling the listener, and without
        // queuing anything.
        if (StringUtil.isBlank(processAttachmentId)) {
            Logger.w(Pair.create(TAG, "prepareProcessUpload"), "MY_BUSINESS|PROCCESS_UPLOAD", " process attachmentId could not be null")
            return
        }
        val provider = ProcessAttachmentDataProvider.getInstance()
        val query = provider.getProcessAttachmentById(processAttachmentId!!)
        if (query == null) {
            Logger.w(Pair.create(TAG, "prepareProcessUpload"), "MY_BUSINESS|PROCCESS_UPLOAD", " process attachment could not be null")
            return
        }

        val processUUID = query.processUUID
        Logger.d(Pair.create(TAG, "prepareProcessUpload"), "MY_BUSINESS|PROCCESS_UPLOAD", "prepare process to update with processUUID = $processUUID")
        if (StringUtil.isBlank(processUUID)) {
            Logger.w(Pair.create(TAG, "prepareProcessUpload"), "MY_BUSINESS|PROCCESS_UPLOAD", " process UUID for attachment could not be null")
            return
        }

        Logger.d(Pair.create(TAG, "prepareProcessUpload"), "MY_BUSINESS|PROCCESS_UPLOAD", " prepare upload process with [processUUID : $processUUID, isRetry : $retryable]")
        // With sending unavailable, only the network receiver is registered and nothing is queued,
        // so the caller has to call this method again once the network comes back.
        if (!NetworkManager.getInstance().imSendingAvailable()) {
            Logger.d(Pair.create(TAG, "prepareProcessUpload"), "MY_BUSINESS|PROCCESS_UPLOAD", "listen to network until become available then start retry download attachments")
            NetworkManager.getInstance().registerNetworkReceiver(NetworkComponent.MyBusinessManager)
            return
        }

        val requestUUID = query.uploadId
        // The listener is told with code 2 on the main thread before the request is queued, so
        // this happens even when the net id request later fails.
        postToMainThread(UploadCallbackRunnable(listener, requestUUID, 2))

        // The attachment's stored uploadId becomes the request id and the key in every map, tying
        // the maps, the service task list and the database row together.
        val operationParams =
            OperationParams(requestUUID, processAttachmentId, retryable, listener)
        val netId = query.netId
        Logger.d(Pair.create(TAG, "prepareProcessUpload"), "MY_BUSINESS|PROCCESS_UPLOAD", "prepare process to update with uploadId = $requestUUID and netId = $netId")
        // A stored net id skips the net id stage; a blank one sends the request to the net id
        // queue, which calls doUpload once the id is stored.
        if (!StringUtil.isBlank(netId)) {
            Logger.d(Pair.create(TAG, "prepareProcessUpload"), "MY_BUSINESS|PROCCESS_UPLOAD", " netId is not empty, add to upload request queue")
            doUpload(operationParams)
        } else {
            Logger.d(Pair.create(TAG, "prepareProcessUpload"), "MY_BUSINESS|PROCCESS_UPLOAD", " netId is null, add to get attachment id request queue")
            // 1001: add to the get attachment id request queue
            sendEvent(1001, operationParams)
        }
    }

    /**
     * Start upload by uploading files thanks to Notification Operation service
     * nb: current request becomes a pending operation to be handled in the service
     * @param isRetry is in retry mode, no notification is shown
     * @param partToUploadFrom part to upload from
     * @param attachment process attachment
     */
    fun startUploading(
        isRetry: Boolean,
        partToUploadFrom: Long,
        attachment: ProcessAttachmentItem
    ) {
        // The service task list is checked first, so a second call for the same attachment while
        // it uploads does nothing.
        val requestUUID = attachment.uploadId
        if (isUploadInQueue(requestUUID)) {
            Logger.w(Pair.create(TAG, "startUploading"), "MY_BUSINESS|PROCCESS_UPLOAD", "UploadUUID : $requestUUID already in the queue!")
            return
        }

        Logger.i(Pair.create(TAG, "startUploading"), "MY_BUSINESS|PROCCESS_UPLOAD", "Star uploading attachment with uploadUUID : $requestUUID")
        val executor = NotificationHelper.getInstance()
        // The process item only supplies the notification title and the process_uuid extra in
        // buildNotificationConfig, and it may be null.
        val processItem = executor.getProcessByUuid(attachment.processUUID)
        try {
            // Content-Length is the stored file size minus the resume offset. Example: 10000 bytes
            // from offset 4096 gives 5904; offset 0 sends the whole file.
            val fileSize = FileUtils.getStoredFileSize(attachment.attachmentPath)
            val newFileSize = fileSize - partToUploadFrom
            Logger.d(Pair.create(TAG, "startUploading"), "MY_BUSINESS|PROCCESS_UPLOAD", "[netId = " + attachment.netId + ", attachmentSize = " + fileSize + ", fileSize : " + fileSize + ", range : " + partToUploadFrom + ", Content-Length : " + newFileSize + ", isRetry : " + isRetry + "]")

            val context = SdkEnvironment.sdkState.context
            val fileStorage = SecureFileStorage()
            val observer = UploadCallbackUrlSource(attachment)
            // The request is a PUT with a byte range starting at the resume offset and
            // fixed-length streaming, at most 3 retries, and the file kept after success. It shows
            // no notification in retry mode, and setFileSize gets the full size while
            // Content-Length holds only the remaining part.
            BinaryUploadRequest(context, requestUUID, fileStorage, observer)
                .addHeader("Content-Type", FileUtils.getMimeType(attachment.attachmentPath))
                .addHeader("Content-Length", "" + newFileSize)
                .setRange(partToUploadFrom)
                .setMethod("PUT")
                .setFileToUpload(context, attachment.attachmentPath)
                .setNotificationConfig(if (isRetry) null else buildNotificationConfig(processItem))
                .setAutoDeleteSuccessfullyCompletedFiles(false)
                .setUsesFixedLengthStreamingMode(true)
                .setMaxRetries(3)
                .setDelegate(statusDelegate)
                .setFileSize(fileSize)
                .startOperation(attachment.id.toLong())
            // The operation is registered in the base class with its process UUID, after
            // startOperation has accepted the request.
            addOperationToQueue(requestUUID, attachment.processUUID)
            // The listener is only told when tryNextUpload has already put the request into
            // activeUploadRequests, so uploads started from other paths can pass without this
            // notice.
            val operationParams = activeUploadRequests[requestUUID]
            if (operationParams != null && operationParams.listener != null) {
                postToMainThread(NotifyRunnable(0, operationParams, requestUUID))
            }
        }
        catch (ex: FileNotFoundException) {
            // Each caught failure only removes the operation from the base class; the
            // activeUploadRequests entry is left as it is and tryNextUpload is not called.
            Logger.e(Pair.create(TAG, "startUploading"), ex, "MY_BUSINESS|PROCCESS_UPLOAD", " an error occurred while uploading process")
            removeOperation(requestUUID)
        } catch (ex: MalformedURLException) {
            Logger.e(Pair.create(TAG, "startUploading"), ex, "MY_BUSINESS|PROCCESS_UPLOAD", " an error occurred while uploading process")
            removeOperation(requestUUID)
        } catch (ex: IllegalArgumentException) {
            Logger.e(Pair.create(TAG, "startUploading"), ex, "MY_BUSINESS|PROCCESS_UPLOAD", " Missing some arguments")
            removeOperation(requestUUID)
        } catch (ex: SecurityException) {
            Logger.e(Pair.create(TAG, "startUploading"), ex, "MY_BUSINESS|PROCCESS_UPLOAD", " Security exception")
            removeOperation(requestUUID)
        }

    }

    /**
     * Request the net id of the first queued attachment, unless such a request is already running.
     * The request stays in the queue until its net id is stored.
     */
    @Synchronized
    fun tryGetAttachmentId() {
        // Synchronized on the service instance, so it cannot run at the same time as
        // tryNextUpload; the net id request below runs on the calling thread while that lock is
        // held.
        val uploadId: String?
        val requestAttachmentHolder: OperationParams?
        val attachment: ProcessAttachmentItem?
        val type: String?
        uploadId = currentGetAttachmentUploadId
        // One net id request at a time: a non-blank in-flight id means another request is still
        // running or waiting for a reset.
        if (!StringUtil.isBlank(uploadId)) {
            Logger.w(Pair.create(TAG, "tryGetAttachmentId"), "MY_BUSINESS|PROCCESS_UPLOAD", "Could not handled next GetAttachmentID, there is one in the queue $currentGetAttachmentUploadId")
            return
        }
        if (getAttachmentIdQueue.isEmpty()) {
            Logger.d(Pair.create(TAG, "tryGetAttachmentId"), "MY_BUSINESS|PROCCESS_UPLOAD", "No more GetAttachmentID request to send")
            currentGetAttachmentUploadId = null
        } else {
            // Takes the entry with the smallest key without removing it, so a request that fails
            // without being cleared is picked again on the next call.
            requestAttachmentHolder = getAttachmentIdQueue.entries.iterator().next().value
            if (requestAttachmentHolder == null) {
                Logger.w(Pair.create(TAG, "tryGetAttachmentId"), "MY_BUSINESS|PROCCESS_UPLOAD", "requestAttachmentHolder is null")
                return
            }

            // The in-flight mark is set before any network or database work, so a second call
            // during that work returns early at the check above.
            currentGetAttachmentUploadId = requestAttachmentHolder.requestUUID
            Logger.i(Pair.create(TAG, "tryGetAttachmentId"), "MY_BUSINESS|PROCCESS_UPLOAD", "mCurrentGetUploadUUIDRequest : $currentGetAttachmentUploadId")

            val processAttachmentId = requestAttachmentHolder.attachmentUUID
            Logger.d(Pair.create(TAG, "tryGetAttachmentId"), "MY_BUSINESS|PROCCESS_UPLOAD", "processAttachmentId = $processAttachmentId")
            attachment = ProcessAttachmentDataProvider.getInstance().getProcessAttachmentById(processAttachmentId)
            // For a missing attachment the mark is cleared but the entry stays in the queue, and
            // no next request is asked for.
            if (attachment == null) {
                Logger.w(Pair.create(TAG, "tryGetAttachmentId"), "MY_BUSINESS|PROCCESS_UPLOAD", "Could not retrieve attachment in DB with processAttachmentId : $processAttachmentId")
                currentGetAttachmentUploadId = null
                return
            }
            type = attachment.processUUID

            try {
                // The size is measured again from the stored file and written back when it
                // differs, so the server is sent the current size and not a stale database value.
                val secureFile = SecureFile.createSecureFile(attachment.attachmentPath)
                val attachmentSize = FileUtils.getStoredFileSize(secureFile.absolutePath)
                if (attachmentSize != attachment.attachmentSize) {
                    val values = ContentValues()
                    values.put("attachment_size", attachmentSize)
                    ProcessAttachmentDataProvider.getInstance().updateAttachment(attachment, values)
                }
                // The attachment's processUUID goes to the server as the ProcessId value; an
                // IOException gets the same single fallback retry as the size request.
                val connectionTask =
                    GetAttachmentIdTask(this, attachment, attachmentSize, type)
                var result: Pair<Int, String?>? = null
                try {
                    result = connectionTask.execute() as Pair<Int, String?>?
                } catch (e: IOException) {
                    Logger.e(Pair.create("FallbackHttpRequestWrapper", "doRequest"), e, "NETWORK|HTTP|FALLBACK", "Error!")
                    val context = SdkEnvironment.sdkState.context
                    if (AccountManager.isFallbackEnabled(context)) {
                        try {
                            result = connectionTask.execute() as Pair<Int, String?>?
                        } catch (e: IOException) {
                            Logger.e(Pair.create("FallbackHttpRequestWrapper", "doRequest"), "NETWORK|HTTP|FALLBACK", e, "Error!")
                        }
                    }
                }

                if (result != null) {
                    val responseCode = result.first
                    // Success needs a 2xx code and a non-blank body, since the whole body is used
                    // as the net id.
                    if (responseCode / 100 == 2) {
                        val attachmentNetId = result.second
                        if (!StringUtil.isBlank(attachmentNetId)) {
                            Logger.i(Pair.create(TAG, "tryGetAttachmentId"), "MY_BUSINESS|PROCCESS_UPLOAD", " retrieve NetID : " + attachmentNetId + " for attachment size = " + attachment.attachmentSize)
                            val attachmentDBvalues = ContentValues()
                            attachmentDBvalues.put("net_id", attachmentNetId)
                            ProcessAttachmentDataProvider.getInstance().updateAttachment(attachment, attachmentDBvalues)
                            // net_id is written before doUpload, so tryNextUpload finds it in the
                            // database and starts the upload instead of sending the request back
                            // to this queue.
                            clearGetAttachmentIdRequest(currentGetAttachmentUploadId)
                            doUpload(requestAttachmentHolder)
                        } else {
                            // A 2xx answer without a net id clears the mark and asks for the next
                            // request, but leaves this entry in the queue.
                            Logger.w(Pair.create(TAG, "tryGetAttachmentId"), "MY_BUSINESS|PROCCESS_UPLOAD", " could not retrieve NetID for processUUID : $type")
                            currentGetAttachmentUploadId = null
                            sendEvent(1002, null)
                        }
                    } else {
                        // Error codes go to handleGetAttachmentIdError, which decides whether the
                        // mark is cleared.
                        handleGetAttachmentIdError(
                            responseCode,
                            requestAttachmentHolder,
                            result.second
                        )
                    }
                } else {
                    // A null result means both attempts failed; the mark is cleared and the next
                    // request is asked for.
                    currentGetAttachmentUploadId = null
                    sendEvent(1002, null)
                }
            } catch (ex: Exception) {
                // Any exception from file access, the database or the cast removes the entry and
                // clears the mark through clearGetAttachmentIdRequest, so the failing request is
                // not picked again.
                Logger.e(Pair.create(TAG, "tryGetAttachmentId"), ex, "MY_BUSINESS|PROCCESS_UPLOAD", " could not retrieve netId for process : $type")
                clearGetAttachmentIdRequest(currentGetAttachmentUploadId)
                sendEvent(1002, null)
            }
        }
    }

    /**
     * Retrieve AttachmentID
     * Might add process to getAttachmentId Queue
     * @param any object
     */
    fun handleGetAttachmentId(any: Any?) {
        // Same null and cast rules as handleAttachmentUploadedByte.
        any ?: return
        val operationParams = any as OperationParams
        val uuid = operationParams.requestUUID
        if (StringUtil.isBlank(uuid)) {
            Logger.w(Pair.create(TAG, "handleGetAttachmentId"), "MY_BUSINESS|PROCCESS_UPLOAD", "upload id is empty")
            return
        }

        Logger.i(Pair.create(TAG, "handleGetAttachmentId"), "MY_BUSINESS|PROCCESS_UPLOAD", "uploadUUID : $uuid")
        // Unlike doUpload, a duplicate id is never replaced here, whatever its retryable flag.
        if (!getAttachmentIdQueue.containsKey(uuid)) {
            getAttachmentIdQueue[uuid] = operationParams
        } else {
            Logger.i(Pair.create(TAG, "handleGetAttachmentId"), "MY_BUSINESS|PROCCESS_UPLOAD", "Request get attachmentId already in the queue, uploadUUID : $uuid")
        }
        // Called even for a duplicate, so a call here can also restart an idle net id queue.
        tryGetAttachmentId()
    }

    /**
     * Stop operation currently running from queues
     * @param uploadId upload id
     */
    fun cancelUploadRequest(uploadId: String?) {
        // A blank id returns at once, before the operation service is touched.
        if (StringUtil.isBlank(uploadId)) {
            return
        }
        Logger.d(
            Pair.create(TAG, "cancelUploadRequest"),
            "MY_BUSINESS|PROCCESS_UPLOAD",
            " cancelUploadRequest uploadUUID = $uploadId"
        )
        if (!StringUtil.isBlank(uploadId)) {
            Logger.i(Pair.create(TAG, "stopProcessUploading"), "MY_BUSINESS|PROCCESS_UPLOAD", "Cancel preview draft upload, new version is exist")
            // The operation is stopped first, then the id is removed from all three maps.
            // currentGetAttachmentUploadId is left as it is, so callers that cancel the in-flight
            // request clear it themselves.
            OperationService.stopOperation(uploadId)
        }
        getAttachmentIdQueue.remove(uploadId)
        uploadRequestQueue.remove(uploadId)
        activeUploadRequests.remove(uploadId)
    }

    /**
     * Start processing remaining pending upload
     * Try to upload file if netId is not null.
     * Otherwise, add process to GetAttachmentId Request Queue
     */
    @Synchronized
    fun tryNextUpload() {
        // Synchronized with tryGetAttachmentId on the same instance, and handles at most one
        // request per call; the callbacks call it again to carry on.
        val value: OperationParams?
        val uploadUuid: String?
        var attachment: ProcessAttachmentItem
        var attachmentNetId: String?
        if (uploadRequestQueue.isEmpty()) {
            Logger.d(Pair.create(TAG, "tryNextUpload"), "MY_BUSINESS|PROCCESS_UPLOAD", "No more upload request to send")
        } else {
            // pollLastEntry removes the greatest key: with keys "a1" and "b2" queued, "b2" starts
            // first.
            value = uploadRequestQueue.pollLastEntry().value
            if (value == null) {
                Logger.e(Pair.create(TAG, "tryNextUpload"), "MY_BUSINESS|PROCCESS_UPLOAD", "requestAttachmentHolder is null!")
                return
            }

            // The request becomes active before the upload starts, so callbacks arriving for its
            // id can find its params and listener.
            activeUploadRequests[value.requestUUID] = value
            Logger.i(Pair.create(TAG, "tryNextUpload"), "MY_BUSINESS|PROCCESS_UPLOAD", "uploadUUID = " + value.requestUUID)

            val processAttachmentId = value.attachmentUUID
            Logger.d(Pair.create(TAG, "tryNextUpload"), "MY_BUSINESS|PROCCESS_UPLOAD", "processAttachmentId = $processAttachmentId")
            // When the attachment is gone from the database, the method returns with the entry
            // still in activeUploadRequests, and no other request is started by this call.
            attachment = ProcessAttachmentDataProvider.getInstance().getProcessAttachmentById(processAttachmentId)
                ?: run {
                    Logger.e(Pair.create(TAG, "tryNextUpload"), "MY_BUSINESS|PROCCESS_UPLOAD", "Process attachment is ull for processAttachmentId = $processAttachmentId")
                    return
                }

            // The net id decides the route: present means upload or resume, blank means back to
            // the net id stage.
            attachmentNetId = attachment.netId
            if (!StringUtil.isBlank(attachmentNetId)) {
                Logger.d(Pair.create(TAG, "tryNextUpload"), "MY_BUSINESS|PROCCESS_UPLOAD", " netID for attachment with uploadUUID : " + value.requestUUID + " exist")
                uploadUuid = value.requestUUID
                // A task already running in the service for this id ends the call, leaving the
                // request in activeUploadRequests.
                if (isUploadInQueue(uploadUuid)) {
                    Logger.w(Pair.create(TAG, "tryNextUpload"), "MY_BUSINESS|PROCCESS_UPLOAD", "UploadUUID : $uploadUuid already in the queue!")
                    return
                }
                // A retryable request is not started right away: the bytes the server already
                // holds are looked up first, and startUploading then resumes from that offset.
                if (value.retryable) {
                    Logger.i(Pair.create(TAG, "tryNextUpload"), "MY_BUSINESS|PROCCESS_UPLOAD", "Current attachment with [NetId : " + attachmentNetId + ", uploadUUID : " + value.requestUUID + "] is in retry mode, retrieve uploaded bytes from server.")
                    // 1003: retrieve the bytes already uploaded
                    sendEvent(1003, value)
                } else {
                    Logger.i(Pair.create(TAG, "tryNextUpload"), "MY_BUSINESS|PROCCESS_UPLOAD", "Start uploading current attachment with [NetId : " + attachmentNetId + ", uploadUUID : " + value.requestUUID + "]")
                    // A request that is not retryable always sends the whole file from offset 0,
                    // with a notification.
                    startUploading(value.retryable, 0, attachment)
                }
            } else {
                Logger.w(Pair.create(TAG, "tryNextUpload"), "MY_BUSINESS|PROCCESS_UPLOAD", " NetID for attachment with uploadUUID : " + value.requestUUID + " does not exist, add to get attachment id request queue")
                // The request leaves both upload maps before it joins the net id queue; once a net
                // id is stored, tryGetAttachmentId calls doUpload and puts it back.
                clearUploadRequest(value.requestUUID)
                sendEvent(1001, value)
            }
        }
    }

    /**
     * onFinish attachment Id Task, clear current from GetAttachmentId Request Queue
     * @param uploadUUID upload id
     */
    fun clearGetAttachmentIdRequest(uploadUUID: String?) {
        // A blank id is only logged, and both the queue and the in-flight mark stay unchanged.
        if (StringUtil.isBlank(uploadUUID)) {
            Logger.d(Pair.create(TAG, "clearGetAttachmentIdRequest"), "MY_BUSINESS|PROCCESS_UPLOAD", "uploadUUID is empty")
            return
        }

        if (getAttachmentIdQueue.containsKey(uploadUUID)) {
            Logger.d(Pair.create(TAG, "clearGetAttachmentIdRequest"), "MY_BUSINESS|PROCCESS_UPLOAD", "Remove Current request from queue for uploadUUID : $uploadUUID")
            getAttachmentIdQueue.remove(uploadUUID)
        } else {
            Logger.d(Pair.create(TAG, "clearGetAttachmentIdRequest"), "MY_BUSINESS|PROCCESS_UPLOAD", "Current request not found in queue for uploadUUID : $uploadUUID")
        }
        // The mark is only cleared when it belongs to this id, so clearing another entry never
        // releases a request still in flight.
        if (!StringUtil.isBlank(currentGetAttachmentUploadId) && currentGetAttachmentUploadId == uploadUUID) {
            currentGetAttachmentUploadId = null
        }
    }

    /**
     * Clear upload request from uploadRequestQueue and activeUploadRequests
     * @param uploadUUID upload id
     */
    fun clearUploadRequest(uploadUUID: String?) {
        // A blank id is ignored; otherwise the id is removed from the waiting map and the active
        // map, each independently and only if present.
        if (StringUtil.isBlank(uploadUUID)) {
            Logger.d(Pair.create(TAG, "clearUploadRequest"), "MY_BUSINESS|PROCCESS_UPLOAD", "uploadUUID is empty")
            return
        }

        if (uploadRequestQueue.containsKey(uploadUUID)) {
            Logger.d(Pair.create(TAG, "clearUploadRequest"), "MY_BUSINESS|PROCCESS_UPLOAD", "Remove request from queue for uploadUUID = $uploadUUID")
            uploadRequestQueue.remove(uploadUUID)
        } else {
            Logger.d(Pair.create(TAG, "clearUploadRequest"), "MY_BUSINESS|PROCCESS_UPLOAD", "Current request not found in queue for uploadUUID=$uploadUUID")
        }

        // Remove from active requests
        if (activeUploadRequests.containsKey(uploadUUID)) {
            Logger.d(Pair.create(TAG, "clearUploadRequest"), "MY_BUSINESS|PROCCESS_UPLOAD", "Remove request from queue for uploadUUID = $uploadUUID")
            activeUploadRequests.remove(uploadUUID)
        } else {
            Logger.d(Pair.create(TAG, "clearUploadRequest"), "MY_BUSINESS|PROCCESS_UPLOAD", "Current request not found in queue for uploadUUID=$uploadUUID")
        }
    }

    companion object {
        /**
         * Tag used by every log line of this class.
         */
        private const val TAG = "MyBusinessUploadService"

        /**
         * Created when the companion object is first used; creating it starts handlerThread, and
         * the maps and the in-flight mark of this instance are the state every method above works
         * on.
         */
        @JvmField
        val instance: MyBusinessUploadService = MyBusinessUploadService()

        /**
         * Request the size already uploaded for an attachment
         *
         * @param headUploadRequest head upload connection
         * @return ((httpCode, responseString), contentLength)
         */
        @Throws(IOException::class)
        @JvmStatic
        fun requestProcessAttachmentUploadedSize(headUploadRequest: HttpUploadConnection): Pair<Pair<Int, String?>, Int> {
            var responseString: String? = null
            // No extra name-values are sent, only the connection's own setup.
            headUploadRequest.setHeaders(null, false, 0)
            val responseCode = headUploadRequest.getServerResponseCode()
            // The Content-Length of the response is read as the number of bytes the server already
            // holds and becomes the second member of the returned pair.
            val contentLength = headUploadRequest.getContentLength()
            val bytes = headUploadRequest.getServerResponseBody()
            if (bytes != null) {
                // The body is decoded as UTF-8; without a body the string stays null.
                responseString = String(bytes, Charset.forName("UTF-8"))
                Logger.d(Pair.create(TAG, "doProcessAttachmentUploadedSizeRequest"), "MY_BUSINESS|PROCCESS_UPLOAD", "bytes != null")
            }

            Logger.d(Pair.create(TAG, "doProcessAttachmentUploadedSizeRequest"), "MY_BUSINESS|PROCCESS_UPLOAD", "[contentLength : $contentLength, responseCode : $responseCode]")

            // Returns ((HTTP code, body), content length), the shape handleAttachmentUploadedByte
            // unpacks.
            return Pair.create(Pair.create(responseCode, responseString), contentLength)
        }

        /**
         * Do NetID simple request
         * retrieve NetId by posting AttachmentID with attachmentSize
         * @return (httpCode, responseString)
         * @throws IOException
         */
        @Throws(IOException::class)
        @JvmStatic
        fun requestAttachmentNetId(
            headUploadRequest: HttpUploadConnection,
            totalAttachmentSize: Long,
            type: String?
        ): Pair<Int, String?> {
            var responseString: String? = null
            // The request carries two name-values: AttachmentSize as a decimal string, for example
            // "10000", and ProcessId.
            val uploadInfo = ArrayList<NameValue>()
            uploadInfo.add(NameValue("AttachmentSize", java.lang.Long.toString(totalAttachmentSize)))
            uploadInfo.add(NameValue("ProcessId", type))
            // Unlike the size request, the name-values list is passed to setHeaders here.
            headUploadRequest.setHeaders(uploadInfo, false, 0)

            val responseCode = headUploadRequest.getServerResponseCode()
            val bytes = headUploadRequest.getServerResponseBody()
            if (bytes != null) {
                responseString = String(bytes, Charset.forName("UTF-8"))
            }
            Logger.d(Pair.create(TAG, "doAttachmentNetIdRequest"), "MY_BUSINESS|PROCCESS_UPLOAD", "[responseCode : $responseCode ]")
            // The body is returned as it stands; tryGetAttachmentId uses all of it as the net id
            // when the code is 2xx.
            return Pair.create(responseCode, responseString)
        }

        /**
         * Build the upload notification config of a process
         * @param processMediaCache process holder
         * @return notification config
         */
        @JvmStatic
        fun buildNotificationConfig(processMediaCache: ProcessItem?): OperationNotificationConfig {
            // Defaults used when no notification config is set: no texts, icon ids of 0, and true
            // for auto clear, clear on action and ring tone.
            var intent: Intent? = null
            var applicationName: String? = null
            var iconResId = 0
            var channelName: String? = null
            var channelGroupId: String? = null
            var channelDescription: String? = null
            var completeIconResId = 0
            var errorIconResId = 0
            var inProgressMessageResId = 0
            var completedMessageResId = 0
            var errorMessageResId = 0
            var autoClearOnSuccess = true
            var clearOnAction = true
            var ringToneEnabled = true

            // Every value below is copied from the configuration in myBusinessConfiguration when
            // one is present.
            val uploadServiceNotificationConfig =
                SdkEnvironment.myBusinessConfiguration.uploadServiceNotificationConfig
            if (uploadServiceNotificationConfig != null) {
                intent = uploadServiceNotificationConfig.intent
                // The process UUID is put as the process_uuid extra on the intent the config
                // returns, so a tap on the notification carries that process; a null process item
                // puts a null extra.
                intent?.putExtra("process_uuid", processMediaCache?.processUUID)
                applicationName = uploadServiceNotificationConfig.applicationName
                iconResId = uploadServiceNotificationConfig.iconResId
                autoClearOnSuccess = uploadServiceNotificationConfig.isAutoClearOnSuccess
                channelName = uploadServiceNotificationConfig.channelName
                channelGroupId = uploadServiceNotificationConfig.channelGroupId
                channelDescription = uploadServiceNotificationConfig.channelDescription
                completeIconResId = uploadServiceNotificationConfig.completeIconResId
                errorIconResId = uploadServiceNotificationConfig.errorIconResId
                inProgressMessageResId = uploadServiceNotificationConfig.inProgressMessageResId
                completedMessageResId = uploadServiceNotificationConfig.completedMessageResId
                errorMessageResId = uploadServiceNotificationConfig.errorMessageResId
                ringToneEnabled = uploadServiceNotificationConfig.isRingToneEnabled
                clearOnAction = uploadServiceNotificationConfig.isClearOnAction
            }

            // A message resource id of 0 gives a null message instead of calling getString, which
            // has no resource to return for id 0; the title is the process label, or null without
            // a process.
            return OperationNotificationConfig()
                .setAppName(applicationName)
                .setChannelName(channelName)
                .setChannelGroupId(channelGroupId)
                .setChannelDescription(channelDescription)
                .setIcon(iconResId)
                .setCompletedIcon(completeIconResId)
                .setErrorIcon(errorIconResId)
                .setTitle(processMediaCache?.label)
                .setInProgressMessage(if (inProgressMessageResId != 0) SdkEnvironment.sdkState.context.getString(inProgressMessageResId) else null)
                .setCompletedMessage(if (completedMessageResId != 0) SdkEnvironment.sdkState.context.getString(completedMessageResId) else null)
                .setErrorMessage(if (errorMessageResId != 0) SdkEnvironment.sdkState.context.getString(errorMessageResId) else null)
                .setAutoClearOnSuccess(autoClearOnSuccess)
                .setClickIntent(intent)
                .setClearOnAction(clearOnAction)
                .setRingToneEnabled(ringToneEnabled)
        }

        /**
         * Check whether the upload is already a task of the operation service
         * @param uploadUUID upload id
         * @return true if already queued
         */
        @JvmStatic
        fun isUploadInQueue(uploadUUID: String?): Boolean {
            // The service's own task list, not the maps of this class, decides whether an upload
            // is already running.
            val notificationUUIDList = OperationService.getTaskList()
            Logger.d(Pair.create(TAG, "checkUploadUUID"), "MY_BUSINESS|PROCCESS_UPLOAD", "taskList : " + (notificationUUIDList?.size?.toString() ?: "null"))
            // A null or empty task list counts as not queued; otherwise the upload id has to be
            // one of the listed tasks.
            if (notificationUUIDList != null && notificationUUIDList.size > 0 && notificationUUIDList.contains(
                    uploadUUID
                )) {
                Logger.d(Pair.create(TAG, "checkUploadUUID"), "MY_BUSINESS|PROCCESS_UPLOAD", " attachment already in queue, will be handled!")
                return true
            }
            return false
        }
    }


}
