package app.attachment.upload;

import com.dormeren.smartms.lib.core.service.TransferService;

/**
 * Type 0 reports a finished transfer with code 0; any other type marks the status as changed to
 * true.
 */
public final class UploadServiceRunnable implements Runnable {
    public final int type;
    public final TransferService service;
    public final String uuid;

    public UploadServiceRunnable(TransferService service, String str, int type) {
        this.type = type;
        this.service = service;
        this.uuid = str;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                TransferService service = this.service;
                String string = this.uuid;
                service.onTransferFinished(0, string, false, null);
                return;
            default:
                TransferService service2 = this.service;
                String string2 = this.uuid;
                service2.onStatusChanged(string2, true);
                return;
        }
    }
}
