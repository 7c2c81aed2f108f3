/*
 * Wraps one onStatusChanged call on a CloudTransferCallback so it can be posted as a Runnable;
 * variant 1 reports false for the request id, while 0 and every other value report true.
 */
package app.attachment.download;

import app.upload.CloudTransferCallback;

public final class ServiceCallRunnable implements Runnable {
    public final int variant;
    public final String requestId;
    public final CloudTransferCallback callback;

    /**
     * Arguments are callback, request id and variant; run calls the callback with no null check,
     * so it must be non-null.
     */
    public ServiceCallRunnable(CloudTransferCallback attachmentTransferCallback, String str, int i) {
        this.variant = i;
        this.callback = attachmentTransferCallback;
        this.requestId = str;
    }

    @Override
    public final void run() {
        switch (this.variant) {
            case 0:
                this.callback.onStatusChanged(this.requestId, true);
                return;
            case 1:
                this.callback.onStatusChanged(this.requestId, false);
                return;
            default:
                this.callback.onStatusChanged(this.requestId, true);
                return;
        }
    }
}
