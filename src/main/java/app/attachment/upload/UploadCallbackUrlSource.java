/*
 * Supplies the upload callback URL for a process attachment: the base URL from ContactsUpdater
 * followed by /process_export_upload/<netId> for FORWARD actions, or /process_upload/<netId>
 * otherwise.
 */
package app.attachment.upload;

import com.dormeren.smartms.lib.core.data.item.ProcessAttachmentItem;

import net.gotev.uploadservice.http.CallbackUrlSource;

import app.giphy.util.ContactsUpdater;
public final class UploadCallbackUrlSource implements CallbackUrlSource {
    public final ProcessAttachmentItem attachment;

    public UploadCallbackUrlSource(ProcessAttachmentItem processAttachmentItem) {
        this.attachment = processAttachmentItem;
    }

    /**
     * The action and netId are read on every call, so changes made to the attachment after
     * construction are reflected; a null base URL makes this return null.
     */
    @Override
    public final String getURL() {
        StringBuffer buffer;
        if (this.attachment.getAction() == ProcessAttachmentItem.ActionEnum.FORWARD.getValue()) {
            String netId = this.attachment.getNetId();
            buffer = ContactsUpdater.getBaseUrl();
            if (buffer == null) {
                return null;
            }
            return buffer.append("/process_export_upload").append("/").append(netId).toString();
        }
        String netId2 = this.attachment.getNetId();
        buffer = ContactsUpdater.getBaseUrl();
        if (buffer == null) {
            return null;
        }
        // For example, netId 42 on a non-FORWARD attachment gives the base URL plus
        // /process_upload/42.
        return buffer.append("/process_upload").append("/").append(netId2).toString();
    }
}
