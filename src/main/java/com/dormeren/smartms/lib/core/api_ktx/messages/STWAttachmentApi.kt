package com.dormeren.smartms.lib.core.api_ktx.messages

import android.content.Context
import android.util.Pair.create
import app.messaging2.AttachmentRepository
import app.messaging2.AttachmentSyncResultCallback
import com.dormeren.smartms.lib.core.api.STWOperationCallback
import com.dormeren.smartms.lib.core.api.environment.logger.STWLoggerHelper.LOGGER
import com.dormeren.smartms.lib.core.api.messaging.CloudServiceListener
import com.dormeren.smartms.lib.core.api.messaging.STWAudioAttachmentListener
import com.dormeren.smartms.lib.core.api_ktx.OperationListener
import com.dormeren.smartms.lib.core.api_ktx.messages.attachments.STWBaseAttachment
import com.dormeren.smartms.lib.core.api_ktx.messages.model.MessagingError
import core.SdkEnvironment
import database.DatabaseProvider.DatabaseHolder
import app.attachment.download.AttachmentDownloadListener
import app.timer.ExecutorHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.messaging3.AttachmentManager
import com.dormeren.smartms.lib.core.data.db.room.provider.attachment.updateAudioAttachmentAsPlayed as markAudioAttachmentPlayed
import com.dormeren.smartms.lib.core.api.messaging.STWAttachmentManager
import app.messaging.read.AttachmentSyncTask
import app.attachment.upload.AttachmentUploadService2

/**
 * Provides all interactions with attachments.
 */
object STWAttachmentApi {

    private const val CLASS_NAME = "STWAttachmentApi"

    /**
     * Starts downloading an attachment in the background
     * @param [context] the application context.
     * @param [attachmentId] attachment id.
     * @param [progressChanged] callback for download progress
     */
    fun startDownloadAttachment(context: Context,
                                attachmentId: Int?,
                                progressChanged: (Any?, Any?, Any?) -> Unit) {
        // A null id starts nothing and only logs, so the caller gets no progress callback.
        attachmentId?.let {
            LOGGER.d(create(CLASS_NAME, "startDownloadAttachment"),
                    "ATTACHMENT","download started - attachmentId =$attachmentId")
            // The download runs on the application scope with the IO dispatcher and outlives the
            // caller, and this method returns before any transfer work begins.
            SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) {
                DownloadAttachmentLambda(context, it, progressChanged).invoke(this)
            }
        } ?: LOGGER.d(create(CLASS_NAME, "startDownloadAttachment"),
            "ATTACHMENT","attachment id is null")
    }

    /**
     * stop attachment download
     * @param [context] the application context.
     * @param [attachmentId] attachment id.
     */
    fun stopDownloadingAttachment(context: Context, attachmentId: Int?) {
        LOGGER.d(
            create(CLASS_NAME, "stopDownloadingAttachment"),
            "ATTACHMENT", "onPause downloading- attachmentId =$attachmentId"
        )
        // Unlike the start call, the id is passed on even when null, and DownloadManager decides
        // what a null id means.
        SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) {
            AttachmentRepository.pauseDownload(context, attachmentId)
        }
    }

    /**
     * Starts uploading an attachment in the background
     * @param [context] the application context.
     * @param [attachmentId] attachment id.
     * @param [progressChanged] callback for upload progress
     * @param [onSuccess] called when the upload succeeds
     * @param [onError] called when the upload fails
     */
    fun startUploadAttachment(
        context: Context,
        attachmentId: Int?,
        progressChanged: (Any?, Any?, Any?) -> Unit,
        onSuccess: (Any?) -> (Unit),
        onError: (Any?) -> (Unit)
    ) {
        // A null id only logs, so neither onSuccess nor onError is ever called.
        attachmentId?.let {
            LOGGER.d(
                create(CLASS_NAME, "startUploadAttachment"),
                "ATTACHMENT", "upload started - attachmentId =$attachmentId"
            )
            // Upload callbacks are invoked from the background IO coroutine, not from the calling
            // thread.
            SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) {
                UploadAttachmentLambda(context, it, progressChanged, onSuccess, onError).invoke(this)
            }
        } ?: LOGGER.d(create(CLASS_NAME, "startUploadAttachment"),
            "ATTACHMENT","attachment id is null")
    }

    /**
     * stop attachment upload
     * @param [context] the application context.
     * @param [attachmentId] attachment id.
     */
    fun stopUploadingAttachment(context: Context, attachmentId: Int?) {
        LOGGER.d(
            create(CLASS_NAME, "stopUploadingAttachment"),
            "ATTACHMENT", "onPause uploading- attachmentId =$attachmentId"
        )
        // The id is forwarded even when null, so the stop handling must accept a null id.
        SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) {
            AttachmentRepository.pauseUploading(context, attachmentId)
        }
    }

    /**
     * add attachment Operation listener on transfer attachment
     * @param [context] the application context.
     * @param [attachmentId] attachment id.
     * @param[cloudServiceListener] cloud ServiceListener to set
     *
     */
    fun addAttachmentOperationListener(
        context: Context,
        attachmentId: Int?,
        cloudServiceListener: CloudServiceListener?
    ): Boolean {

        // The database lookup runs on the calling thread, so callers should not invoke this from
        // the main thread.
        attachmentId?.let { uploadingAttachmentId ->
            val attachment = DatabaseHolder.getDatabase(context).attachmentDao().findAttachmentById(uploadingAttachmentId)
            // Attachments without a requestId have no transfer to follow, so they fall through to
            // false.
            attachment?.requestId?.let { attachmentRequestId ->
                //check if attachment type is known
                if (AttachmentRepository.isKnownAttachmentType(attachment) &&
                    attachment.attachmentStatus != 5L
                ) {
                    // A transferType of 0 is sent to the upload cloud service and 1 to the
                    // download manager, and any other value yields false.
                    return when (attachment.transferType) {
                        0L -> {
                            // If no upload cloud service exists yet, the result is false and not
                            // an error.
                            AttachmentUploadService2.instance
                                ?.addRequestOperationListener(
                                    attachmentRequestId,
                                    cloudServiceListener
                                )
                                ?: false
                        }
                        1L -> {
                            AttachmentDownloadListener.instance.addRequestOperationListener(
                                attachmentRequestId,
                                cloudServiceListener
                            )

                        }
                        else -> {
                            false
                        }
                    }
                }
            }
        }
        // Reached for a null id, a missing attachment or requestId, an unknown type, status 5, or
        // any path above that does not return.
        return false
    }


    /**
     * remove attachment Operation listener on transfer attachment
     * @param [context] the application context.
     * @param [attachmentId] attachment id.
     * @param[cloudServiceListener] cloudServiceListener
     */
    fun removeAttachmentOperationListener(
        context: Context,
        attachmentId: Int?,
        cloudServiceListener: CloudServiceListener?
    ) {
        // The same lookup as the add method, run on the calling thread.
        attachmentId?.let { uploadingAttachmentId ->
            val attachment = DatabaseHolder.getDatabase(context).attachmentDao().findAttachmentById(uploadingAttachmentId)

            attachment?.requestId?.let { attachmentRequestId ->
                //check if attachment type is known
                if (AttachmentRepository.isKnownAttachmentType(attachment)) {
                    // Any transferType other than 0 or 1 is ignored with no result.
                    when (attachment.transferType) {
                        0L -> {
                            AttachmentUploadService2.instance
                                ?.removeRequestOperationListener(
                                    attachmentRequestId,
                                    cloudServiceListener
                                )
                        }
                        1L -> {
                            AttachmentDownloadListener.instance.removeRequestOperationListener(
                                attachmentRequestId,
                                cloudServiceListener
                            )

                        }
                    }
                }
            }
        }
    }


    /**
     * Loads the [STWBaseAttachment] by attachment Id given as parameter
     * @param [context] the application context.
     * @param [attachmentId] attachment Id as Integer.
     * @return [STWBaseAttachment]
     */
    suspend fun getAttachmentById(
        context: Context?,
        attachmentId: Int
    ): STWBaseAttachment = withContext(Dispatchers.IO) {
        // The lookup runs on the IO dispatcher, so callers may await it from the main thread.
        AttachmentManager.getAttachmentById(context, attachmentId)
    }


    /**
     * Loads the [STWBaseAttachment] by message Id given as parameter
     * @param [context] the application context.
     * @param [messageId] the message Id as Integer.
     * @return [STWBaseAttachment]
     */
    suspend fun getAttachmentByMessageId(
        context: Context?,
        messageId: Int
    ): STWBaseAttachment = withContext(Dispatchers.IO) {
        AttachmentManager.getAttachmentByMessageId(context, messageId)
    }

    /**
     * Used to state that the related attachment for an audio message has been played
     * @param [context] the application context.
     * @param [attachmentId] attachment Id as Integer.
     */
    fun updateAudioAttachmentAsPlayed(context: Context, attachmentId: Int) {
        // The log tag names updateExtraAudioAttachment and not this method, so search the logs for
        // that name.
        LOGGER.d(
            create("STWAttachmentApi", "updateExtraAudioAttachment"),
            "ATTACHMENT", " attachmentId =$attachmentId"
        )
        // The call returns at once, before the played state is stored.
        SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) {
            markAudioAttachmentPlayed(context, attachmentId)
        }
    }

    /**
     * Sends a Quota Exceeded Purge Attachment Request
     * @param [context] the application context.
     * @param [callback] the operation callback used by cloud when callback called
     */
    fun sendPurgeAttachmentRequest(context: Context, callback: STWOperationCallback<*>?) {
        // This runs on the calling thread with no dispatcher switch, and any threading is left to
        // AttachmentManager.
        AttachmentManager
            .sendQuotaExceededPurgeAttachment(context, callback)
    }

    /**
     * Used to check whether audio is still recording or not
     */
    fun isRecordingAudio(): Boolean {
        // The flag reflects the shared AudioRecorder's state, so it is the same for every caller.
        return STWAttachmentManager.getInstance().isRecordingAudio
    }

    /**
     * start recording audio slice
     * @param [audioAttachmentListener] set the audio attachment listener
     */
    fun startRecordingAudio(audioAttachmentListener: STWAudioAttachmentListener<*>?) {
        STWAttachmentManager.getInstance()
            .startRecordingAudio(audioAttachmentListener)
    }

    /**
     * stop audio recording slice
     * @param [audioAttachmentListener] set the audio attachment listener
     */
    fun stopRecordingAudio(audioAttachmentListener: STWAudioAttachmentListener<*>?) {
        STWAttachmentManager.getInstance()
            .stopRecordingAudio(audioAttachmentListener)
    }

    /**
     * cancel recording audio file
     */
    fun cancelRecordingAudio() {
        STWAttachmentManager.getInstance()
            .cancelRecordingAudio()
    }

    /**
     * delete pending invalid voice message
     */
    fun clearPendingAttachment(
        context: Context,
        callback: OperationListener<MessagingError>?
    ) {
        // The sync task runs on the shared executor, not on the coroutine scope, and the callback
        // is wrapped in a CallbackDispatcher created with 0.
        ExecutorHolder.executor.execute(
            AttachmentSyncTask(
                context,
                AttachmentSyncResultCallback(callback)
            )
        )
    }

}
