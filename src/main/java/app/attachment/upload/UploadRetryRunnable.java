/*
 * Calls the listener's onTransferFinished with the stored type, the service's
 * currentGetAttachmentUploadId, false, and the stored uuid.
 */
package app.attachment.upload;

import app.upload.CloudTransferCallback;

public final class UploadRetryRunnable implements Runnable {
    public final MyBusinessUploadService service;
    public final CloudTransferCallback listener;
    public final int type;
    public final String uuid;

    public UploadRetryRunnable(MyBusinessUploadService myBusinessUploadService, CloudTransferCallback cloudTransferCallback, int type, String str) {
        this.service = myBusinessUploadService;
        this.listener = cloudTransferCallback;
        this.type = type;
        this.uuid = str;
    }

    @Override
    public final void run() {
        // The id is read when run executes, not when the runnable is built, so it reflects the
        // service state at that moment.
        String string = this.service.currentGetAttachmentUploadId;
        String uuid = this.uuid;
        this.listener.onTransferFinished(this.type, string, false, uuid);
    }
}
