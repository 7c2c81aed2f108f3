/*
 * Runs attachment uploads in two stages: getting a server net id for an attachment, then sending
 * its file bytes with a PUT through the gotev upload library, resuming from an offset the server
 * reports when a request is retryable. Requests sit in three sorted concurrent maps keyed by
 * request UUID: net-id requests waiting, uploads waiting, and uploads handed to the library or to
 * the resume check. Steps are chained by messages posted through sendEvent: 1001 carries a holder
 * that has no net id yet, 1002 follows a failed net-id attempt, and 1003 carries a retryable
 * holder whose uploaded size must be read first. The library's progress, completion, error and
 * cancel callbacks report to each holder's listener and mostly go straight on to the next waiting
 * upload. One shared instance holds the in-flight net-id marker and a retry counter used by every
 * net-id request.
 */
package app.attachment.upload

import android.content.ContentValues
import android.content.Context
import android.os.HandlerThread
import android.os.Message
import android.util.Pair
import com.dormeren.smartms.lib.core.data.item.AttachmentUpload
import com.dormeren.smartms.lib.core.data.provider.AttachmentUploadProvider
import com.dormeren.smartms.lib.logger.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.async.tasks.MainThreadCallbackWorker
import app.dispatch6.LogUploadUrlSource
import app.timer.TaskExecutor
import account.AccountManager
import app.player.handlers.ServiceMessageHandler
import app.download.HttpUploadConnection
import java.io.FileNotFoundException
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.nio.charset.StandardCharsets
import java.util.concurrent.ConcurrentSkipListMap
import net.gotev.uploadservice.BinaryUploadRequest
import net.gotev.uploadservice.NameValue
import net.gotev.uploadservice.OperationInfo
import net.gotev.uploadservice.OperationService
import net.gotev.uploadservice.ServerResponse
import device2.NetworkComponent
import device2.NetworkManager
import org.json.JSONException
import org.json.JSONObject
import core.CoreConfig
import core.SdkEnvironment
import app.storage.SecureFileStorage
import app.upload.AttachmentCloudService
import app.upload.CloudTransferCallback
import app.upload.OperationParams
import app.attachment.download.AttachmentStatusTask
import app.attachment.download.UploadErrorTask
import app.media.FileUtils
import app.media.StringUtil
import kotlinx.coroutines.CoroutineScope

/**
 * Subclass of AttachmentCloudService whose overridden handleProgress, handleCompleted, handleError
 * and handleCancelled receive outcomes for operations started by startUploading, which passes the
 * inherited statusDelegate to each BinaryUploadRequest.
 */
class ExtraAttachmentUploadService : AttachmentCloudService() {
    /**
     * Background thread named after the class's simple name; init starts it as soon as the
     * instance is built.
     */
    @JvmField
    val handlerThread = HandlerThread(ExtraAttachmentUploadService::class.java.simpleName)

    /**
     * UUID of the net-id request being processed. While it is non-blank, processNextAttachmentId
     * refuses to start another. Every outcome after it is set clears it again, either directly or
     * through clearGetAttachmentIdRequest when the ids match.
     */
    @JvmField
    var currentGetAttachmentIdRequest: String? = null
    /**
     * Waiting net-id requests. A ConcurrentSkipListMap keeps its keys in ascending order, and
     * processNextAttachmentId always reads the lowest key without removing it. An entry therefore
     * stays here after a failed attempt and is picked again on the next call. It leaves only on
     * success or when shouldRetry gives up.
     */
    @JvmField
    val getAttachmentIdRequests: ConcurrentSkipListMap<String?, OperationParams> =
        ConcurrentSkipListMap<String?, OperationParams>()
    /**
     * Uploads waiting to start. processNextUpload removes the entry with the highest key, so
     * requests start in descending string order of their UUIDs, not in the order they were added.
     * The skip-list map throws NullPointerException for a null key.
     */
    @JvmField
    val uploadRequests: ConcurrentSkipListMap<String?, OperationParams> =
        ConcurrentSkipListMap<String?, OperationParams>()
    /**
     * Holders whose upload has been started or is being resumed. Library callbacks look them up by
     * operationId to reach the listener. handleCompleted and handleError remove them;
     * clearUploadRequest removes them on cancel or abandon.
     */
    @JvmField
    val runningRequests: ConcurrentSkipListMap<String?, OperationParams> =
        ConcurrentSkipListMap<String?, OperationParams>()

    /**
     * Failed net-id attempts, counted once for all requests rather than per request. Only
     * shouldRetry changes it: it goes up on each allowed retry and goes back to 0 when shouldRetry
     * gives up.
     */
    @JvmField
    var attemptNumber = 0

    /**
     * Target of every sendEvent message; init builds it with this service right after the thread
     * starts.
     */
    @JvmField
    val uploadTaskHandler: ServiceMessageHandler

    /**
     * Runs when the companion's shared instance is created, so the thread starts on first use of
     * the class.
     */
    init {
        handlerThread.start()
        uploadTaskHandler = ServiceMessageHandler(this)
    }

    /**
     * Synchronized so the check of currentGetAttachmentIdRequest and the marking of a new one
     * cannot interleave between threads. It takes the lowest waiting net-id request and checks
     * that its attachment row exists. It then writes the on-disk file size to the row if it
     * differs and asks the server for a net id. A 2xx reply with a non-blank body becomes the net
     * id, and the request moves on to the upload queue. Any other reply goes through shouldRetry,
     * which may post event 1002.
     */
    @Synchronized
    fun processNextAttachmentId() {
        // only one get attachment id request at a time
        if (!StringUtil.isBlank(currentGetAttachmentIdRequest)) {
            Logger.w(
                Pair.create("ExtraAttachmentUploadService", "tryGetAttachmentId"),
                ATTACHMENT_UPLOAD,
                "Could not handled next GetAttachmentID, there is one in the queue $currentGetAttachmentIdRequest"
            )
            return
        }

        // An empty queue also resets the in-flight marker, so a later request can start at once.
        if (getAttachmentIdRequests.isEmpty()) {
            Logger.d(
                Pair.create("ExtraAttachmentUploadService", "tryGetAttachmentId"),
                ATTACHMENT_UPLOAD, "No more GetAttachmentID request to send"
            )
            currentGetAttachmentIdRequest = null
        } else {
            // Reads the first, lowest-keyed entry but leaves it in the map, so a failure below
            // keeps it queued for the next attempt.
            val requestAttachmentHolder: OperationParams? =
                getAttachmentIdRequests.entries.iterator().next().value
            if (requestAttachmentHolder == null) {
                Logger.e(
                    Pair.create("ExtraAttachmentUploadService", "tryGetAttachmentId"),
                    ATTACHMENT_UPLOAD, "requestAttachmentHolder is null!"
                )
                return
            }
            // Marked before any lookup or network call. All later exits reset it or clear it
            // through clearGetAttachmentIdRequest.
            currentGetAttachmentIdRequest = requestAttachmentHolder.requestUUID
            Logger.i(
                Pair.create("ExtraAttachmentUploadService", "tryGetAttachmentId"),
                ATTACHMENT_UPLOAD, "mCurrentGetAttachmentIdRequest : $currentGetAttachmentIdRequest"
            )
            val attachmentId: String? = requestAttachmentHolder.attachmentUUID
            Logger.d(
                Pair.create("ExtraAttachmentUploadService", "tryGetAttachmentId"),
                ATTACHMENT_UPLOAD, "attachmentId = $attachmentId"
            )
            // When the row is missing, the request stays queued and no listener is told; only the
            // marker is reset.
            val attachment: AttachmentUpload? =
                AttachmentUploadProvider.getInstance().getAttachmentUploadById(attachmentId)
            if (attachment == null) {
                Logger.w(
                    Pair.create("ExtraAttachmentUploadService", "tryGetAttachmentId"),
                    ATTACHMENT_UPLOAD,
                    "Could not retrieve attachment in DB with processAttachmentId : $attachmentId"
                )
                currentGetAttachmentIdRequest = null
                return
            }

            try {
                // The size comes from the stored file, not the row, so the AttachmentSize header
                // sent below always matches the bytes on disk.
                val totalAttachmentSize: Long = FileUtils.getStoredFileSize(attachment.filePath)

                // Keeps file_size in the row equal to the disk size. handleUploadedBytes later
                // compares the server's uploaded count with the row's size, so the two must agree.
                // With 10000 bytes on disk and 9000 in the row, the row becomes 10000.
                if (totalAttachmentSize != attachment.attachmentSize) {
                    val dbTotalAttachmentSizeValues = ContentValues()
                    dbTotalAttachmentSizeValues.put("file_size", totalAttachmentSize)
                    AttachmentUploadProvider.getInstance()
                        .updateAttachmentUpload(attachment, dbTotalAttachmentSizeValues)
                }

                // on failure, retry once if a fallback is available
                val netIdRequest = NetIdRequest(totalAttachmentSize, this)
                // Only an IOException triggers a second execute of the same request object, and
                // only when fallback is enabled for the SDK context. Any other exception reaches
                // the outer catch. If both attempts fail, or fallback is off, the result is null
                // and is handled as "no response".
                val result: Any? = try {
                    netIdRequest.execute()
                } catch (e1: IOException) {
                    Logger.e(
                        Pair.create("FallbackHttpRequestWrapper", "doRequest"), e1,
                        "NETWORK|HTTP|FALLBACK", "Error!"
                    )
                    if (AccountManager.isFallbackEnabled(SdkEnvironment.sdkState.context)) {
                        try {
                            netIdRequest.execute()
                        } catch (e2: IOException) {
                            Logger.e(
                                Pair.create("FallbackHttpRequestWrapper", "doRequest"),
                                "NETWORK|HTTP|FALLBACK", e2, "Error!"
                            )
                            null
                        }
                    } else {
                        null
                    }
                }
                // The shape is (response code, body), as built by doAttachmentNetIdRequest. The
                // cast is unchecked, so a wrong shape throws ClassCastException when pair.first is
                // read, and the outer catch handles it.
                @Suppress("UNCHECKED_CAST")
                val pair = result as Pair<Int, String?>?
                val listener: CloudTransferCallback? = requestAttachmentHolder.listener
                if (pair != null) {
                    val responseCode: Int = pair.first
                    // Integer division accepts 200 to 299: 204 / 100 is 2, 302 / 100 is 3, and -1
                    // / 100 is 0.
                    if (responseCode / 100 == 2) {
                        val attachmentNetId: String? = pair.second
                        // The whole response body is used as the net id, so a blank body counts as
                        // a failure even with a 2xx code.
                        if (!StringUtil.isBlank(attachmentNetId)) {
                            Logger.i(
                                Pair.create("ExtraAttachmentUploadService", "tryGetAttachmentId"),
                                ATTACHMENT_UPLOAD,
                                " retrieve NetID : " + attachmentNetId + " for attachment size = " +
                                    attachment.attachmentSize
                            )
                            // save the net id in db
                            attachment.netId = attachmentNetId
                            val dbValues = ContentValues()
                            dbValues.put("net_id", attachmentNetId)

                            // The net id must be in the database before enqueueUpload runs.
                            // processNextUpload reads the net id from the provider, and without it
                            // would send this request straight back to the net-id stage with event
                            // 1001.
                            AttachmentUploadProvider.getInstance().updateAttachmentUpload(attachment, dbValues)
                            // Removes the finished request from the net-id queue and frees the
                            // marker before the upload stage starts.
                            clearGetAttachmentIdRequest(currentGetAttachmentIdRequest)
                            enqueueUpload(requestAttachmentHolder)
                        } else {
                            Logger.w(
                                Pair.create("ExtraAttachmentUploadService", "tryGetAttachmentId"),
                                ATTACHMENT_UPLOAD,
                                " could not retrieve NetID for processUUID : " + attachmentId +
                                    ", empty attachment id mCurrentAttemptNumber: " + attemptNumber
                            )
                            currentGetAttachmentIdRequest = null
                            // After a blank net id, a retry is signalled with event 1002 and a
                            // null holder; the request is still first in the queue.
                            if (shouldRetry(listener, requestAttachmentHolder)) {
                                sendEvent(1002, null)
                            }
                        }
                    } else {
                        Logger.w(
                            Pair.create("ExtraAttachmentUploadService", "tryGetAttachmentId"),
                            ATTACHMENT_UPLOAD,
                            " could not retrieve NetID for processUUID : " + attachmentId +
                                ", response code not success mCurrentAttemptNumber: " + attemptNumber
                        )
                        currentGetAttachmentIdRequest = null
                        // A non-2xx code also goes through shouldRetry. handleGetAttachmentIdError
                        // then posts the same event 1002.
                        if (shouldRetry(listener, requestAttachmentHolder)) {
                            handleGetAttachmentIdError(responseCode, requestAttachmentHolder, pair.second)
                        }
                    }
                } else {
                    Logger.w(
                        Pair.create("ExtraAttachmentUploadService", "tryGetAttachmentId"),
                        ATTACHMENT_UPLOAD,
                        " could not retrieve NetID for processUUID : " + attachmentId +
                            ", no response mCurrentAttemptNumber: " + attemptNumber
                    )
                    currentGetAttachmentIdRequest = null
                    if (shouldRetry(listener, requestAttachmentHolder)) {
                        sendEvent(1002, null)
                    }
                }
            } catch (e: Exception) {
                Logger.e(
                    Pair.create("ExtraAttachmentUploadService", "tryGetAttachmentId"),
                    e,
                    ATTACHMENT_UPLOAD,
                    " could not retrieve netId for process : $attachmentId"
                )
                currentGetAttachmentIdRequest = null
            }
        }
    }

    /**
     * Decides whether another net-id attempt may follow. Trace: counts 0 through 3 return true and
     * go up by one, so four retries are allowed. The fifth failure finds 4 > 3, reports
     * onTransferFinished(0, uuid, false, null) to any listener, removes the request from the
     * net-id queue, resets the counter and returns false.
     */
    fun shouldRetry(
        listener: CloudTransferCallback?,
        requestAttachmentHolder: OperationParams
    ): Boolean {
        if (attemptNumber > 3) {
            if (listener != null) {
                Logger.w(
                    Pair.create("ExtraAttachmentUploadService", "retrySendLogs"),
                    ATTACHMENT_UPLOAD, " max attempt reached dispatch error "
                )
                // This is the only path in the net-id stage that reports failure to the listener.
                listener.onTransferFinished(0, requestAttachmentHolder.requestUUID, false, null)
            }
            // Removing the entry also clears currentGetAttachmentIdRequest when it matches, so the
            // next net-id request can start.
            clearGetAttachmentIdRequest(requestAttachmentHolder.requestUUID)
            attemptNumber = 0
            return false
        } else {
            attemptNumber++
            return true
        }
    }

    /**
     * Removes a request UUID from both the waiting and the running upload maps, and logs when
     * either map lacks it. A blank id returns first, so nothing reaches the maps' key lookup.
     */
    fun clearUploadRequest(id: String?) {
        if (StringUtil.isBlank(id)) {
            Logger.d(
                Pair.create("ExtraAttachmentUploadService", "clearUploadRequest"),
                ATTACHMENT_UPLOAD, "uploadUUID is empty"
            )
            return
        }
        if (uploadRequests.containsKey(id)) {
            Logger.d(
                Pair.create("ExtraAttachmentUploadService", "clearUploadRequest"),
                ATTACHMENT_UPLOAD, "Remove request from queue for uploadUUID = $id"
            )
            uploadRequests.remove(id)
        } else {
            Logger.d(
                Pair.create("ExtraAttachmentUploadService", "clearUploadRequest"),
                ATTACHMENT_UPLOAD, "Current request not found in queue for uploadUUID=$id"
            )
        }

        // Both maps are checked because a request moves from waiting to running in
        // processNextUpload, and callers can clear at either stage.
        if (runningRequests.containsKey(id)) {
            Logger.d(
                Pair.create("ExtraAttachmentUploadService", "clearUploadRequest"),
                ATTACHMENT_UPLOAD, "Remove request from queue for uploadUUID = $id"
            )
            runningRequests.remove(id)
        } else {
            Logger.d(
                Pair.create("ExtraAttachmentUploadService", "clearUploadRequest"),
                ATTACHMENT_UPLOAD, "Current request not found in queue for uploadUUID=$id"
            )
        }
    }

    /**
     * Removes a request from the net-id queue and releases the in-flight marker only when it names
     * the same request. Clearing some other id leaves the current attempt marked.
     */
    fun clearGetAttachmentIdRequest(id: String?) {
        if (StringUtil.isBlank(id)) {
            Logger.d(
                Pair.create("ExtraAttachmentUploadService", "clearGetAttachmentIdRequest"),
                ATTACHMENT_UPLOAD, "uploadUUID is empty"
            )
            return
        }
        if (getAttachmentIdRequests.containsKey(id)) {
            Logger.d(
                Pair.create("ExtraAttachmentUploadService", "clearGetAttachmentIdRequest"),
                ATTACHMENT_UPLOAD, "Remove Current request from queue for uploadUUID : $id"
            )
            getAttachmentIdRequests.remove(id)
        } else {
            Logger.d(
                Pair.create("ExtraAttachmentUploadService", "clearGetAttachmentIdRequest"),
                ATTACHMENT_UPLOAD, "Current request not found in queue for uploadUUID : $id"
            )
        }
        if (!StringUtil.isBlank(currentGetAttachmentIdRequest)) {
            if (currentGetAttachmentIdRequest == id) {
                currentGetAttachmentIdRequest = null
            }
        }
    }

    /**
     * Resume check for a retryable upload, posted with event 1003. It expects an OperationParams;
     * any other type throws ClassCastException. It asks the server how many bytes it already
     * holds. It then restarts the upload from that offset, or records the attachment as complete
     * when the server holds at least the full size.
     */
    fun handleUploadedBytes(msg: Any?) {
        if (msg == null) {
            return
        }
        val requestAttachmentHolder: OperationParams = msg as OperationParams
        val attachmentId: String? = requestAttachmentHolder.attachmentUUID
        Logger.d(
            Pair.create("ExtraAttachmentUploadService", "handleAttachmentUploadedByte"),
            ATTACHMENT_UPLOAD, "attachmentId = $attachmentId"
        )
        val attachment: AttachmentUpload? =
            AttachmentUploadProvider.getInstance().getAttachmentUploadById(attachmentId)
        if (attachment == null) {
            Logger.w(
                Pair.create("ExtraAttachmentUploadService", "handleAttachmentUploadedByte"),
                ATTACHMENT_UPLOAD, "attachment is null for attachmentId = $attachmentId"
            )
            return
        }
        val attachmentNetId: String? = attachment.netId
        if (StringUtil.isBlank(attachmentNetId)) {
            Logger.d(
                Pair.create("ExtraAttachmentUploadService", "handleAttachmentUploadedByte"),
                ATTACHMENT_UPLOAD, "attachmentNetId is null"
            )
            return
        }
        val uploadUUID: String? = requestAttachmentHolder.requestUUID
        // Skips the check when the upload library already lists this UUID, so the same file is
        // never started twice.
        if (isUploadInQueue(uploadUUID)) {
            Logger.w(
                Pair.create("ExtraAttachmentUploadService", "handleAttachmentUploadedByte"),
                ATTACHMENT_UPLOAD, "UploadUUID : " + uploadUUID + " already in the queue!"
            )
            return
        }

        Logger.d(
            Pair.create("ExtraAttachmentUploadService", "handleAttachmentUploadedByte"),
            ATTACHMENT_UPLOAD, "attachmentNetId : $attachmentNetId"
        )

        // on failure, retry once if a fallback is available
        val uploadedSizeRequest = LogUploadedSizeRequest(this, attachmentId)
        // Same one-extra-try-on-IOException pattern as the net-id stage. There is no outer catch
        // here, so other exceptions go up to the caller.
        val result: Any? = try {
            uploadedSizeRequest.execute()
        } catch (e1: IOException) {
            Logger.e(
                Pair.create("FallbackHttpRequestWrapper", "doRequest"), e1,
                "NETWORK|HTTP|FALLBACK", "Error!"
            )
            if (AccountManager.isFallbackEnabled(SdkEnvironment.sdkState.context)) {
                try {
                    uploadedSizeRequest.execute()
                } catch (e2: IOException) {
                    Logger.e(
                        Pair.create("FallbackHttpRequestWrapper", "doRequest"),
                        "NETWORK|HTTP|FALLBACK", e2, "Error!"
                    )
                    null
                }
            } else {
                null
            }
        }
        // The shape is ((response code, body), uploaded bytes), as returned by
        // requestUploadedSize.
        @Suppress("UNCHECKED_CAST")
        val pair = result as Pair<Pair<Int, String?>, Int>?
        if (pair != null) {
            val responseCode: Int = pair.first.first
            val body: String? = pair.first.second
            val uploadedBytes: Int = pair.second
            Logger.d(
                Pair.create("ExtraAttachmentUploadService", "handleAttachmentUploadedByte"),
                ATTACHMENT_UPLOAD, "[responseCode = $responseCode, uploadedBytes = $uploadedBytes]"
            )
            if (responseCode / 100 == 2) {
                val totalAttachmentSize: Long = attachment.attachmentSize
                Logger.d(
                    Pair.create("ExtraAttachmentUploadService", "handleAttachmentUploadedByte"),
                    ATTACHMENT_UPLOAD, "totalAttachmentSize = $totalAttachmentSize"
                )
                // Worked case: with 4096 bytes on the server and a size of 10000, the upload
                // restarts at offset 4096, and startUploading sends Content-Length 5904 if the
                // file has not changed. maxOf keeps a negative count from becoming a negative
                // offset.
                if (uploadedBytes.toLong() < totalAttachmentSize) {
                    // incomplete, request to upload the remaining bytes
                    // with the range in headers.
                    Logger.d(
                        Pair.create("ExtraAttachmentUploadService", "handleAttachmentUploadedByte"),
                        ATTACHMENT_UPLOAD,
                        "incomplete (" + uploadedBytes + "/" + totalAttachmentSize + " bytes), netId : " +
                            attachment.netId + ", attachment Size" + totalAttachmentSize
                    )
                    // The holder stays in runningRequests from processNextUpload. startUploading
                    // looks it up by attachment.requestId, so that must equal the holder's
                    // requestUUID for the listener to be notified.
                    startUploading(
                        requestAttachmentHolder.retryable,
                        maxOf(uploadedBytes, 0).toLong(),
                        attachment
                    )
                } else {
                    // attachment already uploaded.
                    Logger.d(
                        Pair.create("ExtraAttachmentUploadService", "handleAttachmentUploadedByte"),
                        ATTACHMENT_UPLOAD, "Attachment already uploaded, holder.uploadUUID : $uploadUUID"
                    )
                    val dbValues = ContentValues()
                    // Writes the same status value that AttachmentStatusTask receives in
                    // handleCompleted's already-uploaded branch.
                    dbValues.put("status", 5)

                    AttachmentUploadProvider.getInstance().updateAttachmentUpload(attachment, dbValues)
                    val listener: CloudTransferCallback? = requestAttachmentHolder.listener
                    if (listener != null) {
                        // The completion callback runs on TaskExecutor, not on the calling thread.
                        TaskExecutor.execute(
                            TransferCompleteRunnable(
                                listener,
                                requestAttachmentHolder,
                                totalAttachmentSize
                            )
                        )
                    }
                    // Removes the finished request from runningRequests before the next waiting
                    // upload is taken.
                    clearUploadRequest(uploadUUID)
                    processNextUpload()
                }
            } else {
                Logger.d(
                    Pair.create("ExtraAttachmentUploadService", "handleAttachmentUploadedByte"),
                    ATTACHMENT_UPLOAD, "HTTP response not OK"
                )
                Logger.w(
                    Pair.create("ExtraAttachmentUploadService", "handleGetAttachmentUploadedBytesError"),
                    ATTACHMENT_UPLOAD, "HTTP response [Code : $responseCode ]"
                )
                Logger.w(
                    Pair.create("ExtraAttachmentUploadService", "handleGetAttachmentUploadedBytesError"),
                    ATTACHMENT_UPLOAD, "HTTP response [Body : $body ]"
                )
                // On any non-2xx reply, the request is left in runningRequests and the listener is
                // not called; every code moves on to the next upload.
                when (responseCode) {
                    403 -> processNextUpload()
                    404 -> {
                        val attachmentDemoMode: AttachmentUpload? =
                            AttachmentUploadProvider.getInstance()
                                .getAttachmentUploadById(attachmentId)
                        if (attachmentDemoMode != null) {
                            // clear the stored net id
                            val values = ContentValues()
                            // Clearing net_id means that if this attachment is queued again,
                            // processNextUpload finds a blank net id and routes it to the net-id
                            // stage.
                            values.putNull("net_id")
                            AttachmentUploadProvider.getInstance().updateAttachmentUpload(attachmentDemoMode, values)
                        }
                        processNextUpload()
                    }
                    405 -> processNextUpload()
                    else -> processNextUpload()
                }
            }
        } else {
            // When both attempts fail, or fallback is off, nothing else happens: the holder stays
            // running and no next upload is started.
            Logger.d(
                Pair.create("ExtraAttachmentUploadService", "handleAttachmentUploadedByte"),
                ATTACHMENT_UPLOAD, "pair is null"
            )
        }
    }

    /**
     * Synchronized so two callers cannot poll the same entry or interleave map updates. It moves
     * one waiting upload to runningRequests and then chooses a path. With a net id, a retryable
     * request posts event 1003 and any other starts from offset 0. Without a net id, the request
     * is withdrawn and posted with event 1001.
     */
    @Synchronized
    fun processNextUpload() {
        if (uploadRequests.isEmpty()) {
            Logger.d(
                Pair.create("ExtraAttachmentUploadService", "tryNextUpload"),
                ATTACHMENT_UPLOAD, "No more upload request to send"
            )
        } else {
            val requestAttachmentHolder: OperationParams? =
                uploadRequests.pollLastEntry().value
            if (requestAttachmentHolder == null) {
                Logger.e(
                    Pair.create("ExtraAttachmentUploadService", "tryNextUpload"),
                    ATTACHMENT_UPLOAD, "requestAttachmentHolder is null!"
                )
                return
            }
            // Registered as running before any check, so an early return after this point (missing
            // row, already queued in the library) leaves it there.
            runningRequests.put(requestAttachmentHolder.requestUUID, requestAttachmentHolder)

            Logger.i(
                Pair.create("ExtraAttachmentUploadService", "tryNextUpload"),
                ATTACHMENT_UPLOAD, "uploadUUID = " + requestAttachmentHolder.requestUUID
            )
            val attachmentId: String? = requestAttachmentHolder.attachmentUUID
            Logger.d(
                Pair.create("ExtraAttachmentUploadService", "tryNextUpload"),
                ATTACHMENT_UPLOAD, "attachmentId = $attachmentId"
            )

            val attachment: AttachmentUpload? =
                AttachmentUploadProvider.getInstance().getAttachmentUploadById(attachmentId)
            if (attachment == null) {
                Logger.e(
                    Pair.create("ExtraAttachmentUploadService", "tryNextUpload"),
                    ATTACHMENT_UPLOAD, "attachment is ull for attachmentUploadId = $attachmentId"
                )
                return
            }
            val attachmentNetId: String? = attachment.netId
            if (!StringUtil.isBlank(attachmentNetId)) {
                Logger.d(
                    Pair.create("ExtraAttachmentUploadService", "tryNextUpload"),
                    ATTACHMENT_UPLOAD,
                    " netID for attachment with uploadUUID : " + requestAttachmentHolder.requestUUID + " exist"
                )
                // Skip if the upload service already handles this upload.
                if (isUploadInQueue(requestAttachmentHolder.requestUUID)) {
                    Logger.w(
                        Pair.create("ExtraAttachmentUploadService", "tryNextUpload"),
                        ATTACHMENT_UPLOAD,
                        "UploadUUID : " + requestAttachmentHolder.requestUUID + " already in the queue!"
                    )
                    return
                }

                if (requestAttachmentHolder.retryable) {
                    Logger.i(
                        Pair.create("ExtraAttachmentUploadService", "tryNextUpload"),
                        ATTACHMENT_UPLOAD,
                        "Current attachment with [NetId : " + attachmentNetId + ", uploadUUID : " + requestAttachmentHolder.requestUUID + "] is in retry mode, retrieve uploaded bytes from server."
                    )
                    // A retryable request first checks how many bytes the server has, through
                    // handleUploadedBytes, instead of sending from the start.
                    sendEvent(1003, requestAttachmentHolder)
                } else {
                    Logger.i(
                        Pair.create("ExtraAttachmentUploadService", "tryNextUpload"),
                        ATTACHMENT_UPLOAD,
                        "Start uploading current attachment with [NetId : " + attachmentNetId + ", uploadUUID : " + requestAttachmentHolder.requestUUID + "]"
                    )
                    startUploading(requestAttachmentHolder.retryable, 0L, attachment)
                }
            } else {
                Logger.w(
                    Pair.create("ExtraAttachmentUploadService", "tryNextUpload"),
                    ATTACHMENT_UPLOAD,
                    " NetID for attachment with uploadUUID : " + requestAttachmentHolder.requestUUID + " does not exist, add to get attachment id request queue"
                )
                // Removes the holder just added to runningRequests, so it sits only in the net-id
                // stage until a net id arrives.
                clearUploadRequest(requestAttachmentHolder.requestUUID)
                // The holder goes with event 1001; handleGetAttachmentId accepts such a holder and
                // adds it to the net-id queue.
                sendEvent(1001, requestAttachmentHolder)
            }
        }
    }

    /**
     * Starts a binary PUT of the stored file from byte offset range. Content-Length is the disk
     * size minus range; for example, 10000 bytes from offset 0 sends 10000. The library operation
     * id is attachment.requestId, so its callbacks find the holder in runningRequests by that
     * UUID. After starting, the listener is notified through NotifyRunnable; any of the four
     * caught exceptions abandons the upload.
     */
    fun startUploading(isRetry: Boolean, range: Long, attachment: AttachmentUpload) {
        val uploadUUID: String? = attachment.requestId
        if (isUploadInQueue(uploadUUID)) {
            Logger.w(
                Pair.create("ExtraAttachmentUploadService", "startUploading"), ATTACHMENT_UPLOAD,
                "UploadUUID : $uploadUUID already in the queue!"
            )
            return
        }
        Logger.i(
            Pair.create("ExtraAttachmentUploadService", "startUploading"), ATTACHMENT_UPLOAD,
            "Star uploading attachment with uploadUUID : $uploadUUID"
        )
        try {
            // Both size values come from disk at call time, not from the database row.
            val attachmentSize: Long = FileUtils.getStoredFileSize(attachment.filePath)
            val fileSize: Long = attachmentSize
            val contentLength: Long = fileSize - range
            Logger.d(
                Pair.create("ExtraAttachmentUploadService", "startUploading"), ATTACHMENT_UPLOAD,
                "[netId = " + attachment.netId + " attachmentSize = " + attachmentSize + ", fileSize : " + fileSize + ", range : " + range + ", Content-Length : " + contentLength + ", isRetry : " + isRetry + "]"
            )
            val sdkState: CoreConfig = SdkEnvironment.sdkState
            val context: Context = sdkState.context
            // Fixed-length streaming with an explicit Content-Length requires the header to equal
            // the bytes actually sent after the range offset. Successful files are kept on disk,
            // and the library may retry up to 3 times before reporting an error.
            BinaryUploadRequest(
                context,
                uploadUUID, SecureFileStorage(), LogUploadUrlSource(attachment)
            )
                .addHeader("Content-Type", FileUtils.getMimeType(attachment.filePath))
                .addHeader("Content-Length", "$contentLength").setRange(range).setMethod("PUT")
                .setFileToUpload(sdkState.context, attachment.filePath)
                .setAutoDeleteSuccessfullyCompletedFiles(false).setUsesFixedLengthStreamingMode(true)
                .setMaxRetries(3).setDelegate(statusDelegate).setFileSize(attachmentSize)
                .startOperation(attachment.id.toLong())
            val requestAttachmentHolder: OperationParams? = runningRequests[uploadUUID]

            if (requestAttachmentHolder != null) {
                val listener: CloudTransferCallback? = requestAttachmentHolder.listener
                if (listener != null) {
                    TaskExecutor.execute(NotifyRunnable(2, requestAttachmentHolder, uploadUUID))
                }
            }
            // Only the exception paths below go on to abandonUpload.
            return
        } catch (e: FileNotFoundException) {
            Logger.e(
                Pair.create("ExtraAttachmentUploadService", "startUploading"), e,
                ATTACHMENT_UPLOAD, " an error occurred while uploading process"
            )
            abandonUpload(uploadUUID)
        } catch (e: MalformedURLException) {
            Logger.e(
                Pair.create("ExtraAttachmentUploadService", "startUploading"), e,
                ATTACHMENT_UPLOAD, " an error occurred while uploading process"
            )
            abandonUpload(uploadUUID)
        } catch (e: IllegalArgumentException) {
            Logger.e(
                Pair.create("ExtraAttachmentUploadService", "startUploading"), e,
                ATTACHMENT_UPLOAD, " Missing some arguments"
            )
            abandonUpload(uploadUUID)
        } catch (e: SecurityException) {
            Logger.e(
                Pair.create("ExtraAttachmentUploadService", "startUploading"), e,
                ATTACHMENT_UPLOAD, " Security exception"
            )
            abandonUpload(uploadUUID)
        }
    }

    /** A start that failed tells the listener, drops the request and starts the next upload. */
    private fun abandonUpload(uploadUUID: String?) {
        // The listener must be found before clearUploadRequest removes the holder. The let keeps a
        // null UUID from reaching the skip-list map, which rejects null keys.
        uploadUUID?.let { runningRequests[it] }?.listener?.onTransferFinished(0, uploadUUID, false, null)
        clearUploadRequest(uploadUUID)
        processNextUpload()
    }

    /**
     * Reads the server's count of already-uploaded bytes from the Content-Length of a request sent
     * with no extra headers. It returns ((response code, body), count), with the body decoded as
     * UTF-8 or null when there is none. An IOException goes back to handleUploadedBytes, which may
     * try once more.
     */
    @Throws(IOException::class)
    fun requestUploadedSize(
        httpConnection: HttpUploadConnection
    ): Pair<Pair<Int, String?>, Int> {
        httpConnection.setHeaders(null, false, 0L)
        val responseCode: Int = httpConnection.serverResponseCode
        // A missing Content-Length gives -1, and handleUploadedBytes treats that as fewer bytes
        // than the file, which resumes from offset 0.
        val contentLength: Int = httpConnection.getContentLength()
        val bytes: ByteArray? = httpConnection.serverResponseBody
        Logger.d(
            Pair.create("ExtraAttachmentUploadService", "doAttachmentUploadedSizeRequest"),
            ATTACHMENT_UPLOAD,
            "attachment uploaded received size [responseCode : $responseCode, contentLength : $contentLength]"
        )
        var body: String? = null
        if (bytes != null) {
            body = String(bytes, StandardCharsets.UTF_8)
            Logger.d(
                Pair.create("ExtraAttachmentUploadService", "doAttachmentUploadedSizeRequest"),
                ATTACHMENT_UPLOAD, "bytes != null"
            )
        }
        Logger.d(
            Pair.create("ExtraAttachmentUploadService", "doAttachmentUploadedSizeRequest"),
            ATTACHMENT_UPLOAD, "[contentLength : $contentLength, responseCode : $responseCode]"
        )
        // (response code, body), content length
        return Pair.create(
            Pair.create(
                responseCode,
                body
            ), contentLength
        )
    }

    /**
     * Asks the server for a net id, sending the file size as a decimal AttachmentSize header;
     * 10000 bytes is sent as "10000". It returns (response code, UTF-8 body or null), and
     * processNextAttachmentId stores the body as the net id on a 2xx reply. An IOException goes up
     * to the caller.
     */
    @Throws(IOException::class)
    fun doAttachmentNetIdRequest(
        httpConnection: HttpUploadConnection,
        totalFileSize: Long
    ): Pair<Int, String?> {
        val requestHeaders: MutableList<NameValue> = mutableListOf(
            NameValue(
                "AttachmentSize",
                totalFileSize.toString()
            )
        )
        httpConnection.setHeaders(requestHeaders, false, 0L)
        val responseCode: Int = httpConnection.serverResponseCode
        val bytes: ByteArray? = httpConnection.serverResponseBody
        var body: String? = null
        if (bytes != null) {
            body = String(bytes, StandardCharsets.UTF_8)
        }
        Logger.d(
            Pair.create("ExtraAttachmentUploadService", "doAttachmentNetIdRequest"),
            ATTACHMENT_UPLOAD,
            "[responseCode : $responseCode"
        )
        // netID
        return Pair.create(responseCode, body)
    }

    /**
     * On cancel, a registered holder's listener gets a failed finish. The UUID is then dropped
     * from the net-id queue and both upload maps before the next waiting upload starts. The
     * listener is looked up before clearing because clearing removes the holder.
     */
    override fun handleCancelled(info: OperationInfo) {
        Logger.d(
            Pair.create("ExtraAttachmentUploadService", "onCancelledTask"),
            ATTACHMENT_UPLOAD, "Cancel upload with uploadId : " + info.operationId
        )
        val holder: OperationParams? = runningRequests[info.operationId]
        if (holder != null) {
            val listener: CloudTransferCallback? = holder.listener
            if (listener != null) {
                listener.onTransferFinished(0, info.operationId, false, null)
            }
        }
        clearGetAttachmentIdRequest(info.operationId)
        clearUploadRequest(info.operationId)
        processNextUpload()
    }

    /**
     * Removes the holder from runningRequests, registers the network receiver for this component
     * and reports a failed finish with code 0. It leaves uploadRequests as is and, unlike cancel
     * and completion, does not start the next upload here.
     */
    override fun handleError(info: OperationInfo, exception: Exception) {
        Logger.e(
            Pair.create("ExtraAttachmentUploadService", "onErrorTask"), exception,
            ATTACHMENT_UPLOAD, "UploadUUID : " + info.operationId
        )
        val holder: OperationParams? = runningRequests.remove(info.operationId)

        if (holder != null) {
            NetworkManager.getInstance()
                .registerNetworkReceiver(NetworkComponent.ExtraAttachmentUpload)
            val listener: CloudTransferCallback? = holder.listener
            if (listener != null) {
                Logger.d(
                    Pair.create("ExtraAttachmentUploadService", "onErrorTask"),
                    ATTACHMENT_UPLOAD, "holder.attachmentId = " + holder.requestUUID
                )
                listener.onTransferFinished(0, holder.requestUUID, false, null)
            }
        }
    }

    /**
     * Handles the library's final HTTP reply. The holder is removed from runningRequests first, so
     * every branch below works on a holder that is no longer running. 2xx replies are passed on to
     * status work run on the IO dispatcher; other codes are split by value, and almost all of them
     * end by starting the next waiting upload.
     */
    override fun handleCompleted(info: OperationInfo, response: ServerResponse) {
        val serverResponse: ByteArray? = response.body
        val serverCode: Int = response.httpCode
        val totalBytes: Long = info.totalBytes
        var serverStringResponse: String? = null
        if (serverResponse != null) {
            serverStringResponse = String(serverResponse, StandardCharsets.UTF_8)
        }
        Logger.d(
            Pair.create("ExtraAttachmentUploadService", "onCompletedTask"),
            ATTACHMENT_UPLOAD,
            StringBuilder("Attachment upload completed [responseCode : ").append(serverCode)
                .append(",UploadUUID : ").append(info.operationId)
                .append(", TotalBytes : ").append(totalBytes)
                .append(", UploadedBytes : ").append(info.completedBytes).append("]").toString()
        )
        val requestAttachmentHolder: OperationParams? =
            runningRequests.remove(info.operationId)
        if (requestAttachmentHolder != null) {
            Logger.i(
                Pair.create("ExtraAttachmentUploadService", "onCompletedTask"),
                ATTACHMENT_UPLOAD, "holder not null, attachmentId : " + requestAttachmentHolder.attachmentUUID
            )
        }

        // A 2xx reply without a holder falls through to the error branches below, and is handled
        // by the final else.
        if (requestAttachmentHolder != null && serverCode / 100 == 2) {
            val localAttachmentId: String? = requestAttachmentHolder.attachmentUUID
            // For uploading a contact's profile picture.
            Logger.d(
                Pair.create("ExtraAttachmentUploadService", "onCompletedTask"),
                ATTACHMENT_UPLOAD, "localAttachmentId : $localAttachmentId"
            )
            // A blank attachment UUID marks the profile-picture case. The listener's
            // onTransferStarted receives the total bytes, the request is cleared, and the next
            // upload is not started here.
            if (StringUtil.isBlank(localAttachmentId)) {
                Logger.d(
                    Pair.create("ExtraAttachmentUploadService", "onCompletedTask"),
                    ATTACHMENT_UPLOAD, "LocalAttachmentId is null then callback is For Upload Profile Picture "
                )

                val attachmentUUID: String? = requestAttachmentHolder.requestUUID
                val listener: CloudTransferCallback? = requestAttachmentHolder.listener
                if (listener != null) {
                    listener.onTransferStarted(totalBytes, attachmentUUID)
                }
                clearUploadRequest(attachmentUUID)
                return
            }

            val statusTask = AttachmentStatusTask(6, requestAttachmentHolder)
            val sessionManager = ExtraUploadStatusCallback(this, requestAttachmentHolder, totalBytes, 1)
            // The status task and callback run through MainThreadCallbackWorker on the IO
            // dispatcher of the application scope. This method returns without calling
            // processNextUpload; the callback gets this service instance.
            SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) { MainThreadCallbackWorker(11, sessionManager, statusTask).invoke(null) }

            return
        }

        // error
        Logger.d(
            Pair.create("ExtraAttachmentUploadService", "handleUploadAttachmentError"),
            ATTACHMENT_UPLOAD,
            "HTTP response [Code : " + serverCode + ", totalBytes : " + totalBytes + "]"
        )

        // This branch runs when the HTTP code equals the inherited maxConcurrentOperations value.
        // A profile-picture holder gets onTransferFinished with true as its third argument, unlike
        // the false used elsewhere. Other holders get the error task and status task. The next
        // upload then starts in every case except the profile-picture return.
        if (serverCode == AttachmentCloudService.maxConcurrentOperations) {
            if (requestAttachmentHolder != null) {
                val localAttachmentId: String? = requestAttachmentHolder.attachmentUUID
                Logger.d(
                    Pair.create("ExtraAttachmentUploadService", "handleUploadAttachmentError"),
                    ATTACHMENT_UPLOAD, "localAttachmentId : $localAttachmentId"
                )
                if (StringUtil.isBlank(localAttachmentId)) {
                    Logger.d(
                        Pair.create("ExtraAttachmentUploadService", "onCompletedTask"),
                        ATTACHMENT_UPLOAD, "LocalAttachmentId is null then callback is For Upload Profile Picture "
                    )

                    val attachmentUUID: String? = requestAttachmentHolder.requestUUID
                    val listener: CloudTransferCallback? = requestAttachmentHolder.listener
                    if (listener != null) {
                        Logger.d(
                            Pair.create("ExtraAttachmentUploadService", "onErrorTask"),
                            ATTACHMENT_UPLOAD, "holder.attachmentId = $attachmentUUID"
                        )
                        listener.onTransferFinished(serverCode, attachmentUUID, true, serverStringResponse)
                    }
                    clearUploadRequest(attachmentUUID)
                    return
                }

                val statusTask = AttachmentStatusTask(7, requestAttachmentHolder)
                val errorTask = UploadErrorTask(
                    this, requestAttachmentHolder, serverCode,
                    serverStringResponse, 2
                )

                SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) { MainThreadCallbackWorker(10, errorTask, statusTask).invoke(null) }
            }
            processNextUpload()

        } else if (serverCode == HttpURLConnection.HTTP_BAD_REQUEST) {
            if (requestAttachmentHolder != null) {
                val listener: CloudTransferCallback? = requestAttachmentHolder.listener
                if (listener != null) {
                    listener.onTransferFinished(
                        serverCode, requestAttachmentHolder.requestUUID, false,
                        serverStringResponse
                    )
                }
            }
            processNextUpload()
        } else if (serverCode == HttpURLConnection.HTTP_FORBIDDEN) {
            if (requestAttachmentHolder == null) {
                Logger.w(
                    Pair.create("ExtraAttachmentUploadService", "handleUploadAttachmentError"),
                    ATTACHMENT_UPLOAD, "RequestHolder is null"
                )
                processNextUpload()
                return
            }
            var errorCode: String? = null
            // Despite its name, serverErrorResponse is true when the body is blank, and then the
            // JSON parsing is skipped.
            val serverErrorResponse: Boolean = StringUtil.isBlank(serverStringResponse)
            val listener: CloudTransferCallback? = requestAttachmentHolder.listener
            val attachmentId: String? = requestAttachmentHolder.requestUUID
            if (!serverErrorResponse) {
                try {
                    // org.json's optString returns an empty string when "error" is missing, so
                    // such a body takes the plain failure path.
                    errorCode = JSONObject(serverStringResponse).optString("error")
                    // The server reports an existing copy: it is treated as success, with status 5
                    // and the same callback type as a 2xx reply, given 0 instead of 1.
                    if (!StringUtil.isBlank(errorCode) && errorCode == "MSG_ATTACHMENT_ALREADY_UPLOADED") {
                        Logger.d(
                            Pair.create("ExtraAttachmentUploadService", "handleUploadAttachmentError"),
                            ATTACHMENT_UPLOAD, "localAttachmentId : " + requestAttachmentHolder.attachmentUUID
                        )
                        val statusTask = AttachmentStatusTask(5, requestAttachmentHolder)
                        val sessionManager = ExtraUploadStatusCallback(
                            this,
                            requestAttachmentHolder, totalBytes, 0
                        )

                        SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) { MainThreadCallbackWorker(11, sessionManager, statusTask).invoke(null) }
                    } else if (listener != null) {
                        Logger.d(
                            Pair.create("ExtraAttachmentUploadService", "handleUploadAttachmentError"),
                            ATTACHMENT_UPLOAD, "holder.attachmentId = $attachmentId"
                        )
                        listener.onTransferFinished(
                            serverCode, attachmentId, false, serverStringResponse
                        )
                    }
                } catch (je: JSONException) {
                    Logger.w(
                        Pair.create("ExtraAttachmentUploadService", "handleUploadAttachmentError"),
                        ATTACHMENT_UPLOAD, "An error occured while parsing JSON", je
                    )
                    if (listener != null) {
                        listener.onTransferFinished(serverCode, attachmentId, false, serverStringResponse)
                    }
                }
            } else if (listener != null) {
                Logger.d(
                    Pair.create("ExtraAttachmentUploadService", "handleUploadAttachmentError"),
                    ATTACHMENT_UPLOAD, "holder.attachmentId = $attachmentId"
                )
                listener.onTransferFinished(serverCode, attachmentId, false, serverStringResponse)
            }
            processNextUpload()
        } else if (serverCode == HttpURLConnection.HTTP_NOT_FOUND) {
            if (requestAttachmentHolder == null) {
                processNextUpload()
                return
            }

            val holderTask = AttachmentLookupCallable(1, requestAttachmentHolder, serverStringResponse)
            val serviceCallback: (Any?) -> Unit = { processNextUpload() }

            SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) { MainThreadCallbackWorker(11, serviceCallback, holderTask).invoke(null) }
        } else if (serverCode == HttpURLConnection.HTTP_BAD_METHOD) {
            processNextUpload()
        } else if ((serverCode == HttpURLConnection.HTTP_INTERNAL_ERROR)
            || serverCode == 429
        ) {
            processNextUpload()
        } else {
            processNextUpload()
        }
    }

    /**
     * Forwards the library's completed and total byte counts to the listener of a running holder.
     * The holder is only read, not removed, so later callbacks still find it.
     */
    override fun handleProgress(info: OperationInfo) {
        Logger.d(
            Pair.create("ExtraAttachmentUploadService", "onProgressTask"),
            ATTACHMENT_UPLOAD, "uploadUUID : " + info.operationId
        )
        val holder: OperationParams? = runningRequests[info.operationId]
        if (holder != null) {
            Logger.d(
                Pair.create("ExtraAttachmentUploadService", "onProgressTask"),
                ATTACHMENT_UPLOAD,
                "UploadedBytes : " + info.completedBytes + ", TotalBytes : " + info.totalBytes
            )
            val listener: CloudTransferCallback? = holder.listener
            if (listener != null) {
                Logger.d(
                    Pair.create("ExtraAttachmentUploadService", "onProgressTask"),
                    ATTACHMENT_UPLOAD, "onProgress "
                )
                listener.onTransferProgress(info.completedBytes, info.totalBytes, holder.requestUUID)
            }
        }
    }

    /**
     * Wraps an event code and an optional holder in a pooled Message and posts it to
     * uploadTaskHandler. The boolean that sendMessage returns is only logged; a message that was
     * not queued is not retried.
     */
    fun sendEvent(what: Int, holder: OperationParams?) {
        val msg: Message = Message.obtain()
        msg.what = what
        msg.obj = holder
        val result: Boolean = uploadTaskHandler.sendMessage(msg)
        Logger.d(
            Pair.create("ExtraAttachmentUploadService", "sendEvent"),
            ATTACHMENT_UPLOAD, "End processing send event " + what + " via UploadTaskHandler => result = " + result
        )
    }

    /**
     * Every response code, listed or not, leads to event 1002 with a null holder. The code and
     * body are only logged, and the failed request stays first in the net-id queue.
     */
    fun handleGetAttachmentIdError(
        responseCode: Int,
        holder: OperationParams,
        message: String?
    ) {
        Logger.d(
            Pair.create("ExtraAttachmentUploadService", "handleGetAttachmentIdError"),
            ATTACHMENT_UPLOAD, "RequestProcessAttachmentId : HTTP response [Code : $responseCode ]"
        )
        Logger.d(
            Pair.create("ExtraAttachmentUploadService", "handleGetAttachmentIdError"),
            ATTACHMENT_UPLOAD,
            "Response [body : $message for the request $holder]"
        )
        if (responseCode != 400 && responseCode != 403 && responseCode != 405 &&
            responseCode != 429 && responseCode != 500
        ) {
            sendEvent(1002, null)
        } else {
            sendEvent(1002, null)
        }
    }

    /**
     * Adds a request to the waiting uploads, or replaces an existing one only when its retryable
     * flag differs. For example, a queued non-retryable request is replaced by a retryable one
     * with the same UUID. processNextUpload runs in every case except a blank UUID, so a duplicate
     * still triggers a pass.
     */
    fun enqueueUpload(holder: OperationParams) {
        val uploadUUID: String? = holder.requestUUID
        if (StringUtil.isBlank(uploadUUID)) {
            Logger.w(
                Pair.create("ExtraAttachmentUploadService", "doUpload"),
                ATTACHMENT_UPLOAD, "uploadUUID is empty"
            )
            return
        }
        if (!uploadRequests.containsKey(uploadUUID)) {
            uploadRequests[uploadUUID] = holder
        } else {
            // replace the request when its retry mode changed
            val existingRequest: OperationParams? = uploadRequests[uploadUUID]
            if (existingRequest != null && existingRequest.retryable != holder.retryable) {
                uploadRequests[uploadUUID] = holder
                Logger.d(
                    Pair.create("ExtraAttachmentUploadService", "doUpload"),
                    ATTACHMENT_UPLOAD,
                    "handleUpload: replace existing request with uploadUUID : $uploadUUID"
                )
            } else {
                Logger.d(
                    Pair.create("ExtraAttachmentUploadService", "doUpload"),
                    ATTACHMENT_UPLOAD,
                    "handleUpload: request upload already here uploadUUID : $uploadUUID"
                )
            }
        }
        processNextUpload()
    }

    /**
     * Adds a holder to the net-id queue and then runs processNextAttachmentId, which returns at
     * once if another request is in flight. A UUID already queued is only logged and does not
     * trigger a pass. A blank UUID is rejected before it reaches the skip-list map.
     */
    fun handleGetAttachmentId(msg: Any?) {
        if (msg == null) {
            return
        }
        val holder: OperationParams = msg as OperationParams
        val uploadUUID: String? = holder.requestUUID
        if (StringUtil.isBlank(uploadUUID)) {
            Logger.w(
                Pair.create("ExtraAttachmentUploadService", "handleGetAttachmentId"),
                ATTACHMENT_UPLOAD, "upload id is empty"
            )
            return
        }
        Logger.i(
            Pair.create("ExtraAttachmentUploadService", "handleGetAttachmentId"), ATTACHMENT_UPLOAD,
            "uploadUUID : $uploadUUID"
        )
        if (!getAttachmentIdRequests.containsKey(uploadUUID)) {
            Logger.i(
                Pair.create("ExtraAttachmentUploadService", "handleGetAttachmentId"),
                ATTACHMENT_UPLOAD, "Try to get attachment Net Id "
            )
            getAttachmentIdRequests.put(uploadUUID, holder)
            processNextAttachmentId()
        } else {
            Logger.i(
                Pair.create("ExtraAttachmentUploadService", "handleGetAttachmentId"),
                ATTACHMENT_UPLOAD,
                "Request get attachmentId already in the queue, uploadUUID : $uploadUUID"
            )
        }
    }

    /**
     * Holds the log category, the single shared instance and the library queue check used by every
     * upload path.
     */
    companion object {
        private const val ATTACHMENT_UPLOAD = "ATTACHMENT|ATTACHMENT_UPLOAD"

        /**
         * Built when the class is first used; its init starts the background thread at that
         * moment.
         */
        @JvmField
        val instance: ExtraAttachmentUploadService = ExtraAttachmentUploadService()

        /**
         * Reports whether the upload library already lists this UUID among its tasks. A null task
         * list counts as "not queued". startUploading, processNextUpload and handleUploadedBytes
         * all check this to avoid starting an operation twice.
         */
        @JvmStatic
        fun isUploadInQueue(uploadUUID: String?): Boolean {
            val taskList: List<String>? = OperationService.getTaskList()

            Logger.d(
                Pair.create("ExtraAttachmentUploadService", "checkUploadUUID"),
                ATTACHMENT_UPLOAD,
                "taskList : " + (if (taskList == null) "null" else taskList.size.toString())
            )

            if (taskList != null && taskList.contains(uploadUUID)) {
                Logger.d(
                    Pair.create("ExtraAttachmentUploadService", "checkUploadUUID"),
                    ATTACHMENT_UPLOAD,
                    " attachment already in queue, will be handled!"
                )
                return true
            }
            return false
        }
    }
}
