/*
 * Runs attachment uploads in three stages, keyed by a request UUID string and held in three
 * ConcurrentSkipListMaps: requests that still need a server id, requests waiting to upload, and
 * uploads in flight. prepareAttachmentUpload loads the entity, checks connectivity and the
 * per-message operation guard, then either calls enqueueUpload when the entity already has a
 * serverId or posts event 1001 carrying a RequestAttachmentHolder. tryGetAttachmentId fetches one
 * server id at a time, then calls enqueueUpload, which calls tryNextUpload. tryNextUpload moves
 * one holder into the in-flight map and starts the upload at offset 0, or for a retry posts event
 * 1003 so handleAttachmentUploadedBytes can ask the server how many bytes it has and resume from
 * there. The inherited handle* callbacks react to the upload library's results, notify the
 * MessagingRepository listener on the application coroutine scope, clear the queues and call
 * tryNextUpload again.
 */
package app.attachment.upload

import android.content.Context
import android.os.HandlerThread
import android.os.Message
import android.util.Pair
import app.attachment.download.AttachmentUrlSource
import app.data.AttachmentRepository
import app.data.entity.AttachmentEntity
import app.dispatch3.AttachmentUploadedSizeRequest
import app.dispatch3.AttachmentNetIdRequest
import app.download.HttpUploadConnection
import app.media.FileUtils
import app.media.StringUtil
import app.messaging2.MessagingRepository
import app.upload.AttachmentCloudService
import app.upload.CloudOperationService
import app.upload.RequestAttachmentHolderKt as RequestAttachmentHolder
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.security.SecureFileUtil
import core.SdkEnvironment
import database.DatabaseProvider
import device2.NetworkManager
import geolocation2.GeoCoderManager
import app.player.handlers.ServiceMessageHandler
import java.io.FileNotFoundException
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.nio.charset.Charset
import java.util.UUID
import java.util.concurrent.ConcurrentSkipListMap
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import net.gotev.uploadservice.BinaryUploadRequest
import net.gotev.uploadservice.InputStreamUploadRequest
import net.gotev.uploadservice.NameValue
import net.gotev.uploadservice.OperationInfo
import net.gotev.uploadservice.OperationService
import net.gotev.uploadservice.ServerResponse
import net.gotev.uploadservice.stream.UploadStreamReader
import account.AccountManager
import org.json.JSONException
import org.json.JSONObject
import app.storage.SecureFileStorage
import com.dormeren.smartms.lib.core.data.db.room.dao.getMessageById

/**
 * Attachment upload service
 *
 */
class AttachmentUploadService2 : AttachmentCloudService() {

    /**
     * Shared singleton plus helpers that keep no state: they only read from an
     * HttpUploadConnection or from the OperationService task list.
     */
    companion object {

        /**
         * Built eagerly when the companion is first used; its init block starts the handler
         * thread.
         */
        val instance: AttachmentUploadService2 = AttachmentUploadService2()

        /**
         * Sends a request with no extra headers, then reads the response code, content length and
         * body. The result is nested as Pair(Pair(responseCode, bodyString), contentLength). For
         * example, a 200 reply with length 5120 gives Pair(Pair(200, body), 5120), and
         * handleAttachmentUploadedBytes reads first.first and second as Int. The result is null
         * only when no connection is given. An IOException from the connection reaches the caller.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun requestUploadedSize(connection: HttpUploadConnection?): Pair<*, *>? {
            // Stays null when there is no connection, which callers treat as a failed request.
            var pair: Pair<*, *>? = null
            if (connection != null) {
                // responseCode : response code received
                // contentLength : bytes already received by the server

                connection.setHeaders(null, false, 0)
                // Headers are set before any part of the response is read.
                val responseCode = connection.getServerResponseCode()
                val contentLength = connection.getContentLength()
                val reply = connection.getServerResponseBody()

                Logger.d(Pair("AttachmentUploadServiceKt", "doAttachmentUploadedSizeRequest"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                    "attachment uploaded received size [responseCode : $responseCode, contentLength : $contentLength]")

                // The body is decoded as UTF-8 only when present; otherwise the inner pair carries
                // null as its second value.
                var serverReportedContentLength: String? = null
                if (reply != null) {
                    serverReportedContentLength = String(reply, Charset.forName("UTF-8"))
                    Logger.d(Pair("AttachmentUploadServiceKt", "doAttachmentUploadedSizeRequest"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                        "bytes != null")
                }
                Logger.d(Pair("AttachmentUploadServiceKt", "doAttachmentUploadedSizeRequest"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                    "[contentLength : $contentLength, responseCode : $responseCode]")
                // The code and body are kept together in the inner pair, so the outer second slot
                // holds only the byte count.
                pair = Pair.create(Pair.create(responseCode, serverReportedContentLength), contentLength)

            } else {
                Logger.e(Pair("AttachmentUploadServiceKt", "doAttachmentUploadedSizeRequest"), "ATTACHMENT|ATTACHMENT_UPLOAD", "hurlStack is null")
            }
            return pair
        }

        /**
         * Sends the attachment size as a decimal "AttachmentSize" header and returns
         * Pair(responseCode, bodyString). For example, a size of 2048 sends "AttachmentSize:
         * 2048". tryGetAttachmentId takes a non-blank body on a 2xx reply as the new server id.
         * The result is null when there is no connection, and IOException reaches the caller.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun requestAttachmentNetId(connection: HttpUploadConnection?, requestAttachmentSize: Long): Pair<*, *>? {
            // Null result tells tryGetAttachmentId that no request was made.
            var pair : Pair<*, *>? = null
            if (connection != null) {
                // The header list replaces the null list used by requestUploadedSize; the other
                // two arguments are the same in both helpers.
                connection.setHeaders(arrayListOf(NameValue("AttachmentSize", requestAttachmentSize.toString())), false, 0)
                val responseCode = connection.getServerResponseCode()
                val bytes = connection.getServerResponseBody()

                var stringResponse:String? = null
                if (bytes != null) {
                    stringResponse = String(bytes, Charset.forName("UTF-8"))
                }

                Logger.d(Pair("AttachmentUploadServiceKt", "doAttachmentNetIdRequest"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                    "[responseCode : $responseCode")
                // Unlike requestUploadedSize this pair is flat: first is the Int code, second is
                // the decoded body or null.
                pair = Pair.create(responseCode, stringResponse)

            } else {
                Logger.w(Pair("AttachmentUploadServiceKt", "doAttachmentNetIdRequest"), "ATTACHMENT|ATTACHMENT_UPLOAD", "HurlStack instance is null")
            }
            return pair
        }

        /**
         * Hands a result to the listener on the application coroutine scope, so the caller does
         * not wait for the listener. Nothing is sent when requestUUID or listener is null. Local
         * failures in this file pass code 0 and a null message. Only the maxConcurrentOperations
         * branch of handleCompleted passes temporary = true.
         */
        @JvmStatic
        fun dispatchCallback(listener: CloudOperationService?,
                             requestUUID: String?,
                             responseCode:Int,
                             message: String?,
                             temporary: Boolean) {
            SdkEnvironment.mApplicationCoroutineScope.launch {
                // The let runs only with a non-null UUID; a null listener turns the call into a
                // no-op.
                requestUUID?.let { listener?.sendAttachment(it, responseCode, message, temporary) }
            }
        }

        /**
         * True only when the upload library's task list exists, is non-empty and contains this
         * UUID. Callers use it to avoid starting a second operation under an id the library is
         * already running.
         */
        @JvmStatic
        fun isUploadQueued(requestUuid: String?): Boolean {
            val taskList = OperationService.getTaskList()
            Logger.d(Pair("AttachmentUploadServiceKt", "checkUploadUUID"), "ATTACHMENT|ATTACHMENT_UPLOAD", "taskList : " + if (null != taskList) taskList.size else "null")
            // A null list and an empty list both fall through to false.
            if (taskList != null && taskList.size > 0 && taskList.contains(requestUuid)) {
                Logger.d(Pair("AttachmentUploadServiceKt", "checkUploadUUID"), "ATTACHMENT|ATTACHMENT_UPLOAD", " attachment already in queue, will be handled!")
                return true
            }
            return false
        }
    }

    /**
     * UUID of the single net-id request being worked on; while it is non-blank, tryGetAttachmentId
     * returns at once. Of the three maps below, the first is read from its smallest key, while
     * tryNextUpload takes requestsQueue from its largest key.
     */
    var currentGetAttachmentIdRequest: String? = null
    // Step 1 : requests waiting for a net ID
    val requestsQueueGetAttachmentId = ConcurrentSkipListMap<String, RequestAttachmentHolder>()
    // Step 2 : requests waiting to be uploaded
    val requestsQueue = ConcurrentSkipListMap<String, RequestAttachmentHolder>()
    // Step 3 : uploads in progress
    val requestsQueueUploaded = ConcurrentSkipListMap<String, RequestAttachmentHolder>()

    // initialize the HandlerThread
    val handlerThread = HandlerThread("AttachmentUploadServiceKt")
    /**
     * Target of every sendEvent call; it is built with this service as its argument.
     */
    val uploadTaskHandler: ServiceMessageHandler

    /**
     * The thread is started when the instance is built, before the handler is created.
     */
    init {
        handlerThread.start()
        uploadTaskHandler = ServiceMessageHandler(this)
    }

    /**
     * Reads the in-flight holder without removing it, because the clear calls below remove it. The
     * holder is captured before the coroutine launches, so fetchAttachment still receives the
     * completed byte count after the maps are cleared. The id is then dropped from the net-id map
     * and both upload maps, and the next upload is started.
     */
    override fun handleCancelled(uploadInfo: OperationInfo) {
        Logger.d(Pair("AttachmentUploadServiceKt", "onCancelledTask"), "ATTACHMENT|ATTACHMENT_UPLOAD", "Cancel upload with uploadId : " + uploadInfo.getOperationId())
        // Null when the id was never moved to the in-flight map; the listener call then does
        // nothing.
        val currentRequest = requestsQueueUploaded[uploadInfo.getOperationId()]
        SdkEnvironment.mApplicationCoroutineScope.launch {
            currentRequest?.operationListener?.fetchAttachment(uploadInfo.getCompletedBytes(), uploadInfo.getOperationId())
        }
        clearGetAttachmentIdRequest(uploadInfo.getOperationId())
        clearUploadRequest(uploadInfo.getOperationId())
        tryNextUpload()
    }

    override fun handleError(operationInfo: OperationInfo, cause: Exception?) {
        // Library error path: the listener gets code 0 with no message and temporary = false. A
        // missing holder makes dispatchCallback a no-op.
        Logger.e(Pair("AttachmentUploadServiceKt", "onErrorTask"), cause, "ATTACHMENT|ATTACHMENT_UPLOAD", "Error with UploadUUID : " + operationInfo.getOperationId())

        // The request is removed here and the next upload is started.
        val currentRequest = requestsQueueUploaded.remove(operationInfo.getOperationId())

        Logger.d(Pair("AttachmentUploadServiceKt", "onErrorTask"), "ATTACHMENT|ATTACHMENT_UPLOAD", "holder.attachmentId = " + currentRequest?.requestUUID)
        dispatchCallback(currentRequest?.operationListener, currentRequest?.requestUUID, 0, null, false)
        tryNextUpload()
    }

    /**
     * Final result of an upload operation. The body is decoded first, then the holder is removed
     * from the in-flight map. A 2xx reply with a holder counts as success; every other case goes
     * through the status switch below. Every branch ends in tryNextUpload, so one finished upload
     * always triggers the next.
     */
    override fun handleCompleted(
        uploadInfo: OperationInfo,
        serverResponse: ServerResponse
    ) {
        // The body may be null; responseBodyBytes then stays null and the JSON checks below are
        // skipped.
        val serverResponseBody = serverResponse.getBody()
        val responseCode = serverResponse.getHttpCode()
        val totalBytes = uploadInfo.getTotalBytes()
        // Despite the name, this holds the decoded text of the body, not raw bytes.
        var responseBodyBytes:String? = null

        try {
            if (serverResponseBody != null) {
                responseBodyBytes = String(serverResponseBody, Charset.forName("UTF-8"))
            }
        } catch (exc: UnsupportedEncodingException) {
            // the body is left empty
        }
        // The log reads the byte counters from the library's OperationInfo, not from the holder.
        Logger.d(Pair("AttachmentUploadServiceKt", "onCompletedTask"), "ATTACHMENT|ATTACHMENT_UPLOAD",
            "Attachment upload completed [responseCode : " + responseCode + ",UploadUUID : " + uploadInfo.getOperationId() + ", TotalBytes : " + totalBytes
                    + ", UploadedBytes : " + uploadInfo.getCompletedBytes() + "]")

        // Removed here, once, so later clearUploadRequest calls for this id only affect
        // requestsQueue, and the holder is not found again by progress or cancel callbacks.
        val requestHolder = requestsQueueUploaded.remove(uploadInfo.getOperationId())

        Logger.i(Pair("AttachmentUploadServiceKt", "onCompletedTask"), "ATTACHMENT|ATTACHMENT_UPLOAD",
            "holder not null, attachmentId : " + requestHolder?.localAttachmentId)

        // Integer division groups codes by hundreds: 204/100 is 2 and counts as success, 409/100
        // is 4 and does not. A 2xx reply with no holder also enters this block; unless it equals
        // maxConcurrentOperations, it only reaches the else branch and starts the next upload.
        if(requestHolder == null || responseCode/100 != 2 ){
            Logger.d(Pair("AttachmentUploadServiceKt", "handleUploadAttachmentError"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "HTTP response [Code : $responseCode, totalBytes : $totalBytes]")
            // Codes are matched in order; the first branch compares the code with the inherited
            // maxConcurrentOperations value, not with a fixed status.
            when(responseCode){
                maxConcurrentOperations -> {
                    // Only in this branch is the failure sent as temporary, and the id is also
                    // cleared from requestsQueue.
                    requestHolder?.let {
                        Logger.d(Pair("AttachmentUploadServiceKt", "handleUploadAttachmentError"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                            "localAttachmentId : " + requestHolder.localAttachmentId)
                        Logger.d(Pair("AttachmentUploadServiceKt", "onErrorTask"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                            "holder.attachmentId = " + requestHolder.requestUUID)
                        dispatchCallback(requestHolder.operationListener, requestHolder.requestUUID,
                            responseCode, responseBodyBytes, true)
                        clearUploadRequest(requestHolder.requestUUID)
                    }
                    tryNextUpload()
                }

                // A 400 is sent to the listener as a permanent failure with the server body.
                // Nothing else is cleared here because the holder already left the in-flight map.
                400 -> {
                    dispatchCallback(requestHolder?.operationListener, requestHolder?.requestUUID, responseCode, responseBodyBytes, false)
                    tryNextUpload()
                }

                //When the attachment upload has already been completed
                //Response with error code = "MSG_ATTACHMENT_ALREADY_UPLOADED"
                403 -> {
                    // With no holder the next upload is started and the 403 handling below is
                    // skipped.
                    if (null == requestHolder) {
                        // The warning is logged before the next upload starts and the method
                        // returns.
                        Logger.w(Pair("AttachmentUploadServiceKt", "handleUploadAttachmentError"), "ATTACHMENT|ATTACHMENT_UPLOAD", "RequestHolder is null")
                        tryNextUpload()
                        return
                    }
                    // The "error" field is read from a JSON body. optString gives an empty string
                    // when the field is absent, and invalid JSON is only logged and leaves error
                    // null; both cases take the else branch.
                    var error: String? = null
                    if (null != responseBodyBytes && responseBodyBytes.isNotEmpty()) {
                        try {
                            val jsonObject = JSONObject(responseBodyBytes)
                            error = jsonObject.optString("error")
                        } catch (exc: JSONException) {
                            Logger.w(Pair("AttachmentUploadServiceKt", "handleUploadAttachmentError"), "ATTACHMENT|ATTACHMENT_UPLOAD", "An error occurred while parsing JSON", exc)
                        }
                    }
                    // The server already holds the whole file, so this is handled like a 2xx
                    // success: deleteAttachment gets the library's total byte count.
                    if ("MSG_ATTACHMENT_ALREADY_UPLOADED" == error) {
                        Logger.d(
                            Pair(
                                "AttachmentUploadServiceKt",
                                "handleUploadAttachmentError"
                            ), "ATTACHMENT|ATTACHMENT_UPLOAD",
                            "localAttachmentId : " + requestHolder?.localAttachmentId
                        )
                        if (null != requestHolder) {
                            val requestUuid = requestHolder.requestUUID
                            requestUuid?.let {
                                SdkEnvironment.mApplicationCoroutineScope.launch {
                                    requestHolder.operationListener?.deleteAttachment(totalBytes, requestUuid)
                                }
                            }
                        }
                        // Clearing here removes any copy re-queued under the same id in
                        // requestsQueue.
                        clearUploadRequest(requestHolder?.requestUUID)
                        tryNextUpload()
                    } else {
                        Logger.d(
                            Pair(
                                "AttachmentUploadServiceKt",
                                "handleUploadAttachmentError"
                            ), "ATTACHMENT|ATTACHMENT_UPLOAD", "holder.attachmentId = " + requestHolder?.requestUUID
                        )
                        // Any other 403 error reaches the listener as a permanent failure with the
                        // raw body.
                        dispatchCallback(requestHolder?.operationListener, requestHolder?.requestUUID,
                            responseCode, responseBodyBytes, false)
                        tryNextUpload()
                    }
                }

                // check whether the cached attachment identifier still exists:
                // on "MSG_ATTACHMENT_ID_NOT_FOUND" the identifier is cleared
                404 -> {
                    // Acts only when both the holder and its stored entity still exist; otherwise
                    // the next upload starts.
                    if (null == requestHolder) {
                        tryNextUpload()
                    } else {
                        val attachment = requestHolder.localAttachmentId?.let {
                            AttachmentRepository.getAttachmentEntity(it, SdkEnvironment.sdkState.context)
                        }
                        if(null == attachment){
                            tryNextUpload()
                        } else {
                            try {
                                // A null body gives a null error message, so the entity is left
                                // unchanged.
                                val jsonObject = responseBodyBytes?.let { JSONObject(it) }
                                val errorMessage = jsonObject?.optString("error")
                                // Only this exact error string clears serverId; the entity is then
                                // passed to AttachmentRepository.deleteAttachment.
                                if ("MSG_ATTACHMENT_ID_NOT_FOUND" == errorMessage) {
                                    attachment.serverId = null
                                    AttachmentRepository.deleteAttachment(attachment, SdkEnvironment.sdkState.context)
                                }
                            } catch (exc: JSONException) {
                                Logger.w(
                                    Pair(
                                        "AttachmentUploadServiceKt",
                                        "handleUploadAttachmentError"
                                    ),
                                    "GEOLOC",
                                    "An error occurred while parsing JSON",
                                    exc
                                )
                            }
                            // Runs whether or not the body parsed, so a bad 404 body does not
                            // stall the queue.
                            tryNextUpload()

                        }
                    }
                }

                else -> {
                    // Unmatched codes reach no listener; the queue simply moves on.
                    tryNextUpload()
                }
            }
        } else {
            // Success path: the holder exists and the code is 2xx.
            Logger.d(Pair("AttachmentUploadServiceKt", "onCompletedTask"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "localAttachmentId : ${requestHolder.localAttachmentId}")
            // deleteAttachment is called only with a non-null UUID, but the queues are cleared in
            // both cases.
            val requestUUID = requestHolder.requestUUID
            if (null != requestUUID) {
                SdkEnvironment.mApplicationCoroutineScope.launch {
                    requestHolder.operationListener?.deleteAttachment(totalBytes, requestUUID)
                }
            }
            // The holder already left the in-flight map; this removes any copy still waiting in
            // requestsQueue.
            clearUploadRequest(requestUUID)
            tryNextUpload()
        }
    }

    /**
     * Progress is relayed only while the holder is in the in-flight map and has a UUID. The
     * coroutine starts on Main, and the listener call runs in an async block on Default whose
     * result is not awaited.
     */
    override fun handleProgress(operationInfo: OperationInfo) {
        Logger.d(Pair("AttachmentUploadServiceKt", "onProgressTask"), "ATTACHMENT|ATTACHMENT_UPLOAD", "uploadUUID : " + operationInfo.getOperationId())
        // Read without removing, because progress arrives many times before completion.
        val currentRequest = requestsQueueUploaded[operationInfo.getOperationId()]
        Logger.d(Pair("AttachmentUploadServiceKt", "onProgressTask"), "ATTACHMENT|ATTACHMENT_UPLOAD",
            "UploadedBytes : " + operationInfo.getCompletedBytes() + ", TotalBytes : " + operationInfo.getTotalBytes())
        currentRequest?.requestUUID?.let {
            SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.Main) {
                async(Dispatchers.Default) {
                    // The library's completed and total counts are passed through unchanged.
                    currentRequest?.operationListener?.updateProgress(it, operationInfo.getCompletedBytes(), operationInfo.getTotalBytes())
                }
            }
        }
    }

    /**
     * STEP 1
     * Get current attachment id in DB and start the request to upload it
     */
    suspend fun prepareAttachmentUpload(context: Context,
                                        attachmentId: Int?,
                                        operationListener: MessagingRepository?,
                                        geocoderManager: GeoCoderManager?) {
        // Entry point for one attachment. It returns quietly on a null id or missing entity, sends
        // a code 0 failure when sending is unavailable, and stops when the message already has an
        // operation queued. Otherwise it registers the operation, ensures a request UUID and
        // routes the holder by whether the entity has a serverId.
        Logger.d(
            Pair(
                "AttachmentUploadServiceKt",
                "prepareAttachmentUpload"
            ),
            "ATTACHMENT|ATTACHMENT_UPLOAD",
            "prepare to update the attachment with attachmentId = $attachmentId"
        )
        // A null id returns without any listener callback.
        if (null == attachmentId) {
            Logger.w(Pair("AttachmentUploadServiceKt", "prepareAttachmentUpload"), "ATTACHMENT|ATTACHMENT_UPLOAD", " attachmentId could not be null")
            return
        }
        val attachment = AttachmentRepository.getAttachmentEntity(attachmentId, context)
        if (null == attachment) {
            Logger.w(Pair("AttachmentUploadServiceKt", "prepareAttachmentUpload"), "ATTACHMENT|ATTACHMENT_UPLOAD", "attachment could not be null")
            return
        }
        // these statuses mark the upload as a retry
        val isRetry = (attachment.attachmentStatus == 2L || attachment.attachmentStatus == 3L
                || attachment.attachmentStatus == 4L || attachment.attachmentStatus== 8L)

        // For example, status 3L gives isRetry true, so tryNextUpload will ask the server for the
        // bytes it holds (event 1003) rather than start at offset 0; status 1L gives false.
        Logger.d(Pair("AttachmentUploadServiceKt", "prepareAttachmentUpload"), "ATTACHMENT|ATTACHMENT_UPLOAD", "isRetry : $isRetry")

        // Starts as the entity's requestId and is replaced below only when null or empty.
        var requestUUID = attachment.requestId
        // When sending is unavailable the listener gets code 0 under the entity's requestId; a
        // null requestId means no callback at all.
        val isConnected = NetworkManager.getInstance().imSendingAvailable()
        if (!isConnected) {
            Logger.d(Pair("AttachmentUploadServiceKt", "prepareAttachmentUpload"), "ATTACHMENT|ATTACHMENT_UPLOAD", "attachmentId = $attachmentId")
            dispatchCallback(operationListener, attachment.requestId, 0, null, false)
            return
        }
        // given an upload request
        // get the associated message instance and verify if there is an operation already active for this message
        // if this is the case, we don't process this upload request
        // an upload can only be proceed when there is no pending upload operation for a given message

        val chatMessage = attachment.sortOrder?.toInt()
            ?.let { id -> DatabaseProvider.getInstance(context).messageDao().getMessageById(id) }
        // The entity's sortOrder is used as the message id for the DAO lookup. The guard is keyed
        // by the entity's requestId and that message's uuid, and a match returns with no callback.
        if(existOperationInQueue(attachment.requestId, chatMessage?.uuid)){
            Logger.w(Pair("AttachmentUploadServiceKt", "prepareAttachmentUpload"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "operation exist in queue")
            return
        }
        // Registers the stored requestId rather than a newly generated UUID. When no message was
        // found, uuid?.toString() produces the text "null".
        addOperationToQueue(attachment.requestId, chatMessage?.uuid.toString())

        // A generated UUID is used only for this holder and is not written back to the entity
        // here.
        if (null == requestUUID || requestUUID.isEmpty() ) {
            requestUUID = UUID.randomUUID().toString()
        }

        // Called with true before queuing; startUploading later calls the same method with false
        // once an operation has started.
        operationListener?.downloadAttachment(requestUUID, true)

        // The holder carries the request UUID, the local id, the retry flag and both collaborators
        // through every later step.
        val requestAttachmentHolder = RequestAttachmentHolder(requestUUID, attachmentId, isRetry, operationListener, geocoderManager)

        // An existing serverId skips the net-id step; otherwise event 1001 carries the holder.
        val netId = attachment.serverId
        if (netId != null && !netId.isBlank()) {
            Logger.d(Pair("AttachmentUploadServiceKt", "prepareAttachmentUpload"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                " netId is not empty, add to upload request queue"
            )
            enqueueUpload(requestAttachmentHolder)
        } else {
            Logger.d(Pair("AttachmentUploadServiceKt", "prepareAttachmentUpload"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                " netId is null, add to get attachment id request queue"
            )
            sendEvent(1001, requestAttachmentHolder)
        }
    }

    /**
     * STEP 3
     * Asks the server how many bytes of the attachment it already has,
     * then resumes the upload or completes it.
     */
    fun handleAttachmentUploadedBytes(executionParams:Any?){
        // Null parameters return without touching the queues.
        if(null == executionParams ){ return }
        // The event object is cast unchecked; any other type throws ClassCastException.
        val requestAttachmentHolder = executionParams as RequestAttachmentHolder
        Logger.d(Pair("AttachmentUploadServiceKt", "handleAttachmentUploadedByte"),
            "ATTACHMENT|ATTACHMENT_UPLOAD",
            "attachmentId = " + requestAttachmentHolder.localAttachmentId)

        // The entity is reloaded so serverId and attachmentSize reflect the database now, not when
        // the holder was built.
        val attachment =
            requestAttachmentHolder.localAttachmentId?.toInt()
                ?.let { AttachmentRepository.getAttachmentEntity(it, SdkEnvironment.sdkState.context) }

        val attachmentNetId = attachment?.serverId

        // No entity or a blank serverId returns without a callback, without clearing the holder
        // and without starting another upload.
        if (null == attachment || null == attachmentNetId || attachmentNetId.isBlank()) {
            Logger.d(Pair("AttachmentUploadServiceKt", "handleAttachmentUploadedByte"),
                "ATTACHMENT|ATTACHMENT_UPLOAD",
                "attachmentNetId is null")
            return
        }

        // Skips the size query when the library already runs an operation under this id.
        if (isUploadQueued(requestAttachmentHolder.requestUUID)) {
            Logger.w(Pair("AttachmentUploadServiceKt", "handleAttachmentUploadedByte"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "UploadUUID : ${requestAttachmentHolder.requestUUID} already in the queue!")
            return
        }

        Logger.d(Pair("AttachmentUploadServiceKt", "handleAttachmentUploadedByte"),
            "ATTACHMENT|ATTACHMENT_UPLOAD",
            "attachmentNetId : $attachmentNetId")

        // The size query is built from the entity.
        val dispatch = AttachmentUploadedSizeRequest(attachment)

        // on failure the request is sent once more if the fallback allows it
        val result: Any? = try {
            dispatch.execute()
        } catch (e: IOException) {
            Logger.e(Pair("FallbackHttpRequestWrapper", "doRequest"), e, "NETWORK|HTTP|FALLBACK", "Error!")
            // A second attempt is made only when fallback is enabled for the account; a second
            // IOException, or fallback being off, yields null. Exceptions other than IOException
            // reach the caller.
            if (AccountManager.isFallbackEnabled(SdkEnvironment.sdkState.context)) {
                try {
                    dispatch.execute()
                } catch (retryException: IOException) {
                    Logger.e(Pair("FallbackHttpRequestWrapper", "doRequest"), "NETWORK|HTTP|FALLBACK", retryException, "Error!")
                    null
                }
            } else {
                null
            }
        }

        // Null means both attempts failed or there was no connection.
        val pair = result as Pair<*, *>?
        if (pair == null) {
            // Failure path: the id leaves both upload maps, the listener gets code 0 and the next
            // upload starts.
            Logger.d(Pair("AttachmentUploadServiceKt", "handleAttachmentUploadedByte"), "ATTACHMENT|ATTACHMENT_UPLOAD", "pair is null")
            clearUploadRequest(requestAttachmentHolder.requestUUID)
            dispatchCallback(requestAttachmentHolder.operationListener, requestAttachmentHolder.requestUUID, 0, null, false)
            tryNextUpload()
            return
        }

        // The shape comes from requestUploadedSize: first.first is the code and second is the
        // content length. A negative length is raised to 0, which makes the upload restart from
        // the beginning.
        val responseCode = (pair.first as Pair<*, *>).first as Int
        val uploadedBytes = (pair.second as Int).coerceAtLeast(0)

        Logger.d(Pair("AttachmentUploadServiceKt", "handleAttachmentUploadedByte"),
            "ATTACHMENT|ATTACHMENT_UPLOAD",
            "[responseCode = $responseCode, uploadedBytes = $uploadedBytes]")


        // Compares hundreds: 206/100 equals 200/100, so any 2xx counts as OK.
        if(HttpURLConnection.HTTP_OK/100 == responseCode/100) {
            val totalAttachmentSize = attachment.attachmentSize
            Logger.d(Pair("AttachmentUploadServiceKt", "handleAttachmentUploadedByte"),
                "ATTACHMENT|ATTACHMENT_UPLOAD",
                "totalAttachmentSize = " + totalAttachmentSize)
            // For example, 3000 bytes held out of 10000 resumes with offset 3000. 10000 of 10000,
            // or more, counts as already uploaded.
            if (uploadedBytes < totalAttachmentSize) {
                Logger.d(Pair("AttachmentUploadServiceKt", "handleAttachmentUploadedByte"),
                    "ATTACHMENT|ATTACHMENT_UPLOAD",
                    "incomplete (" + uploadedBytes + "/" + totalAttachmentSize + " bytes), netId : "
                            + attachment.serverId + ", attachment Size" + totalAttachmentSize)
                // The retry flag and the stream reader come from the holder; only the offset comes
                // from the server.
                startUploading(
                    requestAttachmentHolder.isRetry,
                    uploadedBytes.toLong(),
                    attachment,
                    requestAttachmentHolder.uploadStreamReader
                )
            } else {
                Logger.d(Pair("AttachmentUploadServiceKt", "handleAttachmentUploadedByte"),
                    "ATTACHMENT|ATTACHMENT_UPLOAD",
                    "Attachment already uploaded, holder.uploadUUID : " + requestAttachmentHolder.requestUUID)
                // Same completion as a 2xx in handleCompleted: deleteAttachment with the stored
                // total, then clear and move on.
                val uploadUUID = requestAttachmentHolder.requestUUID
                if (null != uploadUUID) {
                    SdkEnvironment.mApplicationCoroutineScope.launch {
                        requestAttachmentHolder.operationListener?.deleteAttachment(totalAttachmentSize, uploadUUID)
                    }
                }
                clearUploadRequest(uploadUUID)
                tryNextUpload()
            }
        } else {
            Logger.d(Pair("AttachmentUploadServiceKt", "handleAttachmentUploadedByte"), "ATTACHMENT|ATTACHMENT_UPLOAD", "HTTP response not OK")
            Logger.d(Pair("AttachmentUploadServiceKt", "handleGetAttachmentUploadedBytesError"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "HTTP response [Code : $responseCode ]")
            // Every non-2xx branch moves the queue on without a listener callback and without
            // clearing this holder.
            when (responseCode) {
                429, 500 -> {
                    tryNextUpload()
                }
                403 -> {
                    tryNextUpload()
                }
                404 -> {
                    // On 404 the entity is reloaded, its serverId set to null and the entity
                    // passed to AttachmentRepository.deleteAttachment.
                    val cachedAttachment =
                        requestAttachmentHolder.localAttachmentId?.toInt()
                            ?.let { AttachmentRepository.getAttachmentEntity(it, SdkEnvironment.sdkState.context) }
                    if (null == cachedAttachment) {
                        tryNextUpload()
                    } else {
                        cachedAttachment.serverId = null
                        AttachmentRepository.deleteAttachment(cachedAttachment, SdkEnvironment.sdkState.context)
                        tryNextUpload()
                    }
                }
                405 -> {
                    tryNextUpload()
                }
                else -> {
                    tryNextUpload()
                }
            }
        }
    }

    /**
     * STEP 2
     * Adds the request to the upload queue and tries the next upload
     *
     * @param holder
     */
    fun enqueueUpload(holder: RequestAttachmentHolder) {
        // A null or blank UUID is only logged: nothing is queued and tryNextUpload is not called.
        val requestUUID = holder.requestUUID
        if (requestUUID.isNullOrBlank()) {
            Logger.w(Pair("AttachmentUploadServiceKt", "doUpload"), "ATTACHMENT|ATTACHMENT_UPLOAD", "uploadUUID is empty")
        } else {
            // A new id is added. An existing id is replaced only when the retry flag differs;
            // otherwise the first holder stays. For example, a queued isRetry=false holder is
            // replaced by an incoming isRetry=true one.
            if (!requestsQueue.containsKey(requestUUID)) {
                requestsQueue[requestUUID] = holder
            } else {
                val existingHolder = requestsQueue[requestUUID]
                if (null != existingHolder && existingHolder.isRetry != holder.isRetry
                ) {
                    requestsQueue[requestUUID] = holder
                    Logger.d(
                        Pair("AttachmentUploadServiceKt", "doUpload"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                        "handleUpload: replace existing request with uploadUUID : " + requestUUID
                    )
                } else {
                    Logger.d(
                        Pair("AttachmentUploadServiceKt", "doUpload"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                        "handleUpload: request upload already here uploadUUID : " + requestUUID
                    )
                }
            }
            // Runs after both adding and ignoring, so a duplicate still nudges the queue.
            tryNextUpload()
        }
    }

    /**
     * Starts one PUT upload for the entity from a byte offset, using the stream reader when one is
     * given and a binary file upload otherwise. It returns early, with no callback, when sortOrder
     * is null, when the id is already running in the library, when the path check returns false or
     * when the path is null. Listed start-up exceptions end in abandonUpload.
     */
    fun startUploading(
        isRetry: Boolean,
        offset: Long,
        attachment: AttachmentEntity,
        attachmentInputStreamReader: UploadStreamReader?) {
        // sortOrder is required because it becomes the operation number passed to startOperation.
        val id = attachment.sortOrder ?: return
        // A null requestId becomes an empty string, and that string is used as the upload id.
        val uploadUUID = attachment.requestId ?: ""
        if (isUploadQueued(uploadUUID)) {
            Logger.w(Pair("AttachmentUploadServiceKt", "startUploading"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "UploadUUID : " + uploadUUID + " already in the queue!")
            return
        }
        Logger.i(Pair("AttachmentUploadServiceKt", "startUploading"),
            "ATTACHMENT|ATTACHMENT_UPLOAD",
            "Star uploading attachment with uploadUUID : $uploadUUID")
        val path = attachment.originalPath
        try {
            // validateFilePath runs only for a non-null path. A false result returns with no
            // callback; an IOException is only logged and the upload goes on.
            path?.let { SecureFileUtil.validateFilePath(SdkEnvironment.sdkState.context, it, true) }?.let { valid ->
                if (!valid) {
                    Logger.w(Pair("AttachmentUploadServiceKt", "startUploading"), "APPLICATION", "path not valid, symbolic link")
                    return
                }
            }
        } catch (e: IOException) {
            Logger.w(Pair("AttachmentUploadServiceKt", "startUploading"), "APPLICATION", "IOException occurred")
        }

        try {
            // With a null path nothing starts and no listener is told.
            path?.let { path ->
                val uploadServiceDelegate = statusDelegate

                // an encrypted attachment is streamed through its reader,
                // otherwise (or when that does not start) the file is sent as binary
                val inputStreamOperation = if (attachmentInputStreamReader != null) {
                    // The reader's size is sent as Content-Length together with a range of offset,
                    // and AttachmentUrlSource is built with 2 here but 3 on the binary path.
                    val fileSize = attachmentInputStreamReader.size
                    val constantFields = AttachmentUrlSource(attachment, 2)
                    InputStreamUploadRequest(SdkEnvironment.sdkState.context, uploadUUID, constantFields)
                        .addHeader("Content-Type", FileUtils.getMimeType(path))
                        .addHeader("Content-Length", fileSize.toString())
                        .setRange(offset)
                        .setMethod("PUT")
                        .setFileToUpload(SdkEnvironment.sdkState.context, path)
                        .setAutoDeleteSuccessfullyCompletedFiles(false)
                        .setUsesFixedLengthStreamingMode(true)
                        .setMaxRetries(3)
                        .setInputStreamReader(attachmentInputStreamReader)
                        .setDelegate(uploadServiceDelegate)
                        .setFileSize(fileSize.toLong())
                        .startOperation(id.toLong())
                } else {
                    null
                }
                // The binary request is used when there is no reader, or when the stream request's
                // startOperation returned null.
                if (inputStreamOperation == null) {
                    val totalAttachmentSize = FileUtils.getStoredFileSize(path)
                    // For example, a stored size of 10000 with offset 3000 sends Content-Length
                    // 7000 and range 3000, while setFileSize still gets the full 10000.
                    val fileSize = totalAttachmentSize - offset
                    Logger.d(Pair("AttachmentUploadServiceKt", "startUploading"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                        "[netId = ${attachment.serverId} attachmentSize = $totalAttachmentSize, fileSize : $totalAttachmentSize, range : $offset, Content-Length : $fileSize, isRetry : $isRetry]")

                    val constantFields = AttachmentUrlSource(attachment, 3)
                    BinaryUploadRequest(SdkEnvironment.sdkState.context, uploadUUID, SecureFileStorage(), constantFields)
                            .addHeader("Content-Type", FileUtils.getMimeType(path))
                            .addHeader("Content-Length", fileSize.toString())
                            .setRange(offset)
                            .setMethod("PUT")
                            .setFileToUpload(SdkEnvironment.sdkState.context, path)
                            .setAutoDeleteSuccessfullyCompletedFiles(false)
                            .setUsesFixedLengthStreamingMode(true)
                            .setMaxRetries(3)
                            .setDelegate(uploadServiceDelegate)
                            .setFileSize(totalAttachmentSize)
                            .startOperation(id.toLong())
                }
                // Looks up whichever holder is in the in-flight map under this id; if none,
                // nothing is called.
                SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) {
                    requestsQueueUploaded[uploadUUID]?.operationListener?.downloadAttachment(uploadUUID, false)
                }
            }
        } catch (exc: FileNotFoundException) {
            // Each caught type ends the same way through abandonUpload; exceptions not listed here
            // reach the caller.
            Logger.e(Pair("AttachmentUploadServiceKt", "startUploading"), exc, "ATTACHMENT|ATTACHMENT_UPLOAD",
                " an error occurred while uploading process"
            )
            abandonUpload(uploadUUID)
        } catch (exc: MalformedURLException) {
            Logger.e(Pair("AttachmentUploadServiceKt", "startUploading"), exc, "ATTACHMENT|ATTACHMENT_UPLOAD",
                " an error occurred while uploading process")
            abandonUpload(uploadUUID)
        } catch (exc: IllegalArgumentException) {
            Logger.e(Pair("AttachmentUploadServiceKt", "startUploading"), exc, "ATTACHMENT|ATTACHMENT_UPLOAD", " Missing some arguments")
            abandonUpload(uploadUUID)
        } catch (exc: SecurityException) {
            Logger.e(Pair("AttachmentUploadServiceKt", "startUploading"), exc, "ATTACHMENT|ATTACHMENT_UPLOAD", " Security exception")
            abandonUpload(uploadUUID)
        } catch (exc: SocketException) {
            Logger.e(Pair("AttachmentUploadServiceKt", "startUploading"), exc, "ATTACHMENT|ATTACHMENT_UPLOAD", " Socket exception")
            abandonUpload(uploadUUID)
        } catch (exc: SocketTimeoutException) {
            Logger.e(Pair("AttachmentUploadServiceKt", "startUploading"), exc, "ATTACHMENT|ATTACHMENT_UPLOAD", " Socket timeout exception")
            abandonUpload(uploadUUID)
        }

    }

    /**
     * The holder is read before clearing, because clearUploadRequest removes it from the in-flight
     * map. The listener then gets code 0, the id leaves both upload maps and the next upload
     * starts.
     */
    private fun abandonUpload(uploadUUID: String) {
        val holder = requestsQueueUploaded[uploadUUID]
        dispatchCallback(holder?.operationListener, holder?.requestUUID, 0, null, false)
        clearUploadRequest(uploadUUID)
        tryNextUpload()
    }

    /**
     * Handles one net-id request at a time. It takes the first entry, the smallest UUID key,
     * records it as current, refreshes the stored and encrypted sizes, asks the server for an id
     * and on success queues the upload. Most exits clear or reset the current id and post event
     * 1002 without a holder. Because it and tryNextUpload are both synchronized on this instance,
     * the nested enqueueUpload → tryNextUpload call takes the same, reentrant, lock.
     */
    @Synchronized
    fun tryGetAttachmentId() {
        // Another request is still current, so this call leaves its holder waiting in the map.
        if (!currentGetAttachmentIdRequest.isNullOrBlank()) {
            Logger.w(Pair("AttachmentUploadServiceKt", "tryGetAttachmentId"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "Could not handled next GetAttachmentID, there is one in the queue $currentGetAttachmentIdRequest"
            )
            return
        }
        // An empty queue only resets the current marker.
        if (requestsQueueGetAttachmentId.isEmpty()) {
            Logger.d(
                Pair("AttachmentUploadServiceKt", "tryGetAttachmentId"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "No more GetAttachmentID request to send"
            )
            currentGetAttachmentIdRequest = null
        } else {
            // The holder stays in the map; it is removed only by clearGetAttachmentIdRequest.
            val requestAttachmentHolder = requestsQueueGetAttachmentId.entries.iterator().next().value
            currentGetAttachmentIdRequest = requestAttachmentHolder.requestUUID
            Logger.i(
                Pair("AttachmentUploadServiceKt", "tryGetAttachmentId"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "mCurrentGetAttachmentIdRequest : $currentGetAttachmentIdRequest"
            )
            Logger.d(
                Pair("AttachmentUploadServiceKt", "tryGetAttachmentId"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "attachmentId = " + requestAttachmentHolder.localAttachmentId
            )

            val attachment =
                (requestAttachmentHolder.localAttachmentId)?.let {
                    AttachmentRepository.getAttachmentEntity(it, SdkEnvironment.sdkState.context)
                }
            // A missing entity drops the request from the net-id map and posts 1002.
            if (null == attachment) {
                Logger.w(
                    Pair("AttachmentUploadServiceKt", "tryNextUpload"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                    "Could not retrieve attachment in DB with id : " + requestAttachmentHolder.localAttachmentId
                )
                clearGetAttachmentIdRequest(currentGetAttachmentIdRequest)
                sendEvent(1002, null)
                return
            }
            val path = attachment.originalPath

            try {
                // Same path check as startUploading; false drops the request, while an IOException
                // only logs and the request continues.
                path?.let { SecureFileUtil.validateFilePath(SdkEnvironment.sdkState.context, it, true) }?.let { valid ->
                    if (!valid) {
                        Logger.w(Pair("AttachmentUploadServiceKt", "tryGetAttachmentId"), "APPLICATION", "path not valid, symbolic link")
                        clearGetAttachmentIdRequest(currentGetAttachmentIdRequest)
                        sendEvent(1002, null)
                        return
                    }
                }
            } catch (e: IOException) {
                Logger.w(Pair("AttachmentUploadServiceKt", "tryGetAttachmentId"), "APPLICATION", "IOException occurred")
            }

            //Retrieve and refresh file size
            try {
                // The LongRef given to AttachmentNetIdRequest starts with the stored file size.
                val fileSize = Ref.LongRef()
                val currentFileSize = FileUtils.getStoredFileSize(path)
                fileSize.element = currentFileSize
                // When the stored size differs from the file on disk, the entity is updated and
                // passed to AttachmentRepository.deleteAttachment.
                if(currentFileSize !=  attachment.attachmentSize){
                    attachment.attachmentSize = currentFileSize
                    AttachmentRepository.deleteAttachment(attachment, SdkEnvironment.sdkState.context)
                }

                // The holder is looked up again by the current id. A missing reader or a size of 0
                // keeps the plain file size.
                val encryptedFileSize = requestsQueueGetAttachmentId[currentGetAttachmentIdRequest]?.uploadStreamReader?.size?.toLong() ?: 0L
                if(encryptedFileSize != 0L){
                    fileSize.element = encryptedFileSize
                    // update the attachment extra with the encrypted file size
                    val extraJson = if(attachment.extra.isNullOrEmpty()) JSONObject() else JSONObject(attachment.extra)
                    extraJson.put("encryptedSize", encryptedFileSize)
                    attachment.extra = extraJson.toString()
                    AttachmentRepository.deleteAttachment(attachment, SdkEnvironment.sdkState.context)
                }
                // The request is sent with the encrypted size when one exists, else with the
                // stored size.
                val dispatch = AttachmentNetIdRequest(fileSize)

                // on failure the request is sent once more if the fallback allows it
                val result: Any? = try {
                    dispatch.execute()
                } catch (e: IOException) {
                    Logger.e(Pair("FallbackHttpRequestWrapper", "doRequest"), e, "NETWORK|HTTP|FALLBACK", "Error!")
                    // Same single fallback retry as in handleAttachmentUploadedBytes.
                    if (AccountManager.isFallbackEnabled(SdkEnvironment.sdkState.context)) {
                        try {
                            dispatch.execute()
                        } catch (retryException: IOException) {
                            Logger.e(Pair("FallbackHttpRequestWrapper", "doRequest"), "NETWORK|HTTP|FALLBACK", retryException, "Error!")
                            null
                        }
                    } else {
                        null
                    }
                }

                // Flat Pair(code, body) from requestAttachmentNetId. Null resets only the current
                // marker and leaves the holder in the net-id map.
                val pair = result as Pair<*, *>?
                pair?.let {
                    val responseCode = it.first as Int

                    // Any 2xx with a non-blank body is taken as the server id.
                    if(responseCode/100 == HttpURLConnection.HTTP_OK/100) {
                        val attachmentNetId = it.second as String?
                        if (attachmentNetId != null && !attachmentNetId.isBlank()) {
                            Logger.i(
                                Pair("AttachmentUploadServiceKt", "tryGetAttachmentId"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                                " retrieve NetID : $attachmentNetId for attachment size = ${attachment.attachmentSize}"
                            )
                            // Order: store the id on the entity, write it, drop the net-id
                            // request, queue the upload (which starts tryNextUpload), then post
                            // 1002.
                            attachment.serverId = attachmentNetId
                            //update attachments
                            AttachmentRepository.deleteAttachment(attachment, SdkEnvironment.sdkState.context)
                            clearGetAttachmentIdRequest(currentGetAttachmentIdRequest)
                            enqueueUpload(requestAttachmentHolder)
                            sendEvent(1002, null)
                        } else {
                            Logger.w(
                                Pair("AttachmentUploadServiceKt", "tryGetAttachmentId"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                                " could not retrieve NetID for processUUID : " + requestAttachmentHolder.localAttachmentId
                            )
                            // A blank body resets only the current marker; the holder stays in the
                            // net-id map.
                            currentGetAttachmentIdRequest = null
                            sendEvent(1002, null)
                        }
                    } else {
                        // A non-2xx reply passes the body text to the error handler as the
                        // message.
                        handleGetAttachmentIdError(responseCode, it.second as String?, requestAttachmentHolder)
                    }
                }?: run {
                    currentGetAttachmentIdRequest = null
                    sendEvent(1002, null)
                }
            } catch (e:Exception) {
                // Any other exception drops this request and posts 1002 with no listener callback.
                Logger.e(
                    Pair("AttachmentUploadServiceKt", "tryGetAttachmentId"), e,
                    "ATTACHMENT|ATTACHMENT_UPLOAD", " could not retrieve netId for process : " + requestAttachmentHolder.localAttachmentId
                )
                clearGetAttachmentIdRequest(requestAttachmentHolder.requestUUID)
                sendEvent(1002, null)
            }
        }
    }


    /**
     * Ends a failed net-id request. It releases the operation registered under the current id,
     * drops the request, tells the listener with the server code and body, then posts event 1002.
     */
    fun handleGetAttachmentIdError(
        responseCode: Int,
        errorMessage: String?,
        requestAttachmentHolder: RequestAttachmentHolder
    ) {
        Logger.d(Pair("AttachmentUploadServiceKt", "handleGetAttachmentIdError"), "ATTACHMENT|ATTACHMENT_UPLOAD",
            "RequestProcessAttachmentId : HTTP response [Code : $responseCode ]")

        // removeOperation is given the current id, which may differ from the requestId used when
        // the operation was added.
        currentGetAttachmentIdRequest?.let { removeOperation(it) }
        clearGetAttachmentIdRequest(currentGetAttachmentIdRequest)

        if (null != requestAttachmentHolder.operationListener) {
            Logger.d(
                Pair(
                    "AttachmentUploadServiceKt",
                    "handleGetAttachmentIdError"
                ), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "holder.attachmentId = " + requestAttachmentHolder.requestUUID
            )
            // The failure is permanent (temporary = false) and carries the server's code and body.
            dispatchCallback(requestAttachmentHolder.operationListener, requestAttachmentHolder.requestUUID, responseCode, errorMessage, false)
        }
        currentGetAttachmentIdRequest = null
        // The event carries no holder.
        sendEvent(1002, null)
    }

    /**
     * Posts an event to the upload task handler
     */
    fun sendEvent(whatEvent: Int, requestAttachmentHolder: RequestAttachmentHolder?){
        // Message.obtain reuses a pooled message. what holds the event code and obj holds the
        // holder or null. In this file 1001 and 1003 carry a holder, while 1002 carries null.
        val msg = Message.obtain()
        msg.what = whatEvent
        msg.obj = requestAttachmentHolder

        // Handler.sendMessage returns false when the target looper is exiting; the result is only
        // logged.
        val success = uploadTaskHandler?.sendMessage(msg) ?: false

        Logger.d(Pair("AttachmentUploadServiceKt", "sendEvent"), "ATTACHMENT|ATTACHMENT_UPLOAD",
            "End processing send event $whatEvent via UploadTaskHandler => result = $success"
        )
    }

    /**
     * Adds a holder to the net-id map and tries to process it. Null returns, and a blank UUID is
     * only logged. A UUID already in the map is ignored, so the first holder is kept. When another
     * request is current, tryGetAttachmentId returns at once and the new holder waits.
     */
    fun handleGetAttachmentId(reqMessage: Any?) {
        if(null == reqMessage){
            return
        }
        val requestAttachmentHolder = reqMessage as RequestAttachmentHolder
        val requestUUID = requestAttachmentHolder.requestUUID
        if (requestUUID == null || requestUUID.isEmpty()) {
            Logger.w(Pair("AttachmentUploadServiceKt", "handleGetAttachmentId"), "ATTACHMENT|ATTACHMENT_UPLOAD", "upload id is empty")
        } else {
            Logger.i(Pair("AttachmentUploadServiceKt", "handleGetAttachmentId"), "ATTACHMENT|ATTACHMENT_UPLOAD", "uploadUUID : $requestUUID")
            if (!requestsQueueGetAttachmentId.containsKey(requestUUID)) {
                Logger.i(
                    Pair("AttachmentUploadServiceKt", "handleGetAttachmentId"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                    "Try to get attachment Net Id "
                )
                requestsQueueGetAttachmentId[requestUUID] = requestAttachmentHolder
                tryGetAttachmentId()
            } else {
                Logger.i(
                    Pair("AttachmentUploadServiceKt", "handleGetAttachmentId"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                    "Request get attachmentId already in the queue, uploadUUID : $requestUUID"
                )
            }
        }
    }

    /**
     * Synchronized on the instance, so only one thread at a time picks and routes a holder. Each
     * call takes at most one holder. A missing entity recurses, and each recursion removes one
     * more holder, so it stops once requestsQueue is empty.
     */
    @Synchronized
    fun tryNextUpload() {
        if (requestsQueue.isEmpty()) {
            Logger.d(
                Pair("AttachmentUploadServiceKt", "tryNextUpload"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "No more upload request to send"
            )
        } else {
            // pollLastEntry takes the greatest key, so uploads leave requestsQueue in descending
            // order of request UUID string, not in the order they were added; the holder moves to
            // requestsQueueUploaded before any check below, so the already-queued return leaves it there.
            val requestAttachmentHolder = requestsQueue.pollLastEntry()?.value
            // Guards a queue emptied by another thread between isEmpty and the poll.
            if(null == requestAttachmentHolder) {
                Logger.e(Pair("AttachmentUploadServiceKt", "tryNextUpload"), "ATTACHMENT|ATTACHMENT_UPLOAD", "requestAttachmentHolder is null!")
                return
            }

            // In this file holders reach requestsQueue only through enqueueUpload, which rejects
            // null or blank ids.
            requestsQueueUploaded[requestAttachmentHolder.requestUUID!!] = requestAttachmentHolder
            Logger.i(
                Pair("AttachmentUploadServiceKt", "tryNextUpload"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "uploadUUID = " + requestAttachmentHolder.requestUUID
            )
            Logger.d(
                Pair("AttachmentUploadServiceKt", "tryNextUpload"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "attachmentId = " + requestAttachmentHolder.localAttachmentId
            )
            val attachment =
                (requestAttachmentHolder.localAttachmentId)?.let {
                    AttachmentRepository.getAttachmentEntity(
                        it,
                        SdkEnvironment.sdkState.context
                    )
                }
            // A missing entity drops this holder from both upload maps and tries the next one.
            if (null == attachment) {
                Logger.w(
                    Pair("AttachmentUploadServiceKt", "tryNextUpload"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                    "attachment could not be null"
                )
                clearUploadRequest(requestAttachmentHolder.requestUUID)
                tryNextUpload()
                return
            }
            val attachmentNetId = attachment.serverId

            if (null != attachmentNetId && !attachmentNetId.isBlank()) {
                Logger.d(
                    Pair("AttachmentUploadServiceKt", "tryNextUpload"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                    " netID for attachment with uploadUUID : " + requestAttachmentHolder.requestUUID + " exist"
                )
                // The library already runs this id, so nothing more is started.
                if (isUploadQueued(requestAttachmentHolder.requestUUID)) {
                    Logger.w(
                        Pair("AttachmentUploadServiceKt", "tryNextUpload"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                        "UploadUUID : " + requestAttachmentHolder.requestUUID + " already in the queue!"
                    )
                    return
                }
                var isRetry = requestAttachmentHolder.isRetry
                // Retry holders query the server's byte count first (event 1003); others start
                // from offset 0.
                if (isRetry) {
                    Logger.i(
                        Pair("AttachmentUploadServiceKt", "tryNextUpload"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                        "Current attachment with [NetId : $attachmentNetId, uploadUUID : ${requestAttachmentHolder.requestUUID}] is in retry mode, " +
                                "retrieve uploaded bytes from server."
                    )
                    sendEvent(1003, requestAttachmentHolder)
                } else {
                    Logger.i(
                        Pair("AttachmentUploadServiceKt", "tryNextUpload"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                        "Start uploading current attachment with [NetId : $attachmentNetId, uploadUUID : ${requestAttachmentHolder.requestUUID}]"
                    )
                    startUploading(
                        requestAttachmentHolder.isRetry,
                        0,
                        attachment,
                        requestAttachmentHolder.uploadStreamReader
                    )
                }
            } else {
                Logger.w(
                    Pair("AttachmentUploadServiceKt", "tryNextUpload"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                    " NetID for attachment with uploadUUID : " + requestAttachmentHolder.requestUUID + " does not exist, add to get attachment id request queue"
                )
                // Without a server id the holder leaves the upload maps and goes back to the
                // net-id step as event 1001.
                clearUploadRequest(requestAttachmentHolder.requestUUID)
                sendEvent(1001, requestAttachmentHolder)
            }
        }
    }

    /**
     * Removes a request from the net-id map and resets the current marker only when it names the
     * same id. A blank id is only logged. Calling it twice is harmless: the second call finds
     * nothing and changes nothing.
     */
    fun clearGetAttachmentIdRequest(requestUUID: String?) {
        if (StringUtil.isBlank(requestUUID)) {
            Logger.d(
                Pair(
                    "AttachmentUploadServiceKt",
                    "clearGetAttachmentIdRequest"
                ), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "uploadUUID is empty"
            )
            return
        }
        if (requestsQueueGetAttachmentId.containsKey(requestUUID)) {
            Logger.d(Pair("AttachmentUploadServiceKt", "clearGetAttachmentIdRequest"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "Remove Current request from queue for uploadUUID : $requestUUID")
            requestsQueueGetAttachmentId.remove(requestUUID)
        } else {
            Logger.d(Pair("AttachmentUploadServiceKt", "clearGetAttachmentIdRequest"),
                "ATTACHMENT|ATTACHMENT_UPLOAD", "Current request not found in queue for uploadUUID : $requestUUID")
        }
        // A different current request is left untouched, so clearing a waiting request does not
        // unblock tryGetAttachmentId.
        if (!currentGetAttachmentIdRequest.isNullOrBlank() && currentGetAttachmentIdRequest == requestUUID) {
            currentGetAttachmentIdRequest = null
        }
    }

    /**
     * Removes an id from both the waiting map and the in-flight map; a null or blank id is only
     * logged. Removing an absent key is a no-op, so repeated calls are harmless.
     */
    fun clearUploadRequest(requestUUID: String?) {
        if (requestUUID.isNullOrBlank()) {
            Logger.d(
                Pair(
                    "AttachmentUploadServiceKt",
                    "clearUploadRequest"
                ), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "uploadUUID is empty"
            )
            return
        }
        Logger.d(
            Pair("AttachmentUploadServiceKt", "clearUploadRequest"), "ATTACHMENT|ATTACHMENT_UPLOAD",
            "Remove request from queue for uploadUUID = $requestUUID"
        )

        requestsQueue.remove(requestUUID)
        requestsQueueUploaded.remove(requestUUID)
    }
}
