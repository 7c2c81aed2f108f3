/*
 * Callbacks for a transfer's lifecycle: status change, start, progress as bytes out of file size,
 * and finish with a status code, a success flag and a message.
 */
package app.upload;

/**
 * Interface for attachment cloud operations updates
 */
public interface CloudTransferCallback {
    void onStatusChanged(String uuid, boolean isOperationInitiated);
    void onTransferStarted(long since, String attachmentUUID);
    void onTransferFinished(int statusCode, String operationID, boolean success, String message);
    void onTransferProgress(long progress, long fileSize, String attachmentUUID);
}
