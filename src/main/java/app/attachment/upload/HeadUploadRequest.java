/*
 * Asks the server, with a HEAD request, how much of a process attachment is already uploaded,
 * using the attachment's netId as the last path segment. FORWARD attachments target
 * /process_export_upload/<netId> and also need a non-blank active FQDN; other actions target
 * /process_upload/<netId>. Whenever the connection was created, finally disconnects it, even if
 * the request throws.
 */
package app.attachment.upload;

import app.giphy.util.ContactsUpdater;
import app.download.HttpUploadConnection;
import app.download.Task;
import app.sip.FallbackServerManager;
import app.media.StringUtil;
import com.dormeren.smartms.lib.core.data.item.ProcessAttachmentItem;

import java.io.IOException;

public final class HeadUploadRequest implements Task {
    public final MyBusinessUploadService service;
    public final ProcessAttachmentItem attachment;
    public final String netId;

    public HeadUploadRequest(MyBusinessUploadService myBusinessUploadService, ProcessAttachmentItem processAttachmentItem, String str) {
        this.service = myBusinessUploadService;
        this.attachment = processAttachmentItem;
        this.netId = str;
    }

    @Override
    public final Object execute() throws IOException {
        HttpUploadConnection httpUploadConnection = null;
        try {
            String url;
            if (ProcessAttachmentItem.ActionEnum.FORWARD.getValue() == this.attachment.getAction()) {
                // The export upload URL is only built when an active server FQDN is known
                if (!StringUtil.isBlank(FallbackServerManager.getActiveFqdn())) {
                    StringBuffer buffer = ContactsUpdater.getBaseUrl();
                    // For example, netId abc gives the base URL followed by
                    // /process_export_upload/abc; a null base URL gives a null url.
                    url = buffer != null ? buffer.append("/process_export_upload").append("/").append(this.netId).toString() : null;
                } else {
                    url = null;
                }
            } else {
                StringBuffer buffer = ContactsUpdater.getBaseUrl();
                url = buffer != null ? buffer.append("/process_upload").append("/").append(this.netId).toString() : null;
            }
            httpUploadConnection = new HttpUploadConnection("HEAD", 30000, url, false, true);
            // The value of requestProcessAttachmentUploadedSize is returned as is; finally still
            // disconnects before it reaches the caller.
            return MyBusinessUploadService.requestProcessAttachmentUploadedSize(httpUploadConnection);
        } finally {
            if (httpUploadConnection != null) {
                httpUploadConnection.disconnect();
            }
        }
    }
}
