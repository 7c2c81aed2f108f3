/*
 * Immutable holder that bundles a request UUID, its attachment UUID, a retry flag and the callback
 * to notify for one cloud operation.
 */
package app.upload;

public final class OperationParams {
    public final String requestUUID;
    public final String attachmentUUID;
    public final boolean retryable;
    public final CloudTransferCallback listener;

    public OperationParams(String requestUUID, String attachmentUUID, boolean retryable, CloudTransferCallback listener) {
        super();
        this.requestUUID = requestUUID;
        this.attachmentUUID = attachmentUUID;
        this.retryable = retryable;
        this.listener = listener;
    }
}
