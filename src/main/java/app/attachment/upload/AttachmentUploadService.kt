/*
 * Queues attachment uploads in two stages. A request whose attachment has no server id waits in
 * mGetAttachmentIdRequests until a GET returns one. It then joins mUploadRequests, from which each
 * tryNextUpload call takes one request and starts a ranged PUT through the upload library, keeping
 * the holder in mRunningUploadRequests. The library reports back through handleProgress,
 * handleCompleted, handleError and handleCancelled, which find the running holder by operation id
 * and notify its CloudTransferCallback; most end outcomes then call tryNextUpload. Stages hand
 * work on by posting numbered events through sendEvent, and mCurrentGetAttachmentIdRequest lets
 * only one net-id lookup run at a time.
 */
package app.attachment.upload

import android.content.ContentValues
import android.os.HandlerThread
import android.os.Message
import android.util.Pair
import app.attachment.download.AttachmentDownloadUrlSource
import app.attachment.download.AttachmentStatusTask
import app.attachment.download.UploadErrorTask
import app.download.HttpUploadConnection
import app.player.handlers.ServiceMessageHandler
import app.storage.SecureFileStorage
import app.media.FileUtils
import app.media.StringUtil
import app.media.WakeLockManager
import account.AccountManager
import app.giphy.util.ContactsUpdater
import app.timer.TaskExecutor
import app.upload.AttachmentCloudService
import app.upload.CloudTransferCallback
import app.upload.OperationParams
import com.dormeren.smartms.lib.core.data.item.BaseAttachment
import com.dormeren.smartms.lib.core.data.provider.AttachmentDataProvider
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.security.SecureFileUtil
import core.SdkEnvironment
import java.io.FileNotFoundException
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.nio.charset.Charset
import java.util.ArrayList
import java.util.concurrent.ConcurrentSkipListMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.gotev.uploadservice.BinaryUploadRequest
import net.gotev.uploadservice.NameValue
import net.gotev.uploadservice.OperationInfo
import net.gotev.uploadservice.OperationService
import net.gotev.uploadservice.ServerResponse
import org.json.JSONException
import org.json.JSONObject

/**
 * Each instance starts its own HandlerThread in init, and the companion's instance is the shared
 * one. All three maps are keyed by a request's requestUUID. tryGetAttachmentId and tryNextUpload
 * move a request from one map to the next.
 */
class AttachmentUploadService : AttachmentCloudService() {

    /**
     * Holds the requestUUID of the net-id lookup in progress, and while it is non-blank
     * tryGetAttachmentId returns at once. clearGetAttachmentIdRequest resets it when the ids
     * match, and so do handleGetAttachmentIdError and the no-answer paths of tryGetAttachmentId.
     */
    var mCurrentGetAttachmentIdRequest: String? = null
    /**
     * Holds requests still waiting for a server id, sorted by key. tryGetAttachmentId reads the
     * lowest key without removing it, so an entry stays until clearGetAttachmentIdRequest or
     * cancelProcessAttachment removes it. A lookup that ends without an answer is therefore tried
     * again on a later pass.
     */
    val mGetAttachmentIdRequests = ConcurrentSkipListMap<String, OperationParams>()

    /**
     * Holds uploads ready to start. tryNextUpload removes the highest key first with
     * pollLastEntry, so order follows requestUUID sorting, not arrival: with keys "a1" and "b2"
     * queued, "b2" starts first.
     */
    val mUploadRequests = ConcurrentSkipListMap<String, OperationParams>()
    /**
     * Holds requests handed to the upload library, looked up by operation id in the library
     * callbacks to find the listener. tryNextUpload puts a holder here before checking its
     * attachment, and handleCompleted and handleError remove it.
     */
    val mRunningUploadRequests = ConcurrentSkipListMap<String, OperationParams>()

    /**
     * Started in init, so constructing the class also starts a thread.
     */
    val mUploadHandlerThread = HandlerThread("AttachmentUploadService")
    val mUploadTaskHandler: ServiceMessageHandler

    init {
        mUploadHandlerThread.start()
        // Built after the thread is started; sendEvent posts every event through this handler,
        // which is given this service.
        mUploadTaskHandler = ServiceMessageHandler(this)
    }

    /**
     * Library callback for a stopped upload. The listener is read from mRunningUploadRequests
     * before clearUploadRequest removes the entry. It is told the transfer finished with size 0,
     * the false flag and no message. The id is also removed from the net-id queue, and
     * mCurrentGetAttachmentIdRequest is reset if it matches, before the next upload is tried.
     */
    override fun handleCancelled(uploadInfo: OperationInfo) {
        Logger.d(
            Pair.create("AttachmentUploadService", TAG_ON_CANCELLED_TASK), "ATTACHMENT|ATTACHMENT_UPLOAD",
            "Cancel upload with uploadId : ${uploadInfo.operationId}"
        )
        mRunningUploadRequests[uploadInfo.operationId]?.listener?.onTransferFinished(
            0,
            uploadInfo.operationId,
            false,
            null
        )
        clearGetAttachmentIdRequest(uploadId = uploadInfo.operationId)
        clearUploadRequest(uploadId = uploadInfo.operationId)
        tryNextUpload()
    }

    /**
     * Only the running entry is removed here. The listener gets a no-error finish with size 0, and
     * the next upload is started.
     */
    override fun handleError(uploadInfo: OperationInfo, exception: Exception) {
        Logger.e(
            Pair.create("AttachmentUploadService", TAG_ON_ERROR_TASK), exception, "ATTACHMENT|ATTACHMENT_UPLOAD",
            "Error with UploadUUID : ${uploadInfo.operationId}"
        )
        // remove hands back the holder, so a later library callback for the same id finds nothing
        // to notify. The listener receives the holder's requestUUID rather than the library
        // operation id.
        mRunningUploadRequests.remove(uploadInfo.operationId)?.let {
            if (it.listener != null) Logger.d(
                Pair.create("AttachmentUploadService", TAG_ON_ERROR_TASK), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "holder.attachmentId = ${it.requestUUID}"
            )
            it.listener?.onTransferFinished(
                0,
                it.requestUUID,
                false,
                null
            )
        }
        // The failed request is not put back in mUploadRequests, so it is not retried from here.
        tryNextUpload()
    }

    /**
     * Library callback for a finished HTTP exchange, where the response code decides the outcome.
     * Codes 200 to 299 pass the serverCode / 100 == 2 test (204 / 100 is 2, 301 / 100 is 3). A
     * success with a running holder goes on to status and callback tasks on the IO dispatcher.
     * Every other combination falls through to the when on serverCode, including a 2xx whose
     * holder is missing; that 2xx lands in the else branch and only starts the next upload.
     */
    override fun handleCompleted(uploadInfo: OperationInfo, serverResponse: ServerResponse) {
        val responseBody: ByteArray? = serverResponse.body

        val serverCode: Int = serverResponse.httpCode
        // The library's totalBytes is passed to the listener and callbacks as the transfer size.
        val fileSize = uploadInfo.totalBytes
        // The body is decoded as UTF-8, and a null body leaves responseMessage null, which the 403
        // branch treats as blank.
        val responseMessage: String? = responseBody?.let { String(it, Charset.forName("UTF-8")) }

        Logger.d(
            Pair.create("AttachmentUploadService", TAG_ON_COMPLETED_TASK), "ATTACHMENT|ATTACHMENT_UPLOAD",
            "Attachment upload completed [responseCode : $serverCode,UploadUUID : ${uploadInfo.operationId}" +
                ", TotalBytes : $fileSize, UploadedBytes : ${uploadInfo.completedBytes}]"
        )

        // Removed once, before any branch, so every branch works with this local holder and a
        // second completion for the same id sees null.
        val requestHolder = mRunningUploadRequests.remove(uploadInfo.operationId)

        requestHolder?.let {
            Logger.i(
                Pair.create("AttachmentUploadService", TAG_ON_COMPLETED_TASK), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "holder not null, attachmentId : ${it.attachmentUUID}"
            )
        }
        if (requestHolder != null && serverCode / 100 == 2) {
            val localAttachmentId = requestHolder.attachmentUUID
            Logger.d(
                Pair.create("AttachmentUploadService", TAG_ON_COMPLETED_TASK), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "localAttachmentId : $localAttachmentId"
            )
            // A blank attachmentUUID marks a request with no attachment row. Its listener gets
            // onTransferStarted with the total byte count and the request is cleared. The method
            // then returns without calling tryNextUpload.
            if (StringUtil.isBlank(localAttachmentId)) {
                Logger.d(
                    Pair.create("AttachmentUploadService", TAG_ON_COMPLETED_TASK), "ATTACHMENT|ATTACHMENT_UPLOAD",
                    "LocalAttachmentId is null then callback is For Upload Profile Picture "
                )
                val uploadUUID = requestHolder.requestUUID
                val listener: CloudTransferCallback? = requestHolder.listener
                listener?.onTransferStarted(fileSize, uploadUUID)
                clearUploadRequest(uploadId = uploadUUID)
                return
            }

            // The status task's result is the callback's argument, so both run in that order
            // inside one coroutine. No tryNextUpload call follows on this path in this method.
            val statusTask = AttachmentStatusTask(2, requestHolder)
            val uploadCallback = AttachmentUploadCallback(this, requestHolder, fileSize, 0)
            SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) {
                uploadCallback.invoke(statusTask.invoke())
            }
        } else {
            Logger.d(
                Pair.create("AttachmentUploadService", TAG_HANDLE_UPLOAD_ATTACHMENT_ERROR),
                "ATTACHMENT|ATTACHMENT_UPLOAD",
                "HTTP response [Code : $serverCode, totalBytes : $fileSize]"
            )

            // Chooses the handling for a non-2xx code, or for any code when the holder is null.
            // Only the 404 branch waits for its coroutine before starting the next upload. The
            // other branches call tryNextUpload at once, even while a launched task is still
            // running.
            when (serverCode) {
                // Matches when the HTTP code equals
                // AttachmentCloudService.maxConcurrentOperations. For a holder with a blank
                // attachmentUUID, the listener gets the code with the true flag and the response
                // text, and the method returns without starting the next upload.
                AttachmentCloudService.maxConcurrentOperations -> {
                    requestHolder?.let {
                        val localAttachmentId = it.attachmentUUID
                        Logger.d(
                            Pair.create("AttachmentUploadService", TAG_HANDLE_UPLOAD_ATTACHMENT_ERROR),
                            "ATTACHMENT|ATTACHMENT_UPLOAD",
                            "localAttachmentId : $localAttachmentId"
                        )
                        if (StringUtil.isBlank(localAttachmentId)) {
                            Logger.d(
                                Pair.create("AttachmentUploadService", TAG_ON_COMPLETED_TASK),
                                "ATTACHMENT|ATTACHMENT_UPLOAD",
                                "LocalAttachmentId is null then callback is For Upload Profile Picture "
                            )
                            val uploadUUID = requestHolder.requestUUID
                            val listener: CloudTransferCallback? = requestHolder.listener
                            if (listener != null) Logger.d(
                                Pair.create("AttachmentUploadService", TAG_ON_ERROR_TASK),
                                "ATTACHMENT|ATTACHMENT_UPLOAD",
                                "holder.attachmentId = $uploadUUID"
                            )
                            listener?.onTransferFinished(
                                serverCode,
                                uploadUUID,
                                true,
                                responseMessage
                            )
                            clearUploadRequest(uploadId = uploadUUID)
                            return
                        }
                        // The status task and UploadErrorTask run one after the other in one
                        // coroutine, while tryNextUpload below runs right away on this thread.
                        val statusTask = AttachmentStatusTask(3, it)
                        val errorTask = UploadErrorTask(this, it, serverCode, responseMessage, 1)
                        SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) {
                            statusTask.invoke()
                            errorTask.invoke()
                        }
                    }
                    tryNextUpload()
                }
                // A 400 ends the request: the listener gets the code and the response text with
                // the false flag.
                HttpURLConnection.HTTP_BAD_REQUEST -> {
                    requestHolder?.let { params ->
                        params.listener?.onTransferFinished(
                            serverCode,
                            params.requestUUID,
                            false,
                            responseMessage
                        )
                    }
                    tryNextUpload()
                }
                // A 403 needs the holder to notify anyone, so a null holder only starts the next
                // upload.
                HttpURLConnection.HTTP_FORBIDDEN -> {
                    if (requestHolder == null) {
                        Logger.w(
                            Pair.create("AttachmentUploadService", TAG_HANDLE_UPLOAD_ATTACHMENT_ERROR),
                            "ATTACHMENT|ATTACHMENT_UPLOAD",
                            "RequestHolder is null"
                        )
                        tryNextUpload()
                        return
                    }

                    // A non-blank body is read as JSON, and only the error value
                    // MSG_ATTACHMENT_ALREADY_UPLOADED counts as success; it sends the holder
                    // through the status task and the callback with fileSize. Any other error
                    // value, invalid JSON or a blank body ends the request through the listener
                    // with the code, the false flag and the raw body.
                    if (!StringUtil.isBlank(responseMessage)) {
                        try {
                            val responseMessageObject = JSONObject(responseMessage!!)
                            val errorMessage = responseMessageObject.optString("error")
                            if (!StringUtil.isBlank(errorMessage) && errorMessage == "MSG_ATTACHMENT_ALREADY_UPLOADED") {
                                Logger.d(
                                    Pair.create("AttachmentUploadService", TAG_HANDLE_UPLOAD_ATTACHMENT_ERROR),
                                    "ATTACHMENT|ATTACHMENT_UPLOAD",
                                    "localAttachmentId : ${requestHolder.attachmentUUID}"
                                )
                                val statusTask = AttachmentStatusTask(4, requestHolder)
                                val uploadCallback = AttachmentUploadCallback(this, requestHolder, fileSize, 1)
                                SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) {
                                    uploadCallback.invoke(statusTask.invoke())
                                }
                            } else {
                                requestHolder.listener?.let { listener ->
                                    Logger.d(
                                        Pair.create("AttachmentUploadService", TAG_HANDLE_UPLOAD_ATTACHMENT_ERROR),
                                        "ATTACHMENT|ATTACHMENT_UPLOAD",
                                        "holder.attachmentId = ${requestHolder.requestUUID}"
                                    )
                                    listener.onTransferFinished(
                                        serverCode,
                                        requestHolder.requestUUID,
                                        false,
                                        responseMessage
                                    )
                                }
                            }
                        } catch (e: JSONException) {
                            // JSONException covers a body that is not a JSON object, such as plain
                            // text, and the listener still gets the raw body.
                            Logger.w(
                                Pair.create("AttachmentUploadService", TAG_HANDLE_UPLOAD_ATTACHMENT_ERROR),
                                "GEOLOC",
                                "An error occured while parsing JSON",
                                e
                            )
                            requestHolder.listener?.onTransferFinished(
                                serverCode,
                                requestHolder.requestUUID,
                                false,
                                responseMessage
                            )
                        }
                    } else {
                        requestHolder.listener?.let { listener ->
                            Logger.d(
                                Pair.create("AttachmentUploadService", TAG_HANDLE_UPLOAD_ATTACHMENT_ERROR),
                                "ATTACHMENT|ATTACHMENT_UPLOAD",
                                "holder.attachmentId = ${requestHolder.requestUUID}"
                            )
                            listener.onTransferFinished(
                                serverCode,
                                requestHolder.requestUUID,
                                false,
                                responseMessage
                            )
                        }
                    }
                    // Runs for every 403 outcome, including the already-uploaded one whose
                    // coroutine may still be running.
                    tryNextUpload()
                }
                // A 404 with a holder runs AttachmentLookupCallable with the response text on the
                // IO dispatcher. The next upload starts only after that call returns, inside the
                // same coroutine.
                HttpURLConnection.HTTP_NOT_FOUND -> {
                    when (requestHolder) {
                        null -> {
                            tryNextUpload()
                        }
                        else -> {
                            val lookupCallable = AttachmentLookupCallable(0, requestHolder, responseMessage)
                            SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) {
                                lookupCallable.invoke()
                                tryNextUpload()
                            }
                        }
                    }
                }
                // A 405, 429 (Too Many Requests), 500 or any other code only moves on. The holder
                // was already removed from mRunningUploadRequests above, so the listener gets no
                // finish call for these codes.
                HttpURLConnection.HTTP_BAD_METHOD -> {
                    tryNextUpload()
                }
                429, HttpURLConnection.HTTP_INTERNAL_ERROR -> {
                    tryNextUpload()
                }
                else -> {
                    tryNextUpload()
                }
            }
        }
    }

    /**
     * Forwards the library's byte counts to the running holder's listener under the holder's
     * requestUUID. An id with no running holder, such as one already completed or cleared, is only
     * logged.
     */
    override fun handleProgress(uploadInfo: OperationInfo) {
        Logger.d(
            Pair.create("AttachmentUploadService", TAG_ON_PROGRESS_TASK), "ATTACHMENT|ATTACHMENT_UPLOAD",
            "uploadUUID : ${uploadInfo.operationId}"
        )
        mRunningUploadRequests[uploadInfo.operationId]?.let {
            Logger.d(
                Pair.create("AttachmentUploadService", TAG_ON_PROGRESS_TASK), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "UploadedBytes : ${uploadInfo.completedBytes}, TotalBytes : ${uploadInfo.totalBytes}"
            )
            it.listener?.let { listener ->
                Logger.d(
                    Pair.create("AttachmentUploadService", TAG_ON_PROGRESS_TASK), "ATTACHMENT|ATTACHMENT_UPLOAD",
                    "onProgress "
                )
                listener.onTransferProgress(
                    uploadInfo.completedBytes,
                    uploadInfo.totalBytes,
                    it.requestUUID
                )
            }
        }
    }

    /**
     * Asks the server how much of an upload it holds. setHeaders is called with no extra headers,
     * then the response code, the Content-Length value (taken as the count of bytes already
     * received) and the body are read. The result is nested as ((code, body text), bytes), the
     * shape handleAttachmentUploadedByte unpacks. IOException from the connection reaches the
     * caller.
     */
    @Throws(IOException::class)
    fun requestUploadedSize(httpUploadConnection: HttpUploadConnection): Pair<Pair<Int, String?>, Int> {
        httpUploadConnection.setHeaders(null, false, 0L)
        val serverCode: Int = httpUploadConnection.serverResponseCode
        val bytesUploaded: Int = httpUploadConnection.getContentLength()
        val responseBody = httpUploadConnection.serverResponseBody

        Logger.d(
            Pair.create("AttachmentUploadService", "doAttachmentUploadedSizeRequest"), "ATTACHMENT|ATTACHMENT_UPLOAD",
            "attachment uploaded received size [responseCode : $serverCode, contentLength : $bytesUploaded]"
        )

        // Stays null when the server sends no body.
        var responseMessage: String? = null

        responseBody?.let {
            responseMessage = String(it, Charset.forName("UTF-8"))
            Logger.d(
                Pair.create("AttachmentUploadService", "doAttachmentUploadedSizeRequest"),
                "ATTACHMENT|ATTACHMENT_UPLOAD",
                "bytes != null"
            )
        }

        Logger.d(
            Pair.create("AttachmentUploadService", "doAttachmentUploadedSizeRequest"), "ATTACHMENT|ATTACHMENT_UPLOAD",
            "[contentLength : $bytesUploaded, responseCode : $serverCode]"
        )

        return Pair.create(Pair.create(serverCode, responseMessage), bytesUploaded)
    }

    /**
     * Sends the file size in an AttachmentSize header. It returns the response code with the body
     * decoded as UTF-8, or null when there is no body. tryGetAttachmentId stores a non-blank 2xx
     * body as the attachment's server id, and the caller owns and disconnects the connection.
     */
    @Throws(IOException::class)
    fun requestAttachmentNetId(
        httpUploadConnection: HttpUploadConnection,
        attachmentSize: Long
    ): Pair<Int, String?> {
        val nameValues = ArrayList<NameValue>()
        nameValues.add(NameValue("AttachmentSize", attachmentSize.toString()))
        httpUploadConnection.setHeaders(nameValues, false, 0L)

        val serverCode: Int = httpUploadConnection.serverResponseCode
        val responseBody: ByteArray? = httpUploadConnection.serverResponseBody

        var responseMessage: String? = null

        responseBody?.let {
            responseMessage = String(it, Charset.forName("UTF-8"))
        }

        Logger.d(
            Pair.create("AttachmentUploadService", TAG_DO_ATTACHMENT_NET_ID_REQUEST), "ATTACHMENT|ATTACHMENT_UPLOAD",
            "[responseCode : $serverCode"
        )
        return Pair.create(serverCode, responseMessage)
    }

    /**
     * Hands work to mUploadTaskHandler: the event number goes in what and the holder, which may be
     * null, in obj. Message.obtain reuses a pooled message. sendMessage returns false when the
     * message cannot be queued, and that result is only logged, so a lost event is not resent
     * here.
     */
    fun sendEvent(eventToSend: Int, requestHolder: OperationParams?) {
        val messageToSend = Message.obtain()
        messageToSend.what = eventToSend
        messageToSend.obj = requestHolder
        val resultSendMessage = mUploadTaskHandler.sendMessage(messageToSend)
        Logger.d(
            Pair.create("AttachmentUploadService", "sendEvent"), "ATTACHMENT|ATTACHMENT_UPLOAD",
            "End processing send event $eventToSend via UploadTaskHandler => result = $resultSendMessage"
        )
    }

    /**
     * Ends a failed net-id lookup. The entry named by mCurrentGetAttachmentIdRequest, which
     * tryGetAttachmentId set to this holder's requestUUID, is removed. The listener gets the code
     * and response text with the false flag, and event 1002 is posted with no holder. The current
     * id is cleared before the post so a following tryGetAttachmentId does not return early.
     */
    fun handleGetAttachmentIdError(
        responseCode: Int,
        requestHolder: OperationParams,
        responseMessage: String?
    ) {
        Logger.d(
            Pair.create("AttachmentUploadService", TAG_HANDLE_GET_ATTACHMENT_ID_ERROR), "ATTACHMENT|ATTACHMENT_UPLOAD",
            "RequestProcessAttachmentId : HTTP response [Code : $responseCode ]"
        )
        clearGetAttachmentIdRequest(uploadId = mCurrentGetAttachmentIdRequest)
        requestHolder.listener?.let { listener ->
            Logger.d(
                Pair.create("AttachmentUploadService", TAG_HANDLE_GET_ATTACHMENT_ID_ERROR),
                "ATTACHMENT|ATTACHMENT_UPLOAD",
                "holder.attachmentId = ${requestHolder.requestUUID}"
            )
            listener.onTransferFinished(
                responseCode,
                requestHolder.requestUUID,
                false,
                responseMessage
            )
        }
        mCurrentGetAttachmentIdRequest = null
        sendEvent(1002, null)
    }

    /**
     * Queues a request for upload and tries to start one, while a blank requestUUID is dropped
     * with no listener call. For an id already queued, the new holder replaces the old only when
     * their retryable flags differ: a queued retryable=false holder gives way to a retryable=true
     * one, while an identical second request keeps the first. tryNextUpload runs for every
     * non-blank id, so the upload it starts may belong to another request.
     */
    fun handleUpload(requestHolder: OperationParams) {
        val uploadUUID = requestHolder.requestUUID
        if (StringUtil.isBlank(uploadUUID)) {
            Logger.w(
                Pair.create("AttachmentUploadService", TAG_DO_UPLOAD), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "uploadUUID is empty"
            )
            return
        }

        // add request holder in list
        val uploadTmp = mUploadRequests
        if (!uploadTmp.containsKey(uploadUUID)) {
            uploadTmp[uploadUUID] = requestHolder
        } else {
            val existRequest = uploadTmp[uploadUUID]
            if (existRequest != null && existRequest.retryable != requestHolder.retryable) {
                // replace old one
                uploadTmp[uploadUUID] = requestHolder
                Logger.d(
                    Pair.create("AttachmentUploadService", TAG_DO_UPLOAD), "ATTACHMENT|ATTACHMENT_UPLOAD",
                    "handleUpload: replace existing request with uploadUUID : $uploadUUID"
                )
            } else {
                Logger.d(
                    Pair.create("AttachmentUploadService", TAG_DO_UPLOAD), "ATTACHMENT|ATTACHMENT_UPLOAD",
                    "handleUpload: request upload already here uploadUUID : $uploadUUID"
                )
            }
        }
        tryNextUpload()
    }

    /**
     * Resumes a retryable upload by asking the server how many bytes it holds, then either
     * restarts the PUT from that offset or marks the attachment done. requestObject must be an
     * OperationParams, or the cast throws ClassCastException. A missing attachment row or a blank
     * server id only logs, leaving the holder's running entry and listener untouched.
     */
    fun handleAttachmentUploadedByte(requestObject: Any?) {
        if (requestObject == null) {
            return
        }

        val requestHolder = requestObject as OperationParams
        val attachmentId = requestHolder.attachmentUUID
        Logger.d(
            Pair.create("AttachmentUploadService", TAG_HANDLE_ATTACHMENT_UPLOADED_BYTES), "ATTACHMENT|ATTACHMENT_UPLOAD",
            "attachmentId = $attachmentId"
        )

        val attachment = AttachmentDataProvider.getInstance().getAttachmentById(attachmentId)
        if (attachment == null) {
            Logger.w(
                Pair.create("AttachmentUploadService", TAG_HANDLE_ATTACHMENT_UPLOADED_BYTES),
                "ATTACHMENT|ATTACHMENT_UPLOAD",
                "attachment is null for attachmentId = $attachmentId"
            )
            return
        }
        val attachmentNetId = attachment.serverId
        if (!StringUtil.isBlank(attachmentNetId)) {
            val uploadUUID = requestHolder.requestUUID
            // Checked before any network call, so an id the upload library already holds is
            // neither queried nor started again.
            if (isUploadQueued(uploadUUID)) {
                Logger.w(
                    Pair.create("AttachmentUploadService", TAG_HANDLE_ATTACHMENT_UPLOADED_BYTES),
                    "ATTACHMENT|ATTACHMENT_UPLOAD",
                    "UploadUUID : " + uploadUUID + " already in the queue!"
                )
                return
            }
            Logger.d(
                Pair.create("AttachmentUploadService", TAG_HANDLE_ATTACHMENT_UPLOADED_BYTES),
                "ATTACHMENT|ATTACHMENT_UPLOAD",
                "attachmentNetId : $attachmentNetId"
            )

            // The call is retried at most once, and only when the fallback controller allows it. A
            // second IOException yields null, which is logged as "pair is null" and ends this
            // request as failed.
            val params = WakeLockManager(this, attachmentId, false)
            var response: Any?
            try {
                response = params.execute()
            } catch (exception: IOException) {
                Logger.e(
                    Pair.create("FallbackHttpRequestWrapper", "doRequest"), exception, "NETWORK|HTTP|FALLBACK",
                    "Error!"
                )
                // retry once when a fallback is possible
                response = if (AccountManager.isFallbackEnabled(SdkEnvironment.sdkState.context)) {
                    try {
                        params.execute()
                    } catch (retryException: IOException) {
                        Logger.e(
                            Pair.create("FallbackHttpRequestWrapper", "doRequest"), "NETWORK|HTTP|FALLBACK",
                            retryException, "Error!"
                        )
                        null
                    }
                } else {
                    null
                }
            }
            // An unchecked cast: a non-null response must have the nested ((code, body), bytes)
            // shape that requestUploadedSize returns, or reading its fields throws
            // ClassCastException.
            val result = response as Pair<Pair<Int, String?>, Int>?

            if (result != null) {
                val serverCode: Int = result.first.first
                val responseMessage: String? = result.first.second
                val bytesUploaded: Int = result.second
                Logger.d(
                    Pair.create("AttachmentUploadService", TAG_HANDLE_ATTACHMENT_UPLOADED_BYTES),
                    "ATTACHMENT|ATTACHMENT_UPLOAD",
                    "[responseCode = $serverCode, uploadedBytes = $bytesUploaded]"
                )
                if (serverCode / 100 == 2) {
                    val totalAttachmentSize = attachment.attachmentSize
                    Logger.d(
                        Pair.create("AttachmentUploadService", TAG_HANDLE_ATTACHMENT_UPLOADED_BYTES),
                        "ATTACHMENT|ATTACHMENT_UPLOAD",
                        "totalAttachmentSize = $totalAttachmentSize"
                    )
                    // Compares the server's count with the size stored in the attachment row. For
                    // example, 40000 of 100000 bytes restarts the PUT at range 40000. A negative
                    // count such as -1 is raised to 0, so the whole file is sent again, and a
                    // count of 100000 or more counts as complete.
                    if (bytesUploaded.toLong() < totalAttachmentSize) {
                        Logger.d(
                            Pair.create("AttachmentUploadService", TAG_HANDLE_ATTACHMENT_UPLOADED_BYTES),
                            "ATTACHMENT|ATTACHMENT_UPLOAD",
                            "incomplete (" + bytesUploaded + "/" + totalAttachmentSize + " bytes), netId : " +
                                attachment.serverId + ", attachment Size" + totalAttachmentSize
                        )
                        startUploading(requestHolder.retryable, maxOf(bytesUploaded, 0).toLong(), attachment)
                    } else {
                        Logger.d(
                            Pair.create("AttachmentUploadService", TAG_HANDLE_ATTACHMENT_UPLOADED_BYTES),
                            "ATTACHMENT|ATTACHMENT_UPLOAD",
                            "Attachment already uploaded, holder.uploadUUID : $uploadUUID"
                        )
                        // Writes attachment_status 5 to the row and notifies the listener through
                        // TransferCompleteRunnable on TaskExecutor with the stored size. It then
                        // clears the request and moves on without any PUT.
                        val values = ContentValues()
                        values.put("attachment_status", 5)
                        AttachmentDataProvider.getInstance().updateAttachment(
                            SdkEnvironment.sdkState.context,
                            attachment,
                            values
                        )
                        requestHolder.listener?.let { listener ->
                            TaskExecutor.execute(
                                TransferCompleteRunnable(listener, requestHolder, totalAttachmentSize)
                            )
                        }
                        clearUploadRequest(uploadId = uploadUUID)
                        tryNextUpload()
                    }
                } else {
                    Logger.d(
                        Pair.create("AttachmentUploadService", TAG_HANDLE_ATTACHMENT_UPLOADED_BYTES),
                        "ATTACHMENT|ATTACHMENT_UPLOAD",
                        "HTTP response not OK"
                    )
                    // handleGetAttachmentUploadedBytesError starts the next upload but neither
                    // calls the listener nor clears this request.
                    handleGetAttachmentUploadedBytesError(serverCode, attachmentId)
                }
            } else {
                Logger.d(
                    Pair.create("AttachmentUploadService", TAG_HANDLE_ATTACHMENT_UPLOADED_BYTES),
                    "ATTACHMENT|ATTACHMENT_UPLOAD",
                    "pair is null"
                )
                clearUploadRequest(uploadId = requestHolder.requestUUID)
                requestHolder.listener?.onTransferFinished(0, requestHolder.requestUUID, false, null)
                tryNextUpload()
            }
        } else {
            Logger.d(
                Pair.create("AttachmentUploadService", TAG_HANDLE_ATTACHMENT_UPLOADED_BYTES),
                "ATTACHMENT|ATTACHMENT_UPLOAD",
                "attachmentNetId is null"
            )
        }
    }

    /**
     * On 404 the attachment's server_id is set to NULL in the database. A later tryNextUpload pass
     * that takes this attachment then finds no net id and posts it with event 1001. Every code
     * ends with tryNextUpload.
     */
    private fun handleGetAttachmentUploadedBytesError(responseCode: Int, attachmentId: String?) {
        Logger.d(
            Pair.create("AttachmentUploadService", TAG_HANDLE_GET_ATTACHMENT_UPLOADED_BYTES_ERROR),
            "ATTACHMENT|ATTACHMENT_UPLOAD",
            "HTTP response [Code : $responseCode ]"
        )
        when (responseCode) {
            HttpURLConnection.HTTP_NOT_FOUND -> {
                val attachment =
                    AttachmentDataProvider.getInstance().getAttachmentById(attachmentId)
                if (attachment != null) {
                    val values = ContentValues()
                    values.putNull("server_id")
                    AttachmentDataProvider.getInstance().updateAttachment(
                        SdkEnvironment.sdkState.context,
                        attachment,
                        values
                    )
                    tryNextUpload()
                } else {
                    tryNextUpload()
                }
            }
            else -> {
                tryNextUpload()
            }
        }
    }

    /**
     * Builds and starts a PUT of the attachment's file from byte offset range, using
     * attachment.requestId as the id the library callbacks later report. Content-Length is the
     * stored file size minus range, so a 100000-byte file with range 40000 sends 60000. isRetry is
     * only logged. A failed path check returns quietly, and each caught exception ends the request
     * through abandonUpload.
     */
    fun startUploading(
        isRetry: Boolean,
        range: Long,
        attachment: BaseAttachment
    ) {
        val uploadUUID = attachment.requestId
        if (isUploadQueued(uploadUUID)) {
            Logger.w(
                Pair.create("AttachmentUploadService", TAG_START_UPLOADING), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "UploadUUID : $uploadUUID already in the queue!"
            )
            return
        }

        Logger.i(
            Pair.create("AttachmentUploadService", TAG_START_UPLOADING), "ATTACHMENT|ATTACHMENT_UPLOAD",
            "Star uploading attachment with uploadUUID : $uploadUUID"
        )
        val filePath = attachment.attachmentPath

        try {
            // A false result stops here with no listener call and no tryNextUpload. An IOException
            // from the check is only logged, and the upload goes ahead.
            if (!SecureFileUtil.validateFilePath(
                    SdkEnvironment.sdkState.context,
                    filePath,
                    true
                )
            ) {
                Logger.w(
                    Pair.create("AttachmentUploadService", TAG_START_UPLOADING), "APPLICATION",
                    "path not valid, symbolic link"
                )
                return
            }
        } catch (exception: IOException) {
            Logger.w(
                Pair.create("AttachmentUploadService", TAG_START_UPLOADING), "APPLICATION",
                "IOException occurred"
            )
        }

        try {
            val fileSize = FileUtils.getStoredFileSize(filePath)
            val attachmentSize = fileSize
            // range must not exceed the stored size, or contentLength goes negative.
            val contentLength = attachmentSize - range
            Logger.d(
                Pair.create("AttachmentUploadService", TAG_START_UPLOADING), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "[netId = " + attachment.serverId + " attachmentSize = " + attachmentSize + ", fileSize : " +
                    fileSize + ", range : " + range + ", Content-Length : " + contentLength +
                    ", isRetry : " + isRetry + "]"
            )

            val config = SdkEnvironment.sdkState

            val uploadHttpClient = SecureFileStorage()

            // The library is told to retry the transfer up to 3 times and to keep the local file
            // after success. The request carries the statusDelegate inherited from
            // AttachmentCloudService.
            val uploadRequest =
                BinaryUploadRequest(
                    config.context,
                    uploadUUID,
                    uploadHttpClient,
                    AttachmentDownloadUrlSource(attachment, 1)
                )
                    .addHeader(
                        "Content-Type", FileUtils.getMimeType(
                            filePath
                        )
                    )
                    .addHeader("Content-Length", "" + contentLength)
                    .setRange(range)
                    .setMethod("PUT")
                    .setFileToUpload(
                        config.context,
                        filePath
                    )
                    .setAutoDeleteSuccessfullyCompletedFiles(false)
                    .setUsesFixedLengthStreamingMode(true)
                    .setMaxRetries(3)
                    .setDelegate(statusDelegate)
                    .setFileSize(fileSize)
            uploadRequest.startOperation(attachment.attachmentId.toLong())

            // Only a holder that tryNextUpload put in mRunningUploadRequests under this same id
            // gets the started notice. It is posted with COMMAND_UPLOAD_STARTED on TaskExecutor
            // rather than called on this thread.
            mRunningUploadRequests[uploadUUID]?.let {
                if (it.listener != null) {
                    TaskExecutor.execute(
                        NotifyRunnable(COMMAND_UPLOAD_STARTED, it, uploadUUID)
                    )
                }
            }
        } catch (exception: FileNotFoundException) {
            Logger.e(
                Pair.create("AttachmentUploadService", TAG_START_UPLOADING), exception, "ATTACHMENT|ATTACHMENT_UPLOAD",
                " an error occurred while uploading process"
            )
            abandonUpload(uploadUUID)
        } catch (exception: MalformedURLException) {
            Logger.e(
                Pair.create("AttachmentUploadService", TAG_START_UPLOADING), exception, "ATTACHMENT|ATTACHMENT_UPLOAD",
                " an error occurred while uploading process"
            )
            abandonUpload(uploadUUID)
        } catch (exception: IllegalArgumentException) {
            Logger.e(
                Pair.create("AttachmentUploadService", TAG_START_UPLOADING), exception, "ATTACHMENT|ATTACHMENT_UPLOAD",
                " Missing some arguments"
            )
            abandonUpload(uploadUUID)
        } catch (exception: SecurityException) {
            Logger.e(
                Pair.create("AttachmentUploadService", TAG_START_UPLOADING), exception, "ATTACHMENT|ATTACHMENT_UPLOAD",
                " Security exception"
            )
            abandonUpload(uploadUUID)
        }
    }

    /** A start that failed tells the listener, drops the request and starts the next upload. */
    private fun abandonUpload(uploadUUID: String?) {
        // The listener is read before clearUploadRequest removes the running entry, and reversing
        // the two lines would lose the finish call. A null id skips the listener, and
        // clearUploadRequest then returns on the blank id.
        uploadUUID?.let { mRunningUploadRequests[it] }?.listener?.onTransferFinished(0, uploadUUID, false, null)
        clearUploadRequest(uploadId = uploadUUID)
        tryNextUpload()
    }

    /**
     * Runs one net-id lookup for the lowest-keyed queued request, making a blocking HTTP call
     * while holding the instance lock it shares with tryNextUpload. The lock is reentrant, so the
     * success path into handleUpload and tryNextUpload does not block. On success the id is
     * stored, the request moves to the upload queue and event 1002 is posted. No answer or a blank
     * body resets the current id and posts 1002 with the entry left queued. An error code or
     * exception goes to handleGetAttachmentIdError.
     */
    @Synchronized
    fun tryGetAttachmentId() {
        if (!StringUtil.isBlank(mCurrentGetAttachmentIdRequest)) {
            Logger.w(
                Pair.create("AttachmentUploadService", TAG_TRY_GET_ATTACHMENT_ID), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "Could not handled next GetAttachmentID, " +
                    "there is one in the queue $mCurrentGetAttachmentIdRequest"
            )
            return
        }

        if (mGetAttachmentIdRequests.isEmpty()) {
            Logger.d(
                Pair.create("AttachmentUploadService", TAG_TRY_GET_ATTACHMENT_ID), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "No more GetAttachmentID request to send"
            )
            mCurrentGetAttachmentIdRequest = null
            return
        }

        val iterator = mGetAttachmentIdRequests.entries.iterator()
        // iterator().next() gives the first entry in ascending key order and leaves it in the map.
        val requestAttachmentHolder = iterator.next().value
        if (requestAttachmentHolder == null) {
            Logger.e(
                Pair.create("AttachmentUploadService", TAG_TRY_GET_ATTACHMENT_ID), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "requestAttachmentHolder is null!"
            )
            return
        }
        mCurrentGetAttachmentIdRequest = requestAttachmentHolder.requestUUID
        Logger.i(
            Pair.create("AttachmentUploadService", TAG_TRY_GET_ATTACHMENT_ID), "ATTACHMENT|ATTACHMENT_UPLOAD",
            "mCurrentGetAttachmentIdRequest : $mCurrentGetAttachmentIdRequest"
        )
        val attachmentId = requestAttachmentHolder.attachmentUUID
        Logger.d(
            Pair.create("AttachmentUploadService", TAG_TRY_GET_ATTACHMENT_ID), "ATTACHMENT|ATTACHMENT_UPLOAD",
            "attachmentId = $attachmentId"
        )

        val attachment = AttachmentDataProvider.getInstance().getAttachmentById(attachmentId)
        // A missing row resets the current id and returns without posting an event, leaving the
        // entry queued.
        if (attachment == null) {
            Logger.w(
                Pair.create("AttachmentUploadService", TAG_TRY_GET_ATTACHMENT_ID), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "Could not retrieve attachment in DB " +
                    "with processAttachmentId : $attachmentId"
            )
            mCurrentGetAttachmentIdRequest = null
            return
        }
        val attachmentPath = attachment.attachmentPath
        try {
            // A false check removes the entry and posts event 1002. An IOException is only logged,
            // and the lookup continues.
            if (!SecureFileUtil.validateFilePath(
                    SdkEnvironment.sdkState.context,
                    attachmentPath,
                    true
                )
            ) {
                Logger.w(
                    Pair.create("AttachmentUploadService", TAG_TRY_GET_ATTACHMENT_ID), "APPLICATION",
                    "path not valid, symbolic link"
                )
                clearGetAttachmentIdRequest(uploadId = mCurrentGetAttachmentIdRequest)
                sendEvent(1002, null)
                return
            }
        } catch (exception: IOException) {
            Logger.w(
                Pair.create("AttachmentUploadService", TAG_TRY_GET_ATTACHMENT_ID), "APPLICATION",
                "IOException occurred"
            )
        }
        try {
            val attachmentSize = FileUtils.getStoredFileSize(attachmentPath)
            // The size on storage takes precedence: when it differs from the row, attachment_size
            // is rewritten, and the header sent carries the file's size.
            if (attachmentSize != attachment.attachmentSize) {
                val values = ContentValues()
                values.put("attachment_size", attachmentSize)
                AttachmentDataProvider.getInstance().updateAttachment(
                    SdkEnvironment.sdkState.context,
                    attachment,
                    values
                )
            }
            // The net-id request: GET on the server's "/attachment_upload" with the size header (as
            // DispatchListener kind 16 builds it); no server URL gives no answer.
            val params = object {
                fun execute(): Pair<Int, String?>? {
                    val url = ContactsUpdater.getBaseUrl()?.append("/attachment_upload")?.toString() ?: return null
                    val connection = HttpUploadConnection("GET", 30000, url, false, true)
                    try {
                        // The connection is closed in finally whether requestAttachmentNetId
                        // returns or throws.
                        return requestAttachmentNetId(connection, attachmentSize)
                    } finally {
                        connection.disconnect()
                    }
                }
            }

            // A null response, from no base URL or from a failed or disallowed retry, goes to the
            // relaunch branch below rather than to handleGetAttachmentIdError, so the listener is
            // not called.
            var response: Any?
            try {
                response = params.execute()
            } catch (exception: IOException) {
                Logger.e(
                    Pair.create("FallbackHttpRequestWrapper", "doRequest"), exception, "NETWORK|HTTP|FALLBACK",
                    "Error!"
                )
                // retry once when a fallback is possible
                response = if (AccountManager.isFallbackEnabled(SdkEnvironment.sdkState.context)) {
                    try {
                        params.execute()
                    } catch (retryException: IOException) {
                        Logger.e(
                            Pair.create("FallbackHttpRequestWrapper", "doRequest"), "NETWORK|HTTP|FALLBACK",
                            retryException, "Error!"
                        )
                        null
                    }
                } else {
                    null
                }
            }
            val pair = response as Pair<Int, String?>?
            if (pair != null) {
                val responseCode: Int = pair.first
                // For example, a 200 with a non-blank body stores that body as server_id. A 204
                // with an empty body keeps the entry queued for another try, and a 404 goes to
                // handleGetAttachmentIdError with the body.
                if (responseCode / 100 == 2) {
                    val responseMessage = pair.second
                    if (!StringUtil.isBlank(responseMessage)) {
                        Logger.i(
                            Pair.create("AttachmentUploadService", TAG_TRY_GET_ATTACHMENT_ID),
                            "ATTACHMENT|ATTACHMENT_UPLOAD",
                            " retrieve NetID : $responseMessage for attachment size = " + attachment.attachmentSize
                        )
                        attachment.serverId = responseMessage
                        val values = ContentValues()
                        values.put("server_id", responseMessage)
                        AttachmentDataProvider.getInstance().updateAttachment(
                            SdkEnvironment.sdkState.context,
                            attachment,
                            values
                        )
                        // The entry is cleared first, which also resets
                        // mCurrentGetAttachmentIdRequest, before handleUpload queues the holder
                        // and event 1002 is posted. With the current id still set, a following
                        // tryGetAttachmentId would return at once.
                        clearGetAttachmentIdRequest(uploadId = mCurrentGetAttachmentIdRequest)
                        handleUpload(requestHolder = requestAttachmentHolder)
                        sendEvent(1002, null)
                    } else {
                        Logger.w(
                            Pair.create("AttachmentUploadService", TAG_TRY_GET_ATTACHMENT_ID),
                            "ATTACHMENT|ATTACHMENT_UPLOAD",
                            " could not retrieve NetID for processUUID : $attachmentId"
                        )
                        mCurrentGetAttachmentIdRequest = null
                        // relaunch try get attachment NetID
                        sendEvent(1002, null)
                    }
                } else {
                    handleGetAttachmentIdError(
                        responseCode = responseCode,
                        requestHolder = requestAttachmentHolder,
                        responseMessage = pair.second
                    )
                }
            } else {
                mCurrentGetAttachmentIdRequest = null
                // relaunch try get attachment NetID
                sendEvent(1002, null)
            }
        } catch (exception: Exception) {
            Logger.e(
                Pair.create("AttachmentUploadService", TAG_TRY_GET_ATTACHMENT_ID), exception,
                "ATTACHMENT|ATTACHMENT_UPLOAD",
                " could not retrieve netId for process : $attachmentId"
            )
            handleGetAttachmentIdError(
                responseCode = 0,
                requestHolder = requestAttachmentHolder,
                responseMessage = null
            )
        }
    }

    /**
     * Entry point for a request that needs a net id, and requestObject must be an OperationParams
     * or the cast throws. A new id is queued, then tryGetAttachmentId runs and starts a lookup
     * only if none is in progress. A duplicate id is ignored, so unlike handleUpload the first
     * holder always stays.
     */
    fun handleGetAttachmentId(requestObject: Any?) {
        if (requestObject == null) {
            return
        }

        val requestHolder = requestObject as OperationParams
        val uploadUUID = requestHolder.requestUUID
        if (StringUtil.isBlank(uploadUUID)) {
            Logger.w(
                Pair.create("AttachmentUploadService", TAG_HANDLE_GET_ATTACHMENT_ID), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "upload id is empty"
            )
            return
        }
        Logger.i(
            Pair.create("AttachmentUploadService", TAG_HANDLE_GET_ATTACHMENT_ID), "ATTACHMENT|ATTACHMENT_UPLOAD",
            "uploadUUID : $uploadUUID"
        )
        // add holder in list
        val uploadTmp = mGetAttachmentIdRequests
        if (!uploadTmp.containsKey(uploadUUID)) {
            Logger.i(
                Pair.create("AttachmentUploadService", TAG_HANDLE_GET_ATTACHMENT_ID), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "Try to get attachment Net Id "
            )
            uploadTmp[uploadUUID] = requestHolder
            tryGetAttachmentId()
        } else {
            Logger.i(
                Pair.create("AttachmentUploadService", TAG_HANDLE_GET_ATTACHMENT_ID), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "Request get attachmentId already in the queue, uploadUUID : $uploadUUID"
            )
        }
    }

    /**
     * Drops a pending net-id request and asks the upload library to stop the operation with this
     * id. A blank id does nothing.
     */
    fun cancelProcessAttachment(uploadUUID: String?) {
        when {
            StringUtil.isBlank(uploadUUID) -> {
                return
            }
            else -> {
                mGetAttachmentIdRequests.remove(uploadUUID)
            }
        }
        if (StringUtil.isBlank(uploadUUID)) {
            Logger.w(
                Pair.create("AttachmentUploadService", TAG_CANCEL_PROCESS_ATTACHMENT), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "uploadUUID is null"
            )
            return
        }
        OperationService.stopOperation(uploadUUID)
    }

    @Synchronized
    fun tryNextUpload() {
        if (mUploadRequests.isEmpty()) {
            Logger.d(
                Pair.create("AttachmentUploadService", TAG_TRY_NEXT_UPLOAD), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "No more upload request to send"
            )
            return
        }

        // pollLastEntry removes the highest key, so the request leaves the waiting queue even when
        // it is not started below.
        val iterator = mUploadRequests.pollLastEntry()
        val requestAttachmentHolder = iterator.value
        if (requestAttachmentHolder == null) {
            Logger.e(
                Pair.create("AttachmentUploadService", TAG_TRY_NEXT_UPLOAD), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "requestAttachmentHolder is null!"
            )
            return
        }

        val uploadTmp = mRunningUploadRequests
        // The holder is marked running before its attachment is checked, so the clearUploadRequest
        // calls below remove it again on the paths that do not start an upload.
        uploadTmp[requestAttachmentHolder.requestUUID] = requestAttachmentHolder

        Logger.i(
            Pair.create("AttachmentUploadService", TAG_TRY_NEXT_UPLOAD), "ATTACHMENT|ATTACHMENT_UPLOAD",
            "uploadUUID = ${requestAttachmentHolder.requestUUID}"
        )
        val attachmentId = requestAttachmentHolder.attachmentUUID
        Logger.d(
            Pair.create("AttachmentUploadService", TAG_TRY_NEXT_UPLOAD), "ATTACHMENT|ATTACHMENT_UPLOAD",
            "attachmentId = $attachmentId"
        )

        val attachment = AttachmentDataProvider.getInstance().getAttachmentById(attachmentId)
        if (attachment == null) {
            Logger.e(
                Pair.create("AttachmentUploadService", TAG_TRY_NEXT_UPLOAD), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "attachment is ull for processAttachmentId = $attachmentId"
            )
            clearUploadRequest(uploadId = requestAttachmentHolder.requestUUID)
            // This is a recursive call: each missing row adds one call, and it stops when the
            // queue is empty or a request takes another path.
            tryNextUpload()
            return
        }
        val attachmentNetId = attachment.serverId
        if (!StringUtil.isBlank(attachmentNetId)) {
            Logger.d(
                Pair.create("AttachmentUploadService", TAG_TRY_NEXT_UPLOAD), "ATTACHMENT|ATTACHMENT_UPLOAD",
                " netID for attachment with uploadUUID : ${requestAttachmentHolder.requestUUID} exist"
            )
            // If the library already has this id, the method returns with the holder left in
            // mRunningUploadRequests, so the library callbacks for it still find a listener.
            if (isUploadQueued(requestAttachmentHolder.requestUUID)) {
                Logger.w(
                    Pair.create("AttachmentUploadService", TAG_TRY_NEXT_UPLOAD), "ATTACHMENT|ATTACHMENT_UPLOAD",
                    "UploadUUID : " + requestAttachmentHolder.requestUUID +
                        " already in the queue!"
                )
                return
            }
            if (requestAttachmentHolder.retryable) {
                Logger.i(
                    Pair.create("AttachmentUploadService", TAG_TRY_NEXT_UPLOAD), "ATTACHMENT|ATTACHMENT_UPLOAD",
                    "Current attachment with [NetId : " + attachmentNetId + ", uploadUUID : " +
                        requestAttachmentHolder.requestUUID +
                        "] is in retry mode, retrieve uploaded bytes from server."
                )
                sendEvent(1003, requestAttachmentHolder)
            } else {
                Logger.i(
                    Pair.create("AttachmentUploadService", TAG_TRY_NEXT_UPLOAD), "ATTACHMENT|ATTACHMENT_UPLOAD",
                    "Start uploading current attachment with [NetId : " + attachmentNetId + ", uploadUUID : " +
                        requestAttachmentHolder.requestUUID + "]"
                )
                // A non-retryable holder starts from byte 0 at once, and its retryable flag is
                // passed only for logging.
                startUploading(requestAttachmentHolder.retryable, 0, attachment)
            }
        } else {
            Logger.w(
                Pair.create("AttachmentUploadService", TAG_TRY_NEXT_UPLOAD), "ATTACHMENT|ATTACHMENT_UPLOAD",
                " NetID for attachment with uploadUUID : " +
                    requestAttachmentHolder.requestUUID +
                    " does not exist, add to get attachment id request queue"
            )
            clearUploadRequest(uploadId = requestAttachmentHolder.requestUUID)
            // The holder leaves both upload maps before event 1001 is posted with it.
            sendEvent(1001, requestAttachmentHolder)
        }
    }

    /**
     * Removes a net-id request and, when its id is the one in progress, resets
     * mCurrentGetAttachmentIdRequest so the next tryGetAttachmentId can start. A blank id does
     * nothing.
     */
    fun clearGetAttachmentIdRequest(uploadId: String?) {
        if (StringUtil.isBlank(uploadId)) {
            Logger.d(
                Pair.create("AttachmentUploadService", TAG_CLEAR_GET_ATTACHMENT_ID_REQUEST),
                "ATTACHMENT|ATTACHMENT_UPLOAD",
                "uploadUUID is empty"
            )
            return
        }

        // remove request from list
        val uploadTmp = mGetAttachmentIdRequests
        if (uploadTmp.containsKey(uploadId)) {
            Logger.d(
                Pair.create("AttachmentUploadService", TAG_CLEAR_GET_ATTACHMENT_ID_REQUEST),
                "ATTACHMENT|ATTACHMENT_UPLOAD",
                "Remove Current request from queue for uploadUUID : $uploadId"
            )

            uploadTmp.remove(uploadId)
        } else {
            Logger.d(
                Pair.create("AttachmentUploadService", TAG_CLEAR_GET_ATTACHMENT_ID_REQUEST),
                "ATTACHMENT|ATTACHMENT_UPLOAD",
                "Current request not found in queue for uploadUUID : $uploadId"
            )
        }
        if (!StringUtil.isBlank(mCurrentGetAttachmentIdRequest) &&
            mCurrentGetAttachmentIdRequest == uploadId
        ) {
            mCurrentGetAttachmentIdRequest = null
        }
    }

    /**
     * Removes the id from both the waiting and the running upload maps, whichever hold it. A blank
     * id returns first, and a missing entry is only logged, so a repeat call only logs.
     */
    fun clearUploadRequest(uploadId: String?) {
        if (StringUtil.isBlank(uploadId)) {
            Logger.d(
                Pair.create("AttachmentUploadService", TAG_CLEAR_UPLOAD_REQUEST), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "uploadUUID is empty"
            )
            return
        }

        // remove request from list
        val uploadTmp = mUploadRequests
        if (uploadTmp.containsKey(uploadId)) {
            Logger.d(
                Pair.create("AttachmentUploadService", TAG_CLEAR_UPLOAD_REQUEST), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "Remove request from queue for uploadUUID = $uploadId"
            )

            uploadTmp.remove(uploadId)
        } else {
            Logger.d(
                Pair.create("AttachmentUploadService", TAG_CLEAR_UPLOAD_REQUEST), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "Current request not found in queue for uploadUUID=$uploadId"
            )
        }
        val runningTmp = mRunningUploadRequests
        if (runningTmp.containsKey(uploadId)) {
            Logger.d(
                Pair.create("AttachmentUploadService", TAG_CLEAR_UPLOAD_REQUEST), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "Remove request from queue for uploadUUID = $uploadId"
            )

            runningTmp.remove(uploadId)
        } else {
            Logger.d(
                Pair.create("AttachmentUploadService", TAG_CLEAR_UPLOAD_REQUEST), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "Current request not found in queue for uploadUUID=$uploadId"
            )
        }
    }

    companion object {
        private const val TAG_DO_UPLOAD = "doUpload"
        private const val TAG_START_UPLOADING = "startUploading"
        private const val TAG_TRY_NEXT_UPLOAD = "tryNextUpload"
        private const val TAG_CLEAR_UPLOAD_REQUEST = "clearUploadRequest"
        private const val TAG_ON_COMPLETED_TASK = "onCompletedTask"
        private const val TAG_ON_PROGRESS_TASK = "onProgressTask"
        private const val TAG_CANCEL_PROCESS_ATTACHMENT = "cancelProcessAttachment"
        private const val TAG_HANDLE_GET_ATTACHMENT_ID = "handleGetAttachmentId"
        private const val TAG_CLEAR_GET_ATTACHMENT_ID_REQUEST = "clearGetAttachmentIdRequest"
        private const val TAG_HANDLE_GET_ATTACHMENT_ID_ERROR = "handleGetAttachmentIdError"
        private const val TAG_HANDLE_ATTACHMENT_UPLOADED_BYTES = "handleAttachmentUploadedByte"
        private const val TAG_DO_ATTACHMENT_NET_ID_REQUEST = "doAttachmentNetIdRequest"
        private const val TAG_TRY_GET_ATTACHMENT_ID = "tryGetAttachmentId"
        private const val TAG_ON_CANCELLED_TASK = "onCancelledTask"
        private const val TAG_ON_ERROR_TASK = "onErrorTask"
        private const val TAG_HANDLE_UPLOAD_ATTACHMENT_ERROR = "handleUploadAttachmentError"
        private const val TAG_HANDLE_GET_ATTACHMENT_UPLOADED_BYTES_ERROR =
            "handleGetAttachmentUploadedBytesError"
        /**
         * Command passed to NotifyRunnable once startUploading has handed a request to the
         * library.
         */
        private const val COMMAND_UPLOAD_STARTED = 2

        /**
         * Created when the companion is first loaded, which also starts this instance's
         * HandlerThread.
         */
        @JvmField
        val instance: AttachmentUploadService = AttachmentUploadService()

        /**
         * Check if upload of UUID is already queued
         *
         * @param uploadUUID upload UUID to check
         */
        @JvmStatic
        fun isUploadQueued(uploadUUID: String?): Boolean {
            val taskList = OperationService.getTaskList()
            Logger.d(
                Pair.create("AttachmentUploadService", "checkUploadUUID"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "taskList : ${if (taskList == null) "null" else taskList.size}"
            )
            // The library's task list is searched with contains, so only an exact id match counts,
            // and a null or empty list means not queued.
            if (taskList != null && taskList.size > 0 &&
                taskList.contains(uploadUUID)
            ) {
                Logger.d(
                    Pair.create("AttachmentUploadService", "checkUploadUUID"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                    " attachment already in queue, will be handled!"
                )
                return true
            }
            return false
        }
    }
}
