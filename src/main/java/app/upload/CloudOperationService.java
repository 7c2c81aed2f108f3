/*
 * Contract, in continuation-passing form, for sending, deleting, downloading and fetching
 * attachments and for reporting upload progress. Each method takes the Continuation last and
 * returns Object.
 */
package app.upload;

import coroutines.Continuation;

public interface CloudOperationService {
    Object sendAttachment(
            String attachmentUUID,
            int format,
            String requestUUID,
            boolean status,
            Continuation continuation);

    Object deleteAttachment(long AttachmentId, String ChannelId, Continuation continuation);

    Object downloadAttachment(String attachmentUUID, boolean status, Continuation continuation);

    Object fetchAttachment(long AttachmentId, String channelId, Continuation continuation);

    Object updateProgress(String OperationId, long TotalBytes, long UploadedBytes, Continuation continuation);
}
