/*
 * Delivers one callback to a CloudTransferCallback. Type 0 reports onTransferFinished with code 0,
 * the uuid, false and null; any other type reports onStatusChanged for the uuid with true.
 */
package app.attachment.upload;

import app.upload.CloudTransferCallback;

public final class UploadServiceRunnable implements Runnable {
    public final int type;
    public final CloudTransferCallback service;
    public final String uuid;

    public UploadServiceRunnable(CloudTransferCallback service, String str, int type) {
        this.type = type;
        this.service = service;
        this.uuid = str;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                CloudTransferCallback service = this.service;
                String string = this.uuid;
                service.onTransferFinished(0, string, false, null);
                return;
            default:
                CloudTransferCallback service2 = this.service;
                String string2 = this.uuid;
                // Passes true here, whereas NotifyRunnable always passes false for the same call.
                service2.onStatusChanged(string2, true);
                return;
        }
    }
}
