/*
 * Receives cloud transfer events for the download of duplicate values and drives the owning
 * DuplicateValueManager. The start event launches a new AttachmentDownloadTask for the request
 * UUID and replaces any task already held in the manager's pendingRequest. The finish event
 * reports a failure and removes the attachment row. Progress and status events are ignored.
 */
package app.mybusiness;

import android.util.Pair;

import app.media.StringUtil;
import app.upload.CloudTransferCallback;

import com.dormeren.smartms.lib.core.data.item.ProcessAttachmentItem;
import com.dormeren.smartms.lib.core.data.provider.ProcessAttachmentDataProvider;
import com.dormeren.smartms.lib.logger.Logger;

/**
 * Listener of the download of the process duplicate values.
 */

public final class DuplicationDownloadListener implements CloudTransferCallback {

    /**
     * AttachmentDownloadTask reads and clears fields of this same manager.
     */
    public final DuplicateValueManager manager;

    public DuplicationDownloadListener(DuplicateValueManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onTransferStarted(final long progressMax, final String requestUUID) {
        Logger.d(Pair.create("ProcessDuplicationValueManager", "downloadProcessDuplicateValues"),
                "MY_BUSINESS|PROCCESS_DOWNLOAD",
                "onCompleted with [requestUUID : " + requestUUID
                        + ", totalSize : " + progressMax + "]");

        // A blank request UUID leaves nothing to look up, and a blank templateUUID leaves no temp
        // directory name, so failure 3 is reported instead of starting a task.
        if (StringUtil.isBlank(requestUUID)
                || StringUtil.isBlank(this.manager.templateUUID)) {
            Logger.e(Pair.create("ProcessDuplicationValueManager", "downloadProcessDuplicateValues"),
                    "MY_BUSINESS_PROCESS", "requestUUID is null!");
            this.manager.notifyFailure(3);
            return;
        }

        // Cancelling the previous task first keeps at most one task in pendingRequest;
        // cancel(true) asks a running task to be interrupted.
        if (this.manager.pendingRequest != null) {
            this.manager.pendingRequest.cancel(true);
            this.manager.pendingRequest = null;
        }
        this.manager.pendingRequest = new AttachmentDownloadTask(this.manager, 1);
        // The UUID becomes params[0] of doInBackground, which uses it to look up the attachment
        // row.
        this.manager.pendingRequest.execute(new String[]{requestUUID});
    }

    @Override
    public final void onTransferFinished(final int statusCode, final String requestUUID,
                                   final boolean onError, final String responseStr) {
        Logger.e(Pair.create("ProcessDuplicationValueManager", "downloadProcessDuplicateValues"),
                "MY_BUSINESS|PROCCESS_DOWNLOAD",
                "onError with requestUUID : " + requestUUID
                        + ", responseCode : " + statusCode + ", responseBody : " + responseStr
                        + ", isInfected : " + onError);

        // Failure 1 is reported on every call. Then the attachment row for the UUID, if there is
        // one, is deleted so no stale entry remains.
        this.manager.notifyFailure(1);
        if (!StringUtil.isBlank(requestUUID)) {
            final ProcessAttachmentItem processAttachmentItem =
                    ProcessAttachmentDataProvider.getInstance()
                            .getProcessAttachmentByUploadId(requestUUID);
            if (processAttachmentItem != null) {
                ProcessAttachmentDataProvider.getInstance()
                        .deleteProcessAttachment(processAttachmentItem);
            }
        }
    }

    @Override
    public final void onStatusChanged(final String requestUUID, final boolean onError) {}

    @Override
    public final void onTransferProgress(final long totalBytes, final long progressMax,
                                   final String requestUUID) {}
}
