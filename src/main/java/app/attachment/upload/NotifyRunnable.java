/*
 * Tells the holder's listener that the status of the given uuid changed, passing false as the
 * flag. All three branches make the same call, so the type value does not change behaviour.
 */
package app.attachment.upload;

import app.upload.OperationParams;

public final class NotifyRunnable implements Runnable {
    public final int type;
    public final OperationParams holder;
    public final String uuid;

    public NotifyRunnable(int type, OperationParams holder, String str) {
        this.type = type;
        this.holder = holder;
        this.uuid = str;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                OperationParams operationParams = this.holder;
                String string = this.uuid;
                // holder.listener is used without a null check, so it must be set before this
                // runnable runs.
                operationParams.listener.onStatusChanged(string, false);
                return;
            case 1:
                OperationParams operationParams2 = this.holder;
                String string2 = this.uuid;
                operationParams2.listener.onStatusChanged(string2, false);
                return;
            default:
                OperationParams operationParams3 = this.holder;
                String string3 = this.uuid;
                operationParams3.listener.onStatusChanged(string3, false);
                return;
        }
    }
}
