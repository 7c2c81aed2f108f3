/*
 * Builds an attachment's download URL for the CallbackUrlSource interface by appending
 * "/attachment_download/" and the attachment's server id to the buffer returned by
 * ContactsUpdater.getBaseUrl.
 */
package app.attachment.download;

import app.giphy.util.ContactsUpdater;
import com.dormeren.smartms.lib.core.data.item.BaseAttachment;

import net.gotev.uploadservice.http.CallbackUrlSource;

public final class AttachmentDownloadUrlSource implements CallbackUrlSource {
    /**
     * Picks the branch in getURL; 0 and every other value produce the same string, so this number
     * does not change the result.
     */
    public final int variant;
    public final BaseAttachment attachment;

    public AttachmentDownloadUrlSource(BaseAttachment attachment, int i) {
        this.variant = i;
        this.attachment = attachment;
    }

    @Override
    public final String getURL() {
        switch (this.variant) {
            case 0:
                String serverId = this.attachment.getServerId();
                StringBuffer baseUrl = ContactsUpdater.getBaseUrl();
                // No base URL yields null rather than a bare path; with base B and server id 42
                // the result is B/attachment_download/42.
                if (baseUrl == null) {
                    return null;
                }
                return baseUrl.append("/attachment_download/").append(serverId).toString();
            default:
                // The same download URL as case 0 (which R8 had inlined there).
                StringBuffer downloadBaseUrl = ContactsUpdater.getBaseUrl();
                return downloadBaseUrl == null ? null
                        : downloadBaseUrl.append("/attachment_download/").append(this.attachment.getServerId()).toString();
        }
    }
}
