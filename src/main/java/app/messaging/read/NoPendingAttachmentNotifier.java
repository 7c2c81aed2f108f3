/*
 * Runnable that AttachmentSyncTask posts when its query returns no cursor. It reports code 13, "No
 * pending attachment found", to the task's callback through OperationErrors.
 */
package app.messaging.read;

import com.dormeren.smartms.lib.core.api.messaging.OperationErrors;

public final class NoPendingAttachmentNotifier implements Runnable {
    public final AttachmentSyncTask task;

    public NoPendingAttachmentNotifier(final AttachmentSyncTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        OperationErrors.notifyError(13, "No pending attachment found", task.callback);
    }
}
