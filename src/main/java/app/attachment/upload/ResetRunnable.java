/*
 * Runs one of two service steps: type 0 clears currentGetAttachmentUploadId and then sends event
 * 1002 with no payload, and any other type calls tryNextUpload.
 */
package app.attachment.upload;

public final class ResetRunnable implements Runnable {
    public final int type;
    public final MyBusinessUploadService service;

    public ResetRunnable(MyBusinessUploadService service, int type) {
        this.type = type;
        this.service = service;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                // Cleared first, so sendEvent already sees a null current id.
                this.service.currentGetAttachmentUploadId = null;
                this.service.sendEvent(1002, null);
                return;
            default:
                this.service.tryNextUpload();
                return;
        }
    }
}
