/*
 * Uploads message attachments in two stages: first it obtains a server net id for each attachment,
 * then it sends the file as a PUT through the binary upload library, resuming from the
 * server-reported byte count on a retry. prepareAttachmentUpload is the entry point. It sends
 * holders without a net id to the handler thread, where tryGetAttachmentId runs one net-id request
 * at a time, guarded by currentAttachmentIdRequestUuid, and passes each success to doUpload.
 * doUpload fills uploadQueue, and tryNextUpload moves one holder into activeUploads and starts it,
 * or first asks for the uploaded byte count. The library callbacks find the holder in
 * activeUploads, notify the listener on the application coroutine scope, clear the queues and call
 * tryNextUpload again.
 */
package com.dormeren.smartms.lib.core.service.smartmscloud.upload

import com.dormeren.smartms.lib.core.data.db.room.dao.findById
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.util.Pair
import androidx.annotation.WorkerThread
import core.SdkEnvironment
import cache.MessageCache
import device2.NetworkManager
import com.dormeren.smartms.lib.core.util.FileUtil
import com.dormeren.smartms.lib.logger.Logger
import com.dormeren.smartms.lib.template.security.SecureFileUtil
import config.UrlProvider
import database.DatabaseProvider
import app.data.entity.AttachmentEntity
import app.data.entity.MessageEntity
import fallback.FallbackManager
import http.FallbackHttpRequest
import http.UrlConnectionStack
import java.io.FileNotFoundException
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.nio.charset.Charset
import java.util.UUID
import java.util.concurrent.ConcurrentSkipListMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.gotev.uploadservice.BinaryUploadRequest
import net.gotev.uploadservice.NameValue
import net.gotev.uploadservice.OperationInfo
import net.gotev.uploadservice.OperationService
import net.gotev.uploadservice.ServerResponse
import operation.BaseOperationService
import com.dormeren.smartms.lib.core.api_ktx.OperationListener
import app.upload.RequestAttachmentHolderKt as RequestAttachmentHolder
import org.json.JSONException
import org.json.JSONObject
import util.FileSizeUtil
import app.media.StringUtil

/**
 * Singleton service with a private constructor, so callers go through getInstance. Its three maps
 * are keyed by uploadUUID and are shared between the handler thread and the upload library
 * callbacks.
 */
class AttachmentUploadServiceKt private constructor() : BaseOperationService() {

    /**
     * Holds the uploadUUID of the net-id request now in progress. While it is non-blank,
     * tryGetAttachmentId returns at once, so only one net-id request is ever in flight. It is
     * reset either directly or by clearGetAttachmentIdRequest when the uuids match.
     */
    private var currentAttachmentIdRequestUuid: String? = null
    /**
     * Holds requests still waiting for a server net id. handleGetAttachmentId ignores a uuid that
     * is already present, and tryGetAttachmentId always takes the entry with the smallest key
     * first.
     */
    private val mGetUploadUUIDQueue: ConcurrentSkipListMap<String, RequestAttachmentHolder> = ConcurrentSkipListMap()
    /**
     * Holds requests that have a net id and wait to be sent. Only doUpload writes here, and
     * tryNextUpload removes the entry with the greatest key, so sending order follows key sorting
     * rather than arrival order.
     */
    private val uploadQueue: ConcurrentSkipListMap<String, RequestAttachmentHolder> = ConcurrentSkipListMap()

    /**
     * Holds the request handed to the library by tryNextUpload, so the library callbacks can find
     * the listener. A lookup only succeeds when the callback's operationId equals the uploadUUID
     * used as the key here.
     */
    private val activeUploads: ConcurrentSkipListMap<String, RequestAttachmentHolder> = ConcurrentSkipListMap()

    /**
     * Started as soon as the field is initialised. Its looper drives UploadTaskHandler, so the
     * blocking net-id and uploaded-bytes HTTP calls run on this single thread, one event at a
     * time.
     */
    private var handlerThread: HandlerThread? = HandlerThread("AttachmentUploadServiceKt")
        .apply { start() }

    /**
     * Must be declared after handlerThread, because the UploadTaskHandler constructor dereferences
     * handlerThread!!.looper during field initialisation.
     */
    private var handler: UploadTaskHandler? = UploadTaskHandler(this)

    override fun onCancelledTask(uploadInfo: OperationInfo) {
        Logger.d(Pair.create("AttachmentUploadServiceKt", "onCancelledTask"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "Cancel upload with uploadId : ${uploadInfo.operationId}")
        // The holder is read without removing it and captured in a local. The launched coroutine
        // may run after clearUploadRequest below has removed the entry, but it still has the
        // listener.
        val holder = activeUploads[uploadInfo.operationId]
        SdkEnvironment.mApplicationCoroutineScope.launch {
            holder?.operationListener?.onUploadCancelled(uploadInfo.operationId, uploadInfo.completedBytes)
        }
        // Both cleanups run, because a cancelled operation may still sit in the net-id stage or
        // the upload stage. clearGetAttachmentIdRequest also frees the in-flight net-id slot when
        // the uuid matches.
        clearGetAttachmentIdRequest(uploadInfo.operationId)
        clearUploadRequest(uploadInfo.operationId)
        tryNextUpload()
    }

    override fun onCompletedTask(uploadInfo: OperationInfo, serverResponse: ServerResponse) {

        // A null body leaves responseBody null. Every error branch below then treats it as having
        // no JSON: the 403 check fails and the 404 branch skips parsing.
        val responseBody: String? = serverResponse.body?.let { responseByte ->
            try {
                return@let String(responseByte, Charset.forName("UTF-8"))
            } catch (e: UnsupportedEncodingException) {
                return@let null
            }
        }
        val httpCode = serverResponse.httpCode
        val totalBytes = uploadInfo.totalBytes

        Logger.d(Pair.create("AttachmentUploadServiceKt", "onCompletedTask"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "Attachment upload " +
                "completed " +
                "[responseCode : $httpCode," +
                "UploadUUID : ${uploadInfo.operationId}, TotalBytes : $totalBytes, " +
                "UploadedBytes : ${uploadInfo.completedBytes}]")

        // The holder is removed on every outcome, so from here on it is only reachable through
        // this local variable.
        val holder = activeUploads.remove(uploadInfo.operationId)
        Logger.i(Pair.create("AttachmentUploadServiceKt", "onCompletedTask"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "holder not null, attachmentId : ${holder?.attachmentId}")
        // Integer division accepts any code from 200 to 299. For example, 204 / 100 = 2 is
        // accepted, while 199 / 100 = 1 and 300 / 100 = 3 fall to error handling.
        if (holder != null && httpCode / 100 == 2) {
            Logger.d(Pair.create("AttachmentUploadServiceKt", "onCompletedTask"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                    "localAttachmentId : ${holder.attachmentId}")
            // The listener receives the library's totalBytes as the attachment size. No completion
            // callback is sent when uploadUUID is null, but the queue still advances.
            holder.uploadUUID?.let { dispatchCompletionCallback(holder.operationListener, it, totalBytes) }
            clearUploadRequest(holder.uploadUUID)
            tryNextUpload()
        } else {
            // This local function captures httpCode, totalBytes and responseBody from
            // onCompletedTask. Each branch ends by calling tryNextUpload, so one failed upload
            // does not stall the queue.
            fun handleUploadAttachmentError(holder: RequestAttachmentHolder?) {
                Logger.d(Pair.create("AttachmentUploadServiceKt", "handleUploadAttachmentError"),
                        "ATTACHMENT|ATTACHMENT_UPLOAD",
                        "HTTP response [Code : $httpCode, totalBytes : $totalBytes]")
                when {
                    // An infected-file response is the only case that passes isInfected = true to
                    // the listener. With a null holder, nothing is reported and the queue simply
                    // advances.
                    httpCode == BaseOperationService.HTTP_CODE_FILE_INFECTED -> {
                        if (holder != null) {
                            Logger.d(Pair.create("AttachmentUploadServiceKt", "handleUploadAttachmentError"),
                                    "ATTACHMENT|ATTACHMENT_UPLOAD", "localAttachmentId : ${holder.attachmentId}")
                            Logger.d(Pair.create("AttachmentUploadServiceKt", "onErrorTask"),
                                    "ATTACHMENT|ATTACHMENT_UPLOAD", "holder.attachmentId = ${holder.uploadUUID}")
                            dispatchErrorCallback(holder.operationListener, holder.uploadUUID, httpCode, responseBody, true)
                            clearUploadRequest(holder.uploadUUID)
                        }
                        tryNextUpload()
                    }
                    // The holder was already removed from activeUploads above, so the 400 branch
                    // only notifies the listener before moving to the next request.
                    httpCode == HttpURLConnection.HTTP_BAD_REQUEST -> {
                        dispatchErrorCallback(holder?.operationListener, holder?.uploadUUID, httpCode, responseBody)
                        tryNextUpload()
                    }
                    // A 403 whose JSON body is {"error":"MSG_ATTACHMENT_ALREADY_UPLOADED"} is
                    // reported as a completed upload with totalBytes. Any other body, including
                    // one that fails to parse (runCatching then yields null), is reported as an
                    // error carrying code 403 and the raw body.
                    httpCode == HttpURLConnection.HTTP_FORBIDDEN -> {

                        if (holder == null) {
                            Logger.w(Pair.create("AttachmentUploadServiceKt", "handleUploadAttachmentError"),
                                    "ATTACHMENT|ATTACHMENT_UPLOAD", "RequestHolder is null")
                            tryNextUpload()
                        }

                        // Check if error reason is "MSG_ATTACHMENT_ALREADY_UPLOADED"
                        if ((responseBody != null && responseBody.isNotEmpty())
                                && runCatching { JSONObject(responseBody)
                                        .optString("error") }.getOrNull() == "MSG_ATTACHMENT_ALREADY_UPLOADED") {
                            Logger.d(Pair.create("AttachmentUploadServiceKt", "handleUploadAttachmentError"),
                                    "ATTACHMENT|ATTACHMENT_UPLOAD", "localAttachmentId : ${holder?.attachmentId}")
                            if (holder != null) holder.uploadUUID?.let {
                                dispatchCompletionCallback(holder.operationListener, it, totalBytes)
                            }
                            clearUploadRequest(holder?.uploadUUID)
                            tryNextUpload()
                        } else {
                            Logger.d(Pair.create("AttachmentUploadServiceKt", "handleUploadAttachmentError"),
                                    "ATTACHMENT|ATTACHMENT_UPLOAD", "holder.attachmentId = ${holder?.uploadUUID}")
                            dispatchErrorCallback(holder?.operationListener, holder?.uploadUUID, httpCode, responseBody)
                            tryNextUpload()
                        }

                    }
                    // A 404 is not reported to the listener. When the body names
                    // MSG_ATTACHMENT_ID_NOT_FOUND, the stored netId is cleared, so a later
                    // prepareAttachmentUpload sees a blank netId and requests a new one.
                    httpCode == HttpURLConnection.HTTP_NOT_FOUND -> {
                        if (holder == null) tryNextUpload()
                        else {
                            // The return inside run leaves the local handleUploadAttachmentError,
                            // because run is inline. A missing attachment row therefore skips the
                            // JSON handling after advancing the queue.
                            val attachment = findAttachment(holder.attachmentId) ?: run {
                                tryNextUpload()
                                return
                            }

                            try {
                                // With a null body, jsonObject is null and the optString
                                // comparison is false, so the row is left unchanged.
                                val jsonObject = if (responseBody == null) null
                                else JSONObject(responseBody)

                                if (jsonObject?.optString("error") == "MSG_ATTACHMENT_ID_NOT_FOUND") {

                                    // The cached message entry is evicted only when
                                    // updateAttachment reports at least one changed row, so the
                                    // cache never keeps the old netId after the row has lost it.
                                    attachment.netId = null
                                    val context = SdkEnvironment.sdkState.context
                                    if (DatabaseProvider.getInstance(context).attachmentDao().updateAttachment(attachment) != 0) {
                                        MessageCache.getInstance().remove(attachment.messageId.toString())
                                    }
                                }
                            } catch (e: JSONException) {
                                Logger.w(Pair.create("AttachmentUploadServiceKt", "handleUploadAttachmentError"),
                                        "GEOLOC", "An error occurred while parsing JSON", e)
                            }

                            tryNextUpload()
                        }
                    }
                    else -> tryNextUpload()
                }
            }

            handleUploadAttachmentError(holder)
        }
    }

    /**
     * Returns null without querying the database when attachmentId is null. Otherwise it reads the
     * row through the attachment DAO, using the SDK context.
     */
    private fun findAttachment(attachmentId: Int?) =
            attachmentId?.let {
                DatabaseProvider.getInstance(SdkEnvironment.sdkState.context).attachmentDao().findAttachmentById(it)
            }

    /**
     * Code 0 and a null body tell the listener that no HTTP response is available. The same pair
     * is used when the network is unavailable in prepareAttachmentUpload.
     */
    override fun onErrorTask(operationInfo: OperationInfo, exception: Exception?): Boolean {

        Logger.e(Pair.create("AttachmentUploadServiceKt", "onErrorTask"), exception, "ATTACHMENT|ATTACHMENT_UPLOAD",
                "Error with UploadUUID : ${operationInfo.operationId}")

        val holder = activeUploads.remove(operationInfo.operationId)
        Logger.d(Pair.create("AttachmentUploadServiceKt", "onErrorTask"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "holder.attachmentId = ${holder?.uploadUUID}")

        dispatchErrorCallback(holder?.operationListener, holder?.uploadUUID, 0, null)

        return true
    }

    /**
     * The holder is read, not removed, because more progress events and a final completion or
     * error callback for the same operation can follow.
     */
    override fun onProgressTask(operationInfo: OperationInfo) {

        Logger.d(Pair.create("AttachmentUploadServiceKt", "onProgressTask"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "uploadUUID : ${operationInfo.operationId}")
        val holder = activeUploads[operationInfo.operationId]
        Logger.d(Pair.create("AttachmentUploadServiceKt", "onProgressTask"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "UploadedBytes : ${operationInfo.completedBytes}, " +
                "TotalBytes : ${operationInfo.totalBytes}")

        // This is the only listener callback in the service dispatched on Dispatchers.Main. The
        // other callbacks launch on the scope's default context.
        holder?.uploadUUID?.let {
            SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.Main) {
                holder.operationListener?.onUploadProgress(it, operationInfo.completedBytes, operationInfo.totalBytes)
            }
        }
    }

    /**
     * Checks whether the upload uuid is already in the upload service task list.
     *
     * @param uploadUUID
     * @return true if UuId in the queue, else false.
     */
    private fun checkUploadUUID(uploadUUID: String?): Boolean {
        // A null or empty task list from the library counts as "not present", so the caller goes
        // ahead and starts the work itself.
        val taskList: List<String>? = OperationService.getTaskList()
        Logger.d(Pair.create("AttachmentUploadServiceKt", "checkUploadUUID"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "taskList : ${taskList?.size ?: "null"}")
        if (taskList != null && !taskList.isEmpty()) {

            if (taskList.contains(uploadUUID)) {
                Logger.d(Pair.create("AttachmentUploadServiceKt", "checkUploadUUID"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                        " attachment already in queue," +
                        " will be handled!")
                return true
            }
        }
        return false
    }

    /**
     * A null or empty uuid does nothing. Otherwise the entry is removed from the net-id queue, and
     * the in-flight slot is freed only if it belongs to this uuid. Clearing some other uuid
     * therefore leaves a running net-id request guarded.
     */
    private fun clearGetAttachmentIdRequest(uploadUUID: String?) {
        if (StringUtil.isEmpty(uploadUUID)) {
            Logger.d(Pair.create("AttachmentUploadServiceKt", "clearGetAttachmentIdRequest"),
                    "ATTACHMENT|ATTACHMENT_UPLOAD", "uploadUUID is empty")
            return
        }

        if (mGetUploadUUIDQueue.containsKey(uploadUUID)) {
            Logger.d(Pair.create("AttachmentUploadServiceKt", "clearGetAttachmentIdRequest"),
                    "ATTACHMENT|ATTACHMENT_UPLOAD",
                    "Remove Current request from queue for uploadUUID : $uploadUUID")
            mGetUploadUUIDQueue.remove(uploadUUID)
        } else {
            Logger.d(Pair.create("AttachmentUploadServiceKt", "clearGetAttachmentIdRequest"),
                    "ATTACHMENT|ATTACHMENT_UPLOAD",
                    "Current request not found in queue for uploadUUID : $uploadUUID")
        }

        // Compares against the current request so that only the owner of the slot releases it.
        if (!currentAttachmentIdRequestUuid.isNullOrBlank() &&
                currentAttachmentIdRequestUuid == uploadUUID) {
            currentAttachmentIdRequestUuid = null
        }

    }

    /**
     * Removes the uuid from both the waiting queue and activeUploads. A null or blank uuid is
     * ignored, because neither map can hold it as a key for a request accepted by doUpload.
     */
    private fun clearUploadRequest(uploadUUID: String?) {
        if (uploadUUID.isNullOrBlank()) {
            Logger.d(Pair.create("AttachmentUploadServiceKt", "clearUploadRequest"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                    "uploadUUID is empty")
            return
        }

        Logger.d(Pair.create("AttachmentUploadServiceKt", "clearUploadRequest"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "Remove request from queue for uploadUUID = $uploadUUID")
        uploadQueue.remove(uploadUUID)
        activeUploads.remove(uploadUUID)
    }

    /**
     * Returns the launched Job. The listener is optional, and with no listener the coroutine does
     * nothing.
     */
    private fun dispatchCompletionCallback(operationListener: OperationListener?, uploadUUID: String,
                                           totalAttachmentSize: Long) =
            SdkEnvironment.mApplicationCoroutineScope.launch {
                operationListener?.onUploadCompleted(uploadUUID, totalAttachmentSize)
            }

    /**
     * isInfected is false unless a caller overrides it, and only the infected-file branch of
     * onCompletedTask passes true.
     */
    private fun dispatchErrorCallback(operationListener: OperationListener?,
                                      uploadUUID: String?,
                                      responseCode: Int,
                                      responseBody: String?,
                                      isInfected: Boolean = false) {
        SdkEnvironment.mApplicationCoroutineScope.launch {
            operationListener?.onUploadError(uploadUUID, responseCode, responseBody, isInfected)
        }
    }

    /**
     * Sends the file size in an AttachmentSize header and returns the response code with the UTF-8
     * body, which tryGetAttachmentId treats as the net id. It returns null only when no stack is
     * given. An IOException propagates to the FallbackHttpRequest caller, which retries once after
     * switching server.
     */
    @Throws(IOException::class)
    private fun doAttachmentNetIdRequest(hurlStack: UrlConnectionStack?,
                                         attachmentSize: Long): Pair<Int, String?>? {

        var pair: Pair<Int, String?>? = null
        if (hurlStack != null) {
            hurlStack.setHeaders(
                    arrayListOf(NameValue("AttachmentSize", attachmentSize.toString())),
                    false, 0L)
            // Reading serverResponseCode only after setHeaders means the response read here
            // belongs to the request just configured.
            val responseCode = hurlStack.serverResponseCode
            val responseByte = hurlStack.serverResponseBody

            var responseBody: String? = null
            responseByte?.let {
                responseBody = String(it, Charset.forName("UTF-8"))
            }

            Logger.d(Pair.create("AttachmentUploadServiceKt", "doAttachmentNetIdRequest"),
                    "ATTACHMENT|ATTACHMENT_UPLOAD", "[responseCode : $responseCode")
            pair = Pair.create(responseCode, responseBody)
        } else {
            Logger.w(Pair.create("AttachmentUploadServiceKt", "doAttachmentNetIdRequest"),
                    "ATTACHMENT|ATTACHMENT_UPLOAD", "HurlStack instance" +
                    " is null")
        }
        return pair
    }

    /**
     * Returns ((code, body), contentLength). handleAttachmentUploadedByte uses the response
     * contentLength as the number of bytes the server already holds and ignores the body. It
     * returns null only when no stack is given.
     */
    private fun doAttachmentUploadedSizeRequest(hurlStack: UrlConnectionStack?): Pair<Pair<Int, String?>, Int>? {

        var pair: Pair<Pair<Int, String?>, Int>? = null
        if (hurlStack != null) {
            hurlStack.setHeaders(null, false, 0L)
            val responseCode = hurlStack.serverResponseCode
            val contentLength = hurlStack.contentLength
            val bytes = hurlStack.serverResponseBody

            Logger.d(Pair.create("AttachmentUploadServiceKt", "doAttachmentUploadedSizeRequest"),
                    "ATTACHMENT|ATTACHMENT_UPLOAD", "attachment " +
                    "uploaded received size [responseCode : $responseCode, contentLength : $contentLength]")

            var responseBody: String? = null
            if (bytes != null) {
                responseBody = String(bytes, Charset.forName("UTF-8"))
                Logger.d(Pair.create("AttachmentUploadServiceKt", "doAttachmentUploadedSizeRequest"),
                        "ATTACHMENT|ATTACHMENT_UPLOAD", "bytes != null")
            }

            Logger.d(Pair.create("AttachmentUploadServiceKt", "doAttachmentUploadedSizeRequest"),
                    "ATTACHMENT|ATTACHMENT_UPLOAD", "[contentLength : $contentLength, responseCode : $responseCode]")
            pair = Pair.create(Pair.create(responseCode, responseBody), contentLength)
        } else {
            Logger.e(Pair.create("AttachmentUploadServiceKt", "doAttachmentUploadedSizeRequest"),
                    "ATTACHMENT|ATTACHMENT_UPLOAD", "hurlStack is null")
        }
        return pair
    }

    /**
     * A blank uuid is rejected here, which keeps every uploadQueue key non-blank. A request
     * already queued is replaced only when its isRetry flag differs, so a retry request overrides
     * a first-attempt request and the reverse also holds. tryNextUpload runs in every non-blank
     * case.
     */
    private fun doUpload(holder: RequestAttachmentHolder) {
        val uploadUUID = holder.uploadUUID
        if (uploadUUID.isNullOrBlank()) {
            Logger.w(Pair.create("AttachmentUploadServiceKt", "doUpload"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                    "uploadUUID is empty")
            return
        }

        if (!uploadQueue.containsKey(uploadUUID)) {
            uploadQueue[uploadUUID] = holder
        } else {
            val existing = uploadQueue[uploadUUID]
            if (existing != null && existing.isRetry != holder.isRetry) {
                // update if retry property has changed
                uploadQueue[uploadUUID] = holder
                Logger.d(Pair.create("AttachmentUploadServiceKt", "doUpload"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                        "handleUpload: replace existing request with uploadUUID : $uploadUUID")
            } else {
                Logger.d(Pair.create("AttachmentUploadServiceKt", "doUpload"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                        "handleUpload: request upload already here uploadUUID : $uploadUUID")
            }
        }
        tryNextUpload()
    }

    /**
     * Runs on the handler thread for retry uploads. It needs a stored netId, and it skips the work
     * when the library already runs this uuid. It then asks the server how many bytes it has. If
     * the count is below attachment.size, the upload resumes at that offset; otherwise it is
     * reported complete.
     */
    @WorkerThread
    private fun handleAttachmentUploadedByte(obj: Any?) {

        if (obj == null) return
        val holder = obj as RequestAttachmentHolder
        val attachmentId = holder.attachmentId
        Logger.d(Pair.create("AttachmentUploadServiceKt", "handleAttachmentUploadedByte"),
                "ATTACHMENT|ATTACHMENT_UPLOAD", "attachmentId = $attachmentId")

        val attachment = attachmentId?.let {
            findAttachment(it)
        }

        val attachmentNetId = attachment?.netId
        if (attachment == null || attachmentNetId.isNullOrBlank()) {
            Logger.d(Pair.create("AttachmentUploadServiceKt", "handleAttachmentUploadedByte"),
                    "ATTACHMENT|ATTACHMENT_UPLOAD", "attachmentNetId is null")
            return
        }

        // Prevents a second upload from being started for a uuid the library is already
        // processing.
        if (checkUploadUUID(holder.uploadUUID)) {
            Logger.w(Pair.create("AttachmentUploadServiceKt", "handleAttachmentUploadedByte"),
                    "ATTACHMENT|ATTACHMENT_UPLOAD", "UploadUUID : ${holder.uploadUUID} already in the queue!")
            return
        }

        Logger.d(Pair.create("AttachmentUploadServiceKt", "handleAttachmentUploadedByte"),
                "ATTACHMENT|ATTACHMENT_UPLOAD", "attachmentNetId : $attachmentNetId")

        // Each execute call runs the lambda. On an IOException, the fallback server is switched in
        // and the request is tried once more. If switching is not possible, or the second try also
        // fails, the result is null and only a log line is written.
        val getUploadedBytesRequest = FallbackHttpRequest<Pair<Pair<Int, String?>, Int>?> {
            doAttachmentUploadedSizeRequest(UrlConnectionStack.forUploadedSize(attachment))
        }
        val result: Pair<Pair<Int, String?>, Int>? = try {
            getUploadedBytesRequest.execute()
        } catch (e: IOException) {
            Logger.e(Pair.create("FallbackHttpRequestWrapper", "doRequest"), e, "NETWORK|HTTP|FALLBACK", "Error!")
            if (FallbackManager.instance.switchToFallbackServer(SdkEnvironment.sdkState.context)) {
                try {
                    getUploadedBytesRequest.execute()
                } catch (e1: IOException) {
                    Logger.e(Pair.create("FallbackHttpRequestWrapper", "doRequest"), "NETWORK|HTTP|FALLBACK", e1,
                            "Error!")
                    null
                }
            } else {
                null
            }
        }

        if (result != null) {

            val httpCode: Int = result.first.first
            val uploadedBytes: Int = result.second
            Logger.d(Pair.create("AttachmentUploadServiceKt", "handleAttachmentUploadedByte"),
                    "ATTACHMENT|ATTACHMENT_UPLOAD", "[responseCode = $httpCode, uploadedBytes = $uploadedBytes]")
            // Uses the same 200 to 299 test as onCompletedTask. Any other code goes to
            // handleGetAttachmentUploadedBytesError.
            if (httpCode / 100 == 2) {
                val totalAttachmentSize = attachment.size
                Logger.d(Pair.create("AttachmentUploadServiceKt", "handleAttachmentUploadedByte"),
                        "ATTACHMENT|ATTACHMENT_UPLOAD", "totalAttachmentSize = $totalAttachmentSize")
                // For example, a 10000-byte attachment with 4096 bytes reported resumes with range
                // 4096. A report of 10000 or more is treated as already uploaded.
                if (uploadedBytes.toLong() < totalAttachmentSize) {
                    Logger.d(Pair.create("AttachmentUploadServiceKt", "handleAttachmentUploadedByte"),
                            "ATTACHMENT|ATTACHMENT_UPLOAD",
                            "incomplete ($uploadedBytes/$totalAttachmentSize bytes), " +
                                    "netId : ${attachment.netId}, attachment Size$totalAttachmentSize")
                    // The holder's isRetry flag is passed on, and deleteWhenFinished is false, so
                    // the local file is kept after the upload.
                    startUploading(holder.isRetry, uploadedBytes.toLong(), false, attachment)
                } else {
                    Logger.d(Pair.create("AttachmentUploadServiceKt", "handleAttachmentUploadedByte"),
                            "ATTACHMENT|ATTACHMENT_UPLOAD",
                            "Attachment already uploaded, holder.uploadUUID : ${holder.uploadUUID}")
                    // Reports attachment.size as the total, because nothing is sent in this case.
                    holder.uploadUUID?.let { dispatchCompletionCallback(holder.operationListener, it, totalAttachmentSize) }
                    clearUploadRequest(holder.uploadUUID)
                    tryNextUpload()
                }
            } else {
                Logger.d(Pair.create("AttachmentUploadServiceKt", "handleAttachmentUploadedByte"),
                        "ATTACHMENT|ATTACHMENT_UPLOAD", "HTTP response not OK")

                handleGetAttachmentUploadedBytesError(httpCode, holder)
            }
        } else {
            Logger.d(Pair.create("AttachmentUploadServiceKt", "handleAttachmentUploadedByte"),
                    "ATTACHMENT|ATTACHMENT_UPLOAD", "pair is null")
        }
    }

    /**
     * Every code ends in tryNextUpload, and the listener is not notified for any of them. Only a
     * 404 also clears the stored netId and evicts the cached message, so a later attempt fetches a
     * fresh net id.
     */
    private fun handleGetAttachmentUploadedBytesError(httpCode: Int, holder: RequestAttachmentHolder) {
        Logger.d(Pair.create("AttachmentUploadServiceKt", "handleGetAttachmentUploadedBytesError"),
                "ATTACHMENT|ATTACHMENT_UPLOAD", "HTTP response [Code : $httpCode ]")
        when (httpCode) {
            429, HttpURLConnection.HTTP_INTERNAL_ERROR -> tryNextUpload()
            HttpURLConnection.HTTP_FORBIDDEN -> tryNextUpload()
            HttpURLConnection.HTTP_NOT_FOUND -> {
                val attachment = findAttachment(holder.attachmentId)
                if (attachment == null) {
                    tryNextUpload()
                    return
                }
                attachment.netId = null
                val context = SdkEnvironment.sdkState.context
                if (DatabaseProvider.getInstance(context).attachmentDao().updateAttachment(attachment) != 0) {
                    MessageCache.getInstance().remove(attachment.messageId.toString())
                }
                tryNextUpload()
            }
            HttpURLConnection.HTTP_BAD_METHOD -> tryNextUpload()
            else -> tryNextUpload()
        }
    }

    /**
     * Queues the request to get the attachment net id, unless it is already queued.
     */
    @WorkerThread
    private fun handleGetAttachmentId(obj: Any?) {

        if (obj == null) return

        val holder = obj as RequestAttachmentHolder
        val uploadUUID = holder.uploadUUID

        if (uploadUUID.isNullOrEmpty()) {
            Logger.w(Pair.create("AttachmentUploadServiceKt", "handleGetAttachmentId"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                    "upload id is empty")
            return
        }

        Logger.i(Pair.create("AttachmentUploadServiceKt", "handleGetAttachmentId"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "uploadUUID : $uploadUUID")

        // Queuing the holder and calling tryGetAttachmentId does not guarantee an immediate
        // request. If another net-id request is in flight, this one waits until a later
        // MSG_TRY_GET_ATTACHMENT_ID event picks it up.
        if (!mGetUploadUUIDQueue.containsKey(uploadUUID)) {
            Logger.i(Pair.create("AttachmentUploadServiceKt", "handleGetAttachmentId"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                    "Try to get attachment Net Id ")
            mGetUploadUUIDQueue[uploadUUID] = holder
            tryGetAttachmentId()
        } else {
            Logger.i(Pair.create("AttachmentUploadServiceKt", "handleGetAttachmentId"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                    "Request get attachmentId already in the queue, uploadUUID : $uploadUUID")
        }
    }

    /**
     * Frees the net-id slot, reports the code and body to the listener, and posts
     * MSG_TRY_GET_ATTACHMENT_ID. That way a failed request does not block the other queued net-id
     * requests.
     */
    private fun handleGetAttachmentIdError(httpCode: Int, responseBody: String?, holder: RequestAttachmentHolder) {

        Logger.d(Pair.create("AttachmentUploadServiceKt", "handleGetAttachmentIdError"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "RequestProcessAttachmentId : HTTP response [Code : $httpCode ]")

        val callback = holder.operationListener

        // currentAttachmentIdRequestUuid was set from this holder's uploadUUID in
        // tryGetAttachmentId, so both calls act on the failing request.
        currentAttachmentIdRequestUuid?.let { removeFromQueue(it) }
        clearGetAttachmentIdRequest(currentAttachmentIdRequestUuid)

        callback?.let {
            Logger.d(Pair.create("AttachmentUploadServiceKt", "handleGetAttachmentIdError"),
                    "ATTACHMENT|ATTACHMENT_UPLOAD", "holder.attachmentId = ${holder.uploadUUID}")
            dispatchErrorCallback(callback, holder.uploadUUID, httpCode, responseBody)
        }

        currentAttachmentIdRequestUuid = null
        // Posting the retry event to the handler, rather than calling tryGetAttachmentId directly,
        // makes the next request start from the handler queue after this call returns.
        sendEvent(MSG_TRY_GET_ATTACHMENT_ID, null)

    }

    /**
     * Entry point for one attachment. It loads the row, decides retry mode, checks the network and
     * deduplicates by uploadUUID and sipId. It then sends the holder either to the net-id stage or
     * straight to doUpload. Each early return happens before onUploadPending, so the listener
     * hears only the network error among these exits.
     */
    internal suspend fun prepareAttachmentUpload(context: Context,
                                                 attachmentId: Int?,
                                                 listener: OperationListener?) {

        Logger.d(Pair.create("AttachmentUploadServiceKt", "prepareAttachmentUpload"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "prepare to update the attachment with attachmentId = $attachmentId")

        if (attachmentId == null) {
            Logger.w(Pair.create("AttachmentUploadServiceKt", "prepareAttachmentUpload"),
                    "ATTACHMENT|ATTACHMENT_UPLOAD", " attachmentId could not be null")
            return
        }


        val attachment: AttachmentEntity? = DatabaseProvider.getInstance(context).attachmentDao().findAttachmentById(attachmentId)
        if (attachment == null) {
            Logger.w(Pair.create("AttachmentUploadServiceKt", "prepareAttachmentUpload"),
                    "ATTACHMENT|ATTACHMENT_UPLOAD", "attachment could not be null")
            return
        }

        /* When retrying upload, the process continue from the total uploaded bytes
        (which were received during the GetUpoadedByte request) */
        val retry = when (attachment.status) {
            // Attachments whose status is 2, 3, 4 or 8 are built as retry holders. tryNextUpload
            // then fetches the server's uploaded byte count before sending.
            2L, 3L, 4L, 8L -> true
            else -> false
        }

        Logger.d(Pair.create("AttachmentUploadServiceKt", "prepareAttachmentUpload"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "isRetry : $retry")
        // Without sending availability, the listener gets onUploadError with code 0 and no body,
        // and nothing is queued.
        if (!NetworkManager.getInstance().imSendingAvailable()) {
            Logger.d(Pair.create("AttachmentUploadServiceKt", "prepareAttachmentUpload"),
                    "ATTACHMENT|ATTACHMENT_UPLOAD", "attachmentId = $attachmentId")
            dispatchErrorCallback(listener, attachment.uploadUUID, 0, null)
            return
        }

        // The message row is read only to obtain the sipId for the queue check. A null messageId
        // or a missing message leaves sipId null.
        val message: MessageEntity? = attachment.messageId?.let { messageId ->
            DatabaseProvider.getInstance(context).messageDao().findById(messageId)
        }
        val sipId = message?.sipId

        if (isUploadInQueue(attachment.uploadUUID, sipId)) {
            Logger.w(Pair.create("AttachmentUploadServiceKt", "prepareAttachmentUpload"),
                    "ATTACHMENT|ATTACHMENT_UPLOAD", "operation exist in queue")
            return
        }
        // The registration happens before the uuid below is generated, so it uses the value stored
        // on the row.
        addToQueue(attachment.uploadUUID, sipId.toString())

        // The row's uploadUUID is reused when present. Otherwise a random UUID is created for this
        // holder only, and it is not written to the row here.
        val uploadUuid = attachment.uploadUUID.let {
            if (it.isNullOrEmpty()) UUID.randomUUID().toString() else it
        }

        // onUploadPending is called with true on the caller's coroutine before any network work.
        // startUploading later reports pending false once the library request has started.
        listener?.onUploadPending(uploadUuid, true)

        val holder = RequestAttachmentHolder(uploadUuid,
                attachmentId, retry, listener)
        // A blank netId means the server id has not been obtained yet, so the request goes through
        // the handler thread. Otherwise doUpload queues it directly on the calling thread.
        if (attachment.netId.isNullOrBlank()) {
            Logger.d(Pair.create("AttachmentUploadServiceKt", "prepareAttachmentUpload"),
                    "ATTACHMENT|ATTACHMENT_UPLOAD", " netId is null, " +
                    "add to get attachment id request queue")
            sendEvent(MSG_EVENT_GET_ATTACHMENT_ID, holder)
        } else {
            Logger.d(Pair.create("AttachmentUploadServiceKt", "prepareAttachmentUpload"),
                    "ATTACHMENT|ATTACHMENT_UPLOAD", " netId is not empty, " +
                    "add to upload request queue")
            doUpload(holder)
        }
    }

    /**
     * Adds an event to the tail of message queue to be processed.
     */
    private fun sendEvent(what: Int, obj: Any?) {
        val message = Message.obtain().apply {
            this.what = what
            this.obj = obj
        }
        // With no handler, result is false and the message is dropped. Android's sendMessage also
        // returns false when the looper is quitting.
        val result = handler?.sendMessage(message) == true
        Logger.d(Pair.create("AttachmentUploadServiceKt", "sendEvent"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "End processing send event $what via UploadTaskHandler => result = $result")
    }

    /**
     * Starts one library upload of the attachment file, beginning at byte offset range.
     * Content-Length is file size minus range: a 10000-byte file with range 0 sends 10000, and
     * with range 4096 sends 5904. The library retries up to 3 times, and its callbacks arrive
     * through operationDelegate.
     */
    private fun startUploading(retry: Boolean,
                               range: Long,
                               deleteWhenFinished: Boolean,
                               attachment: AttachmentEntity) {

        // messageId is passed to startOperation, so an attachment without a message id is never
        // uploaded.
        val processUUID = attachment.messageId ?: return

        // The uuid comes from the row, not the holder. A null becomes an empty string before the
        // library check.
        var uploadUUID = attachment.uploadUUID ?: ""

        if (checkUploadUUID(uploadUUID)) {
            Logger.w(Pair.create("AttachmentUploadServiceKt", "startUploading"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                    "UploadUUID : $uploadUUID already in the queue!")
            return
        }

        Logger.i(Pair.create("AttachmentUploadServiceKt", "startUploading"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "Star uploading attachment with uploadUUID : $uploadUUID")

        val fileToUpload = attachment.filePath
        try {
            val validatePath = fileToUpload?.let {
                SecureFileUtil.validateFilePath(SdkEnvironment.sdkState.context, it, true)
            }

            // Only an explicit false aborts. An IOException during validation is logged and the
            // upload still proceeds, and a null path makes validatePath null.
            if (validatePath == false) {
                Logger.w(Pair.create("AttachmentUploadServiceKt", "startUploading"), "APPLICATION",
                        "path not valid, symbolic link")
                return
            }
        } catch (e1: IOException) {
            Logger.w(Pair.create("AttachmentUploadServiceKt", "startUploading"), "APPLICATION",
                    "IOException occurred")
        }

        try {

            val fileSize = FileSizeUtil.getFileSize(fileToUpload)
            val attachmentSize = fileSize
            // Uses the file size on disk, not attachment.size, so a file that changed after the
            // net id was obtained still gets a matching Content-Length.
            val increment = attachmentSize - range
            Logger.d(Pair.create("AttachmentUploadServiceKt", "startUploading"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                    "[netId = ${attachment.netId} attachmentSize = $attachmentSize, fileSize : $fileSize, " +
                            "range : $range, Content-Length : $increment, isRetry : $retry]")
            // With a null filePath, no request is built and no callback is sent.
            fileToUpload?.let {
                BinaryUploadRequest(SdkEnvironment.sdkState.context, uploadUUID, UrlProvider.getAttachmentUploadUrl(),
                        { attachment.netId })
                        .addHeader("Content-Type", FileUtil.getMimeType(it))
                        .addHeader("Content-Length", "" + increment)
                        .setRange(range)
                        .setMethod("PUT")
                        .setFileToUpload(SdkEnvironment.sdkState.context, it)
                        .setAutoDeleteSuccessfullyCompletedFiles(deleteWhenFinished)
                        .setUsesFixedLengthStreamingMode(true)
                        .setMaxRetries(3)
                        .setDelegate(operationDelegate)
                        .startOperation(processUUID)

                // The pending-false notice reaches the listener only if the uuid is in
                // activeUploads. It is dispatched on Dispatchers.IO.
                SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) {
                    activeUploads[uploadUUID]?.operationListener?.onUploadPending(uploadUUID, false)
                }
            }
        } catch (exception: FileNotFoundException) {
            // These failures are logged only. The listener gets no error callback, and the holder
            // stays wherever tryNextUpload put it.
            Logger.e(Pair.create("AttachmentUploadServiceKt", "startUploading"), exception,
                    "ATTACHMENT|ATTACHMENT_UPLOAD", " an error occurred while uploading process")
        } catch (exception: MalformedURLException) {
            Logger.e(Pair.create("AttachmentUploadServiceKt", "startUploading"), exception,
                    "ATTACHMENT|ATTACHMENT_UPLOAD", " an error occurred while uploading process")
        } catch (exception: IllegalArgumentException) {
            Logger.e(Pair.create("AttachmentUploadServiceKt", "startUploading"), exception,
                    "ATTACHMENT|ATTACHMENT_UPLOAD", " Missing some arguments")
        } catch (exception: SecurityException) {
            Logger.e(Pair.create("AttachmentUploadServiceKt", "startUploading"), exception,
                    "ATTACHMENT|ATTACHMENT_UPLOAD", " Security exception")
        }

    }

    /**
     * Processes the upload events on the service handler thread.
     */
    private class UploadTaskHandler(service: AttachmentUploadServiceKt) : Handler(service.handlerThread!!.looper) {

        /**
         * Keeps a strong reference to the singleton service that owns this handler's thread.
         */
        private val service = service

        /**
         * Dispatches on message.what, and unknown codes are ignored. Any exception is caught and
         * logged, so one failing event does not propagate out of the looper and stop later events.
         */
        override fun handleMessage(msg: Message) {
            val what = msg.what
            Logger.d(Pair.create("AttachmentUploadServiceKt", "handleMessage"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                    "Start processing handle process for event $what")
            try {
                when (what) {
                    MSG_EVENT_GET_ATTACHMENT_ID -> service.handleGetAttachmentId(msg.obj)
                    MSG_GET_ATTACHMENT_UPLOADED_BYTES -> service.handleAttachmentUploadedByte(msg.obj)
                    MSG_TRY_GET_ATTACHMENT_ID -> service.tryGetAttachmentId()
                }
            } catch (e: Exception) {
                Logger.e(Pair.create("AttachmentUploadServiceKt", "handleMessage"), e, "ATTACHMENT|ATTACHMENT_UPLOAD",
                        "Uncaught exception processing handle message")
            }
        }
    }

    /**
     * Synchronized because the library callbacks and the handler thread both call it. Each call
     * starts at most one request, and the next one is started by the next completion, cancellation
     * or error path that calls tryNextUpload again.
     */
    @Synchronized
    private fun tryNextUpload() {
        if (uploadQueue.isEmpty()) {
            Logger.d(Pair.create("AttachmentUploadServiceKt", "tryNextUpload"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                    "No more upload request to send")
            return
        }

        // pollLastEntry removes the request before work starts, so it cannot be taken twice. The
        // greatest uuid string is served first.
        val requestAttachmentHolder = uploadQueue.pollLastEntry()?.value
        if (requestAttachmentHolder == null) {
            Logger.e(Pair.create("AttachmentUploadServiceKt", "tryNextUpload"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                    "requestAttachmentHolder is null!")
            return
        }

        // The !! holds for every entry, because only doUpload inserts into uploadQueue and it
        // rejects null or blank uuids.
        activeUploads[requestAttachmentHolder.uploadUUID!!] = requestAttachmentHolder
        Logger.i(Pair.create("AttachmentUploadServiceKt", "tryNextUpload"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "uploadUUID = ${requestAttachmentHolder.uploadUUID}")
        val attachmentId = requestAttachmentHolder.attachmentId
        Logger.d(Pair.create("AttachmentUploadServiceKt", "tryNextUpload"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                "attachmentId = $attachmentId")

        val attachment = attachmentId?.let {
            val context = SdkEnvironment.sdkState.context
            DatabaseProvider.getInstance(context).attachmentDao().findAttachmentById(it)
        }

        if (attachment == null) {
            Logger.w(Pair.create("AttachmentUploadServiceKt", "tryNextUpload"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                    "attachment could not be null")
            return
        }

        val netId = attachment.netId
        // A holder whose net id has vanished since it was queued, for example after a 404 cleared
        // it, is sent back to the net-id stage instead of being uploaded.
        if (!netId.isNullOrBlank()) {

            Logger.d(Pair.create("AttachmentUploadServiceKt", "tryNextUpload"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                    " netID for attachment with uploadUUID : ${requestAttachmentHolder.uploadUUID} exist")

            // Skips the request when the library already runs this uuid. The holder stays in
            // activeUploads for that running operation's callbacks.
            if (checkUploadUUID(requestAttachmentHolder.uploadUUID)) {
                Logger.w(Pair.create("AttachmentUploadServiceKt", "tryNextUpload"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                        "UploadUUID : ${requestAttachmentHolder.uploadUUID} already in the queue!")
                return
            }

            if (requestAttachmentHolder.isRetry) {
                // Retry mode
                Logger.i(Pair.create("AttachmentUploadServiceKt", "tryNextUpload"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                        "Current attachment with [NetId : $netId, uploadUUID : ${requestAttachmentHolder.uploadUUID}]" +
                                " is in retry mode, retrieve uploaded bytes from server.")

                // Retry holders do not upload here. The handler thread first asks the server for
                // its byte count, and handleAttachmentUploadedByte then resumes or completes the
                // upload.
                sendEvent(MSG_GET_ATTACHMENT_UPLOADED_BYTES, requestAttachmentHolder)
            } else {
                Logger.i(Pair.create("AttachmentUploadServiceKt", "tryNextUpload"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                        "Start uploading current attachment with [NetId : $netId, uploadUUID : ${requestAttachmentHolder.uploadUUID}]")

                // First attempt mode
                // start uploading current request from the start
                startUploading(requestAttachmentHolder.isRetry, 0L, false, attachment)
            }
        } else {
            Logger.w(Pair.create("AttachmentUploadServiceKt", "tryNextUpload"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                    " NetID for attachment with uploadUUID : ${requestAttachmentHolder.uploadUUID} does not exist, add to get attachment id request queue")

            // The holder is removed from activeUploads before being re-queued, so progress and
            // completion lookups cannot find it while it waits for a net id.
            clearUploadRequest(requestAttachmentHolder.uploadUUID)

            sendEvent(MSG_EVENT_GET_ATTACHMENT_ID, requestAttachmentHolder)
        }
    }

    /**
     * Synchronized, and it also uses currentAttachmentIdRequestUuid as a guard, so at most one
     * net-id request is in flight. Each finished attempt posts MSG_TRY_GET_ATTACHMENT_ID, which
     * drains the queue one request at a time on the handler thread.
     */
    @Synchronized
    private fun tryGetAttachmentId() {

        // Be sure that current Get Attachment Id is handled before processing to next Get attachment Id request
        when {
            // The slot is still held while a request is in flight, and it is released only by the
            // result handling below or by clearGetAttachmentIdRequest.
            !currentAttachmentIdRequestUuid.isNullOrBlank() -> {
                Logger.w(Pair.create("AttachmentUploadServiceKt", "tryGetAttachmentId"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                        "Could not handled next GetAttachmentID, there is one in the queue $currentAttachmentIdRequestUuid")
                return
            }
            mGetUploadUUIDQueue.isEmpty() -> {
                Logger.d(Pair.create("AttachmentUploadServiceKt", "tryGetAttachmentId"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                        "No more GetAttachmentID request to send")
                currentAttachmentIdRequestUuid = null
                return
            }
            else -> {

                // Takes the smallest key without removing it. The entry leaves the queue only
                // through clearGetAttachmentIdRequest, on success or on failure.
                val requestAttachmentHolder = mGetUploadUUIDQueue.entries.iterator().next().value
                // Marks the slot as taken before any blocking work. Every exit below either
                // releases it or hands it to handleGetAttachmentIdError.
                currentAttachmentIdRequestUuid = requestAttachmentHolder.uploadUUID
                Logger.i(Pair.create("AttachmentUploadServiceKt", "tryGetAttachmentId"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                        "mCurrentGetAttachmentIdRequest : $currentAttachmentIdRequestUuid")
                val processId = requestAttachmentHolder.attachmentId
                Logger.d(Pair.create("AttachmentUploadServiceKt", "tryGetAttachmentId"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                        "attachmentId = $processId")
                val attachment = processId?.let {
                    SdkEnvironment.sdkState.context.let {
                        DatabaseProvider.getInstance(it).attachmentDao().findAttachmentById(processId)
                    }
                }

                // A missing row drops the entry from the queue, frees the slot and posts an event
                // to pick the next one.
                if (attachment == null) {
                    Logger.w(Pair.create("AttachmentUploadServiceKt", "tryNextUpload"), "ATTACHMENT|ATTACHMENT_UPLOAD",
                            "Could not retrieve attachment in DB with id : $processId")
                    clearGetAttachmentIdRequest(currentAttachmentIdRequestUuid)
                    currentAttachmentIdRequestUuid = null
                    sendEvent(MSG_TRY_GET_ATTACHMENT_ID, null)
                    return
                }

                val fileToUpload = attachment.filePath
                try {
                    val validatePath = fileToUpload?.let {
                        SecureFileUtil.validateFilePath(SdkEnvironment.sdkState.context, it, true)
                    }

                    // An invalid path drops the request and frees the slot, so later net-id
                    // requests can run.
                    if (validatePath == false) {
                        Logger.w(Pair.create("AttachmentUploadServiceKt", "tryGetAttachmentId"), "APPLICATION",
                                "path not valid, symbolic link")
                        clearGetAttachmentIdRequest(currentAttachmentIdRequestUuid)
                        currentAttachmentIdRequestUuid = null
                        sendEvent(MSG_TRY_GET_ATTACHMENT_ID, null)
                        return
                    }
                } catch (e: IOException) {
                    Logger.w(Pair.create("AttachmentUploadServiceKt", "tryGetAttachmentId"), "APPLICATION",
                            "IOException occurred")
                }

                try {
                    // Any exception from here on, including the file size lookup, is routed to
                    // handleGetAttachmentIdError with code 0.
                    val attachmentSize = FileSizeUtil.getFileSize(fileToUpload)

                    // The size on disk replaces a stale stored size before it is sent as the
                    // AttachmentSize header. For example, a stored 0 and a 2048-byte file write
                    // 2048 to the row and evict the cached message.
                    if (attachmentSize != attachment.size) {
                        attachment.size = attachmentSize
                        val context = SdkEnvironment.sdkState.context
                        if (DatabaseProvider.getInstance(context).attachmentDao().updateAttachment(attachment) != 0) {
                            MessageCache.getInstance().remove(attachment.messageId.toString())
                        }
                    }

                    val attachmentNetIdRequest = FallbackHttpRequest<Pair<Int, String?>?> {
                        doAttachmentNetIdRequest(UrlConnectionStack.forAttachmentNetId(), attachmentSize)
                    }
                    // Same fallback pattern as the uploaded-bytes request: one retry after a
                    // successful server switch, otherwise null.
                    val result: Pair<Int, String?>? = try {
                        attachmentNetIdRequest.execute()
                    } catch (e: IOException) {
                        Logger.e(Pair.create("FallbackHttpRequestWrapper", "doRequest"), e, "NETWORK|HTTP|FALLBACK",
                                "Error!")
                        if (FallbackManager.instance.switchToFallbackServer(SdkEnvironment.sdkState.context)) {
                            try {
                                attachmentNetIdRequest.execute()
                            } catch (e1: IOException) {
                                Logger.e(Pair.create("FallbackHttpRequestWrapper", "doRequest"),
                                        "NETWORK|HTTP|FALLBACK", e1, "Error!")
                                null
                            }
                        } else {
                            null
                        }
                    }
                    result?.let {
                        val responseCode = it.first
                        val attachmentNetId = it.second
                        // A 2xx response with a non-blank body counts as success, and the body
                        // text is taken as the net id.
                        if (responseCode / 100 == 2) {
                            if (!attachmentNetId.isNullOrBlank()) {

                                Logger.i(Pair.create("AttachmentUploadServiceKt", "tryGetAttachmentId"),
                                        "ATTACHMENT|ATTACHMENT_UPLOAD",
                                        " retrieve NetID : $attachmentNetId for attachment " +
                                                "size = ${attachment.size}")

                                // The net id is saved to the row before doUpload, because
                                // tryNextUpload reloads the row and checks netId before starting.
                                attachment.netId = attachmentNetId
                                val context = SdkEnvironment.sdkState.context
                                if (DatabaseProvider.getInstance(context).attachmentDao().updateAttachment(attachment) != 0) {
                                    MessageCache.getInstance().remove(attachment.messageId.toString())
                                }

                                // Removes the queue entry and releases the in-flight slot, because
                                // currentAttachmentIdRequestUuid equals this holder's uuid.
                                clearGetAttachmentIdRequest(currentAttachmentIdRequestUuid)

                                // Runs on the handler thread, so the upload stage may begin before
                                // the next net-id event is processed.
                                doUpload(requestAttachmentHolder)
                                sendEvent(MSG_TRY_GET_ATTACHMENT_ID, null)
                            } else {
                                Logger.w(Pair.create("AttachmentUploadServiceKt", "tryGetAttachmentId"),
                                        "ATTACHMENT|ATTACHMENT_UPLOAD",
                                        " could not retrieve NetID for processUUID : $processId")
                                // A 2xx response with an empty body only releases the slot. The
                                // listener is not notified, and the queue entry is not removed.
                                currentAttachmentIdRequestUuid = null
                                sendEvent(MSG_TRY_GET_ATTACHMENT_ID, null)
                            }
                        } else {
                            // Non-2xx codes go to the listener through handleGetAttachmentIdError
                            // with the raw body.
                            handleGetAttachmentIdError(responseCode, it.second, requestAttachmentHolder)
                        }
                    } ?: run {
                        // A null result (no stack, or both network attempts failed) releases the
                        // slot without notifying the listener and moves on.
                        currentAttachmentIdRequestUuid = null
                        sendEvent(MSG_TRY_GET_ATTACHMENT_ID, null)
                    }
                } catch (exception: Exception) {
                    Logger.e(Pair.create("AttachmentUploadServiceKt", "tryGetAttachmentId"), exception,
                            "ATTACHMENT|ATTACHMENT_UPLOAD", " could not retrieve netId for process : $processId")
                    handleGetAttachmentIdError(0, null, requestAttachmentHolder)
                }
            }
        }
    }

    /**
     * The message codes identify handler events, and instance holds the single service.
     */
    companion object {

        private const val MSG_EVENT_GET_ATTACHMENT_ID = 1001
        private const val MSG_TRY_GET_ATTACHMENT_ID = 1002
        private const val MSG_GET_ATTACHMENT_UPLOADED_BYTES = 1003

        private var instance: AttachmentUploadServiceKt? = null
        /**
         * Creates the service lazily on first use. The synchronized re-check stops two first
         * callers from each building an instance, which would also start two HandlerThreads.
         */
        @JvmStatic
        fun getInstance(): AttachmentUploadServiceKt {

            if (instance == null) {
                synchronized(AttachmentUploadServiceKt::class.java) {
                    if (instance == null) {
                        instance = AttachmentUploadServiceKt()
                    }
                }
            }
            return instance!!
        }

    }
}
