/*
 * Builds the forward zip for a process, records it as an attachment row and hands it to the upload
 * service, reporting through the owning ProcessForwardManager. onPreExecute tells the manager's
 * callback that the forward started; doInBackground creates the zip and row and returns the row
 * id; onPostExecute turns that id into an upload or, on each failure, calls onFailed and clears
 * the manager's currentProcessUUID. The manager must set its callback before execute, since both
 * ends read it through the task's reference.
 */
package app.mybusiness;

import app.task.BaseAsyncTask;
import app.mybusiness.helper.MyBusinessFileStorage;
import app.media.FileUtils;
import app.media.StringUtil;
import app.attachment.upload.MyBusinessUploadService;

import android.util.Pair;

import com.dormeren.smartms.lib.core.data.item.ProcessAttachmentItem;
import com.dormeren.smartms.lib.core.data.provider.ProcessAttachmentDataProvider;
import com.dormeren.smartms.lib.logger.Logger;

import device2.NetworkManager;

import java.util.UUID;

public final class ForwardAttachmentZipTask extends BaseAsyncTask {

    public ForwardAttachmentZipTask(Object reference, int numberParams) {
        super(reference, numberParams);
    }

    @Override
    public final Object doInBackground(Object[] args) {
        // Expects a String[] whose first entry is the process UUID; null, an empty array or a
        // blank first entry returns null, which onPostExecute reports as failure.
        String[] params = (String[]) args;
        if (null == params || params.length == 0 || StringUtil.isBlank(params[0]))
            return null;

        String processUUID = params[0];
        // The same random id is passed to zip creation and stored as the row's upload id.
        String uploadUUID = UUID.randomUUID().toString();
        String attachmentPath = MyBusinessFileStorage.createForwardZipFile(-1, processUUID, false, uploadUUID);
        ProcessAttachmentItem processAttachmentItem = null;

        if (!StringUtil.isBlank(attachmentPath)) {
            processAttachmentItem = new ProcessAttachmentItem();
            processAttachmentItem.setProcessUUID(processUUID);
            processAttachmentItem.setAction(ProcessAttachmentItem.ActionEnum.FORWARD.getValue());
            processAttachmentItem.setTransferType(0L);
            processAttachmentItem.setAttachmentPath(attachmentPath);
            processAttachmentItem.setAttachmentSize(FileUtils.getStoredFileSize(attachmentPath));
            processAttachmentItem.setAttachmentStatus(1);
            processAttachmentItem.setUploadId(uploadUUID);
            ProcessAttachmentDataProvider.getInstance().insertAttachment(processAttachmentItem);
        } else {
            Logger.w(Pair.create("ProcessForwardManager", "constructProcessUploadAttachmentForForward"), "MY_BUSINESS_PROCESS", " could not create zip file for attachment process ");
        }
        // Returns the inserted item's id, or null when no zip path came back.
        return (processAttachmentItem != null) ? processAttachmentItem.getId() : null;
    }

    @Override
    public final void onPostExecute(Object result) {
        String attachmentId = (String) result;
        super.onPostExecute(attachmentId);
        if (StringUtil.isBlank(attachmentId)) {
            Logger.d(Pair.create("ProcessForwardManager", "onPostExecute"), "MY_BUSINESS", "attachmentID is empty");
            if( ((ProcessForwardManager) reference.get()).callback != null)
                ((ProcessForwardManager) reference.get()).callback.onFailed();
            ((ProcessForwardManager) reference.get()).currentProcessUUID = null;
        } else {
            // The id is resolved to a stored row again; a missing row fails the forward.
            ProcessAttachmentItem item = ProcessAttachmentDataProvider.getInstance().getProcessAttachmentById(attachmentId);
            if (null == item) {
                Logger.w(Pair.create("ProcessForwardManager", "uploadProcessZip"), "MY_BUSINESS|PROCCESS_UPLOAD", "processAttachmentItem is null");
                if( ((ProcessForwardManager) reference.get()).callback != null)
                    ((ProcessForwardManager) reference.get()).callback.onFailed();
                // Here currentProcessUUID is cleared, like the other failure paths.
                ((ProcessForwardManager) reference.get()).currentProcessUUID = null;
                return;
            }

            // With no network the row inserted in the background is deleted before failing, so no
            // upload row stays behind for an abandoned forward.
            if (!NetworkManager.getInstance().imSendingAvailable()) {
                Logger.d(Pair.create("ProcessForwardManager", "uploadProcessZip"), "MY_BUSINESS|PROCCESS_UPLOAD", "Network not available");
                ProcessAttachmentDataProvider.getInstance().deleteProcessAttachment(item);
                if( ((ProcessForwardManager) reference.get()).callback != null)
                    ((ProcessForwardManager) reference.get()).callback.onFailed();
                ((ProcessForwardManager) reference.get()).currentProcessUUID = null;
                return;
            }

            // The upload outcome goes to a ProcessForwardCallback holding this task, the item and
            // 1; the manager's PDF download uses the same callback type with 0.
            MyBusinessUploadService.instance.prepareProcessUpload(attachmentId, false, new ProcessForwardCallback(this, item, 1));
        }
    }

    @Override
    public final void onPreExecute() {
        // onStart fires before the background work, guarded against a missing manager or callback.
        if (reference.get() != null && ((ProcessForwardManager) reference.get()).callback != null)
            ((ProcessForwardManager) reference.get()).callback.onStart();
        super.onPreExecute();
    }
}
