/*
 * Fetches the network id for a process attachment with a GET request and reports failures for
 * forwarded attachments back to MyBusinessUploadService. The URL path depends on the attachment
 * action: FORWARD uses /process_export_upload and every other action uses /process_upload, both
 * appended to ContactsUpdater.getBaseUrl(). requestAttachmentNetId performs the exchange and its
 * Pair is returned. The connection is disconnected on both the success and the failure path.
 */
package app.attachment.upload;

import android.util.Pair;

import app.giphy.util.ContactsUpdater;
import app.download.HttpUploadConnection;
import app.download.Task;
import com.dormeren.smartms.lib.core.data.item.ProcessAttachmentItem;
import com.dormeren.smartms.lib.logger.Logger;

import java.io.IOException;

public final class GetAttachmentIdTask implements Task {
    public final MyBusinessUploadService service;
    public final ProcessAttachmentItem attachment;
    public final long uploadId;
    public final String uuid;

    public GetAttachmentIdTask(MyBusinessUploadService myBusinessUploadService, ProcessAttachmentItem processAttachmentItem, long j, String str) {
        this.service = myBusinessUploadService;
        this.attachment = processAttachmentItem;
        this.uploadId = j;
        this.uuid = str;
    }

    @Override
    public final Object execute() throws IOException {
        HttpUploadConnection httpUploadConnection = null;
        Pair result;
        try {
            String url;
            // A null base URL yields a null url, which is still handed to the connection.
            if (ProcessAttachmentItem.ActionEnum.FORWARD.getValue() == this.attachment.getAction()) {
                StringBuffer buffer = ContactsUpdater.getBaseUrl();
                url = buffer != null ? buffer.append("/process_export_upload").toString() : null;
            } else {
                StringBuffer buffer = ContactsUpdater.getBaseUrl();
                url = buffer != null ? buffer.append("/process_upload").toString() : null;
            }
            httpUploadConnection = new HttpUploadConnection("GET", 30000, url, false, true);
            result = MyBusinessUploadService.requestAttachmentNetId(httpUploadConnection, this.uploadId, this.uuid);
        } catch (Throwable e) {
            if (ProcessAttachmentItem.ActionEnum.FORWARD.getValue() == this.attachment.getAction()) {
                this.service.handleGetAttachmentIdError(1001, this.service.getAttachmentIdQueue.get(this.service.currentGetAttachmentUploadId), null);
            }
            if (httpUploadConnection != null) {
                try {
                    httpUploadConnection.disconnect();
                } catch (Exception e1) {
                    Logger.e(Pair.create("MyBusinessUploadService", "tryGetAttachmentId"), e1, "MY_BUSINESS|PROCCESS_UPLOAD", "Error when trying to close HurlStack connection");
                }
            }
            // Rethrown so the caller of execute still sees the original failure.
            throw e;
        }
        // A null Pair without an exception is also reported as error 1001, but only for FORWARD;
        // other actions simply return null.
        if (result == null && ProcessAttachmentItem.ActionEnum.FORWARD.getValue() == this.attachment.getAction()) {
            this.service.handleGetAttachmentIdError(1001, this.service.getAttachmentIdQueue.get(this.service.currentGetAttachmentUploadId), null);
        }
        try {
            // Reaching this point means the constructor succeeded, so the connection is non-null
            // here.
            httpUploadConnection.disconnect();
        } catch (Exception e) {
            Logger.e(Pair.create("MyBusinessUploadService", "tryGetAttachmentId"), e, "MY_BUSINESS|PROCCESS_UPLOAD", "Error when trying to close HurlStack connection");
        }
        return result;
    }
}
