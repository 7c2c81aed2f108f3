package app.upload

/**
 * Attachment transfer operations as suspend calls.
 */
interface CloudOperationService {
    suspend fun sendAttachment(
            attachmentUUID: String,
            format: Int,
            requestUUID: String?,
            status: Boolean)

    suspend fun deleteAttachment(attachmentId: Long, channelId: String)

    suspend fun downloadAttachment(attachmentUUID: String, status: Boolean)

    suspend fun fetchAttachment(attachmentId: Long, channelId: String)

    /**
     * Reports bytes sent so far against the total for one operation.
     */
    suspend fun updateProgress(operationId: String, totalBytes: Long, uploadedBytes: Long)
}
