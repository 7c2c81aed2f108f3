package app.attachment.upload;

import app.upload.CloudTransferCallback;
import app.upload.OperationParams;

/**
 * Tells the listener that an upload is complete without a transfer (the server already holds every
 * byte): onTransferStarted is the transfer-success signal, given the total size and the request
 * UUID, as for the uploads that finish normally.
 */
public final class TransferCompleteRunnable implements Runnable {
    public final CloudTransferCallback listener;
    public final OperationParams holder;
    public final long totalBytes;

    public TransferCompleteRunnable(CloudTransferCallback listener, OperationParams holder, long totalBytes) {
        this.listener = listener;
        this.holder = holder;
        this.totalBytes = totalBytes;
    }

    @Override
    public final void run() {
        listener.onTransferStarted(totalBytes, holder.requestUUID);
    }
}
