/*
 * Runs a background cleanup that deletes attachment files older than a retention period read from
 * preferences. handleAttachmentsAutoDeletion reads the period and, when it is 0, cancels auto
 * deletion through retentionPolicy and stops. Otherwise it launches removeAttachmentsBeforeDate on
 * the application scope's IO dispatcher and registers an AttachmentCompletionHandler on that job.
 * removeAttachmentsBeforeDate asks the attachment DAO for rows older than the cutoff, deletes
 * their files, then passes the marked rows to AttachmentRepository.deleteAttachments.
 */
package app.attachment3

import android.content.Context
import android.util.Pair
import app.data.AttachmentRepository
import app.data.entity.AttachmentEntity
import app.di.PreferenceStore
import app.media.FileUtilImpl
import app.template.download.TaskExecutor
import com.dormeren.smartms.lib.logger.Logger
import core.SdkEnvironment
import database.DatabaseProvider
import form.widget.AttachmentCompletionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

object AttachmentManager {

    /**
     * In this object it is only used to cancel auto deletion when the retention period is 0.
     */
    val retentionPolicy = TaskExecutor()

    /**
     * The lock covers only reading the preference and launching the job, not the deletion, so each
     * call that passes the check starts its own coroutine.
     */
    @Synchronized
    fun handleAttachmentsAutoDeletion(context: Context) {
        // 0 disables auto deletion; once the preference exists it defaults to 7 days
        val attachmentRetentionPeriodInDays =
            if (PreferenceStore.getPreferences(context)
                    .contains("storage_attachement_retention_period")
            ) PreferenceStore.getPreferences(context).getInt(
                7,
                "storage_attachement_retention_period"
            )
            else 0
        if (attachmentRetentionPeriodInDays == 0) {
            Logger.i(
                Pair.create("AttachmentManagerKt", "handleAttachmentsAutoDeletion"),
                "ATTACHMENT",
                "auto deletion attachment not yet enabled "
            )
            // Nothing is launched on this path, so no completion handler is registered.
            retentionPolicy.cancelAutoDeletion()
            return
        }
        // For example, 7 days gives 604,800,000 ms, which becomes the age cutoff in
        // removeAttachmentsBeforeDate.
        val periodInMilliSecond =
            TimeUnit.DAYS.toMillis(attachmentRetentionPeriodInDays.toLong())
        // One day, 86,400,000 ms, is not used here but is given to the completion handler.
        val delayInMilliSecond = TimeUnit.DAYS.toMillis(1)
        Logger.i(
            Pair.create("AttachmentManagerKt", "handleAttachmentsAutoDeletion"),
            "ATTACHMENT",
            "periodInMilliSecond = $periodInMilliSecond"
        )
        // The call returns as soon as the job is launched, and the deletion runs later on an IO
        // thread.
        SdkEnvironment.mApplicationCoroutineScope.launch(Dispatchers.IO) {
            val start = System.currentTimeMillis()
            val result = removeAttachmentsBeforeDate(periodInMilliSecond, context)
            val end = System.currentTimeMillis()
            Logger.d(
                Pair.create("AttachmentManagerKt", "handleAttachmentsAutoDeletion"),
                "ATTACHMENT",
                "Local Message DB delete cost time : " + (end - start) + " ms -- result = " + result
            )
        }.apply {
            // invokeOnCompletion fires however the job ends, whether normally, by an exception or
            // by cancellation, so the handler runs even if the deletion fails.
            invokeOnCompletion(
                AttachmentCompletionHandler(
                    context,
                    delayInMilliSecond,
                    1
                )
            )
        }
    }

    suspend fun removeAttachmentsBeforeDate(
        periodInMillis: Long,
        appContext: Context
    ): Boolean {
        // For example, if now is 1,000,000,000,000 and the period is 604,800,000, the cutoff is
        // 999,395,200,000.
        val realDate = System.currentTimeMillis() - periodInMillis
        Logger.i(
            Pair.create("AttachmentManagerKt", "removeAttachmentsBeforeDate"),
            "ATTACHMENT",
            "realDate = $realDate "
        )
        // The DAO query takes the cutoff as a string, not a number.
        val realDateString = realDate.toString()
        val attachmentDao = DatabaseProvider.getDatabase(context = appContext).attachmentDao()
        val attachmentsNeedDelete = attachmentDao.getAttachmentToDelete(realDateString)
        Logger.i(
            Pair.create("AttachmentManagerKt", "removeAttachmentsBeforeDate"),
            "ATTACHMENT",
            "attachmentsNeedDelete size = ${attachmentsNeedDelete.size} "
        )
        val attachmentsToUpdate = ArrayList<AttachmentEntity>()
        val filePathsToDelete = ArrayList<String>()
        // Both paths of each row are queued for deletion and null paths are skipped. Only
        // thumbnailPath is cleared on the entity, so originalPath is still stored.
        for (attachmentEntity in attachmentsNeedDelete) {
            attachmentEntity.originalPath?.let {
                filePathsToDelete.add(it)
            }
            attachmentEntity.thumbnailPath?.let {
                filePathsToDelete.add(it)
            }
            // status and removal reason codes stored for auto-deleted attachments
            attachmentEntity.attachmentStatus = 6L
            attachmentEntity.attachmentRemovedReason = 3L
            attachmentEntity.thumbnailPath = null
            attachmentsToUpdate.add(attachmentEntity)
        }

        // Files are removed before the rows are written. Neither result changes the return value,
        // and both are only logged.
        val isFileDeleted = FileUtilImpl.deleteFiles(filePathsToDelete)
        val updatedAttachment = AttachmentRepository.deleteAttachments(
            context = appContext,
            pAttachments = attachmentsToUpdate
        )
        Logger.i(
            Pair.create("AttachmentManagerKt", "removeAttachmentsBeforeDate"),
            "ATTACHMENT",
            "isFileDeleted = $isFileDeleted, updatedAttachment = $updatedAttachment"
        )
        // Returns true whenever any row matched the cutoff, even if deleting files or updating
        // rows failed.
        return attachmentsNeedDelete.isNotEmpty()
    }
}
