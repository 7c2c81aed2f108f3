package app.attachment.download

import android.content.Context
import android.util.Pair
import android.webkit.MimeTypeMap
import app.data.entity.AttachmentEntity
import app.giphy.util.ContactsUpdater
import app.media.FileUtilImpl
import app.storage.SecureFileStorage
import app.storage2.AppStorage
import app.upload.AttachmentCloudService
import app.upload.CloudOperationService
import com.dormeren.smartms.lib.core.data.provider.AudioOutputItemBinding
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import database.DatabaseProvider
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentSkipListMap
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.gotev.uploadservice.BinaryDownloadRequest
import net.gotev.uploadservice.OperationInfo
import net.gotev.uploadservice.OutputStreamDownloadRequest
import net.gotev.uploadservice.ServerResponse
import net.gotev.uploadservice.http.CallbackUrlSource

/**
 * Download of a stored attachment row for STWAttachmentApi (DownloadAttachmentLambda); the logs
 * name it AttachmentDownloadServiceKt. Each running download keeps its [CloudOperationService]
 * in [operationServices] under the request UUID; the transfer events reach it through
 * ProgressReportCoroutine (0 cancelled, 1 completed, 2 failed or refused by the server, 3 progress).
 *
 * An attachment whose row carries KMS data (a "key-id") in `extra` is fetched into memory
 * (OutputStreamDownloadRequest) and handed to AudioOutputItemBinding, which decrypts it into the
 * file and then takes the service out of [operationServices] itself (decryptAttachment); any
 * other attachment is written straight to its file (BinaryDownloadRequest).
 */
object DownloadManager : AttachmentCloudService() {

    @JvmField
    val operationServices = ConcurrentSkipListMap<String, CloudOperationService>()

    override fun handleCancelled(info: OperationInfo) {
        val service = synchronized(operationServices) { operationServices.remove(info.operationId) }
        SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) { ProgressReportCoroutine(service, info, 0)() }
    }

    override fun handleError(info: OperationInfo, exception: Exception) {
        Logger.e(Pair.create("AttachmentDownloadServiceKt", "onErrorTask"), exception, "ATTACHMENT|ATTACHMENT_DOWNLOAD", "Error with " + info.operationId)
        val service = synchronized(operationServices) { operationServices.remove(info.operationId) }
        SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) { ProgressReportCoroutine(service, info, 2)() }
    }

    override fun handleCompleted(info: OperationInfo, response: ServerResponse) {
        val httpCode = response.httpCode
        Logger.d(Pair.create("AttachmentDownloadServiceKt", "onCompletedTask"), "ATTACHMENT|ATTACHMENT_DOWNLOAD", "Download completed [requestID : " + info.operationId + ", HTTP code : " + httpCode + "]")
        // Only one caller gets the service (this or decryptAttachment); the second finds null.
        val service = synchronized(operationServices) { operationServices.remove(info.operationId) }
        // A server error answer is reported like a failed transfer (variant 2). ErrorReportCoroutine,
        // which would hand over the code and body, compares the code with a flagged-error constant
        // that stands nowhere; the download listeners (SignatureWidget) read neither.
        SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) { ProgressReportCoroutine(service, info, if (httpCode / 100 == 2) 1 else 2)() }
    }

    override fun handleProgress(info: OperationInfo) {
        val service = operationServices[info.operationId]
        SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) { ProgressReportCoroutine(service, info, 3)() }
    }

    fun download(context: Context, attachment: AttachmentEntity, operationService: CloudOperationService) {
        val serverId = attachment.serverId
        val uuid = attachment.requestId
        if (serverId.isNullOrBlank() || uuid.isNullOrBlank()) {
            Logger.w(Pair.create("AttachmentDownloadServiceKt", "downloadAttachment"), "ATTACHMENT|ATTACHMENT_DOWNLOAD", "serverId or requestUUID for this attachment is null")
            return
        }
        val filePath = Ref.ObjectRef<String?>()
        filePath.element = attachment.originalPath
        if (filePath.element.isNullOrBlank()) {
            // As for the message attachments: a name from the current time ("20240305_140709123")
            // plus the extension of the mime type, stored on the row so a later call resumes it.
            val name = SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.getDefault()).format(Date())
            val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(attachment.attachmentMimeType)
            filePath.element = AppStorage.getAttachmentsDir() + File.separator + name + (if (extension != null) ".$extension" else "")
            attachment.originalPath = filePath.element
            DatabaseProvider.getInstance(context).attachmentDao().updateAttachment(attachment)
        }
        val requestUUID = Ref.ObjectRef<String?>()
        requestUUID.element = uuid
        synchronized(operationServices) {
            if (operationServices.containsKey(uuid)) {
                Logger.i(Pair.create("AttachmentDownloadServiceKt", "downloadAttachment"), "ATTACHMENT|ATTACHMENT_DOWNLOAD", " attachment already in the queue")
                return
            }
            operationServices[uuid] = operationService
        }
        val urlSource = CallbackUrlSource { ContactsUpdater.buildDownloadUrl(serverId) }
        try {
            if (attachment.extra?.contains("\"key-id\"") == true) {
                OutputStreamDownloadRequest(context, uuid, urlSource)
                    .setMethod("GET").setUseTls(true)
                    .setMaxRetries(3)
                    .setDownloadStream(AudioOutputItemBinding(attachment, filePath, requestUUID))
                    .setDelegate(statusDelegate)
                    .startOperation()
            } else {
                BinaryDownloadRequest(context, uuid, SecureFileStorage(), urlSource)
                    .addHeader("Content-Type", attachment.attachmentMimeType)
                    .setMethod("GET").setUseTls(true)
                    .setRange(FileUtilImpl.getFileSize(filePath.element))
                    .setFileToDownload(context, filePath.element)
                    .setAutoDeleteSuccessfullyCompletedFiles(false)
                    .setUsesFixedLengthStreamingMode(true)
                    .setMaxRetries(3)
                    .setDelegate(statusDelegate)
                    .startOperation()
            }
        } catch (e: Exception) {
            // FileNotFound / MalformedURL / IllegalArgument / Security: the service is released so a
            // later call is not taken for a running download.
            Logger.e(Pair.create("AttachmentDownloadServiceKt", "downloadAttachment"), e, "ATTACHMENT|ATTACHMENT_DOWNLOAD", " an error occurred while downloading attachment")
            synchronized(operationServices) { operationServices.remove(uuid) }
        }
    }
}
